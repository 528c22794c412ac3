/*
 * Tests of the home screen (Inicio), which lists recent offers and entities, shows each offer's
 * countdown, and caches entity logos in the app's cache directory. They also check what the screen
 * does when the server stops, by calling backend.stop, or when there is no network at all, and
 * check the option menus behind each row. The lista helper looks up a list in the Inicio fragment
 * shown at that moment, so it is called again after every menu or back step.
 */
package com.beldevik.movilizat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalTime;

public class InicioTest extends ConBackend {

    /**
     * The list is fetched afresh on each call, because menu and atras can put a new Inicio on
     * screen.
     */
    private static RecyclerView lista(MainActivity main, int id) {
        return pantalla(main, Inicio.class).getView().findViewById(id);
    }

    private static String texto(RecyclerView lista, int posicion, int id) {
        return texto(fila(lista, posicion), id);
    }

    @Test
    public void muestraOfertasEntidadesContadoresYLogos() {
        MainActivity main = abreApp();
        RecyclerView ofertas = lista(main, R.id.listado_ofertas);
        RecyclerView entidades = lista(main, R.id.listado_entidades);

        // listarOfertasInicio.php: the newest first
        assertEquals("LA-LECTURA", texto(ofertas, 0, R.id.id_oferta));
        // The third offer ends today, so it shows ÚLTIMO DÍA instead of a countdown.
        assertEquals("CS-EUROPA", texto(ofertas, 2, R.id.id_oferta));
        assertEquals("ÚLTIMO DÍA", texto(ofertas, 2, R.id.contador));
        // CS-COMEDOR ends as day 30 begins: 29 days and what is left of today
        int horas = 23 - LocalTime.now().getHour();
        esperaA("cuenta atrás", () -> texto(ofertas, 3, R.id.contador)
                .startsWith("Finaliza en: 29 DIAS " + (horas > 0 ? horas + " HORAS" : "")));
        fila(entidades, 2);
        assertEquals(3, entidades.getAdapter().getItemCount());

        // The first entity logo ends up as a file in the cache directory under that name.
        esperaA("logo en caché", () -> new File(main.getCacheDir(), "P_11-cruzsol-512.jpg").exists());
    }

    @Test
    public void sinConexionUsaLaUltimaRespuestaGuardada() {
        MainActivity main = abreApp();
        // Reading row 0 and row 2 makes sure both replies arrived and were saved before the server
        // is stopped.
        fila(lista(main, R.id.listado_ofertas), 0);
        fila(lista(main, R.id.listado_entidades), 2);

        // The server is gone: the error listener falls back to the saved reply
        backend.stop();
        menu(main, R.id.nav_inicio);
        assertEquals("LA-LECTURA", texto(lista(main, R.id.listado_ofertas), 0, R.id.id_oferta));
        RecyclerView entidades = lista(main, R.id.listado_entidades);
        fila(entidades, 2);
        assertEquals(3, entidades.getAdapter().getItemCount());

        // No network at all: the saved reply, and the notice
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        menu(main, R.id.nav_inicio);
        // All four offers come from the saved reply, even with no network, and the no-connection
        // toast is shown.
        assertEquals(4, lista(main, R.id.listado_ofertas).getAdapter().getItemCount());
        assertEquals("No hay conexión a internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sinConexionNiRespuestaGuardadaAvisaDelError() {
        // The server stops before the first launch, so no reply was ever saved: the error toast
        // appears and no adapter is set on the list.
        backend.stop();
        MainActivity main = abreApp();
        esperaA("aviso", () -> "ERROR CONEXIÓN".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, lista(main, R.id.listado_ofertas).getAdapter());
    }

    @Test
    public void menusDeOfertaYEntidadYBannerDelMapa() {
        MainActivity main = abreApp();

        // The second offer's options menu. Item 0 opens its detail (id 3) and item 1 opens the
        // VV-RIO sign-up. The looper is run after each choice so that the screen change completes
        // before pantalla is called.
        fila(lista(main, R.id.listado_ofertas), 1).findViewById(R.id.btn_masopciones).performClick();
        AlertDialog opciones = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(opciones).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", pantalla(main, FichaOferta.class).idOferta);

        atras(main);
        fila(lista(main, R.id.listado_ofertas), 1).findViewById(R.id.btn_masopciones).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("VV-RIO", pantalla(main, InscripcionFragment.class).objOferta.getCod());

        atras(main);
        // Tapping the third entity's logo opens its menu, and item 0 opens Letras Abiertas'
        // detail.
        fila(lista(main, R.id.listado_entidades), 2).findViewById(R.id.logo_entidad).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Letras Abiertas", pantalla(main, FichaEntidad.class).objEntidad.getCompany_name());

        atras(main);
        // The map banner on the home screen opens the offers map.
        toca(pantalla(main, Inicio.class).getView().findViewById(R.id.linearMapaOfertas));
        assertTrue(pantalla(main, MapaOfertasFragment.class) != null);
    }
}
