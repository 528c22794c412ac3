/*
 * Shows one entity's detail screen: its name, address, contact actions, logo and a searchable list
 * of its offers. onCreateView reads the objEntidad field, which must be set before the view is
 * created. It wires each contact view to an external intent and takes the logo from the cache
 * directory or downloads it with CargarImagenEntidadTask. It also requests the offer list through
 * the Volley queue. A good reply is parsed by rellenarDatos and saved to a per-entity file, which
 * is read back and parsed the same way when there is no network or the request fails.
 * OfertasAdapter renders the offers through MyViewHolder, filters them from the search box and
 * opens FichaOferta on a tap.
 */
package com.beldevik.movilizat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beldevik.movilizat.Clases.ClaseEntidad;
import com.beldevik.movilizat.Clases.ClaseOferta;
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
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The creating code must assign objEntidad before the fragment builds its view, because
 * onCreateView reads its fields straight away.
 */
public class FichaEntidad extends Fragment {
    View rootView;
    /**
     * Public so the code that creates the fragment can hand over the entity to show.
     */
    public ClaseEntidad objEntidad;
    /**
     * The host activity, captured in onCreateView and used afterwards by the click listeners, the
     * image task and the adapter.
     */
    Context context;
    /**
     * Built in onCreateView from the base URL, the app key and the entity id.
     */
    private String feedurl = "";

    TextView nombre_entidad;
    TextView web_entidad;
    TextView dir_entidad;
    TextView tel_entidad;
    TextView email_entidad;
    FloatingActionButton ver_mapa;
    TextView ver_fb;
    TextView ver_tw;
    ImageView img_entidad;
    /**
     * Spinner over the logo; it is hidden once the logo is shown from cache or the download
     * finishes.
     */
    ProgressBar spinner;
    /**
     * carga and linearcarga make up the loading panel for the offer list, hidden once the list
     * loads or every load attempt has failed.
     */
    ProgressBar carga;
    LinearLayout linearcarga;
    private RecyclerView listado_ofertas;
    /**
     * Null until rellenarDatos runs for the first time, which is why the search listener checks
     * it.
     */
    private OfertasAdapter mAdapter;
    SearchView buscador;

    /**
     * Name of the cache file for this entity's offers, so each entity keeps its own saved list.
     */
    String nombre_fichero = "";
    /**
     * A single list instance that is cleared and refilled on every parse and handed to each new
     * adapter as its full list.
     */
    private ArrayList<ClaseOferta> arrayOfertas = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_fichaentidad, container, false);

        context = getActivity();

        nombre_entidad = rootView.findViewById(R.id.nombre_entidad);
        web_entidad = rootView.findViewById(R.id.web_entidad);
        dir_entidad = rootView.findViewById(R.id.direccion_entidad);
        tel_entidad = rootView.findViewById(R.id.telefono_entidad);
        email_entidad = rootView.findViewById(R.id.email_entidad);
        ver_mapa = rootView.findViewById(R.id.ver_mapa);
        ver_fb = rootView.findViewById(R.id.ver_fb);
        ver_tw = rootView.findViewById(R.id.ver_tw);
        img_entidad =rootView.findViewById(R.id.logo_entidad);
        spinner = rootView.findViewById(R.id.spinner_item);
        carga = rootView.findViewById(R.id.Cargando);
        linearcarga = rootView.findViewById(R.id.LinearCargando);

        // The panel is shown first and hidden by whichever load path finishes.
        linearcarga.setVisibility(View.VISIBLE);

        nombre_entidad.setText(objEntidad.getCompany_name());
        web_entidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored web address is parsed as it stands and opened by whatever app handles
                // ACTION_VIEW for it.
                Intent goToWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(objEntidad.getCompany_url()));
                startActivity(goToWeb);
            }
        });
        // Joins three fields with commas, e.g. address "Calle Mayor 1", city "Toledo" and state
        // "Toledo" give "Calle Mayor 1, Toledo, Toledo".
        dir_entidad.setText(objEntidad.getAddress() + ", " + objEntidad.getCity() + ", " + objEntidad.getState());
        tel_entidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call,
                // so no call permission is involved.
                intent.setData(Uri.parse("tel:" + objEntidad.getCompany_phone()));
                startActivity(intent);
            }
        });
        email_entidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients, here just the entity's address, and
                // the chooser lets the user pick the mail app.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{objEntidad.getCompany_email()});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Asunto");

                startActivity(Intent.createChooser(emailIntent, "Enviar un e-mail"));
            }
        });

        ver_mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coordinates are stored as text; a value that is not a number makes parseDouble
                // throw NumberFormatException inside this click handler.
                Double lat = Double.parseDouble(objEntidad.getGeo_lat());
                Double longi = Double.parseDouble(objEntidad.getGeo_long());

                String titulo_entidad = objEntidad.getCompany_name();
                // The geo URI centres the map on the point and drops a labelled pin there, e.g.
                // lat 40.4, long -3.7 and name "Cruz" give "geo:40.4,-3.7?q=40.4,-3.7(Cruz)".
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("geo:" + lat + "," + longi + "?q=" + lat + "," + longi + "(" + titulo_entidad + ")"));
                startActivity(intent);
            }
        });

        Log.e("FB-->", "" + objEntidad.getCompany_facebook());
        ver_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A link that is empty after trimming shows a toast instead of launching an
                // intent.
                if (!objEntidad.getCompany_facebook().trim().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(objEntidad.getCompany_facebook()));
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "Sin Facebook", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Log.e("TW-->", "" + objEntidad.getCompany_twitter());
        ver_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same rule as the Facebook button: an empty link after trimming only shows a
                // toast.
                if (!objEntidad.getCompany_twitter().trim().equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(objEntidad.getCompany_twitter()));
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "Sin Twitter", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /* CARGAMOS LOGO DE LA ENTIDAD (desde cache si existe) */
        String url = Constantes.logo_entidades + objEntidad.getLogo_entidad() + ".jpg";

        // "nulo" marks an entity without a logo; nothing is loaded then, and the logo spinner is
        // left as the layout shows it.
        if (!objEntidad.getLogo_entidad().equals("nulo")) {
            // The cache name "P_" + logo id + ".jpg" is the same name CargarImagenEntidadTask
            // writes to, so a logo is downloaded once and read from disk on later visits.
            File cacheLogo = new File(context.getCacheDir(), "P_" + objEntidad.getLogo_entidad() + ".jpg");

            if (cacheLogo.exists()) {
                final Bitmap Imagen = BitmapFactory.decodeFile(cacheLogo.getAbsolutePath());
                img_entidad.setImageBitmap(Imagen);
                spinner.setVisibility(ProgressBar.INVISIBLE);
            } else {
                // Clears the view before the download so it does not keep an earlier bitmap.
                img_entidad.setImageBitmap(null);

                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Downloads only when a network is active; offline with no cached file, the logo
                // stays empty and its spinner stays visible.
                if (conMgr.getActiveNetworkInfo() != null && objEntidad.getLogo_entidad() != "nulo") {
                    new CargarImagenEntidadTask(url, objEntidad, img_entidad, spinner).execute();
                }
            }
        }

        listado_ofertas = rootView.findViewById(R.id.listado_ofertas);
        buscador = rootView.findViewById(R.id.searchView);

        // For example, entity id 7 gives "7_" followed by Constantes.OFERTAS.
        nombre_fichero = objEntidad.getId() + "_" + Constantes.OFERTAS;

        // CARGAMOS LAS OFERTAS de la ENTIDAD
        feedurl = Constantes.url_base + "listarOfertas.php?token=" + Constantes.appkey + "&idEntidad=" + objEntidad.getId();
        Log.e("URL-->", "" + feedurl);

        // checkInternet only tells whether an active network exists; a request that still fails
        // goes to the error listener, which falls back to the cached file.
        if (checkInternet(context)) {
            // Request a string response from the provided URL.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, feedurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String respuesta) {
                            try {
                                String respuesta_final = respuesta.toString();

                                // The server answers with the Constantes.NOK text (case ignored)
                                // for a rejected request; the saved cache is left untouched in
                                // that case.
                                if (respuesta_final.equalsIgnoreCase(Constantes.NOK)) {
                                    Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                    carga.setVisibility(View.GONE);
                                    linearcarga.setVisibility(View.GONE);
                                    Log.e("RESPUESTA-->", "" + respuesta_final);
                                } else {
                                    Log.e("RESPUESTA-->", "" + respuesta_final);

                                    carga.setVisibility(View.GONE);
                                    linearcarga.setVisibility(View.GONE);

                                    // The raw reply is written to the per-entity cache file once
                                    // it has parsed. Offline visits and network errors later read
                                    // this file back.
                                    rellenarDatos(respuesta_final);
                                    Constantes.guardaFichero(nombre_fichero, respuesta_final, context);
                                }
                            } catch (JSONException e) {
                                // A reply that is not a JSON array of offers lands here, so
                                // nothing is written to the cache file.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    try {
                        // Any Volley failure, such as a timeout or an HTTP error, falls back to
                        // the last list saved for this entity; an IOException means no list was
                        // ever saved.
                        String fichero_cache = Constantes.leerFichero(nombre_fichero, context);

                        // When the cached text parses, rellenarDatos hides the loading panel
                        // itself.
                        rellenarDatos(fichero_cache);
                    } catch (IOException e) {
                        Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                        carga.setVisibility(View.GONE);
                        linearcarga.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        // The cached text did not parse, so the panel is hidden here and the list
                        // stays empty.
                        e.printStackTrace();
                        carga.setVisibility(View.GONE);
                        linearcarga.setVisibility(View.GONE);
                    }
                }
            });

            // Deshabilitamos el cache en la petición
            stringRequest.setShouldCache(false);

            // Add the request to the RequestQueue.
            PeticionSingleton.getInstance(context).addToRequestQueue(stringRequest);
        } else {
            // The offline path runs synchronously inside onCreateView, reading only the saved
            // file.
            Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_LONG).show();
            try {
                String fichero_cache = Constantes.leerFichero(nombre_fichero, context);
                rellenarDatos(fichero_cache);
            } catch (IOException e) {
                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                carga.setVisibility(View.GONE);
                linearcarga.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Hides the panel whatever the outcome of the cache read.
            carga.setVisibility(View.GONE);
            linearcarga.setVisibility(View.GONE);
        }

        buscador.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already follows each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing before the first list arrives is ignored because no adapter exists yet.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText);
                }
                // Returning true marks the text change as handled here.
                return true;
            }
        });

        initViews();

        return rootView;
    }

    private void initViews() {
        // Declares that item changes never change the RecyclerView's own size, so it can skip
        // re-measuring itself when the data changes.
        listado_ofertas.setHasFixedSize(true);

        // Definimos el LayoutManager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        listado_ofertas.setLayoutManager(mLayoutManager);
    }

    /**
     * Parses the reply text as a JSON array and turns each element into a ClaseOferta. It throws
     * JSONException when the text is not an array, when an element lacks one of the keys read
     * below, or when an int field holds something that is not a number. It is called with network
     * replies and with cached files alike.
     */
    private void rellenarDatos(String respuesta_final) throws JSONException {
        JSONArray jsonArray = new JSONArray(respuesta_final);
        Log.e("JSON_LENGTH-->", "" + jsonArray.length());

        // Cleared first so that parsing twice, for example a reply after a cached list, does not
        // append duplicates.
        arrayOfertas.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);

            ClaseOferta oferta = new ClaseOferta();

            oferta.setId(json.getString("id"));
            oferta.setCompany_id(json.getInt("company_id"));
            oferta.setCategory_id(json.getInt("category_id"));
            oferta.setCod(json.getString("cod"));
            oferta.setStart_date(json.getString("start_date"));
            oferta.setEnd_date(json.getString("end_date"));
            // An empty avatar_url is stored as the "nulo" marker; otherwise the logo id is
            // "<user_id>-<avatar_url>-512", e.g. user 12 and avatar "abc" give "12-abc-512".
            if (json.getString("avatar_url").equals("")) {
                oferta.setLogo_entidad("nulo");
            } else {
                oferta.setLogo_entidad(json.getString("user_id") + "-" + json.getString("avatar_url") + "-512");
            }
            oferta.setConfirmed(json.getInt("confirmed"));
            oferta.setNum_volunteers(json.getInt("num_volunteers"));

            arrayOfertas.add(oferta);
        }

        // A new adapter is built around the refreshed list and starts with no filter applied.
        mAdapter = new OfertasAdapter(arrayOfertas);
        listado_ofertas.setAdapter(mAdapter);
        Log.e("ARRAY_COUNT-->", "" + arrayOfertas.size());

        // Ocultamos controles iniciales
        carga.setVisibility(View.GONE);
        linearcarga.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Comprobar que hay conexion a Internet
     */
    private boolean checkInternet(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which is the only
        // case reported as offline.
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cargador de IMAGENES en un Hilo asincrono
     */
    private class CargarImagenEntidadTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Full logo address built in onCreateView from Constantes.logo_entidades, the logo id and
         * ".jpg".
         */
        String url = "";
        ClaseEntidad item;
        ImageView ImagenItem = null;
        ProgressBar SpinnerItem = null;

        /**
         * Keeps the target views so onPostExecute can update them on the main thread once the
         * download ends.
         */
        public CargarImagenEntidadTask(String _url, ClaseEntidad item, ImageView Imagen, ProgressBar Spinner) {
            this.url = _url;
            this.item = item;
            this.ImagenItem = Imagen;
            this.SpinnerItem = Spinner;
        }

        @Override
        protected void onPreExecute() {
            // Shows the launcher icon as a placeholder while the download runs.
            ImagenItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bm = null;
            // Stays true unless the URL equals "nulo"; the cache write below needs it true as well
            // as a decoded bitmap.
            boolean respuesta = true;

            try {
                // A malformed address throws MalformedURLException, which is an IOException and is
                // caught below, leaving bm null.
                URL aURL = new URL(url.toString());
                Log.e("URL_IMAGEN_DESCARGAR-->", "" + url);

                if (!url.equals("nulo")) {
                    HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();

                    // decodeStream returns null when the response is not a decodable image;
                    // nothing is cached then.
                    bm = BitmapFactory.decodeStream(is);
                    is.close();
                    conn.disconnect();
                } else {
                    Log.e("COGEMOS NO_IMAGEN", "");
                    respuesta = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            /* GUARDAMOS LOGO EN CACHE */
            if (respuesta && bm != null) {
                //Guardamos el fichero en Cache
                File file = new File(new File(context.getCacheDir(), "P_" + item.getLogo_entidad() + ".jpg").toString());

                // Saving the bitmap
                try {
                    // Re-encodes the bitmap as JPEG at quality 100 into the cache file that
                    // onCreateView checks, so the next visit reads it from disk instead of
                    // downloading.
                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    // A failed save is only logged; the downloaded bitmap is still returned and
                    // shown.
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                } catch (IOException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                }
            }

            // bm is null after any failure, and onPostExecute then clears the image.
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread; a null result leaves the view empty but the spinner is
            // still hidden.
            ImagenItem.setImageBitmap(result);
            SpinnerItem.setVisibility(ProgressBar.INVISIBLE);
        }
    }

    /**
     * ADAPTADOR DE LISTA
     */
    public class OfertasAdapter extends RecyclerView.Adapter<MyViewHolder> implements Filterable {

        /**
         * mArrayList holds every offer and mFilteredList the ones shown; both start as the same
         * instance and only the filter swaps mFilteredList.
         */
        private ArrayList<ClaseOferta> mArrayList;
        private ArrayList<ClaseOferta> mFilteredList;

        public OfertasAdapter(ArrayList<ClaseOferta> arrayList) {
            mArrayList = arrayList;
            mFilteredList = arrayList;

            // One click listener per list, not one per bound row
            listado_ofertas.addOnItemTouchListener(new RecyclerItemClickListener(context, listado_ofertas, new RecyclerItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes the filtered list, so a tap during a search opens the
                    // offer shown in that row.
                    Log.e("LINK-->", "" + mFilteredList.get(position).getId());

                    // Replaces content_main with FichaOferta carrying the offer and company ids;
                    // the back stack entry lets Back return to this entity screen.
                    FragmentManager Fmanager = getActivity().getSupportFragmentManager();

                    FichaOferta fichaOferta = new FichaOferta();
                    fichaOferta.idOferta = mFilteredList.get(position).getId();
                    fichaOferta.idCompany = mFilteredList.get(position).getCompany_id();

                    Fmanager.beginTransaction().replace(R.id.content_main, fichaOferta, "OFERTAS").addToBackStack("menu_fragment").commit();
                }

                @Override
                public void onLongItemClick(View view, int position) {

                }
            }));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Crear una nueva vista
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_oferta_entidad, parent, false);

            // Each row is forced to the default display's width in pixels and to the alto_celda
            // height.
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int width = display.getWidth();
            itemLayoutView.setLayoutParams(new RecyclerView.LayoutParams(width, ((int) getResources().getDimension(R.dimen.alto_celda))));

            MyViewHolder vh = new MyViewHolder(itemLayoutView);
            return vh;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Reads from the filtered list so positions match getItemCount.
            ClaseOferta item = mFilteredList.get(position);

            //PONEMOS datos al item

            holder.id_oferta.setText(item.getCod());

            // category_id indexes the parallel arrays texto_categorias and ico_categorias; an id
            // outside their range throws ArrayIndexOutOfBoundsException.
            holder.nombre_categoria.setText(Constantes.texto_categorias[item.getCategory_id()]);
            holder.ico_categoria.setImageResource(Constantes.ico_categorias[item.getCategory_id()]);

            //Obtenemos fecha en formato Date
            SimpleDateFormat ini = new SimpleDateFormat("yyyy-MM-dd");
            Date date_inicio = null;
            try {
                // Parses the stored "yyyy-MM-dd" text so it can be printed back as "dd-MM-yyyy".
                date_inicio = ini.parse(item.getStart_date().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //Damos formato a la fecha de inicio
            SimpleDateFormat iniformat = new SimpleDateFormat("dd-MM-yyyy");
            // A date that did not parse is shown as it came
            String f1 = "F.Inicio: " + (date_inicio != null ? iniformat.format(date_inicio) : item.getStart_date());
            Spannable transformedf1 = new SpannableString(f1);
            // "F.Inicio:" is 9 characters, so the label is black and everything from index 9 (the
            // space and the date) takes the accent colour.
            transformedf1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            transformedf1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 9, transformedf1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.fecha_inicio.setText(transformedf1);

            //Obtenemos fecha en formato Date
            SimpleDateFormat fin = new SimpleDateFormat("yyyy-MM-dd");
            Date date_fin = null;
            try {
                // Same reformatting as the start date, from "yyyy-MM-dd" to "dd-MM-yyyy", falling
                // back to the raw text when parsing fails.
                date_fin = fin.parse(item.getEnd_date().toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            //Damos formato a la fecha de finalizacion
            SimpleDateFormat finformat = new SimpleDateFormat("dd-MM-yyyy");
            String f2 = "F.Final: " + (date_fin != null ? finformat.format(date_fin) : item.getEnd_date());
            Spannable transformedf2 = new SpannableString(f2);
            // "F.Final:" is 8 characters, so the accent colour starts at index 8.
            transformedf2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            transformedf2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 8, transformedf2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.fecha_fin.setText(transformedf2);

            //Damos formato al texto de plazas necesarias
            String f3 = "Inscritos: " + item.getConfirmed() + " de " + item.getNum_volunteers();
            Spannable transformedf3 = new SpannableString(f3);
            // "Inscritos:" is 10 characters; e.g. confirmed 3 and num_volunteers 10 give
            // "Inscritos: 3 de 10" with the label black and " 3 de 10" in the accent colour.
            transformedf3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            transformedf3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 10, transformedf3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.texto_inscritos.setText(transformedf3);
        }

        @Override
        public int getItemCount() {
            // Counts only the filtered offers, which is what the list displays.
            return mFilteredList.size();
        }

        @Override
        public Filter getFilter() {
            // Each call builds a new Filter; Android runs performFiltering on a worker thread and
            // publishResults on the main thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // The query is lowercased with the default locale, and so are the compared
                    // fields.
                    String charString = charSequence.toString().toLowerCase();

                    Log.e("BUSCAR-->", "" + charString);
                    // Built here on the filter's thread; the shown list changes in publishResults
                    ArrayList<ClaseOferta> lista;

                    // An empty query restores the full list. Otherwise an offer matches when its
                    // lowercased code or category name contains the lowercased query.
                    if (charString.isEmpty()) {
                        lista = mArrayList;
                    } else {
                        ArrayList<ClaseOferta> filteredList = new ArrayList<>();

                        for (ClaseOferta row1 : mArrayList) {
                            if (row1.getCod().toLowerCase().contains(charString) || Constantes.texto_categorias[row1.getCategory_id()].toLowerCase().contains(charString) || Constantes.texto_categorias[row1.getCategory_id()].toLowerCase().contains(charString)) {
                                filteredList.add(row1);
                            }
                        }
                        lista = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    // The results carry either the full list itself or a new list holding only the
                    // matches.
                    filterResults.values = lista;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Only the shown list is swapped; mArrayList stays whole, so clearing the
                    // query brings every offer back.
                    mFilteredList = (ArrayList<ClaseOferta>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding does not search the
     * view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView logo_entidad;
        public AppCompatImageView ico_categoria;
        public TextView id_oferta;
        public TextView nombre_categoria;
        public TextView fecha_inicio;
        public TextView fecha_fin;
        public TextView texto_inscritos;
        public ProgressBar spinner;

        public MyViewHolder(View v) {
            super(v);
            logo_entidad = v.findViewById(R.id.logo_entidad);
            ico_categoria = v.findViewById(R.id.ico_categoria);
            id_oferta = v.findViewById(R.id.id_oferta);
            nombre_categoria = v.findViewById(R.id.nombre_categoria);
            fecha_inicio = v.findViewById(R.id.fecha_inicio);
            fecha_fin = v.findViewById(R.id.fecha_fin);
            texto_inscritos = v.findViewById(R.id.plazas_necesarias);
            spinner = v.findViewById(R.id.spinner_item);
        }
    }

}
