/*
 * Base class for the Robolectric tests. Before each test it starts the backend server from its
 * seed file on port 8765 and gives the device an ANDROID_ID; after each test it stops that server
 * and any server started by sirve. The helpers advance the main looper by hand, because Volley
 * replies come from other threads and are delivered only when the looper runs. The helpers that
 * wait poll with esperaA, which fails after 15 s. Navigation goes through the drawer's menu and
 * the fragment shown in content_main, and the form helpers fill fields and answer the pickers and
 * confirmation dialogs those screens open.
 */
package com.beldevik.movilizat;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpServer;

import movilizat.backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend replacement from its seed for each test, and drives the app as a person
 * would: from Splash, through the drawer and the screens' own views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ConBackend {

    /**
     * A fresh server is started for each test, so data written in one test does not reach the
     * next.
     */
    protected BackendServer backend;
    /**
     * Set only by sirve and null otherwise, which paraBackend checks.
     */
    private HttpServer otroServidor;

    @Before
    public void arrancaBackend() throws IOException {
        backend = BackendServer.start(8765, Paths.get("stubs/backend/datos.json"));
        // A device has an ANDROID_ID; Robolectric's starts empty
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void paraBackend() {
        backend.stop();
        // After sirve has run, this server holds the port; stop(0) closes it without waiting for
        // open exchanges.
        if (otroServidor != null) {
            otroServidor.stop(0);
        }
    }

    /** In the backend's place, a server that answers every request with the same body. */
    protected void sirve(String cuerpo) throws IOException {
        // The backend is stopped first so that port 8765 is free to bind here.
        backend.stop();
        otroServidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        otroServidor.createContext("/", intercambio -> {
            // The length sent is the UTF-8 byte count, not the string length, so accented text
            // arrives whole: "Mañana" is 6 characters but 7 bytes.
            byte[] bytes = cuerpo.getBytes(StandardCharsets.UTF_8);
            intercambio.sendResponseHeaders(200, bytes.length);
            intercambio.getResponseBody().write(bytes);
            intercambio.close();
        });
        otroServidor.start();
    }

    /** Runs the main looper until the condition holds; replies arrive on Volley's own threads. */
    protected static void esperaA(String que, BooleanSupplier condicion) {
        // The limit is 15 s of wall time. Each turn idles the looper for 10 ms of looper time and
        // sleeps 20 ms so background threads can finish.
        long limite = System.currentTimeMillis() + 15000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite) {
                // The replies and Volley's errors tell why
                for (ShadowLog.LogItem linea : ShadowLog.getLogs()) {
                    if (linea.tag.startsWith("RESPUESTA") || linea.tag.equals("Volley")) {
                        System.out.println(linea.tag + " " + linea.msg + " " + linea.throwable);
                    }
                }
                fail("No llegó: " + que);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Splash, its 3 s, then the MainActivity it opens. */
    protected static ActivityController<Splash> splash() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        // Only the looper is advanced. The MainActivity start that Splash requests stays recorded
        // for the caller to read with getNextStartedActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    protected static MainActivity abreApp() {
        ActivityController<Splash> splash = splash();
        Intent siguiente = shadowOf(splash.get()).getNextStartedActivity();
        // Splash has finished itself; the system destroys it
        splash.pause().stop().destroy();
        // MainActivity is built from the intent Splash sent, so any extras in that intent reach
        // the activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, siguiente).setup().get();
        // Idling runs the work posted during setup before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected static void menu(MainActivity main, int id) {
        // Waiting for the current screen's loading view first keeps a pending reply from landing
        // after the switch.
        esperaCarga(main);
        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction triggers the item through the menu as a tap on it would, without
        // opening the drawer.
        nav.getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lines of the map stand-in inside a map screen, once its markers are in. */
    protected static LinearLayout lineasDelMapa(Fragment mapa, int cuantas) {
        // The map view's first child is a LinearLayout with one line per marker; the wait ends
        // when there are exactly cuantas lines.
        esperaA(cuantas + " marcadores", () -> {
            Fragment mapFragment = mapa.getChildFragmentManager().findFragmentById(R.id.map);
            return mapFragment != null && mapFragment.getView() != null
                    && ((LinearLayout) ((ViewGroup) mapFragment.getView()).getChildAt(0)).getChildCount() == cuantas;
        });
        return (LinearLayout) ((ViewGroup) mapa.getChildFragmentManager().findFragmentById(R.id.map).getView()).getChildAt(0);
    }

    protected static void tocaLinea(LinearLayout lineas, String titulo) {
        for (int i = 0; i < lineas.getChildCount(); i++) {
            // Lines are matched on their whole text. The first equal line is tapped, and no match
            // fails the test.
            if (((TextView) lineas.getChildAt(i)).getText().toString().equals(titulo)) {
                toca(lineas.getChildAt(i));
                return;
            }
        }
        fail("Sin marcador " + titulo);
    }

    /** A person waits for a screen to finish loading, before leaving it and once back on it. */
    private static void esperaCarga(MainActivity main) {
        Fragment visible = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // A screen without a LinearCargando view, or no fragment shown at all, needs no waiting.
        View carga = visible == null ? null : visible.getView().findViewById(R.id.LinearCargando);
        if (carga != null) {
            esperaA("fin de la carga", () -> carga.getVisibility() != View.VISIBLE);
        }
    }

    protected static void atras(MainActivity main) {
        esperaCarga(main);
        // The wait after the back press covers the screen it returns to.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        esperaCarga(main);
    }

    /** An offer's sheet, opened from its marker on the offers map. */
    protected static FichaOferta fichaOferta(MainActivity main, String codigo) {
        menu(main, R.id.nav_ofertas);
        // The offers map is expected to have 3 markers, and each marker's line text is an offer
        // code.
        tocaLinea(lineasDelMapa(pantalla(main, MapaOfertasFragment.class), 3), codigo);
        FichaOferta ficha = pantalla(main, FichaOferta.class);
        // The sheet fills in after a reply arrives, so the test waits until its code field shows
        // the code it asked for.
        esperaA("ficha de " + codigo, () -> codigo.equals(texto(ficha.getView(), R.id.id_oferta)));
        return ficha;
    }

    protected static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    /** Picks an option of the picker dialog a form field opens when it gets the focus. */
    protected static void elige(View raiz, int id, int opcion) {
        // Focus, not a click, opens the picker. The newest dialog is taken to be that picker.
        raiz.findViewById(id).requestFocus();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, opcion, opcion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void escribe(View raiz, int id, String texto) {
        ((EditText) raiz.findViewById(id)).setText(texto);
    }

    /** Fills the sign-up form with valid data and the privacy tick. */
    protected static void rellenaInscripcion(View form, String nombre, String email) {
        // 12345678Z has the check letter the NIF rule gives for 12345678: the remainder of
        // 12345678 divided by 23 is 14, which selects Z.
        escribe(form, R.id.input_nombre, nombre);
        escribe(form, R.id.input_apellido, "Prueba");
        escribe(form, R.id.input_nif, "12345678Z");
        escribe(form, R.id.input_email, email);
        escribe(form, R.id.input_tel, "611222333");
        escribe(form, R.id.input_edad, "24");
        escribe(form, R.id.rama_estudios, "Biología");
        // Options are given as indexes counted from 0, in the order the dialog lists them.
        elige(form, R.id.input_procedencia, 1);
        elige(form, R.id.input_genero, 1);
        elige(form, R.id.input_formacion, 0);
        elige(form, R.id.input_ocupacion, 7);
        ((CheckBox) form.findViewById(R.id.privacidad)).setChecked(true);
    }

    /** Taps "Inscribirse" and confirms with "Sí". */
    protected static void confirmaInscripcion(View form) {
        // The tap opens a confirmation, and the newest dialog's positive button is then pressed
        // directly.
        toca(form.findViewById(R.id.btn_aceptar));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T pantalla(MainActivity main, Class<T> tipo) {
        Fragment visible = main.getSupportFragmentManager().findFragmentById(R.id.content_main);
        // The failure message names both the expected type and the fragment actually shown.
        if (!tipo.isInstance(visible)) {
            fail("Se esperaba " + tipo.getSimpleName() + " y se ve " + visible);
        }
        return (T) visible;
    }

    protected static void toca(View vista) {
        vista.performClick();
        // Idling after the click runs the work the click posted, such as dialogs and screen
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's view once the list has loaded and laid it out. */
    protected static View fila(RecyclerView lista, int posicion) {
        esperaA("fila " + posicion, () -> {
            // The list has not loaded yet, or holds fewer rows than needed: keep waiting.
            if (lista.getAdapter() == null || lista.getAdapter().getItemCount() <= posicion) {
                return false;
            }
            // On each poll the list is scrolled to the row and laid out at a fixed 1080×1920 px,
            // so a holder for the row exists even if the list has never been laid out.
            lista.scrollToPosition(posicion);
            lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            lista.layout(0, 0, 1080, 1920);
            return lista.findViewHolderForAdapterPosition(posicion) != null;
        });
        return lista.findViewHolderForAdapterPosition(posicion).itemView;
    }

    /** A tap on a list row, as RecyclerItemClickListener sees it. */
    protected static void tocaFila(RecyclerView lista, int posicion) {
        View fila = fila(lista, posicion);
        long t = SystemClock.uptimeMillis();
        // A point 5 px inside the row's top-left corner lies within its bounds, so
        // findChildViewUnder returns that row.
        float x = fila.getLeft() + 5, y = fila.getTop() + 5;
        // A down and an up at the same point 10 ms apart make a tap for the GestureDetector, not a
        // long press, so RecyclerItemClickListener reports onItemClick.
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
