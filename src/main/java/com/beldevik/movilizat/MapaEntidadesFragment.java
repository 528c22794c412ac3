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
import com.beldevik.movilizat.Clases.ClaseEntidad;
import com.beldevik.movilizat.utils.PeticionSingleton;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mapa de entidades: un marcador por entidad con coordenadas; pulsarlo abre su ficha. Usa la lista
 * que le pasa EntidadesFragment o, si no le llega ninguna, la pide a listarEntidades.php.
 */
public class MapaEntidadesFragment extends Fragment implements OnMapReadyCallback {

    public ArrayList<ClaseEntidad> arrayEntidades;
    View rootView;
    Context context;
    TextView modo_listado, modo_mapa;
    LinearLayout linearcarga;
    GoogleMap mapa;
    String nombre_fichero = Constantes.ENTIDADES;
    private String feedurl = Constantes.url_base + "listarEntidades.php?token=" + Constantes.appkey;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mapa, container, false);
        context = getActivity();

        linearcarga = rootView.findViewById(R.id.LinearCargando);
        modo_listado = rootView.findViewById(R.id.modo_listado);
        modo_mapa = rootView.findViewById(R.id.modo_mapa);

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
                        .replace(R.id.content_main, new EntidadesFragment(), "ENTIDADES")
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
                FichaEntidad fichaEntidad = new FichaEntidad();
                fichaEntidad.objEntidad = (ClaseEntidad) marker.getTag();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main, fichaEntidad, "ENTIDAD")
                        .addToBackStack("menu_fragment").commit();
                return true;
            }
        });

        if (arrayEntidades != null && !arrayEntidades.isEmpty()) {
            ponerMarcadores();
            return;
        }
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
                                rellenarDatos(response);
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
            rellenarDatos(Constantes.leerFichero(nombre_fichero, context));
        } catch (IOException e) {
            Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
            linearcarga.setVisibility(View.GONE);
        }
    }

    // Los mismos datos que lee EntidadesFragment, que son los que muestra FichaEntidad
    private void rellenarDatos(String respuesta) {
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
                entidad.setUser_id(Integer.parseInt(fila.getString("user_id")));
                if (fila.getString("avatar_url").equals("")) {
                    entidad.setLogo_entidad("0-512");
                } else {
                    entidad.setLogo_entidad(entidad.getUser_id() + "-" + fila.getString("avatar_url") + "-512");
                }
                entidad.setGeo_lat(fila.getString("geo_lat"));
                entidad.setGeo_long(fila.getString("geo_long"));
                if (!fila.isNull("geo_lat") && !fila.isNull("geo_long")) {
                    entidad.setLocation(fila.getString("geo_lat") + "," + fila.getString("geo_long"));
                } else {
                    entidad.setLocation("0,");
                }
                entidad.setCompany_email(fila.getString("company_email"));
                entidad.setCompany_phone(fila.getString("company_phone"));
                entidad.setCompany_url(fila.getString("company_url"));
                entidad.setAddress(fila.getString("address"));
                if (!fila.isNull("company_facebook")) {
                    entidad.setCompany_facebook(fila.getString("company_facebook"));
                }
                if (!fila.isNull("company_twitter")) {
                    entidad.setCompany_twitter(fila.getString("company_twitter"));
                }
                arrayEntidades.add(entidad);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ponerMarcadores();
    }

    // Un marcador por entidad cuya ubicación tiene las dos coordenadas, con su nombre como título
    private void ponerMarcadores() {
        for (ClaseEntidad entidad : arrayEntidades) {
            String[] coordenadas = entidad.getLocation().split(",");
            if (coordenadas.length == 2) {
                LatLng posicion = new LatLng(Double.parseDouble(coordenadas[0]), Double.parseDouble(coordenadas[1]));
                mapa.addMarker(new MarkerOptions().position(posicion).title(entidad.getCompany_name())).setTag(entidad);
            }
        }
        linearcarga.setVisibility(View.GONE);
    }
}
