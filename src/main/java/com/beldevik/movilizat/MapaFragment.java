/*
 * Base for the map screens. It builds the tab bar with the map tab highlighted and adds a
 * SupportMapFragment as a child, whose getMapAsync call ends in the subclass's onMapReady.
 * Subclasses then call cargar with a URL and a file name. cargar fetches when a network is active,
 * saves any good response to that file and passes it to rellenarMapa; without a network, or on a
 * request error, it reads the saved file instead. linearcarga is shared with subclasses, which
 * hide it once markers are placed.
 */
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
import com.beldevik.movilizat.utils.PeticionSingleton;

import java.io.IOException;

/**
 * Lo común a los dos mapas: las pestañas listado/mapa (con el mapa activo), el mapa y la carga de
 * un listado del backend, con la última respuesta guardada si no hay conexión o la petición falla.
 */
public abstract class MapaFragment extends Fragment implements OnMapReadyCallback {

    /**
     * Set in onCreateView; mapa stays null until onMapReady assigns it, so nothing may add markers
     * before that callback.
     */
    View rootView;
    Context context;
    LinearLayout linearcarga;
    GoogleMap mapa;

    // La pantalla de listado que abre la pestaña "listado", y su etiqueta
    abstract Fragment listado();

    abstract String etiquetaListado();

    // Pone los marcadores de una respuesta del backend
    abstract void rellenarMapa(String respuesta);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mapa, container, false);
        context = getActivity();
        linearcarga = rootView.findViewById(R.id.LinearCargando);
        TextView modo_listado = rootView.findViewById(R.id.modo_listado);
        TextView modo_mapa = rootView.findViewById(R.id.modo_mapa);

        // Clears the list tab's underline and bold text and gives them to the map tab, marking the
        // map as the active view.
        modo_listado.setBackgroundResource(0);
        modo_listado.setTypeface(Typeface.DEFAULT);
        modo_listado.setTextColor(Color.parseColor("#000000"));
        modo_mapa.setBackgroundResource(R.drawable.bottom_border);
        modo_mapa.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        modo_mapa.setTypeface(null, Typeface.BOLD);

        modo_listado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press builds a new list fragment, and abre puts this map on the back stack.
                abre(listado(), etiquetaListado());
            }
        });

        SupportMapFragment mapFragment = new SupportMapFragment();
        // The child fragment manager ties the map fragment's lifecycle to this one.
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        // onMapReady runs on the main thread once the map has loaded, and subclasses start loading
        // data from there.
        mapFragment.getMapAsync(this);

        return rootView;
    }

    // Muestra otra pantalla en content_main; Atrás vuelve aquí
    void abre(Fragment pantalla, String etiqueta) {
        // Replaces the whole content area, not just the map; the back stack entry makes Back
        // return here.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_main, pantalla, etiqueta)
                .addToBackStack("menu_fragment").commit();
    }

    /**
     * Example with a network up: a body of "nok" in any case shows an error and leaves the saved
     * file alone, while any other body overwrites the file before rellenarMapa runs.
     */
    void cargar(String feedurl, final String nombre_fichero) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo only shows that some network exists. An unreachable backend still
        // goes through the error listener and so reaches the saved file.
        if (cm.getActiveNetworkInfo() != null) {
            StringRequest request = new StringRequest(Request.Method.GET, feedurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (response.equalsIgnoreCase(Constantes.NOK)) {
                                Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                linearcarga.setVisibility(View.GONE);
                            } else {
                                // The body is saved before it is parsed, so one that later fails
                                // to parse still replaces the saved copy.
                                Constantes.guardaFichero(nombre_fichero, response, context);
                                rellenarMapa(response);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request quietly falls back to the last saved response, with no
                    // message to the user.
                    leerGuardado(nombre_fichero);
                }
            });
            request.setShouldCache(false);
            PeticionSingleton.getInstance(context).addToRequestQueue(request);
        } else {
            Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_LONG).show();
            leerGuardado(nombre_fichero);
        }
    }

    /**
     * On a first run no file exists yet, so openFileInput throws; the user sees an error and the
     * overlay is hidden.
     */
    private void leerGuardado(String nombre_fichero) {
        try {
            rellenarMapa(Constantes.leerFichero(nombre_fichero, context));
        } catch (IOException e) {
            Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
            linearcarga.setVisibility(View.GONE);
        }
    }
}
