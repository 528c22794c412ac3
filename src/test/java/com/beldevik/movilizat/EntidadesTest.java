/*
 * Robolectric tests that drive MainActivity through the entities section: the map of markers, the
 * list with its search box, distance ordering once location is granted, a reply the app can't
 * read, and the detail screen's contact buttons. Each test starts the app with abreApp and moves
 * between screens with the drawer menu and the map/list toggle buttons. After every move the shown
 * fragment is fetched again with pantalla. The backend supplies three entities, and only two of
 * them have coordinates, which is why each map shows two lines while the list holds three rows.
 */
package com.beldevik.movilizat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class EntidadesTest extends ConBackend {

    /**
     * The entities menu opens the map first, so the list is only reached by tapping its
     * modo_listado button; the EntidadesFragment then shown is returned.
     */
    private static EntidadesFragment listado(MainActivity main) {
        menu(main, R.id.nav_entidades);
        toca(pantalla(main, MapaEntidadesFragment.class).getView().findViewById(R.id.modo_listado));
        return pantalla(main, EntidadesFragment.class);
    }

    private static String nombre(RecyclerView lista, int posicion) {
        return texto(fila(lista, posicion), R.id.nombre_entidad);
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns from the queue, so each
     * tap's intent has to be read before the next tap.
     */
    private static Intent siguiente(MainActivity main) {
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mapaConUnMarcadorPorEntidadConCoordenadas() {
        MainActivity main = abreApp();
        menu(main, R.id.nav_entidades);

        // Two lines, one per entity with coordinates; tapping the one for Verde Vivo opens its
        // detail, whose id is 2.
        tocaLinea(lineasDelMapa(pantalla(main, MapaEntidadesFragment.class), 2), "Verde Vivo");
        assertEquals(2, pantalla(main, FichaEntidad.class).objEntidad.getId());
    }

    @Test
    public void listadoConBuscadorFichaYPasoAlMapa() {
        MainActivity main = abreApp();
        EntidadesFragment entidades = listado(main);
        RecyclerView lista = entidades.getView().findViewById(R.id.listado_entidades);
        // With no location known the list starts with Cruz Solidaria and shows all three entities.
        assertEquals("Cruz Solidaria", nombre(lista, 0));
        assertEquals(3, lista.getAdapter().getItemCount());

        SearchView buscador = entidades.getView().findViewById(R.id.searchView);
        buscador.setQuery("Letras", false);
        // The condition is passed as a lambda so esperaA can check it again until the name filter
        // leaves the single match.
        esperaA("filtro por nombre", () -> lista.getAdapter().getItemCount() == 1);
        tocaFila(lista, 0);
        assertEquals("Letras Abiertas", pantalla(main, FichaEntidad.class).objEntidad.getCompany_name());

        atras(main);
        // After going back to the list, modo_mapa switches to the map, which still keeps all three
        // entities in arrayEntidades while drawing only two lines.
        toca(pantalla(main, EntidadesFragment.class).getView().findViewById(R.id.modo_mapa));
        MapaEntidadesFragment mapa = pantalla(main, MapaEntidadesFragment.class);
        assertEquals(3, mapa.arrayEntidades.size());
        lineasDelMapa(mapa, 2);
    }

    @Test
    public void conUbicacionLaMasCercanaPrimero() {
        MainActivity main = abreApp();
        EntidadesFragment entidades = listado(main);
        RecyclerView lista = entidades.getView().findViewById(R.id.listado_entidades);
        assertEquals("Cruz Solidaria", nombre(lista, 0));

        // The fix is in Madrid, while Cruz Solidaria is in Sevilla (its geo link in a later test
        // is 37.3891,-5.9845), so it moves to the end.
        Location madrid = new Location(LocationManager.GPS_PROVIDER);
        madrid.setLatitude(40.41);
        madrid.setLongitude(-3.70);
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // The provider and last known location are set before the permission result, so that a
        // location exists when the fragment handles the grant.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, madrid);
        // The person grants the permission once the list is shown
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The callback is called directly with request code 1 and the fragment's own PERMISSIONS,
        // as the system would do after the dialog.
        entidades.onRequestPermissionsResult(1, entidades.PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        // Letras Abiertas has no coordinates, so no distance
        assertEquals("Letras Abiertas", nombre(lista, 0));
        assertEquals("Verde Vivo", nombre(lista, 1));

        // A fresh list, built after going back and switching views again, must show the same
        // order, with the farthest entity last.
        atras(main);
        toca(pantalla(main, MapaEntidadesFragment.class).getView().findViewById(R.id.modo_listado));
        RecyclerView ordenada = pantalla(main, EntidadesFragment.class).getView().findViewById(R.id.listado_entidades);
        assertEquals("Letras Abiertas", nombre(ordenada, 0));
        assertEquals("Verde Vivo", nombre(ordenada, 1));
        assertEquals("Cruz Solidaria", nombre(ordenada, 2));
    }

    @Test
    public void respuestaQueNoSeLeeAvisaYDejaBuscar() throws Exception {
        MainActivity main = abreApp();
        menu(main, R.id.nav_entidades);
        MapaEntidadesFragment mapa = pantalla(main, MapaEntidadesFragment.class);
        // The map has to be loaded with its two lines before the next reply is replaced, or the
        // map's own request would get the bad body.
        lineasDelMapa(mapa, 2);

        // From here the server answers with an HTML page instead of the expected data, so the
        // list's request fails to read it.
        sirve("<html>Error interno</html>");
        toca(mapa.getView().findViewById(R.id.modo_listado));
        EntidadesFragment entidades = pantalla(main, EntidadesFragment.class);
        esperaA("aviso de error", () -> "ERROR PETICION".equals(ShadowToast.getTextOfLatestToast()));
        // The loading panel has to be hidden after the error, and the search box must still take a
        // query on the empty list without throwing.
        assertEquals(View.GONE, entidades.getView().findViewById(R.id.LinearCargando).getVisibility());
        ((SearchView) entidades.getView().findViewById(R.id.searchView)).setQuery("verde", false);
    }

    @Test
    public void fichaConContactoYSusOfertas() {
        MainActivity main = abreApp();
        // Row 0 of the list opens Cruz Solidaria's detail.
        tocaFila(listado(main).getView().findViewById(R.id.listado_entidades), 0);
        FichaEntidad ficha = pantalla(main, FichaEntidad.class);

        // The address joins street, town and province with ", ".
        assertEquals("Calle Feria 12, Sevilla, Sevilla", texto(ficha.getView(), R.id.direccion_entidad));
        toca(ficha.getView().findViewById(R.id.web_entidad));
        assertEquals("http://cruzsolidaria.org", siguiente(main).getDataString());
        toca(ficha.getView().findViewById(R.id.telefono_entidad));
        assertEquals("tel:954000111", siguiente(main).getDataString());
        toca(ficha.getView().findViewById(R.id.email_entidad));
        // The email button wraps its intent in a chooser, so only the action is checked.
        assertEquals(Intent.ACTION_CHOOSER, siguiente(main).getAction());
        toca(ficha.getView().findViewById(R.id.ver_mapa));
        // The geo URI repeats the coordinates in q, with the entity name in parentheses as the pin
        // label.
        assertEquals("geo:37.3891,-5.9845?q=37.3891,-5.9845(Cruz Solidaria)", siguiente(main).getDataString());
        toca(ficha.getView().findViewById(R.id.ver_fb));
        assertEquals("https://facebook.com/cruzsolidaria", siguiente(main).getDataString());

        RecyclerView ofertas = ficha.getView().findViewById(R.id.listado_ofertas);
        // Asking for row 1 makes sure the entity has at least two offers before filtering.
        fila(ofertas, 1);
        ((SearchView) ficha.getView().findViewById(R.id.searchView)).setQuery("Europa", false);
        // "Europa" leaves one offer, and its detail has id 2.
        esperaA("filtro", () -> ofertas.getAdapter().getItemCount() == 1);
        tocaFila(ofertas, 0);
        assertEquals("2", pantalla(main, FichaOferta.class).idOferta);
    }

    @Test
    public void sinFacebookNiTwitterLoDice() {
        MainActivity main = abreApp();
        menu(main, R.id.nav_entidades);
        tocaLinea(lineasDelMapa(pantalla(main, MapaEntidadesFragment.class), 2), "Verde Vivo");
        FichaEntidad ficha = pantalla(main, FichaEntidad.class);

        // Verde Vivo has no Facebook or Twitter link, so each button shows a toast instead of
        // starting an activity.
        toca(ficha.getView().findViewById(R.id.ver_fb));
        assertEquals("Sin Facebook", ShadowToast.getTextOfLatestToast());
        toca(ficha.getView().findViewById(R.id.ver_tw));
        assertEquals("Sin Twitter", ShadowToast.getTextOfLatestToast());
    }
}
