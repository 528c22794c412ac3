package com.beldevik.movilizat;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldevik.movilizat.Clases.ClaseOferta;
import com.beldevik.movilizat.utils.PeticionSingleton;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapa de ofertas: un marcador por cada oferta con coordenadas. Pulsar un marcador abre su ficha
 * con la etiqueta "FICHA_OFERTA_CLUSTER", desde la que Atrás vuelve al mapa. La pestaña
 * "listado" abre OfertasFragment.
 */
public class MapaOfertasFragment extends Fragment implements OnMapReadyCallback {

    View rootView;
    Context context;
    TextView modo_listado, modo_mapa;
    LinearLayout linearcarga;
    GoogleMap mapa;
    String nombre_fichero = Constantes.OFERTAS;
    private String feedurl = Constantes.url_base + "listarOfertas.php?token=" + Constantes.appkey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mapa, container, false);
        context = getActivity();

        linearcarga = rootView.findViewById(R.id.LinearCargando);
        modo_listado = rootView.findViewById(R.id.modo_listado);
        modo_mapa = rootView.findViewById(R.id.modo_mapa);

        // Pestaña del mapa activa y la del listado sin marcar
        modo_listado.setBackgroundResource(0);
        modo_listado.setTypeface(Typeface.DEFAULT);
        modo_listado.setTextColor(Color.parseColor("#000000"));
        modo_mapa.setBackgroundResource(R.drawable.bottom_border);
        modo_mapa.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        modo_mapa.setTypeface(null, Typeface.BOLD);

        modo_listado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, new OfertasFragment(), "OFERTAS")
                        .addToBackStack("menu_fragment").commit();
            }
        });

        SupportMapFragment mapFragment = new SupportMapFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(this);

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mapa = googleMap;
        mapa.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                ClaseOferta oferta = (ClaseOferta) marker.getTag();
                FichaOferta fichaOferta = new FichaOferta();
                fichaOferta.idOferta = oferta.getId();
                fichaOferta.idCompany = oferta.getCompany_id();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, fichaOferta, "FICHA_OFERTA_CLUSTER")
                        .addToBackStack("menu_fragment").commit();
                return true;
            }
        });

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            StringRequest request = new StringRequest(Request.Method.GET, feedurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response.equalsIgnoreCase(Constantes.NOK)) {
                                Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                linearcarga.setVisibility(View.GONE);
                            } else {
                                Constantes.guardaFichero(nombre_fichero, response, context);
                                rellenarMapa(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    leerGuardado();
                }
            });
            request.setShouldCache(false);
            PeticionSingleton.getInstance(context).addToRequestQueue(request);
        } else {
            Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_LONG).show();
            leerGuardado();
        }
    }

    private void leerGuardado() {
        try {
            rellenarMapa(Constantes.leerFichero(nombre_fichero, context));
        } catch (IOException e) {
            Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
            linearcarga.setVisibility(View.GONE);
        }
    }

    // Un marcador por oferta con latitud y longitud, con su código como título
    private void rellenarMapa(String respuesta) {
        try {
            JSONArray jsonArray = new JSONArray(respuesta);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject fila = jsonArray.getJSONObject(i);
                if (fila.isNull("latitude") || fila.isNull("longitude")) {
                    continue;
                }
                ClaseOferta oferta = new ClaseOferta();
                oferta.setId(fila.getString("id"));
                oferta.setCompany_id(fila.getInt("company_id"));
                oferta.setCod(fila.getString("cod"));
                LatLng posicion = new LatLng(fila.getDouble("latitude"), fila.getDouble("longitude"));
                mapa.addMarker(new MarkerOptions().position(posicion).title(oferta.getCod())).setTag(oferta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        linearcarga.setVisibility(View.GONE);
    }
}
