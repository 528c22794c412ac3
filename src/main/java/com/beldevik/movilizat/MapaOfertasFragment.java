/*
 * Offer map built on MapaFragment. When the map is ready it registers a marker click handler and
 * fetches the offer list through cargar. rellenarMapa turns each row that has both coordinates
 * into a marker, tagged with a small ClaseOferta that holds only id, company_id and cod.
 */
package com.beldevik.movilizat;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldevik.movilizat.Clases.ClaseOferta;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapa de ofertas: un marcador por cada oferta con coordenadas. Pulsar un marcador abre su ficha
 * con la etiqueta "FICHA_OFERTA_CLUSTER", desde la que Atrás vuelve al mapa. La pestaña
 * "listado" abre OfertasFragment.
 */
public class MapaOfertasFragment extends MapaFragment {

    /**
     * The token travels in the query string of this GET.
     */
    private String feedurl = Constantes.url_base + "listarOfertas.php?token=" + Constantes.appkey;

    @Override
    Fragment listado() {
        return new OfertasFragment();
    }

    @Override
    String etiquetaListado() {
        return "OFERTAS";
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Only id and company_id from the tag are passed on to the offer card.
                ClaseOferta oferta = (ClaseOferta) marker.getTag();
                FichaOferta fichaOferta = new FichaOferta();
                fichaOferta.idOferta = oferta.getId();
                fichaOferta.idCompany = oferta.getCompany_id();
                abre(fichaOferta, "FICHA_OFERTA_CLUSTER");
                // Returning true consumes the click, which skips the default info window.
                return true;
            }
        });
        // There is no preloaded list here, so each time the map opens it fetches the list or reads
        // the saved copy.
        cargar(feedurl, Constantes.OFERTAS);
    }

    // Un marcador por oferta con latitud y longitud, con su código como título
    @Override
    void rellenarMapa(String respuesta) {
        try {
            JSONArray jsonArray = new JSONArray(respuesta);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject fila = jsonArray.getJSONObject(i);
                // isNull is also true for a missing key, so rows with no coordinate fields are
                // skipped as well.
                if (fila.isNull("latitude") || fila.isNull("longitude")) {
                    continue;
                }
                ClaseOferta oferta = new ClaseOferta();
                oferta.setId(fila.getString("id"));
                oferta.setCompany_id(fila.getInt("company_id"));
                oferta.setCod(fila.getString("cod"));
                // getDouble accepts numbers or numeric strings; other text throws JSONException,
                // which ends the loop but keeps the markers already added.
                LatLng posicion = new LatLng(fila.getDouble("latitude"), fila.getDouble("longitude"));
                mapa.addMarker(new MarkerOptions().position(posicion).title(oferta.getCod())).setTag(oferta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs after the catch, so the overlay is hidden even when parsing stopped early.
        linearcarga.setVisibility(View.GONE);
    }
}
