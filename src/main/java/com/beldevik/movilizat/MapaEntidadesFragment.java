/*
 * Entity map built on MapaFragment. Once the map is ready it registers a marker click handler,
 * then either places markers from arrayEntidades straight away or fetches the list through cargar.
 * The cargar callback, rellenarMapa, parses each JSON row into a ClaseEntidad and then places the
 * markers. Each marker carries its entity as its tag, and the click handler passes that tag to
 * FichaEntidad.
 */
package com.beldevik.movilizat;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldevik.movilizat.Clases.ClaseEntidad;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapa de entidades: un marcador por entidad con coordenadas; pulsarlo abre su ficha. Usa la lista
 * que le pasa EntidadesFragment o, si no le llega ninguna, la pide a listarEntidades.php.
 */
public class MapaEntidadesFragment extends MapaFragment {

    /**
     * Public so a caller can fill it before the map is ready; rellenarMapa replaces it with a new
     * list.
     */
    public ArrayList<ClaseEntidad> arrayEntidades;
    /**
     * Used only when no list was supplied; the token travels in the query string.
     */
    private String feedurl = Constantes.url_base + "listarEntidades.php?token=" + Constantes.appkey;

    @Override
    Fragment listado() {
        return new EntidadesFragment();
    }

    @Override
    String etiquetaListado() {
        return "ENTIDADES";
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                FichaEntidad fichaEntidad = new FichaEntidad();
                // The tag is the ClaseEntidad attached in ponerMarcadores.
                fichaEntidad.objEntidad = (ClaseEntidad) marker.getTag();
                abre(fichaEntidad, "ENTIDAD");
                // Returning true consumes the click, so the map's default info window and camera
                // move do not happen.
                return true;
            }
        });

        // An empty list counts as no list, so the entities are fetched in that case too.
        if (arrayEntidades != null && !arrayEntidades.isEmpty()) {
            ponerMarcadores();
        } else {
            cargar(feedurl, Constantes.ENTIDADES);
        }
    }

    // Los mismos datos que lee EntidadesFragment, que son los que muestra FichaEntidad
    @Override
    void rellenarMapa(String respuesta) {
        arrayEntidades = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(respuesta);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject fila = jsonArray.getJSONObject(i);
                ClaseEntidad entidad = new ClaseEntidad();
                entidad.setId(fila.getInt("id"));
                entidad.setCompany_name(fila.getString("company_name"));
                entidad.setCity(fila.getString("city"));
                entidad.setState(fila.getString("state"));
                // user_id arrives as text and is parsed here; a non-numeric value throws
                // NumberFormatException, which is not a JSONException.
                entidad.setUser_id(Integer.parseInt(fila.getString("user_id")));
                // With logo_entidades this gives a URL such as logos/12-abc-512.jpg, or
                // logos/0-512.jpg when there is no avatar.
                if (fila.getString("avatar_url").equals("")) {
                    entidad.setLogo_entidad("0-512");
                } else {
                    entidad.setLogo_entidad(entidad.getUser_id() + "-" + fila.getString("avatar_url") + "-512");
                }
                // getString on a JSON null returns the text "null" instead of failing, so these
                // fields may hold "null"; the isNull test below keeps such text out of location.
                entidad.setGeo_lat(fila.getString("geo_lat"));
                entidad.setGeo_long(fila.getString("geo_long"));
                if (!fila.isNull("geo_lat") && !fila.isNull("geo_long")) {
                    entidad.setLocation(fila.getString("geo_lat") + "," + fila.getString("geo_long"));
                } else {
                    // Either coordinate being null gives "0,", which ponerMarcadores skips.
                    entidad.setLocation("0,");
                }
                entidad.setCompany_email(fila.getString("company_email"));
                entidad.setCompany_phone(fila.getString("company_phone"));
                entidad.setCompany_url(fila.getString("company_url"));
                entidad.setAddress(fila.getString("address"));
                // Only non-null values replace the initial values set in ClaseEntidad.
                if (!fila.isNull("company_facebook")) {
                    entidad.setCompany_facebook(fila.getString("company_facebook"));
                }
                if (!fila.isNull("company_twitter")) {
                    entidad.setCompany_twitter(fila.getString("company_twitter"));
                }
                arrayEntidades.add(entidad);
            }
        } catch (JSONException e) {
            // A parse error ends the loop early; entities parsed before it stay in the list and
            // still get markers.
            e.printStackTrace();
        }
        ponerMarcadores();
    }

    // Un marcador por entidad cuya ubicación tiene las dos coordenadas, con su nombre como título
    private void ponerMarcadores() {
        for (ClaseEntidad entidad : arrayEntidades) {
            // Example: "40.4,-3.7" splits into two parts and gets a marker, while "0," splits into
            // one part and gets none.
            String[] coordenadas = entidad.getLocation().split(",");
            if (coordenadas.length == 2) {
                LatLng posicion = new LatLng(Double.parseDouble(coordenadas[0]), Double.parseDouble(coordenadas[1]));
                mapa.addMarker(new MarkerOptions().position(posicion).title(entidad.getCompany_name())).setTag(entidad);
            }
        }
        // The overlay is hidden whichever path supplied the list, whether it was passed in,
        // fetched or read from the saved file.
        linearcarga.setVisibility(View.GONE);
    }
}
