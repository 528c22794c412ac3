/*
 * Shows a list of offers fetched from the server as a JSON array, caches the raw reply in a file,
 * and falls back to that file when no network is active or the request fails. onCreateView wires
 * the views, then either queues a Volley GET or reads the cache; both paths feed rellenarDatos,
 * which parses rows, drops full offers and installs an OfertasAdapter over the shared arrayOfertas
 * list. When location permission is held, ActualizaDistanciasOfertas sorts that same list by
 * distance from the best last known fix, and the permission callback repeats this once access is
 * granted. The adapter filters rows by code, city or category text, and loads each row's logo from
 * the cache directory or through CargarImagenTask, which saves the download there.
 */
package com.beldevik.movilizat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.beldevik.movilizat.Clases.ClaseOferta;
import com.beldevik.movilizat.utils.MyLayout;
import com.beldevik.movilizat.utils.PeticionSingleton;
import com.beldevik.movilizat.utils.RecyclerItemClickListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfertasFragment extends Fragment {

    /**
     * Shared list: rellenarDatos clears and refills it, the adapter keeps it by reference as its
     * unfiltered list, and ActualizaDistanciasOfertas sorts it in place, so each of these changes
     * shows in the adapter after notifyDataSetChanged.
     */
    public ArrayList<ClaseOferta> arrayOfertas = new ArrayList<ClaseOferta>();
    View rootView;
    LinearLayout linearcarga;
    MyLayout linearOfertas;
    SearchView campoBuscar;
    ProgressBar carga;
    TextView modo_mapa, modo_listado;
    Context context;
    LatLng myPosition;
    String nombre_fichero;
    Location location;
    /**
     * Reassigned on every getLastKnownLocation call from the application context's location
     * service.
     */
    LocationManager mLocationManager;
    private OfertasAdapter mAdapter;
    private RecyclerView listado_ofertas;
    /**
     * Built once per instance from Constantes; the key travels as the token query parameter of a
     * plain GET.
     */
    private String feedurl = Constantes.url_base + "listarOfertas.php?token="+  Constantes.appkey;
    //Pedir permisos geolocalizacion
    String[] PERMISSIONS = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Must match the code handled in onRequestPermissionsResult, or a grant would never trigger
     * the distance sort.
     */
    private final int MY_LOCATION_REQUEST_CODE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_ofertas, container, false);
        context = this.getActivity();
        modo_listado = rootView.findViewById(R.id.modo_listado);
        modo_mapa = rootView.findViewById(R.id.modo_mapa);

        carga = rootView.findViewById(R.id.Cargando);
        linearcarga = rootView.findViewById(R.id.LinearCargando);
        // The loading overlay is visible from the start; the load paths below hide it again
        // whether they show offers, a toast or nothing.
        linearcarga.setVisibility(View.VISIBLE);
        campoBuscar = rootView.findViewById(R.id.searchView);

        linearOfertas = rootView.findViewById(R.id.linearOfertas);
        // MyLayout reports the soft keyboard; the view with id vista is hidden while the keyboard
        // is up and shown again when it closes.
        linearOfertas.setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {
            @Override
            public void onShown() {
                View vista = rootView.findViewById(R.id.vista);
                vista.setVisibility(View.GONE);
            }

            @Override
            public void onHidden() {
                View vista = rootView.findViewById(R.id.vista);
                vista.setVisibility(View.VISIBLE);
            }
        });
        listado_ofertas = rootView.findViewById(R.id.listado_ofertas);
        // Gives the list its layout manager before any adapter is set by the load paths that
        // follow.
        initViews();

        // Marks the list tab as active: the map tab gets no background and plain black text, the
        // list tab a bottom border and bold primary dark text.
        modo_mapa.setBackgroundResource(0);
        modo_mapa.setTypeface(Typeface.DEFAULT);
        modo_mapa.setTextColor(Color.parseColor("#000000"));

        modo_listado.setBackgroundResource(R.drawable.bottom_border);
        modo_listado.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        modo_listado.setTypeface(null, Typeface.BOLD);

        // Replaces this fragment in content_main and adds the transaction to the back stack, so
        // Back returns to this list.
        modo_mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                MapaOfertasFragment fragmentOfertas = new MapaOfertasFragment();
                manager.beginTransaction().replace(R.id.content_main, fragmentOfertas, "OFERTAS").addToBackStack("menu_fragment").commit();
            }
        });

        nombre_fichero = Constantes.OFERTAS;
        //Verificacion Datos
        boolean hay_conexion = checkInternet(context);
        // With a network the server reply is tried first; the cache file named by nombre_fichero
        // is read only when the request fails or no active network exists.
        if (hay_conexion) {
            StringRequest request = new StringRequest(Request.Method.GET, feedurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                String strResponse = response.toString();
                                Log.e("OFERTAS-->", "" + response.toString());
                                // A reply equal to Constantes.NOK, ignoring case, counts as a
                                // server failure: the cache is neither written nor read, and the
                                // list stays as it was.
                                if (strResponse.equalsIgnoreCase(Constantes.NOK)) {
                                    Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                    carga.setVisibility(View.GONE);
                                    linearcarga.setVisibility(View.GONE);
                                    Log.e("RESPUESTA-->", "" + strResponse);
                                } else {
                                    Log.e("RESPUESTA-->", "" + strResponse);
                                    // Any other reply is written to the cache before parsing, so
                                    // the offline copy is the latest reply that was not NOK.
                                    Constantes.guardaFichero(nombre_fichero, strResponse, context);
                                    // An empty list means nothing has been parsed yet in this
                                    // fragment instance; a list that already holds offers, as when
                                    // the view is rebuilt for the same instance, is reused and the
                                    // fresh reply only refreshes the cache.
                                    if (arrayOfertas.size() == 0) {
                                        rellenarDatos(strResponse);
                                    } else {
                                        mAdapter = new OfertasAdapter(arrayOfertas);
                                        listado_ofertas.setAdapter(mAdapter);
                                        Log.e("ARRAY_COUNT-->", "" + arrayOfertas.size());
                                        if ( hasPermissions(context, PERMISSIONS) ) {
                                            ActualizaDistanciasOfertas(arrayOfertas);
                                        }
                                        carga.setVisibility(View.GONE);
                                        linearcarga.setVisibility(View.GONE);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Any Volley error, including a timeout or an HTTP error status, falls
                        // back to the last saved reply; an IOException while reading it hides the
                        // overlay and shows a connection toast.
                        @Override
                        public void onErrorResponse(VolleyError err) {
                            //obtenemos ofertas
                            String strResponse;
                            try {
                                strResponse = Constantes.leerFichero(nombre_fichero, context);
                                rellenarDatos(strResponse);
                            } catch (IOException e1) {
                                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                                carga.setVisibility(View.GONE);
                                linearcarga.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // Volley's own cache is turned off, so each open asks the server; offline data comes
            // only from the app's file.
            request.setShouldCache(false);
            // The shared queue from PeticionSingleton delivers the reply later on the main thread,
            // after onCreateView has returned, so the overlay stays up until then.
            PeticionSingleton.getInstance(context).addToRequestQueue(request);
        } else {
            Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_LONG).show();
            String strResponse;
            try {
                strResponse = Constantes.leerFichero(nombre_fichero, context);
                rellenarDatos(strResponse);
            } catch (IOException e) {
                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                carga.setVisibility(View.GONE);
                linearcarga.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Hides the overlay again after the cache attempt, covering the case where reading
            // succeeded.
            carga.setVisibility(View.GONE);
            linearcarga.setVisibility(View.GONE);
        }
        campoBuscar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // No adapter exists until offers have been loaded
                if (mAdapter == null) {
                    return true;
                }
                // Filtering runs asynchronously; the shown rows change only when the filter
                // publishes its results.
                mAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; the list already
                // follows every keystroke through onQueryTextChange.
                return false;
            }
        });


        // Asked after the load has started, so the first list can appear unsorted;
        // onRequestPermissionsResult sorts it once access is granted.
        if (!hasPermissions(context, PERMISSIONS)) {
            requestPermissions(PERMISSIONS, MY_LOCATION_REQUEST_CODE);
        }
        return rootView;
    }


    private void initViews() {
        // Tells the list its own size does not depend on adapter contents, so content changes do
        // not force a relayout of the list itself.
        listado_ofertas.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        listado_ofertas.setLayoutManager(mLayoutManager);
    }


    /**
     * Only checks that an active network is reported; it does not test whether the server answers,
     * which is why the request's error listener also falls back to the cache.
     */
    private boolean checkInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Rebuilds arrayOfertas from a JSON array of offer objects and shows it; JSON errors are
     * handled here by hiding the overlay and showing the no-offers toast.
     */
    private void rellenarDatos(String strResponse) throws JSONException {
        try {
            JSONArray jsonResponse = new JSONArray(strResponse);
            Log.e("JSON_LENGTH-->", "" + jsonResponse.length());
            // Cleared first so a reload replaces the list instead of appending to it; the adapter
            // holds this same list object.
            arrayOfertas.clear();
            if (jsonResponse.length() > 0) {
                for (int i = 0; i < jsonResponse.length(); i++) {
                    JSONObject arrayFila = jsonResponse.getJSONObject(i);
                    ClaseOferta nuevaOferta = new ClaseOferta();
                    // A missing key or a value of the wrong type makes getString or getInt throw,
                    // which ends the loop and goes to the JSONException handler below.
                    nuevaOferta.setId(arrayFila.getString("id"));
                    nuevaOferta.setCompany_id(arrayFila.getInt("company_id"));
                    nuevaOferta.setCategory_id(arrayFila.getInt("category_id"));
                    nuevaOferta.setCod(arrayFila.getString("cod"));
                    nuevaOferta.setCiudad(arrayFila.getString("ciudad"));
                    nuevaOferta.setStart_date(arrayFila.getString("start_date"));
                    nuevaOferta.setEnd_date(arrayFila.getString("end_date"));
                    // Builds the logo key: "0-512" without an avatar, otherwise user_id,
                    // avatar_url and 512 joined by dashes, e.g. user 7 with avatar "ab" gives
                    // "7-ab-512"; the same key names the remote file and the cached "P_" copy.
                    if (arrayFila.getString("avatar_url").equals("")) {
                        nuevaOferta.setLogo_entidad("0-512");
                    } else {
                        nuevaOferta.setLogo_entidad(arrayFila.getString("user_id") + "-" + arrayFila.getString("avatar_url") + "-512");
                    }
                    // A null or missing coordinate stores "0,", which split(",") turns into a
                    // single part, so ActualizaDistanciasOfertas skips that offer and its distance
                    // keeps whatever value it already holds.
                    if (arrayFila.isNull("latitude") == true || arrayFila.isNull("longitude") == true) {
                        nuevaOferta.setLocation("0,");
                    } else {
                        // Stored as "lat,lng", e.g. "40.4,-3.7", which splits into exactly two
                        // parts for the distance step.
                        nuevaOferta.setLocation(arrayFila.getString("latitude") + "," + arrayFila.getString("longitude"));

                    }
                    nuevaOferta.setConfirmed(arrayFila.getInt("confirmed"));
                    nuevaOferta.setNum_volunteers(arrayFila.getInt("num_volunteers"));
                    nuevaOferta.setOffer_sve(arrayFila.getInt("offer_sve"));
                    //Comprobamos si esta cubierta ya la oferta
                    if (nuevaOferta.getConfirmed() != nuevaOferta.getNum_volunteers()) {
                        arrayOfertas.add(nuevaOferta);
                    }
                }
                // An adapter is made only when at least one offer remains; with none, mAdapter
                // keeps its earlier value or stays null on a first load, and a null adapter leads
                // to the toast below.
                if (arrayOfertas.size() != 0) {
                    mAdapter = new OfertasAdapter(arrayOfertas);
                    listado_ofertas.setAdapter(mAdapter);
                }
                Log.e("ARRAY_COUNT-->", "" + arrayOfertas.size());
                // Sorting runs after the adapter is set but before notifyDataSetChanged, so the
                // first drawn order is already by distance.
                if (hasPermissions(context, PERMISSIONS)) {
                    ActualizaDistanciasOfertas(arrayOfertas);
                }
                carga.setVisibility(View.GONE);
                linearcarga.setVisibility(View.GONE);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Every offer is already full
                    Toast.makeText(context, "No hay ofertas disponibles", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(context, "No hay ofertas disponibles", Toast.LENGTH_LONG).show();
                carga.setVisibility(View.GONE);
                linearcarga.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            carga.setVisibility(View.GONE);
            linearcarga.setVisibility(View.GONE);
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            Toast.makeText(context, "No hay ofertas disponibles", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            carga.setVisibility(View.GONE);
            linearcarga.setVisibility(View.GONE);
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }
    }

    /**
     * Returns false at the first permission not granted and true only when every listed one is
     * granted; an empty list yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the location request is handled, and only the first result is checked, which
        // belongs to ACCESS_FINE_LOCATION because results follow the order of PERMISSIONS.
        switch (requestCode) {
            case MY_LOCATION_REQUEST_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    ActualizaDistanciasOfertas(arrayOfertas);
                    // If offers have not loaded yet the list is empty, the sort changes nothing,
                    // and no adapter exists to refresh.
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    /**
     * Sets each offer's distance in metres from the best last known fix, then sorts the list in
     * place, nearest first. Offers whose location does not split into two parts keep their
     * previous distance. Nothing changes when no position is known.
     */
    public void ActualizaDistanciasOfertas(ArrayList<ClaseOferta> arrayOfertas) {

        //Actualizaciones ubicacion
        double latitud = 0.0, longitud = 0.0;
        // Asked again on every call, so each sort uses the freshest last known fix.
        Location myLocation = getLastKnownLocation();
        if (myLocation != null) {
            latitud = myLocation.getLatitude();
            longitud = myLocation.getLongitude();
        }

        Log.e("ESTOY EN", latitud + " " + longitud);

        //Sin posición conocida no se pueden calcular distancias
        if (myLocation == null) {
            return;
        }
        for (int i = 0; i < arrayOfertas.size(); i++) {
            String[] location = arrayOfertas.get(i).getLocation().split(",");
            Location loc1 = new Location("Punto");
            Location loc2 = myLocation;
            if (location.length == 2) {
                loc1.setLatitude(Double.parseDouble(location[0]));
                loc1.setLongitude(Double.parseDouble(location[1]));
                // distanceTo returns metres as a float, widened here to double for setDistancia
                // and the sort.
                double distance = loc2.distanceTo(loc1);
                String sqlString = "INSERT INTO Distancias (IdOferta,Distancia) VALUES ('" + arrayOfertas.get(i).getId() + "'," + distance + ")";
                arrayOfertas.get(i).setDistancia(distance);
                Log.e("SENTENCIA_SQL-->", "" + sqlString);
            } else {
                Log.e("Error", "coordenadas");
            }
        }
        // Double.compareTo orders ascending; Collections.sort is stable, so offers at equal
        // distance, including those never given one, keep their previous relative order.
        Collections.sort(arrayOfertas, new Comparator<ClaseOferta>() {
            @Override
            public int compare(ClaseOferta obj1, ClaseOferta obj2) {
                // Ascending order by distance
                Double d1 = obj1.getDistancia();
                Double d2 = obj2.getDistancia();
                if (d1.compareTo(d2) < 0) {
                    return -1;
                } else if (d1.compareTo(d2) > 0) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Walks every enabled provider, skips those with no stored fix and keeps the fix with the
     * smallest accuracy radius; returns null when no provider has a fix.
     */
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            // Returns early when neither fine nor coarse permission is held, which yields null;
            // either one alone is enough to read fixes.
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return bestLocation;
            }
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // A smaller getAccuracy is a tighter radius in metres, so a fix with radius 10
            // replaces one with radius 50.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Holds the views of one item_oferta row, looked up once when the row is inflated and reused
     * on each bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView id_oferta, nombre_categoria, fecha_inicio, fecha_fin, texto_inscritos, ciudad;
        public ImageView logo_entidad;
        public ProgressBar spinner;
        public AppCompatImageView ico_categoria;

        public MyViewHolder(View view) {
            super(view);
            logo_entidad = view.findViewById(R.id.logo_entidad);
            ico_categoria = view.findViewById(R.id.ico_categoria);
            id_oferta = view.findViewById(R.id.id_oferta);
            nombre_categoria = view.findViewById(R.id.nombre_categoria);
            fecha_inicio = view.findViewById(R.id.fecha_inicio);
            fecha_fin = view.findViewById(R.id.fecha_fin);
            texto_inscritos = view.findViewById(R.id.plazas_necesarias);
            spinner = view.findViewById(R.id.spinner_item);
            ciudad = view.findViewById(R.id.localidad);
        }
    }

    /**
     * Keeps the full list and the shown filtered list; both start as the same arrayOfertas object,
     * so sorting or clearing it shows through until a filter replaces mFilteredList.
     */
    public class OfertasAdapter extends RecyclerView.Adapter<MyViewHolder> implements Filterable {
        private ArrayList<ClaseOferta> mArrayList;
        private ArrayList<ClaseOferta> mFilteredList;

        public OfertasAdapter(ArrayList<ClaseOferta> arrayOfertas) {
            this.mArrayList = arrayOfertas;
            mFilteredList = arrayOfertas;
            // One click listener per list, not one per bound row
            listado_ofertas.addOnItemTouchListener(new RecyclerItemClickListener(context, listado_ofertas, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes mFilteredList, so a tap while a search is active opens
                    // the offer actually shown in that row.
                    Log.e("LINK-->", "" + mFilteredList.get(position).getId());
                    FragmentManager manager = getActivity().getSupportFragmentManager();
                    FichaOferta newFragment = new FichaOferta();
                    newFragment.idOferta = mFilteredList.get(position).getId();
                    newFragment.idCompany = mFilteredList.get(position).getCompany_id();
                    // The detail fragment receives the offer id and company id as fields before
                    // the transaction, and goes on the back stack so Back returns here.
                    manager.beginTransaction().replace(R.id.content_main, newFragment, "OFERTAS").addToBackStack("menu_fragment").commit();
                }

                @Override
                public void onLongItemClick(View view, int position) {
                }
            }));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is sized to the full width of the default display and to the alto_celda
            // dimension in height.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_oferta, parent, false);
            //Establecemos el ancho
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();
            //Asignamos el ancho y el alto
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, (int) getResources().getDimension(R.dimen.alto_celda)));

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final ClaseOferta aOferta = mFilteredList.get(position);
            // The offer whose logo this row shows now
            holder.logo_entidad.setTag(aOferta);
            holder.id_oferta.setText(aOferta.getCod());
            // category_id indexes Constantes.texto_categorias and ico_categorias directly, so it
            // must be a valid index into both arrays.
            holder.nombre_categoria.setText(Constantes.texto_categorias[aOferta.getCategory_id()]);
            holder.ico_categoria.setImageResource(Constantes.ico_categorias[aOferta.getCategory_id()]);
            holder.ciudad.setText("Localidad: " + aOferta.getCiudad());
            //Cambiamos el formato de la fecha
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");

            Date new_date = null;
            try {
                new_date = sourceFormat.parse(aOferta.getStart_date().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A date that did not parse is shown as it came
            final String date_start = new_date != null ? targetFormat.format(new_date) : aOferta.getStart_date();
            String str1 = "F.Inicio: " + date_start;
            Spannable spanText = new SpannableString(str1);
            // "F.Inicio: " is 10 characters; black covers the first 9, through the colon, and the
            // accent colour runs from the space to the end. Changing the label means changing
            // these offsets.
            spanText.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                    9, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.fecha_inicio.setText(spanText);

            //FFinal
            Date fecha_final = null;
            try {
                fecha_final = sourceFormat.parse(aOferta.getEnd_date().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            final String date_final = fecha_final != null ? targetFormat.format(fecha_final) : aOferta.getEnd_date();
            str1 = "F.Final: " + date_final;
            spanText = new SpannableString(str1);
            // Same split for "F.Final: ", whose label through the colon is 8 characters long.
            spanText.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                    8, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.fecha_fin.setText(spanText);
            // PLAZAS
            str1 = "Inscritos: " + aOferta.getConfirmed() + " de " + aOferta.getNum_volunteers();
            spanText = new SpannableString(str1);
            spanText.setSpan(new ForegroundColorSpan(Color.BLACK),
                    0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),
                    10, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.texto_inscritos.setText(spanText);
            // The download URL is the logo base plus the key plus ".jpg"; the cache file uses the
            // same key with a "P_" prefix, so a finished download is found on the next bind.
            String url_imagen = Constantes.logo_entidades + aOferta.getLogo_entidad() + ".jpg";
            if (!aOferta.getLogo_entidad().equals("nulo")) {
                // A cached logo is decoded on the UI thread and shown at once; otherwise the image
                // is cleared and a download starts only if a network is active.
                File file = new File(context.getCacheDir(), "P_" + aOferta.getLogo_entidad() + ".jpg");
                if (file.exists()) {
                    Bitmap bMap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    holder.logo_entidad.setImageBitmap(bMap);
                    holder.spinner.setVisibility(View.INVISIBLE);
                } else {
                    holder.logo_entidad.setImageBitmap(null);
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null) {
                        if (aOferta.getLogo_entidad() != "nulo") {
                            // The task receives this holder's views; its onPostExecute compares
                            // the tag set above so a row reused for another offer is not
                            // overwritten.
                            new CargarImagenTask(url_imagen, aOferta, holder.logo_entidad, holder.spinner).execute();
                        } else {
                            holder.logo_entidad.setImageResource(R.mipmap.ic_launcher);
                            holder.spinner.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                holder.logo_entidad.setImageResource(R.mipmap.ic_launcher);
                holder.spinner.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so the row count follows the current search.
            return mFilteredList.size();
        }

        @Override
        public Filter getFilter() {
            // Filter runs performFiltering on a worker thread and publishResults on the UI thread,
            // so only the latter changes mFilteredList.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Case-insensitive substring match on code, city and category name, e.g. "val"
                    // matches the city "Valencia"; an empty query returns the full list object
                    // itself.
                    String charString = charSequence.toString().toLowerCase();
                    Log.e("BUSCAR-->", "" + charString);
                    // Built here on the filter's thread; the shown list changes in publishResults
                    ArrayList<ClaseOferta> lista;
                    if (charString.isEmpty()) {
                        lista = mArrayList;
                    } else {
                        ArrayList<ClaseOferta> filteredList = new ArrayList<>();
                        for (ClaseOferta row : mArrayList) {
                            if (row.getCod().toLowerCase().contains(charString) || row.getCiudad().toLowerCase().contains(charString) || Constantes.texto_categorias[row.getCategory_id()].toLowerCase().contains(charString)) {
                                filteredList.add(row);
                            }
                        }
                        lista = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = lista;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The cast holds because performFiltering only stores an ArrayList of
                    // ClaseOferta in values.
                    mFilteredList = (ArrayList<ClaseOferta>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }


    /**
     * Downloads one logo off the UI thread, saves it in the cache directory under the item's "P_"
     * key, and hands the bitmap to the row's ImageView.
     */
    private class CargarImagenTask extends AsyncTask<Void, Void, Bitmap> {
        String url = "";
        ClaseOferta item;
        ImageView ImagenItem = null;
        ProgressBar SpinnerItem = null;

        public CargarImagenTask(String _url, ClaseOferta item, ImageView Imagen, ProgressBar Spinner) {
            url = _url;
            this.item = item;
            ImagenItem = Imagen;
            SpinnerItem = Spinner;
        }

        @Override
        protected void onPreExecute() {
            // Shows the launcher icon as a placeholder while the download runs.
            ImagenItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {

            Bitmap bmp = null;
            HttpURLConnection conexion = null;
            InputStream is = null;
            boolean guardar_imagen = true;
            try {
                // An IOException from the URL or connection leaves bmp null, so nothing is saved
                // and null is returned; decodeStream also returns null for data that is not an
                // image.
                URL uil = new URL(url.toString());
                Log.e("URL_IMAGEN_DESCARGAR-->", "" + url);
                if (!url.equals("nulo")) {
                    conexion = (HttpURLConnection) uil.openConnection();
                    conexion.setDoInput(true);
                    conexion.connect();
                    is = conexion.getInputStream();
                    bmp = BitmapFactory.decodeStream(is);
                    is.close();
                    conexion.disconnect();
                } else {
                    Log.e("COGEMOS NO_IMAGEN", "");
                    bmp = null;
                    guardar_imagen = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Saved under the item's logo key, so the next bind of any row with the same logo
            // reads the file instead of downloading.
            if (guardar_imagen == true && bmp != null) {
                File file = new File(context.getCacheDir(), "P_" + item.getLogo_entidad() + ".jpg");
                try {
                    FileOutputStream fOut = new FileOutputStream(file);
                    BufferedOutputStream out = new BufferedOutputStream(fOut);
                    // Re-encodes the decoded bitmap as JPEG at quality 100, whatever format the
                    // server sent.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                } catch (IOException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                }
            }
            return bmp;
        }

        /**
         * A failed download passes null here, which clears the image while the spinner is still
         * hidden. A row recycled for another offer meanwhile is left alone.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            if (ImagenItem.getTag() != item) {
                return;
            }
            //Asignamos el resultado al ImageView
            ImagenItem.setImageBitmap(result);
            //Ocultamos la animación de progreso
            SpinnerItem.setVisibility(View.INVISIBLE);
        }
    }
}
