/*
 * Builds the app's home screen: it loads a list of offers and a list of entities from the web
 * service with Volley, shows each in a horizontal RecyclerView and keeps the last good response of
 * each in a file for offline use. When the request fails or there is no network, the cached file
 * is parsed instead through the same rellenarDatos methods. Once offers are shown, a handler loop
 * scrolls their list every five seconds, and each offer row runs a CountDownTimer that is kept in
 * contadores so onDestroyView can stop it. Logos come from the cache directory or are downloaded
 * by AsyncTasks that check the row's tag before drawing. On every start a background task compares
 * the installed version with the one on the store page and may offer an update dialog.
 */
package com.beldevik.movilizat;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.beldevik.movilizat.Clases.ClaseEntidad;
import com.beldevik.movilizat.Clases.ClaseOferta;
import com.beldevik.movilizat.utils.AppRater;
import com.beldevik.movilizat.utils.PeticionSingleton;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * A simple {@link Fragment} subclass.
 */
public class Inicio extends Fragment {

    /**
     * Host activity, set in onCreateView and used afterwards by the adapters, the image tasks, the
     * dialogs and the toasts.
     */
    Context context;
    View rootView;

    /**
     * Cleared and refilled by rellenarDatosOfertas; the same instance is handed to OfertasAdapter,
     * and the scroll runnable reads its size.
     */
    private ArrayList<ClaseOferta> arrayOfertas = new ArrayList<>();
    /**
     * Cleared and refilled by rellenarDatosEntidades; the same instance backs EntidadesAdapter.
     */
    private ArrayList<ClaseEntidad> arrayEntidades = new ArrayList<>();

    /**
     * Main-thread handler created in onCreateView before any data is filled, because
     * rellenarDatosOfertas posts the scroll runnable to it, even on the offline path inside
     * onCreateView itself.
     */
    Handler handler;
    DrawerLayout drawer;

    /**
     * Loading indicator and its container; hidden when a list is filled or when a load ends in an
     * error toast.
     */
    ProgressBar carga;
    LinearLayout linearcarga;
    /**
     * Cache file names, assigned before each request so that both the success and the error
     * callbacks read and write the same file.
     */
    String nombre_fichero_ofertas;
    String nombre_fichero_entidades;

    /**
     * Horizontal list of offers; needs its layout manager from initViewsOfertas before an adapter
     * is set.
     */
    private RecyclerView listado_ofertas;
    private OfertasAdapter mAdapter;

    /**
     * Horizontal list of entities; set up by initViewsEntidades.
     */
    private RecyclerView listado_entidades;
    private EntidadesAdapter mAdapterEntidades;

    /**
     * Tapping this area opens MapaOfertasFragment.
     */
    LinearLayout linearOFertas;


    // URL final peticion Listado de Ofertas
    private String url_ofertas = Constantes.url_base + "listarOfertasInicio.php?token=" + Constantes.appkey;

    // URL final peticion Listado de Entidades
    private String url_entidades = Constantes.url_base + "listarEntidadesInicio.php?token=" + Constantes.appkey;


    LatLng myPosition;

    Location location;

    /**
     * Offer whose options button was tapped last; one field shared by every row, read when the
     * sign-up option is chosen.
     */
    ClaseOferta objOferta;


    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int MY_LOCATION_REQUEST_CODE = 1;

    /**
     * Permissions checked by hasPermissions and requested at the end of onCreateView when any is
     * missing.
     */
    String [] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION};

    LocationManager mLocationManager;


    /**
     * The system recreates fragments through a public no-argument constructor, so the data is
     * loaded in onCreateView and not here.
     */
    public Inicio() {
        // Required empty public constructor
    }

    // Efecto Scroll automatico Ofertas
    public Runnable runnable = new Runnable() {
        // Picks a random position and smooth-scrolls the offer list there, then posts itself
        // again, so the loop runs until onDestroyView removes it.
        @Override
        public void run() {
            int max = arrayOfertas.size();
            Log.e("MAX-->",""+max);
            int min = 0;
            // nextInt(max + 1) gives a value from 0 to max inclusive; with 4 offers the result is
            // one of 0, 1, 2, 3 or 4, and with no offers it is 0.
            int SLIDER_POS = new Random().nextInt((max - min) + 1) + min;
            Log.e("SLIDER_POS-->",""+SLIDER_POS);
            if (SLIDER_POS >= 0) {
                listado_ofertas.smoothScrollToPosition(SLIDER_POS);
            }
            // Re-posting is what keeps the slider moving; removeCallbacks in onDestroyView clears
            // every pending post of this runnable.
            handler.postDelayed(runnable, 5000);
        }

    };

    /**
     * Changelog lines gathered by web_update on the worker thread and read in onPostExecute on the
     * main thread; reset at the start of each check.
     */
    String novedades="";

    /** The offers' running countdowns, stopped with the view. */
    ArrayList<CountDownTimer> contadores = new ArrayList<>();

    /**
     * Stops the scroll loop and cancels every countdown tied to this view, so that neither keeps
     * touching views that are gone after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(runnable);
        // Each timer started by start_countDown is in this list unless a recycled row already
        // cancelled and removed it.
        for (CountDownTimer contador : contadores) {
            contador.cancel();
        }
        contadores.clear();
    }

    /**
     * Order matters here: context and handler come first, then views and layout managers, then the
     * two independent loads that may fill the lists at once from cache, and last the permission
     * request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_inicio, container, false);

        context = getActivity();
        setHasOptionsMenu(true);
        handler = new Handler(Looper.getMainLooper());

        ((MainActivity) getActivity()).updateDrawer();

        Log.e("NO MOSTRAR VALORAR-->",""+context.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));

        AppRater.app_launched(context);

        linearOFertas = rootView.findViewById(R.id.linearMapaOfertas);

        // Replaces the main content with the offers map and adds the change to the back stack, so
        // Back returns to this screen.
        linearOFertas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                MapaOfertasFragment mapaFragment = new MapaOfertasFragment();
                fragmentManager.beginTransaction().replace(R.id.content_main, mapaFragment, "OFERTAS").addToBackStack("menu_fragment").commit();
            }
        });


        carga = rootView.findViewById(R.id.Cargando);
        linearcarga = rootView.findViewById(R.id.LinearCargando);

        // The layout manager has to be in place before rellenarDatosOfertas sets an adapter, and
        // that can happen later in this same method.
        listado_ofertas = rootView.findViewById(R.id.listado_ofertas);
        initViewsOfertas();

        listado_entidades = rootView.findViewById(R.id.listado_entidades);
        initViewsEntidades();

        nombre_fichero_ofertas = Constantes.OFERTAS_INICIO;

        // A network is required to send the request; otherwise the cached JSON is shown straight
        // away.
        if (checkInternet(context)) {

            // Pedir lista de ofertas al WebService

            // Creamos una peticion al webservice con VOLLEY
            StringRequest postRequest = new StringRequest(Request.Method.GET, url_ofertas,
                    new Response.Listener<String>() {
                        // A body equal to Constantes.NOK, in any letter case, only shows a toast.
                        // Any other body is written to the cache file before it is parsed, so the
                        // file holds the last body even when parsing then throws JSONException.
                        @Override
                        public void onResponse(String response) {
                            // response
                            try {
                                String respuesta = response.toString();
                                if (respuesta.equalsIgnoreCase(Constantes.NOK)) {
                                    Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                    Log.e("RESPUESTA_OFERTAS-->",""+respuesta);
                                } else {
                                    Log.e("RESPUESTA_OFERTAS-->",""+respuesta);

                                    Constantes.guardaFichero(nombre_fichero_ofertas, respuesta, context);
                                    rellenarDatosOfertas(respuesta);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        // Any Volley failure falls back to the cached file; an IOException, for
                        // example when no file has been saved yet, only shows a toast.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {

                                String json = Constantes.leerFichero(nombre_fichero_ofertas,context);
                                rellenarDatosOfertas(json);
                            } catch (IOException e) {
                                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Evitamos Cache
            postRequest.setShouldCache(false);
            // Enviamos la petición
            PeticionSingleton.getInstance(context).addToRequestQueue(postRequest);



        } else {

            // Offline start: shows whatever the last successful response left in the cache file.
            try {

                // Recoger JSON guardado
                String json = Constantes.leerFichero(nombre_fichero_ofertas,context);
                rellenarDatosOfertas(json);

            } catch (IOException e) {
                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Shown whether or not the cached list could be loaded.
            Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_LONG).show();
        }

        nombre_fichero_entidades = Constantes.ENTIDADES_INICIO;

        // Entities load the same way as offers, with their own URL and cache file; the two
        // requests do not wait for each other.
        if (checkInternet(context)) {

            // Pedir lista de entidades al WebService

            // Creamos una peticion al webservice con VOLLEY
            StringRequest postRequest = new StringRequest(Request.Method.GET, url_entidades,
                    new Response.Listener<String>() {
                        // Unlike the offers callback, both branches here hide the loading
                        // indicator before doing anything else.
                        @Override
                        public void onResponse(String response) {
                            // response
                            try {
                                String respuesta = response.toString();
                                if (respuesta.equalsIgnoreCase(Constantes.NOK)) {
                                    Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                    carga.setVisibility(View.GONE);
                                    linearcarga.setVisibility(View.GONE);
                                    Log.e("RESPUESTA-->",""+respuesta);
                                } else {
                                    carga.setVisibility(View.GONE);
                                    linearcarga.setVisibility(View.GONE);
                                    Log.e("RESPUESTA-->",""+respuesta);
                                    Constantes.guardaFichero(nombre_fichero_entidades, respuesta, context);
                                    rellenarDatosEntidades(respuesta);

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Same cache fallback as for offers; on IOException the indicator is
                            // hidden too, since no list will be filled.
                            try {

                                String json = Constantes.leerFichero(nombre_fichero_entidades,context);
                                rellenarDatosEntidades(json);
                            } catch (IOException e) {
                                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                                carga.setVisibility(View.GONE);
                                linearcarga.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

            // Evitamos Cache
            postRequest.setShouldCache(false);
            // Enviamos la petición
            PeticionSingleton.getInstance(context).addToRequestQueue(postRequest);



        } else
        {

            // Offline path for entities; the indicator is hidden again after the attempt, whatever
            // its result.
            try {

                // Recoger JSON guardado
                String json = Constantes.leerFichero(nombre_fichero_entidades,context);
                rellenarDatosEntidades(json);

            } catch (IOException e) {

                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                carga.setVisibility(View.GONE);
                linearcarga.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            carga.setVisibility(View.GONE);
            linearcarga.setVisibility(View.GONE);

            Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_LONG).show();
        }


        // Pedimos permiso de localización si no está concedido
        if (!hasPermissions(context, PERMISSIONS))
        {
            // Called on the fragment, so the result arrives in this fragment's
            // onRequestPermissionsResult.
            requestPermissions(PERMISSIONS, MY_LOCATION_REQUEST_CODE);
        }

        return rootView;
    }

    /**
     * Package whose installed version and store page are compared; set in onStart, before the
     * version task runs.
     */
    String package_name;

    /**
     * Runs on every start, so each return to this screen starts a new version check.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        package_name = "com.beldevik.movilizat";

        if (Build.VERSION.SDK_INT > 9)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // web_update does network work, so it runs in the task's background thread; the dialog is
        // shown from onPostExecute.
        new CheckVersionTask().execute();

        Log.v("COMPRUEBA","Comprueba estado app");
    }

    // Compara la version instalada con la publicada en Google Play
    private boolean web_update()
    {
        // Returns true only when the store version is strictly newer than the installed one; any
        // failure returns false, so no dialog appears.
        try {
            novedades = "";

            // versionName of this app's own package, as installed on the device.
            String installed_version = context.getPackageManager().getPackageInfo(package_name, 0).versionName;

            // Blocking fetch of the store page through Jsoup, which is why the call is made off
            // the main thread.
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + package_name + "&hl=es").get();
            Elements versionElements = doc.select("span[class=htlgb]");
            // Takes the text of the match at index 7; with fewer matches get throws
            // IndexOutOfBoundsException, which the catch turns into false.
            String google_version = versionElements.get(7).text();

            Elements data = doc.select("div[itemprop=description]");

            // Keeps only description blocks whose text starts with "-", each ending with a
            // newline, to build the changelog shown in the dialog.
            for(Element n : data) {

                if (n.text().startsWith("-")) {

                    novedades = novedades + n.text() + "\n";

                }

            }

            Log.e("NOVEDADES--->",""+novedades);
            Log.e("INSTALLED_VERSION--->",""+installed_version);
            Log.e("GOOGLEPLAY_VERSION--->",""+google_version);

            // Versions are compared part by part as integers, so "1.10" is older than "2.0" and
            // newer than "1.9"; a missing part counts as 0. A non-numeric part throws
            // NumberFormatException, which the catch turns into false.
            String[] d_version_install = installed_version.split("\\.");
            String[] d_version_google = google_version.toString().split("\\.");

            for (int i = 0; i < Math.max(d_version_install.length, d_version_google.length); i++) {
                int parte_install = i < d_version_install.length ? Integer.parseInt(d_version_install[i]) : 0;
                int parte_google = i < d_version_google.length ? Integer.parseInt(d_version_google[i]) : 0;
                // The first differing part decides: installed "1.2.3" against store "1.3" stops at
                // the second part, where 2 < 3 gives true.
                if (parte_install != parte_google) {
                    return parte_install < parte_google;
                }
            }
            // Every part equal, for example "2.0" against "2.0.0", means no update.
            return false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only if every given permission is granted; an empty list gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Carries the result of web_update from the worker thread to the main thread through the
     * actualizar field.
     */
    class CheckVersionTask extends AsyncTask<Void, Void, Void> {

        boolean actualizar;

        @Override
        protected Void doInBackground(Void... params) {

            actualizar=web_update();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid)
        {
            if(actualizar)
            {
                String txt = "Pulsa OK para descargar la nueva versión.\n\nNOVEDADES:\n" + novedades;
                // Turns literal backslash-n pairs in the text into real line breaks, so escaped
                // newlines in the changelog display as breaks.
                txt = txt.replace("\\n", "\n");

                new AlertDialog.Builder(context)
                        .setTitle("Actualización disponible")
                        .setMessage(txt)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            // Opens the store page for this package with ACTION_VIEW.
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+package_name+"&hl=es");
                                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(goToMarket);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }

        }
    }


    /**
     * Only logs the outcome; nothing else depends on the location permission here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_LOCATION_REQUEST_CODE: {
                // An empty grantResults array, such as when the request is interrupted, counts as
                // denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("PERMISO LOC","SI");
                } else {
                    Log.e("PERMISO LOC","NO");

                }
            }
        }
    }



    /**
     * Horizontal LinearLayoutManager for the offer cards; setHasFixedSize tells the list that its
     * own size does not change with the adapter contents.
     */
    private void initViewsOfertas(){

        listado_ofertas.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        listado_ofertas.setLayoutManager(mLayoutManager);

    }

    /**
     * Same horizontal setup for the entity cards.
     */
    private void initViewsEntidades(){

        listado_entidades.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        listado_entidades.setLayoutManager(mLayoutManager);


    }

    // Comprobar si hay conexion a Internet
    private boolean checkInternet(Context context) {
        // Counts any active network as online; it does not ask whether that network is connected.
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = con.getActiveNetworkInfo();
        return networkInfo != null;
    }


    // Funcion rellenar Datos Ofertas //
    private void rellenarDatosOfertas(String respuesta) throws JSONException {
        // Expects a JSON array of objects that each have every key read below; a missing key or
        // wrong type throws JSONException, which leaves the list partly filled and the old adapter
        // in place.
        JSONArray jsonArray = new JSONArray(respuesta);
        Log.e("JSON_LENGTH-->",""+jsonArray.length());

        // Clearing first makes a refill replace the previous offers instead of adding to them.
        arrayOfertas.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonobject = jsonArray.getJSONObject(i);

            ClaseOferta item = new ClaseOferta();

            item.setId(jsonobject.getString("id"));
            item.setCompany_id(jsonobject.getInt("company_id"));
            item.setCategory_id(jsonobject.getInt("category_id"));
            item.setCod(jsonobject.getString("cod"));
            item.setStart_date(jsonobject.getString("start_date"));
            item.setEnd_date(jsonobject.getString("end_date"));
            item.setCiudad(jsonobject.getString("ciudad"));
            // Builds the logo key that names both the download URL and the cache file: an empty
            // avatar_url gives "0-512"; user_id "7" with avatar_url "foto" gives "7-foto-512".
            if (jsonobject.getString("avatar_url").equals(""))
            {
                item.setLogo_entidad("0-512");
            } else
            {
                item.setLogo_entidad(jsonobject.getString("user_id")+"-"+jsonobject.getString("avatar_url")+"-512");
            }
            item.setConfirmed(jsonobject.getInt("confirmed"));
            item.setNum_volunteers(jsonobject.getInt("num_volunteers"));
            item.setDescription(jsonobject.getString("description"));

            // Stored as "latitude,longitude"; if either value is JSON null the location becomes
            // "0,".
            if (!jsonobject.isNull("latitude") && !jsonobject.isNull("longitude")) {
                item.setLocation(jsonobject.getString("latitude") + "," + jsonobject.getString("longitude"));
            } else {
                item.setLocation("0,");
            }

            arrayOfertas.add(item);

        }

        // A new adapter over the same list instance, so the adapter and this fragment share one
        // list.
        mAdapter = new OfertasAdapter(arrayOfertas);
        listado_ofertas.setAdapter(mAdapter);
        Log.e("ARRAY_COUNT-->",""+arrayOfertas.size());
        carga.setVisibility(View.GONE);
        linearcarga.setVisibility(View.GONE);
        // Informando al adaptador de que el modelo de datos ha sido modificado
        mAdapter.notifyDataSetChanged();

        // The auto-scroll starts five seconds after the offers appear.
        handler.postDelayed(runnable, 5000);

    }

    // Funcion rellenar Datos Entidades //
    private void rellenarDatosEntidades(String respuesta) throws JSONException {
        // Same parsing pattern as for offers, but for entity objects; missing keys throw
        // JSONException.
        JSONArray jsonArray = new JSONArray(respuesta);
        Log.e("JSON_LENGTH-->",""+jsonArray.length());

        arrayEntidades.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonobject = jsonArray.getJSONObject(i);

            ClaseEntidad item = new ClaseEntidad();

            // Rellena información del objeto con el JSONOBject
            item.setId(jsonobject.getInt("id"));
            item.setCompany_name(jsonobject.getString("company_name"));
            item.setCity(jsonobject.getString("city"));
            item.setState(jsonobject.getString("state"));
            // user_id is read as a string and parsed, so a non-numeric value throws
            // NumberFormatException rather than JSONException.
            item.setUser_id(Integer.parseInt(jsonobject.getString("user_id")));
            if (jsonobject.getString("avatar_url").equals(""))
            {
                item.setLogo_entidad("0-512");
            } else
            {
                // Uses the parsed user id: user_id "12" with avatar_url "foto" gives the key
                // "12-foto-512".
                item.setLogo_entidad(item.getUser_id()+"-"+jsonobject.getString("avatar_url")+"-512");
            }
            item.setGeo_lat(jsonobject.getString("geo_lat"));
            item.setGeo_long(jsonobject.getString("geo_long"));
            item.setCompany_email(jsonobject.getString("company_email"));
            item.setCompany_phone(jsonobject.getString("company_phone"));
            item.setCompany_url(jsonobject.getString("company_url"));
            item.setAddress(jsonobject.getString("address"));
            item.setCompany_acronym(jsonobject.getString("company_acronym"));

            arrayEntidades.add(item);

        }

        // New adapter over the shared entity list, replacing any previous one.
        mAdapterEntidades = new EntidadesAdapter(arrayEntidades);
        listado_entidades.setAdapter(mAdapterEntidades);
        Log.e("ARRAY_COUNT-->",""+arrayEntidades.size());
        carga.setVisibility(View.GONE);
        linearcarga.setVisibility(View.GONE);
        // Informando al adaptador de que el modelo de datos ha sido modificado
        mAdapterEntidades.notifyDataSetChanged();

    }

    // Funcion para recoger el tiempo que falta hasta la fecha indicada
    private void start_countDown(String time, String finaliza, final TextView txt_timeleft)
    {
        // Any parse failure or other exception lands in the catch below, so no timer starts and
        // the TextView keeps its text.
        try {

            String dateStart = time;
            String dateStop = finaliza;
            // SimpleDateFormat.parse reads only the leading part of the text that matches the
            // pattern, so "yyyy-MM-dd HH:mm:ss" strings parse to midnight of their day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c1 = Calendar.getInstance();
            c1.setTime(sdf.parse(dateStart));
            Calendar c2 = Calendar.getInstance();
            // c2 is midnight at the start of the offer's end date, the moment the countdown runs
            // to.
            c2.setTime(sdf.parse(dateStop));

            Log.e("CONTADOR", time + "....." + finaliza);

            // A recycled row stops the countdown of the offer it showed before
            if (txt_timeleft.getTag() instanceof CountDownTimer) {
                ((CountDownTimer) txt_timeleft.getTag()).cancel();
                // Removing the timer from contadores too keeps onDestroyView from cancelling it a
                // second time.
                contadores.remove(txt_timeleft.getTag());
                txt_timeleft.setTag(null);
            }

            // Formatting now and parsing it back drops the time of day, so c3 is today at midnight
            // and can be compared with c2 day by day.
            Calendar c3 = Calendar.getInstance();
            c3.setTime(sdf.parse(sdf.format(Calendar.getInstance().getTime())));

            // Both calendars come from getInstance with the same settings, so equality means the
            // end date is today.
            if(c3.equals(c2))

            {
                txt_timeleft.setText("ÚLTIMO DÍA");

                Animation animation;
                animation = new AlphaAnimation(0, 1);
                animation.setDuration(1000); //You can manage the time of the blink with this parameter
                animation.setStartOffset(20);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                txt_timeleft.startAnimation(animation);
            }

            else if(c3.after(c2))
            {
                // The end date has already passed.
                txt_timeleft.setText("OFERTA CADUCADA");

                Animation animation;
                animation = new AlphaAnimation(0, 1);
                animation.setDuration(1000); //You can manage the time of the blink with this parameter
                animation.setStartOffset(20);
                animation.setRepeatMode(Animation.REVERSE);
                animation.setRepeatCount(Animation.INFINITE);
                txt_timeleft.startAnimation(animation);
            }
            else
            {
                //cuantos millisegundos dura el cronómetro y cada cuantos ticks
                //del cronómetro llama a onTick
                //(tiempo en milisegundos inicial, cada tick)
                // from now until c2, the final time
                CountDownTimer contador = new CountDownTimer(c2.getTimeInMillis() - System.currentTimeMillis(), 1000)
                {
                    //cada vez que llama al ontick ejecuta el codigo de abajo
                    public void onTick(long millisUntilFinished)
                    {

                        // Los milisegundos restantes desde ahora, a los que se les da formato
                        // The remaining time is split by division and modulo. For example,
                        // 90061000 ms gives 1501 whole minutes % 60 = 1 minute, 25 whole hours %
                        // 24 = 1 hour, and 1 day, so the text is "Finaliza en: 1 DIAS 1 HORAS 1
                        // MINUTOS ".
                        long minutes=(millisUntilFinished/(60*1000)%60);
                        // Split of the remaining time: 30 hours, 108000000 ms, gives 1800 minutes
                        // % 60 = 0, 30 hours % 24 = 6 and 1 day, so the text is "Finaliza en: 1
                        // DIAS 6 HORAS " with the zero part left out.
                        long hours=(millisUntilFinished/(60*60*1000)%24);

                        long days = TimeUnit.MILLISECONDS.toDays(millisUntilFinished);

                        String imprime = "Finaliza en: ";

                        // Parts equal to zero are skipped, so with less than a minute left the
                        // text is just "Finaliza en: ".
                        if(days>0)
                        {
                            imprime +=+days+" DIAS ";
                        }
                        if(hours>0)
                        {
                            imprime +=hours+" HORAS ";
                        }
                        if(minutes>0)
                        {
                            imprime +=minutes+" MINUTOS ";
                        }

                        // A negative part puts a "-" into the text, which switches the row to a
                        // blinking "SIN TIEMPO".
                        if(imprime.equals("0") || imprime.contains("-"))
                        {
                            txt_timeleft.setText("SIN TIEMPO");

                            Animation animation;
                            animation = new AlphaAnimation(0, 1);
                            animation.setDuration(1000); //You can manage the time of the blink with this parameter
                            animation.setStartOffset(20);
                            animation.setRepeatMode(Animation.REVERSE);
                            animation.setRepeatCount(Animation.INFINITE);
                            txt_timeleft.startAnimation(animation);

                        }else
                        {
                            txt_timeleft.setText(imprime);
                        }
                    }

                    // Nothing happens when the timer ends, so the last text shown stays.
                    public void onFinish()
                    {
                    }
                }.start();
                // The tag lets the next bind of this TextView find and cancel the timer, and the
                // list lets onDestroyView stop it.
                txt_timeleft.setTag(contador);
                contadores.add(contador);
            }

        } catch (Exception e)
        {
            // Errors are only printed; the row is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * Dialog list adapter that draws an icon at the start of each row; images must have at least
     * as many entries as items, since both are read with the same position.
     */
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

        private List<Integer> images;

        public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
            super(context, android.R.layout.select_dialog_item, items);
            this.images = images;
        }

        public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
            super(context, android.R.layout.select_dialog_item, items);
            this.images = Arrays.asList(images);
        }

        /**
         * Reuses the text1 view of the platform's select_dialog_item layout; on API 17 and up the
         * relative call places the icon on the start side, which is the right side in
         * right-to-left layouts.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);
            textView.setTextSize(14);
            if (Build.VERSION.SDK_INT >= 17) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            }
            // Converts 12 sp to pixels for the current display, so the gap between icon and text
            // follows the user's text scale.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getContext().getResources().getDisplayMetrics()));
            return view;
        }
    }

    // View Holder OFERTAS
    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holder shared by both adapters; EntidadesAdapter only reads logo_entidad and spinner,
         * OfertasAdapter reads the rest as well.
         */
        public ImageView logo_entidad;
        public AppCompatImageView ico_categoria;
        public TextView id_oferta, nombre_categoria, fecha_inicio, fecha_fin, descripcion, texto_inscritos, contador,ciudad;
        public ProgressBar spinner;

        public ImageButton btn_masopciones;

        public MyViewHolder(View view) {
            super(view);
            logo_entidad = view.findViewById(R.id.logo_entidad);
            ico_categoria = view.findViewById(R.id.ico_categoria);
            id_oferta = view.findViewById(R.id.id_oferta);
            nombre_categoria = view.findViewById(R.id.nombre_categoria);
            fecha_inicio = view.findViewById(R.id.fecha_inicio);
            fecha_fin = view.findViewById(R.id.fecha_fin);
            descripcion = view.findViewById(R.id.descripcion);
            texto_inscritos = view.findViewById(R.id.plazas_necesarias);
            contador = view.findViewById(R.id.contador);
            spinner = view.findViewById(R.id.spinner_item);
            btn_masopciones = view.findViewById(R.id.btn_masopciones);
            ciudad = view.findViewById(R.id.localidad);
        }
    }

    // Adaptador ENTIDADES
    public class EntidadesAdapter extends RecyclerView.Adapter<MyViewHolder> {

        /**
         * Both fields point to the list handed to the constructor, so binds and the item count
         * read the fragment's arrayEntidades.
         */
        private ArrayList<ClaseEntidad> mArrayList = new ArrayList<>();
        private ArrayList<ClaseEntidad> mFilteredList = new ArrayList<>();

        public EntidadesAdapter(ArrayList<ClaseEntidad> arrayList) {
            mArrayList = arrayList;
            mFilteredList = arrayList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_entidad_inicio, parent, false);


            // The value is passed as the card's width: with a display 1920 pixels tall, each
            // entity card is 640 pixels wide and as tall as the list.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int height = display.getHeight() / 3;

            itemView.setLayoutParams(new RecyclerView.LayoutParams(height, RecyclerView.LayoutParams.MATCH_PARENT));

            itemView.setPadding(10, 10, 10, 10);

            return new MyViewHolder(itemView);
        }

        /**
         * Tagging the logo view with this entity lets CargarImagenTaskEntidad tell, when it
         * finishes, whether the row still shows this entity.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final ClaseEntidad item = mFilteredList.get(position);
            // The entity whose logo this row shows now
            holder.logo_entidad.setTag(item);

            // The download URL and the cache file share the logo key: key "12-foto-512" gives URL
            // logo_entidades + "12-foto-512.jpg" and file "P_12-foto-512.jpg".
            String urlLogo = Constantes.logo_entidades + item.getLogo_entidad() + ".jpg";

            Log.e("IMG_ENTIDAD_ITEM-->",""+urlLogo);


            if(!item.getLogo_entidad().equals("nulo"))
            {
                // A logo is downloaded once and then decoded from the app's cache directory on
                // later binds.
                File f = new File(context.getCacheDir(), "P_"+item.getLogo_entidad()+".jpg");

                if(f.exists()) {

                    // Decodificamos imagen en Bitmap
                    final Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    holder.logo_entidad.setImageBitmap(myBitmap);
                    // Indicamos que ya no queremos que se muestre el Spinner
                    holder.spinner.setVisibility(View.INVISIBLE);

                } else{

                    // Clears the bitmap left by the entity this recycled row showed before.
                    holder.logo_entidad.setImageBitmap(null);

                    // Without a network and without a cached file, no download starts and the row
                    // stays without a logo.
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // Comprobamos si hay conexión a Internet
                    if (activeNetwork != null && item.getLogo_entidad() != "nulo") {

                        // Mandamos a descargar imagen
                        new CargarImagenTaskEntidad(urlLogo, item, holder.logo_entidad, holder.spinner).execute();



                    }
                }
            } else {
                // Establecemos logo de la app de fondo
                holder.logo_entidad.setImageResource(R.mipmap.ic_launcher);
                holder.spinner.setVisibility(View.GONE);
            }

            // Tapping the logo opens a one-option dialog; the option opens the entity sheet.
            holder.logo_entidad.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(mFilteredList.get(position).getCompany_name());

                    final TextView taskEditText = new TextView(context);
                    taskEditText.setText("Entidad " + mFilteredList.get(position).getCompany_name());
                    taskEditText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    taskEditText.setPadding(10, 10, 10, 10);
                    taskEditText.setGravity(Gravity.CENTER);
                    taskEditText.setTextColor(Color.WHITE);
                    taskEditText.setTextSize(14);
                    builder.setCustomTitle(taskEditText);
                    String[] opciones = {"Ver Entidad"};

                    //Usar recurso propio del proyecto
                    Integer[] ico_opciones = {R.drawable.ico_ver_oferta_inicio};

                    ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(context, opciones, ico_opciones);

                    // The dialog shown is built here, with the accent-coloured TextView as its
                    // title and the icon adapter as its list.
                    AlertDialog.Builder a = new AlertDialog.Builder(context).setCustomTitle(taskEditText)
                            .setCancelable(true).setAdapter(adapter, new DialogInterface.OnClickListener() {

                                // position was captured when the row was bound, so the sheet opens
                                // for the entity at that position in the list.
                                public void onClick(DialogInterface dialog, int item) {
                                ClaseEntidad mostrar = mFilteredList.get(position);

                                // Mostrar ventana entidad de la oferta seleccionada
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                                FichaEntidad fichaEntidad = new FichaEntidad();
                                fichaEntidad.objEntidad = mostrar;
                                fragmentManager.beginTransaction().replace(R.id.content_main, fichaEntidad, "ENTIDAD").addToBackStack("menu_fragment").commit();


                            }
                    });

                    a.show();


                }
            });

        }

        @Override
        public int getItemCount() {
            return mFilteredList.size();
        }
    }

    // Adaptador OFERTAS
    public class OfertasAdapter extends RecyclerView.Adapter<MyViewHolder> {

        /**
         * Both fields point to the fragment's arrayOfertas, passed in by rellenarDatosOfertas.
         */
        private ArrayList<ClaseOferta> mArrayList;
        private ArrayList<ClaseOferta> mFilteredList;

        public OfertasAdapter(ArrayList<ClaseOferta> arrayList) {
            mArrayList = arrayList;
            mFilteredList = arrayList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_oferta_inicio, parent, false);

            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Offer cards are half as wide as the display is tall: 1920 pixels gives cards 960
            // pixels wide.
            int height = display.getHeight() / 2;

            itemView.setLayoutParams(new RecyclerView.LayoutParams(height, RecyclerView.LayoutParams.MATCH_PARENT));

            itemView.setPadding(10, 10, 10, 10);

            return new MyViewHolder(itemView);
        }

        /**
         * Fills one offer card: code, category, city, dates, sign-ups, description and countdown,
         * then the options button and the logo.
         */
        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position)
        {


            // Tagging the logo view with this offer lets CargarImagenTask skip rows recycled for
            // another offer.
            ClaseOferta item = mFilteredList.get(position);
            // The offer whose logo this row shows now
            holder.logo_entidad.setTag(item);

            Log.e("OFFER_CAT-->",""+item.getCategory_id());
            Log.e("CONST_CAT-->",""+Constantes.texto_categorias[item.getCategory_id()]);

            // Establecemos datos de la oferta en la vista
            holder.id_oferta.setText(item.getCod());
            // category_id indexes both Constantes.texto_categorias and Constantes.ico_categorias,
            // so it must be a valid index in each.
            holder.nombre_categoria.setText(Constantes.texto_categorias[item.getCategory_id()]);
            holder.ico_categoria.setImageResource(Constantes.ico_categorias[item.getCategory_id()]);
            holder.ciudad.setText("Localidad: " + item.getCiudad());

            //X  fecha Start/End Date Oferta
            SimpleDateFormat FormatoFecha = new SimpleDateFormat("yyyy-MM-dd");
            // Dates arrive as yyyy-MM-dd and are shown as dd-MM-yyyy.
            Date date = null;
            try {
                date = FormatoFecha.parse(item.getStart_date().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String texto_inicio = "F.Inicio: "+((new SimpleDateFormat("dd-MM-yyyy")).format(date));

            Spannable WordToSpan_inicio = new SpannableString(texto_inicio);

            // Characters 0 to 9 cover "F.Inicio:" in black; the date after them uses the accent
            // colour.
            WordToSpan_inicio.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            WordToSpan_inicio.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),9, WordToSpan_inicio.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.fecha_inicio.setText(WordToSpan_inicio);


            //X  fecha Start/End Date Oferta
            Date date2 = null;
            try {
                date2 = FormatoFecha.parse(item.getEnd_date().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String texto_cierre = "F.Final: "+((new SimpleDateFormat("dd-MM-yyyy")).format(date2));

            Spannable WordToSpan_cierre = new SpannableString(texto_cierre);

            // "F.Final:" is 8 characters, so the accent colour starts at index 8.
            WordToSpan_cierre.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            WordToSpan_cierre.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),8, WordToSpan_cierre.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.fecha_fin.setText(WordToSpan_cierre);


            //X  Numero de inscritos/Iscripciones necesarias
            String texto_inscritos = "Inscritos: "+item.getConfirmed()+" de "+item.getNum_volunteers();

            Spannable WordToSpan_inscritos = new SpannableString(texto_inscritos);

            // "Inscritos:" is 10 characters; the count, such as "3 de 10", takes the accent
            // colour.
            WordToSpan_inscritos.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            WordToSpan_inscritos.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),10, WordToSpan_inscritos.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.texto_inscritos.setText(WordToSpan_inscritos);

            //X  Descripcion de Oferta
            if(item.getDescription().length()>=160)
            {
                // The cut text is written back into the offer, so later binds see 163 characters,
                // which cut to the same 160 plus "..." and stay unchanged.
                item.setDescription(item.getDescription().substring(0,160) + "...");
            }
            holder.descripcion.setText(item.getDescription());



            //X  obtener fecha actual
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The current time is formatted with time of day, but start_countDown reads only its
            // date part; the end date gets " 00:00:00" appended.
            format.setLenient(false);

            //X  Empieza contador
            String time = format.format(Calendar.getInstance().getTime());
            Log.e("START_DATE-->",""+time);
            String finaliza = item.getEnd_date() +" "+ "00:00:00";
            Log.e("END_DATE-->",""+finaliza);


            if(position == position) {
                // start_countDown first cancels any timer still tied to this row's TextView, then
                // sets up the state for this offer.
                start_countDown(time, finaliza, holder.contador);
            }

            //X onClick BTN opciones Oferta
            holder.btn_masopciones.setOnClickListener(new View.OnClickListener() {
                // Stores the tapped offer in objOferta, then shows two options: option 0 opens the
                // offer sheet, the other opens sign-up with objOferta.
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(mFilteredList.get(position).getCod());

                    objOferta = mFilteredList.get(position);

                    final TextView taskEditText = new TextView(context);
                    taskEditText.setText("Oferta " + mFilteredList.get(position).getCod());
                    taskEditText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    taskEditText.setPadding(10, 10, 10, 10);
                    taskEditText.setGravity(Gravity.CENTER);
                    taskEditText.setTextColor(Color.WHITE);
                    taskEditText.setTextSize(14);
                    builder.setCustomTitle(taskEditText);
                    String[] opciones = {"Ver Oferta", "Inscribirse en oferta"};

                    //Usar recurso propio del proyecto
                    Integer[] ico_opciones = {R.drawable.ico_ver_oferta_inicio, R.drawable.ico_inscribirse_inicio};

                    ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(context, opciones, ico_opciones);

                    AlertDialog.Builder a = new AlertDialog.Builder(context).setCustomTitle(taskEditText)
                            .setCancelable(true).setAdapter(adapter, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int item) {

                                    // Option 0 passes only the offer id and company id to
                                    // FichaOferta.
                                    if(item == 0)
                                    {
                                        // Mostrar ventana detalle de la oferta seleccionada
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                                        FichaOferta fichaOferta = new FichaOferta();
                                        fichaOferta.idOferta = mFilteredList.get(position).getId();
                                        fichaOferta.idCompany = mFilteredList.get(position).getCompany_id();
                                        fragmentManager.beginTransaction().replace(R.id.content_main, fichaOferta, "OFERTAS").addToBackStack("menu_fragment").commit();

                                    }else
                                    {
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

                                        // Sign-up receives the whole offer object saved when the
                                        // button was tapped.
                                        InscripcionFragment inscripcion = new InscripcionFragment();
                                        inscripcion.objOferta = objOferta;
                                        fragmentManager.beginTransaction().replace(R.id.content_main, inscripcion, "INSCRIPCION").addToBackStack("menu_fragment").commit();

                                    }
                                }
                            });

                    a.show();
                }
            });

            String urlLogo = Constantes.logo_entidades + item.getLogo_entidad() + ".jpg";

            // Same cache-or-download logic as for entities; the cache file name is built from the
            // same logo key, so entities and offers with the same key share one file.
            if(!item.getLogo_entidad().equals("nulo"))
            {
                File f = new File(context.getCacheDir(), "P_"+item.getLogo_entidad()+".jpg");

                if(f.exists()) {

                    // Decodificamos imagen a bitmap en el hilo principal
                    final Bitmap myBitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
                    holder.logo_entidad.setImageBitmap(myBitmap);
                    // Indicamos que ya no queremos que se muestre el spinner
                    holder.spinner.setVisibility(View.INVISIBLE);

                } else{

                    // Clears the previous offer's logo while the download runs or when no network
                    // is available.
                    holder.logo_entidad.setImageBitmap(null);

                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // Comprobamos si hay conexión a Internet
                    if (activeNetwork != null) {

                        if(item.getLogo_entidad() != "nulo") {

                            // Mandamos a descargar imagen
                            new CargarImagenTask(urlLogo, item, holder.logo_entidad, holder.spinner).execute();
                        } else {

                            // Establecemos logo de la app de fondo
                            holder.logo_entidad.setImageResource(R.mipmap.ic_launcher);
                            holder.spinner.setVisibility(View.GONE);
                        }



                    }
                }
            } else {
                // Establecemos logo de la app de fondo
                holder.logo_entidad.setImageResource(R.mipmap.ic_launcher);
                holder.spinner.setVisibility(View.GONE);
            }

        }

        @Override
        public int getItemCount()
        {
            return mFilteredList.size();
        }

    }

    /**
     * Downloads one entity logo: onPreExecute shows the launcher icon, doInBackground fetches and
     * caches the bitmap, and onPostExecute draws it only if the row still shows this entity.
     */
    private class CargarImagenTaskEntidad extends AsyncTask<Void,Void,Bitmap> {

        String url = "";

        ClaseEntidad item;

        /**
         * Views of the row that was bound when the task was created; the row may be recycled
         * before the task ends.
         */
        ImageView ImagenItem= null;
        ProgressBar SpinnerItem = null;


        // Inicializar Task con url de la imagen
        public CargarImagenTaskEntidad (String url, ClaseEntidad item, ImageView Imagen,ProgressBar Spinner){
            super();
            this.url=url;

            this.item = item;

            ImagenItem = Imagen;
            SpinnerItem = Spinner;

        }

        @Override
        protected void onPreExecute() {

            // Runs on the main thread before the download, so the row shows the launcher icon as a
            // placeholder.
            ImagenItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));

        }

        /**
         * Runs on a background thread; returns the decoded bitmap, the launcher bitmap when the
         * URL is exactly "nulo", or null on failure.
         */
        @Override
        protected Bitmap doInBackground(Void... arg0) {

            boolean guardarImagenAux = true;

            Bitmap bit = null;
            try {

                // A malformed URL throws MalformedURLException, an IOException, so the catch
                // leaves the bitmap null.
                URL imageURL = new URL(url.toString());
                Log.e("URL_IMAGEN_DESCARGAR-->",""+url);


                if(!url.equals("nulo")) {

                    HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null when the bytes are not an image; nothing is cached
                    // then and the row's image is cleared.
                    bit = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();

                } else {
                    Log.e("COGEMOS NO_IMAGEN","");

                    // The launcher bitmap is returned but not cached, so the next bind tries
                    // again.
                    bit = BitmapFactory.decodeResource(context.getResources(),R.mipmap.ic_launcher);

                    // No queremos guardar la imagen
                    guardarImagenAux = false;
                }

            } catch (IOException e) {

                e.printStackTrace();

            }

            // Quieres guardar imagen? (solo si se ha podido descargar)
            if(guardarImagenAux && bit != null) {

                // Creas el fichero con el identificativo de la imagen que descargue
                File fichero = new File(context.getCacheDir(), "P_"+item.getLogo_entidad()+".jpg");
                // Saved as P_<key>.jpg, the exact name onBindViewHolder looks for, so the next
                // bind skips the download.
                try {

                    //Creas el stream de salida del fichero
                    FileOutputStream fos = new FileOutputStream(fichero);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    //Guardas el bufer bit de la imagen descargada en el fichero
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    // Flushing and closing write the whole JPEG before the file can be read; a
                    // write error only logs a warning.
                    bos.flush();
                    bos.close();

                } catch (FileNotFoundException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());

                } catch (IOException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());

                }
            }

            return bit;
        }

        /**
         * Compares the row's current tag with this task's entity by identity; a row now showing
         * another entity keeps its image.
         */
        @Override
        protected void onPostExecute(final Bitmap result)
        {

            // A row recycled for another entity meanwhile is left alone
            if (ImagenItem.getTag() != item) {
                return;
            }
            ImagenItem.setImageBitmap(result);
            SpinnerItem.setVisibility(View.INVISIBLE);

        }
    }

    // Implementar clase CargarImagen que se ejecutará en segundo plano para evitar bloquear la app
    private class CargarImagenTask extends AsyncTask<Void,Void,Bitmap> {

        /**
         * Same download-and-cache flow as CargarImagenTaskEntidad, but for offers; for a URL of
         * exactly "nulo" it returns null, so the row's image is cleared.
         */
        String url = "";

        ClaseOferta item;

        ImageView ImagenItem= null;
        ProgressBar SpinnerItem = null;


        // Inicializar Task con url de la imagen
        public CargarImagenTask (String url, ClaseOferta item, ImageView Imagen,ProgressBar Spinner){
            super();
            this.url=url;

            this.item = item;

            ImagenItem = Imagen;
            SpinnerItem = Spinner;

        }


        @Override
        protected void onPreExecute() {

            ImagenItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));

        }

        /**
         * On a background thread: downloads, decodes and, when a bitmap results, caches it under
         * the offer's logo key.
         */
        @Override
        protected Bitmap doInBackground(Void... arg0) {

            boolean guardarImagenAux = true;

            Bitmap bit = null;
            try {

                URL imageURL = new URL(url.toString());
                Log.e("URL_IMAGEN_DESCARGAR-->",""+url);


                if(!url.equals("nulo")) {

                    HttpURLConnection connection = (HttpURLConnection) imageURL.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // A failed decode leaves the bitmap null, so nothing is written to the cache.
                    bit = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();

                } else {
                    Log.e("COGEMOS NO_IMAGEN","");

                    // No queremos guardar la imagen
                    guardarImagenAux = false;
                }

            } catch (IOException e) {

                e.printStackTrace();

            }


            // Quieres guardar imagen? (solo si se ha podido descargar)
            if(guardarImagenAux && bit != null) {

                // Creas el fichero con el identificativo de la imagen que descargue
                File fichero = new File(context.getCacheDir(), "P_"+item.getLogo_entidad()+".jpg");
                // Writes the bitmap at JPEG quality 100 to the file that the next bind of any row
                // with this key will decode.
                try {

                    //Creas el stream de salida del fichero
                    FileOutputStream fos = new FileOutputStream(fichero);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    //Guardas el bufer bit de la imagen descargada en el fichero
                    bit.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    bos.flush();
                    bos.close();

                } catch (FileNotFoundException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());

                } catch (IOException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());

                }
            }

            return bit;
        }

        /**
         * Draws the bitmap and hides the spinner only if the row's tag is still this offer, so a
         * late download never overwrites a recycled row.
         */
        @Override
        protected void onPostExecute(Bitmap result) {

            // A row recycled for another offer meanwhile is left alone
            if (ImagenItem.getTag() != item) {
                return;
            }
            ImagenItem.setImageBitmap(result);
            SpinnerItem.setVisibility(View.INVISIBLE);

        }
    }
}
