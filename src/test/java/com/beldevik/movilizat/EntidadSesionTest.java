/*
 * Tests the entity side of the app against the local backend. It covers signing in and out through
 * the access screen, and the two options of the toolbar's entity item, which open the entity's
 * offers and its sign-ups. It also covers an offer's sign-up list and notice sending, and
 * approving and rejecting a sign-up. Other tests check what these screens show from saved data
 * once the server is stopped. entra fills and submits the access form, conSesion waits until a
 * company_id is stored, and opcionDeEntidad picks an option from the dialog the toolbar item
 * opens. Tests that stop the backend first visit, while it is still up, each screen they later
 * expect to show saved data.
 */
package com.beldevik.movilizat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class EntidadSesionTest extends ConBackend {

    /**
     * Goes through the drawer item every time. Once a session is open, that item is titled "Cerrar
     * sesión" and leads to the sign-out confirmation instead, as
     * accesoRechazadoAceptadoYCierreDeSesion shows.
     */
    private static void entra(MainActivity main, String email, String password) {
        menu(main, R.id.nav_acceso_entidades);
        View acceso = pantalla(main, ControlAcceso.class).getView();
        escribe(acceso, R.id.input_email, email);
        escribe(acceso, R.id.input_password, password);
        toca(acceso.findViewById(R.id.btn_aceptar));
    }

    private static MainActivity conSesion(MainActivity main) {
        entra(main, "info@cruzsolidaria.org", "sevilla2026");
        // A stored non-empty company_id marks an open session; failed attempts leave it empty.
        esperaA("sesión", () -> !main.getSharedPreferences("MisDatos", 0).getString("company_id", "").isEmpty());
        return main;
    }

    /** The action bar's entity item, then one of its two options. */
    private static void opcionDeEntidad(MainActivity main, int opcion) {
        // clickMenuItem fires the toolbar item as a tap would. In the dialog it opens, index 0
        // leads to the entity's offers and index 1 to its sign-ups, as the tests below check.
        shadowOf(main).clickMenuItem(R.id.opciones_entidad);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean opcionesVisibles(MainActivity main) {
        // The item's visibility is read from the toolbar's menu. It changes after sign-in and
        // sign-out, which is why the tests poll it.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.opciones_entidad).isVisible();
    }

    /**
     * Presses the positive button of the newest dialog, then runs what that press posted.
     */
    private static void confirma() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accesoRechazadoAceptadoYCierreDeSesion() {
        MainActivity main = abreApp();
        SharedPreferences prefs = main.getSharedPreferences("MisDatos", 0);
        NavigationView nav = main.findViewById(R.id.nav_view);

        // An empty password is caught before any request, so the toast is already there without
        // waiting.
        entra(main, "info@cruzsolidaria.org", "");
        assertEquals("Por favor, rellena todos los campos", ShadowToast.getTextOfLatestToast());
        // A wrong password needs a backend reply, hence the wait. No company_id is stored
        // afterwards.
        entra(main, "info@cruzsolidaria.org", "otra");
        esperaA("rechazo", () -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getString("company_id", ""));

        entra(main, "info@cruzsolidaria.org", "sevilla2026");
        // The stored ids and avatar name come from the backend's seed data for this account.
        esperaA("sesión", () -> "1".equals(prefs.getString("company_id", "")));
        assertEquals("11", prefs.getString("user_id", ""));
        assertEquals("cruzsol", prefs.getString("avatar_url", ""));
        // A successful sign-in returns to Inicio and fills the drawer header with the entity's
        // name.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("INICIO").isVisible());
        assertEquals("Cruz Solidaria", texto(nav.getHeaderView(0), R.id.nombreEntidad));
        assertEquals("Cerrar sesión", nav.getMenu().findItem(R.id.nav_acceso_entidades).getTitle().toString());
        esperaA("opciones de entidad", () -> opcionesVisibles(main));

        // The same drawer item now signs out after confirmation: it clears company_id, hides the
        // header and restores the item's title.
        menu(main, R.id.nav_acceso_entidades);
        confirma();
        assertEquals("", prefs.getString("company_id", ""));
        assertEquals(View.GONE, nav.getHeaderView(0).getVisibility());
        assertEquals("Acceso entidades", nav.getMenu().findItem(R.id.nav_acceso_entidades).getTitle().toString());
        esperaA("sin opciones de entidad", () -> !opcionesVisibles(main));
    }

    @Test
    public void menuDeEntidadAbreSusOfertasYSusInscripciones() {
        MainActivity main = conSesion(abreApp());
        opcionDeEntidad(main, 0);
        // Option 0 opens the offers screen for the signed-in entity, whose id in the seed is 1.
        assertEquals(1, pantalla(main, FichaEntidad.class).objEntidad.getId());

        atras(main);
        opcionDeEntidad(main, 1);
        assertEquals("Cruz Solidaria", pantalla(main, FichaEntidadInscripciones.class).objEntidad.getCompany_name());
    }

    @Test
    public void ofertaPropiaConSusInscritosYAviso() {
        MainActivity main = conSesion(abreApp());
        opcionDeEntidad(main, 0);
        // The first row of the entity's own offers opens that offer's sheet.
        tocaFila(pantalla(main, FichaEntidad.class).getView().findViewById(R.id.listado_ofertas), 0);
        FichaOferta ficha = pantalla(main, FichaOferta.class);
        // The sign-ups info button appears only on an own offer. Waiting for it means the sheet
        // has recognised that the offer belongs to the signed-in entity.
        esperaA("ficha propia", () -> ficha.getView().findViewById(R.id.btn_info_inscrip).getVisibility() == View.VISIBLE);

        // After the tap, the label reads "Información" and the sign-up list is visible.
        toca(ficha.getView().findViewById(R.id.btn_info_inscrip));
        assertEquals("Información", texto(ficha.getView(), R.id.texto_info_inscrip));
        RecyclerView inscritos = ficha.getView().findViewById(R.id.listado_inscripciones);
        assertEquals(View.VISIBLE, inscritos.getVisibility());
        // Waiting for row 1 makes sure both sign-ups have loaded before they are counted.
        fila(inscritos, 1);
        assertEquals(2, inscritos.getAdapter().getItemCount());
        ImageView categoria = fila(inscritos, 0).findViewById(R.id.ico_categoria);
        // The category icon is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ico_categoria_1, shadowOf(categoria.getDrawable()).getCreatedFromResId());
        tocaFila(inscritos, 0);
        // Tapping a row opens the sign-up sheet for that row's data.
        assertEquals("Lucía", pantalla(main, FichaInscripcion.class).inscripcion.getName());

        atras(main);
        View propia = pantalla(main, FichaOferta.class).getView();
        // An empty notice is confirmed first, to check that it is refused before a valid one is
        // sent.
        toca(propia.findViewById(R.id.enviar_notif));
        confirma();
        assertEquals("Campo vacío", ShadowToast.getTextOfLatestToast());

        toca(propia.findViewById(R.id.enviar_notif));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtNotif)).setText("Mañana empezamos a las 13:00");
        confirma();
        // The reply's toast includes the number of sign-ups reached, which is 2 for this offer.
        esperaA("aviso enviado", () -> "Notificación enviada\n2 inscritos".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ofertaPropiaSinServidorMuestraLaGuardadaConSusInscritos() {
        MainActivity main = conSesion(abreApp());
        opcionDeEntidad(main, 0);
        tocaFila(pantalla(main, FichaEntidad.class).getView().findViewById(R.id.listado_ofertas), 0);
        RecyclerView inscritos = pantalla(main, FichaOferta.class).getView().findViewById(R.id.listado_inscripciones);
        // Opening the sheet once while the backend is up leaves the offer saved for the offline
        // visit below.
        fila(inscritos, 1);

        atras(main);
        // With the server stopped, reopening the same row must show the saved offer and both of
        // its sign-ups.
        backend.stop();
        tocaFila(pantalla(main, FichaEntidad.class).getView().findViewById(R.id.listado_ofertas), 0);
        View guardada = pantalla(main, FichaOferta.class).getView();
        esperaA("oferta guardada", () -> "CS-COMEDOR".equals(texto(guardada, R.id.id_oferta)));
        inscritos = guardada.findViewById(R.id.listado_inscripciones);
        fila(inscritos, 1);
        assertEquals(2, inscritos.getAdapter().getItemCount());
    }

    /** The text of one view in each of the list's first rows, once that many have loaded. */
    private static List<String> textos(RecyclerView lista, int filas, int id) {
        // Each row is waited for in turn, so the list must hold at least filas rows, or esperaA
        // fails.
        List<String> textos = new ArrayList<>();
        for (int i = 0; i < filas; i++) {
            textos.add(texto(fila(lista, i), id));
        }
        return textos;
    }

    @Test
    public void misOfertasYMisInscripcionesSinServidorMuestranLasGuardadas() {
        MainActivity main = conSesion(abreApp());
        opcionDeEntidad(main, 0);
        // The waits on rows 1 and 2 make both lists load fully and be saved while the server is
        // still up.
        fila(pantalla(main, FichaEntidad.class).getView().findViewById(R.id.listado_ofertas), 1);
        atras(main);
        opcionDeEntidad(main, 1);
        fila(pantalla(main, FichaEntidadInscripciones.class).getView().findViewById(R.id.listado_inscripciones), 2);
        atras(main);

        backend.stop();
        opcionDeEntidad(main, 0);
        RecyclerView ofertas = pantalla(main, FichaEntidad.class).getView().findViewById(R.id.listado_ofertas);
        // Offline, both lists show the saved rows in their saved order.
        assertEquals(List.of("CS-COMEDOR", "CS-EUROPA"), textos(ofertas, 2, R.id.id_oferta));
        atras(main);
        opcionDeEntidad(main, 1);
        RecyclerView inscripciones = pantalla(main, FichaEntidadInscripciones.class).getView().findViewById(R.id.listado_inscripciones);
        assertEquals(List.of("Lucía", "Pablo", "Marta"), textos(inscripciones, 3, R.id.name));
    }

    @Test
    public void inscripcionesDeLaEntidadConBuscador() {
        MainActivity main = conSesion(abreApp());
        opcionDeEntidad(main, 1);
        View vista = pantalla(main, FichaEntidadInscripciones.class).getView();
        RecyclerView lista = vista.findViewById(R.id.listado_inscripciones);
        fila(lista, 2);
        // There are three sign-ups before filtering; the search below narrows them to one.
        assertEquals(3, lista.getAdapter().getItemCount());

        // The map button starts a geo: intent with the entity's coordinates and its name as the
        // label. The test only reads that intent and does not run it.
        toca(vista.findViewById(R.id.ver_mapa));
        assertEquals("geo:37.3891,-5.9845?q=37.3891,-5.9845(Cruz Solidaria)",
                shadowOf(main).getNextStartedActivity().getDataString());

        ((SearchView) vista.findViewById(R.id.searchView)).setQuery("Marta", false);
        // Filtering can finish after setQuery returns, so the count is polled.
        esperaA("filtro", () -> lista.getAdapter().getItemCount() == 1);
        tocaFila(lista, 0);
        // Row 0 of the filtered list is the searched sign-up, checked here by its code.
        assertEquals("INS0003", pantalla(main, FichaInscripcion.class).inscripcion.getCod());
    }

    @Test
    public void misInscripcionesSinServidorNiGuardadasDejanBuscar() {
        MainActivity main = conSesion(abreApp());
        // The server is stopped before the sign-ups screen has ever loaded, so nothing is saved
        // for that screen.
        backend.stop();
        opcionDeEntidad(main, 1);
        // After the connection error, searching the empty list must not throw; reaching the end of
        // the test is the check.
        esperaA("error de conexión", () -> "ERROR CONEXIÓN".equals(ShadowToast.getTextOfLatestToast()));
        ((SearchView) pantalla(main, FichaEntidadInscripciones.class).getView().findViewById(R.id.searchView))
                .setQuery("marta", false);
    }

    @Test
    public void aprobarSoloCambiaElEstadoSiElServidorLoAcepta() throws Exception {
        MainActivity main = conSesion(abreApp());
        opcionDeEntidad(main, 1);
        tocaFila(pantalla(main, FichaEntidadInscripciones.class).getView().findViewById(R.id.listado_inscripciones), 0);
        View ficha = pantalla(main, FichaInscripcion.class).getView();
        assertEquals("Pendiente", texto(ficha, R.id.estado));

        // With the server down the approval fails, and both the state and the button stay as they
        // were.
        backend.stop();
        toca(ficha.findViewById(R.id.botonAprobar));
        confirma();
        esperaA("error", () -> "ERROR EN LA PETICION".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pendiente", texto(ficha, R.id.estado));
        assertTrue(ficha.findViewById(R.id.botonAprobar).isEnabled());

        // The reply arrives after the person has gone back
        arrancaBackend();
        // The tap, confirmation and back press run inside a block synchronized on backend, so any
        // backend code that locks the same object waits until all three are done.
        synchronized (backend) {
            toca(ficha.findViewById(R.id.botonAprobar));
            confirma();
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The toast still appears even though the sheet was left before the reply came.
        esperaA("aprobada", () -> "Inscripción aprobada".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void unaInscripcionNuevaSeApruebaYLuegoSeRechaza() {
        MainActivity main = abreApp();
        // A visitor makes a new sign-up before signing in, so the entity's list later shows four
        // entries.
        toca(fichaOferta(main, "CS-COMEDOR").getView().findViewById(R.id.btn_inscribirse));
        View form = pantalla(main, InscripcionFragment.class).getView();
        rellenaInscripcion(form, "Nuria", "nuria@correo.es");
        confirmaInscripcion(form);
        esperaA("inscrita", () -> "Inscripción realizada con el código INS0006".equals(ShadowToast.getTextOfLatestToast()));

        conSesion(main);
        opcionDeEntidad(main, 1);
        View vista = pantalla(main, FichaEntidadInscripciones.class).getView();
        RecyclerView lista = vista.findViewById(R.id.listado_inscripciones);
        // Waiting for row 3 confirms there are four sign-ups, the new one included.
        fila(lista, 3);
        ((SearchView) vista.findViewById(R.id.searchView)).setQuery("nuria", false);
        // The query is lowercase while the name was entered capitalised, so a count of 1 shows
        // that matching ignores case.
        esperaA("la nueva", () -> lista.getAdapter().getItemCount() == 1);
        tocaFila(lista, 0);

        View ficha = pantalla(main, FichaInscripcion.class).getView();
        assertEquals("Pendiente", texto(ficha, R.id.estado));
        toca(ficha.findViewById(R.id.botonAprobar));
        // The confirmation names both the current state and the new one.
        assertEquals("¿Desea cambiar el estado de Pendiente a Aprobada?",
                texto(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        confirma();
        esperaA("aprobada", () -> "Inscripción aprobada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Aprobada", texto(ficha, R.id.estado));
        // After approval only the approve button is disabled. Reject stays usable, and after
        // rejecting, it is disabled in turn.
        assertFalse(ficha.findViewById(R.id.botonAprobar).isEnabled());
        assertTrue(ficha.findViewById(R.id.botonRechazar).isEnabled());

        toca(ficha.findViewById(R.id.botonRechazar));
        confirma();
        esperaA("rechazada", () -> "Inscripción rechazada".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Rechazada", texto(ficha, R.id.estado));
        assertFalse(ficha.findViewById(R.id.botonRechazar).isEnabled());

        // The backend keeps it: the list shows it rejected
        atras(main);
        // Row 3 is the new sign-up, whose state icon is checked by drawable resource after the
        // list reloads.
        RecyclerView otraVez = pantalla(main, FichaEntidadInscripciones.class).getView().findViewById(R.id.listado_inscripciones);
        ImageView estado = fila(otraVez, 3).findViewById(R.id.estado);
        assertEquals(R.drawable.rechazada, shadowOf(estado.getDrawable()).getCreatedFromResId());
    }
}
