/*
 * Tests of the offers section: the map with one marker per offer that has coordinates, the list
 * that leaves out full offers, its search box, and distance ordering once location permission is
 * granted and a fix exists. The offers menu opens the map first, and listado switches it to the
 * list. After each move the shown fragment is fetched again, because going back and toggling views
 * builds a new list.
 */
package com.beldevik.movilizat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OfertasTest extends ConBackend {

    private static OfertasFragment listado(MainActivity main) {
        menu(main, R.id.nav_ofertas);
        toca(pantalla(main, MapaOfertasFragment.class).getView().findViewById(R.id.modo_listado));
        return pantalla(main, OfertasFragment.class);
    }

    private static String codigo(RecyclerView lista, int posicion) {
        return texto(fila(lista, posicion), R.id.id_oferta);
    }

    @Test
    public void mapaConUnMarcadorPorOfertaConCoordenadas() {
        MainActivity main = abreApp();
        menu(main, R.id.nav_ofertas);

        // Three lines, one per offer with coordinates. Tapping VV-RIO opens its detail, with id 3.
        LinearLayout lineas = lineasDelMapa(pantalla(main, MapaOfertasFragment.class), 3);
        tocaLinea(lineas, "VV-RIO");
        FichaOferta ficha = pantalla(main, FichaOferta.class);
        assertEquals("3", ficha.idOferta);
        // The detail opened from the map is added under the FICHA_OFERTA_CLUSTER tag.
        assertEquals(ficha, main.getSupportFragmentManager().findFragmentByTag("FICHA_OFERTA_CLUSTER"));

        atras(main);
        // Going back returns to a map that again shows three lines.
        lineasDelMapa(pantalla(main, MapaOfertasFragment.class), 3);
    }

    @Test
    public void listadoSinOfertasCubiertasConBuscadorYFicha() {
        MainActivity main = abreApp();
        OfertasFragment ofertas = listado(main);
        RecyclerView lista = ofertas.getView().findViewById(R.id.listado_ofertas);

        // VV-RIO has its 2 places taken
        assertEquals("CS-COMEDOR", codigo(lista, 0));
        // Three offers are listed: the full one is left out, and CS-COMEDOR comes first when there
        // is no location.
        assertEquals(3, lista.getAdapter().getItemCount());

        SearchView buscador = ofertas.getView().findViewById(R.id.searchView);
        // The same box matches the locality ("Granada"), the category ("cooperación") and,
        // ignoring case, the code ("cs-" matches both CS- offers).
        buscador.setQuery("Granada", false);
        esperaA("filtro por localidad", () -> lista.getAdapter().getItemCount() == 1);
        assertEquals("LA-LECTURA", codigo(lista, 0));
        buscador.setQuery("cooperación", false);
        esperaA("filtro por categoría", () -> lista.getAdapter().getItemCount() == 1 && codigo(lista, 0).equals("CS-EUROPA"));
        buscador.setQuery("cs-", false);
        esperaA("filtro por código", () -> lista.getAdapter().getItemCount() == 2);

        // Row 1 of the two "cs-" matches opens the offer with id 2.
        tocaFila(lista, 1);
        assertEquals("2", pantalla(main, FichaOferta.class).idOferta);
    }

    @Test
    public void conUbicacionLaMasCercanaPrimeroYSinElla() {
        MainActivity main = abreApp();
        OfertasFragment ofertas = listado(main);
        RecyclerView lista = ofertas.getView().findViewById(R.id.listado_ofertas);
        assertEquals("CS-COMEDOR", codigo(lista, 0));

        // The person grants the permission the list asked for, but there is no fix yet
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both permissions are granted but no last known location is set, so the order stays as it
        // was.
        ofertas.onRequestPermissionsResult(1, ofertas.PERMISSIONS,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("CS-COMEDOR", codigo(lista, 0));

        Location lisboa = new Location(LocationManager.GPS_PROVIDER);
        lisboa.setLatitude(38.72);
        lisboa.setLongitude(-9.14);
        // The Lisbon fix is set only after the grant. It takes effect in the list built next.
        LocationManager lm = main.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, lisboa);

        atras(main);
        toca(pantalla(main, MapaOfertasFragment.class).getView().findViewById(R.id.modo_listado));
        RecyclerView ordenada = pantalla(main, OfertasFragment.class).getView().findViewById(R.id.listado_ofertas);
        // LA-LECTURA has no coordinates, so no distance
        assertEquals("LA-LECTURA", codigo(ordenada, 0));
        assertEquals("CS-EUROPA", codigo(ordenada, 1));
        // With the fix in Lisbon, CS-COMEDOR, which is in Sevilla (37.39,-5.99), ends up last.
        assertEquals("CS-COMEDOR", codigo(ordenada, 2));
    }
}
