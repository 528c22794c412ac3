/*
 * Shows one organisation's contact header and the list of sign-ups received for it, in a fragment
 * whose caller sets objEntidad before the view is created. onCreateView fills the header and wires
 * its tap actions. It loads the logo from the cache directory or downloads it through
 * CargarImagenEntidadTask, then fetches the sign-ups as a JSON array through the shared Volley
 * queue. A body that parses is saved to a cache file, which is read back when the request fails or
 * no network is active. rellenarDatos builds an InscripcionesAdapter over the parsed list; the
 * search view filters it and a tapped row opens FichaInscripcion with that sign-up.
 */
package com.beldevik.movilizat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.beldevik.movilizat.Clases.ClaseEntidad;
import com.beldevik.movilizat.Clases.ClaseInscripcion;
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

public class FichaEntidadInscripciones extends Fragment {

    /**
     * Set by the caller before the fragment is shown. onCreateView dereferences it on its first
     * lines and every tap handler reads it again at tap time, so it must not be null.
     */
    public ClaseEntidad objEntidad;
    View rootView;
    Context context;
    /**
     * Opened in onCreateView from the "MisDatos" preferences; only company_id is read from it, to
     * choose whose sign-ups the server returns.
     */
    SharedPreferences prefs;  //Sesion
    TextView nombre_entidad, web_entidad, dir_entidad, tel_entidad, email_entidad, ver_mapa, ver_fb, ver_tw;
    ImageView img_entidad;
    /**
     * spinner covers the logo until a bitmap is set; carga and linearcarga cover the list until
     * data is parsed or loading gives up.
     */
    ProgressBar spinner, carga;
    LinearLayout linearcarga;

    /*Listado de inscripciones*/
    SearchView buscador;
    private RecyclerView listado_inscripciones;
    /**
     * Null until rellenarDatos first runs, which is why the search listener checks it before
     * filtering.
     */
    private InscripcionesAdapter mAdapter;
    private String feedurl ="";
    /**
     * Name of the cached response body, set in onCreateView and read later by both Volley
     * callbacks and by the offline path.
     */
    String nombre_fichero = "";
    /**
     * Parsed sign-ups. rellenarDatos clears and refills this same list object and passes it to the
     * adapter without copying, so the adapter's full list is this field.
     */
    private ArrayList<ClaseInscripcion> arrayInscripciones = new ArrayList<>();

    @SuppressLint("StringFormatMatches")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_fichaentidad_inscripciones, container, false);

        // getActivity is non-null while the fragment is attached, which holds during onCreateView;
        // context is kept for callbacks that run afterwards.
        context = getActivity();
        prefs = context.getSharedPreferences("MisDatos", Context.MODE_PRIVATE);

        //Referencias
        nombre_entidad = rootView.findViewById(R.id.nombre_entidad);
        web_entidad = rootView.findViewById(R.id.web_entidad);
        dir_entidad = rootView.findViewById(R.id.direccion_entidad);
        tel_entidad = rootView.findViewById(R.id.telefono_entidad);
        email_entidad = rootView.findViewById(R.id.email_entidad);
        ver_mapa = rootView.findViewById(R.id.ver_mapa);
        ver_fb = rootView.findViewById(R.id.ver_fb);
        ver_tw = rootView.findViewById(R.id.ver_tw);
        img_entidad = rootView.findViewById(R.id.logo_entidad);
        spinner = rootView.findViewById(R.id.spinner_item);
        carga = rootView.findViewById(R.id.Cargando);
        linearcarga = rootView.findViewById(R.id.LinearCargando);
        // Shown at the start; each loading branch below hides it again once the list is filled or
        // loading fails.
        linearcarga.setVisibility(View.VISIBLE);

        //ADD DATOS
        nombre_entidad.setText(objEntidad.getCompany_name());

        /*Pulsando en el link nos vamos a la web*/
        web_entidad.setText("Web");
        web_entidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored address is opened as given; no scheme is added before it reaches the
                // view intent.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(objEntidad.getCompany_url()));
                startActivity(browserIntent);
            }
        });

        dir_entidad.setText(objEntidad.getAddress());

        /*Pulsando en el telefono hacemos la llamada*/
        tel_entidad.setText(objEntidad.getCompany_phone());
        tel_entidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is involved.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+objEntidad.getCompany_phone()));
                startActivity(callIntent);
            }
        });

        /*Pulsando en el email le enviamos un email*/
        email_entidad.setText("E-mail");
        email_entidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailintent = new Intent(Intent.ACTION_SEND);
                emailintent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients, hence the one-element array.
                emailintent.putExtra(Intent.EXTRA_EMAIL, new String[] { objEntidad.getCompany_email() });
                emailintent.putExtra(Intent.EXTRA_SUBJECT, "Asunto");
                // The chooser lets the user pick the mail app; the subject is fixed and no body is
                // set.
                startActivity(Intent.createChooser(emailintent, "Enviar un e-mail"));
            }
        });

        /*Vemos la entidad en el mapa*/
        ver_mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coordinates are kept as strings on the entity and parsed on every tap, not once
                // at setup.
                Double latitud = Double.parseDouble(objEntidad.getGeo_lat());
                Double longitud = Double.parseDouble(objEntidad.getGeo_long());
                String label = objEntidad.getCompany_name();
                // For latitude 40.4, longitude -3.7 and name "X", the URI is
                // "geo:40.4,-3.7?q=40.4,-3.7(X)".
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:"+latitud+","+longitud+"?q="+latitud+","+longitud+"("+label+")"));
                startActivity(intent);
            }
        });

        /*Pulsamos en facebook*/
        Log.e("FB-->", "" + objEntidad.getCompany_facebook());
        ver_fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a link of only spaces count as absent, so it shows the toast
                // instead of opening a browser.
                if(!objEntidad.getCompany_facebook().trim().equals(""))
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(objEntidad.getCompany_facebook()));
                    startActivity(browserIntent);
                }else
                {
                    Toast.makeText(context, "Sin Facebook", Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*Pulsamos en twitter*/
        Log.e("TW-->", "" + objEntidad.getCompany_twitter());
        ver_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as for Facebook: a value that is blank after trimming shows a toast.
                if(!objEntidad.getCompany_twitter().trim().equals(""))
                {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(objEntidad.getCompany_twitter()));
                    startActivity(browserIntent);
                }else
                {
                    Toast.makeText(context, "Sin Twitter", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Built before the "nulo" check but used only when the logo has to be downloaded.
        String url = Constantes.logo_entidades + objEntidad.getLogo_entidad() + ".jpg";

        /*Recogemos de cache la imagen*/
        if(!objEntidad.getLogo_entidad().equals("nulo"))
        {
            // Same name CargarImagenEntidadTask writes after a download, so a later visit reads
            // the file instead of the network. A logo value "abc" gives "P_abc.jpg" in the app
            // cache directory.
            File file = new File(context.getCacheDir(), "P_" + objEntidad.getLogo_entidad() + ".jpg");

            if(file.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                img_entidad.setImageBitmap(myBitmap);
                spinner.setVisibility(View.INVISIBLE);
            } else {
                // Clears the view so no earlier bitmap shows while the download runs.
                img_entidad.setImageBitmap(null);

                ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                if (conMgr.getActiveNetworkInfo() != null  && objEntidad.getLogo_entidad() != "nulo") {
                    //Descargamos el logo y lo asignamos a la imagen
                    new CargarImagenEntidadTask(url,objEntidad,img_entidad,spinner).execute();
                }
            }
        }

        //Buscador.
        listado_inscripciones = rootView.findViewById(R.id.listado_inscripciones);

        buscador = rootView.findViewById(R.id.searchView);

        // The cache file is keyed by objEntidad's id, e.g. id 7 gives "7_" followed by
        // Constantes.INSCRIPCIONES_ENTIDAD, a name that neither FichaEntidad's offer list nor
        // FichaOferta's sign-ups use. The request itself filters by the session's company_id from
        // prefs, which becomes "" when it is unset.
        nombre_fichero = objEntidad.getId() + "_" + Constantes.INSCRIPCIONES_ENTIDAD;
        // The entity's own id only names the cache file; the query string carries the app key as
        // token plus the session's company id.
        feedurl = Constantes.url_base + "listarInscripciones.php" + "?token="+ Constantes.appkey
                + "&idEntidad=" + prefs.getString("company_id", "");
        Log.e("URL-->",""+Constantes.url_base + "listarInscripciones.php");


        //COMPROBAMOS LA CONEXION
        if(checkInternet(context))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.GET, feedurl,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {

                            try {
                                String output = response.toString();
                                // The server's failure marker is matched regardless of case. On it
                                // the loaders are hidden and nothing is parsed or saved, so an
                                // older cached body stays in place.
                                if(output.equalsIgnoreCase(Constantes.NOK)) {
                                    Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                    carga.setVisibility(View.GONE);
                                    linearcarga.setVisibility(View.GONE);
                                    Log.e("RESPUESTA-->",""+response.toString());
                                }
                                else
                                {
                                    //ARRANCA
                                    carga.setVisibility(View.GONE);
                                    linearcarga.setVisibility(View.GONE);
                                    Log.e("RESPUESTA-->",""+response.toString());

                                    //llamada a JSON
                                    rellenarDatos(response.toString());

                                    /*GUARDAM0S EL FICHERO, once it has parsed*/
                                    Constantes.guardaFichero(nombre_fichero, response.toString(), context);
                                }

                            } catch (JSONException e) {
                                // The loaders were already hidden above, so a body that fails to
                                // parse leaves the list as rellenarDatos got it, with no message
                                // to the user.
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On any Volley error, such as a timeout or an error status, the last
                            // saved body is shown instead.
                            try {
                                String mensaje = Constantes.leerFichero(nombre_fichero, context);
                                rellenarDatos(mensaje);

                            } catch (IOException e) {
                                // An IOException from leerFichero is treated as having no usable
                                // cached copy, and the connection error toast is shown.
                                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                                carga.setVisibility(View.GONE);
                                linearcarga.setVisibility(View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A cached body that does not parse only hides the loaders.
                                carga.setVisibility(View.GONE);
                                linearcarga.setVisibility(View.GONE);
                            }
                        }
                    });
            // The callbacks above run later on the main thread, after onCreateView has returned
            // and initViews has set the layout manager.
            PeticionSingleton.getInstance(context).addToRequestQueue(stringRequest);
        }else
        {
            Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_LONG).show();

            try {
                // Offline path: the cached body is parsed right here, before initViews sets the
                // layout manager further down.
                String mensaje = Constantes.leerFichero(nombre_fichero, context);

                rellenarDatos(mensaje);

            } catch (IOException e) {
                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                carga.setVisibility(View.GONE);
                linearcarga.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Hidden again whatever the outcome, so the loaders never stay up on the offline path.
            carga.setVisibility(View.GONE);
            linearcarga.setVisibility(View.GONE);
        }


        // Submit returns false so SearchView keeps its default handling. Filtering happens live on
        // each text change once rellenarDatos has created mAdapter; before that there is nothing
        // to filter.
        buscador.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String buscar) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String buscar) {
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(buscar);
                }
                return true;
            }
        });

        //PASAMOS AL INITVIEWS
        initViews();

        return rootView;
    }

    /**
     * Gives the list a vertical LinearLayoutManager. It runs after the request is queued but
     * before its callbacks, so on the online path the adapter lands on a list that already has its
     * layout manager.
     */
    private void initViews(){
        // Rows have a fixed size set in onCreateViewHolder, so the list need not re-measure itself
        // when items change.
        listado_inscripciones.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        listado_inscripciones.setLayoutManager(mLayoutManager);
    }

    /**
     * Turns the JSON array body into ClaseInscripcion objects and shows them. Every key read below
     * must be present with the right type; getInt or getString throws JSONException on the first
     * missing one. That stops the loop and skips the adapter step, so an error on a later element
     * leaves the list cleared and partly filled.
     */
    private void rellenarDatos(String response) throws JSONException {
        JSONArray jsonArray = new JSONArray(response);

        Log.e("JSON_LENGTH-->",""+jsonArray.length());

        // Clearing first makes a cached body and a later fresh body replace each other instead of
        // piling up.
        arrayInscripciones.clear();

        for(int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            ClaseInscripcion insc = new ClaseInscripcion();

            insc.setId(jsonObject.getInt("ins_id"));
            insc.setOffer_id(jsonObject.getInt("offer_id"));
            insc.setConfirmed(jsonObject.getInt("ins_confirmed"));
            insc.setCod(jsonObject.getString("ins_cod"));
            insc.setOffer_cod(jsonObject.getString("offers_cod"));
            insc.setCategory_id(jsonObject.getInt("category_id"));
            insc.setName(jsonObject.getString("name"));
            insc.setLast_name(jsonObject.getString("last_name1"));
            insc.setEmail(jsonObject.getString("email"));
            insc.setPhone(jsonObject.getString("phone"));
            insc.setIs_volunteer(jsonObject.getInt("is_volunteer"));
            insc.setInterest(jsonObject.getString("interest"));
            insc.setCreated_at(jsonObject.getString("ins_created_at"));

            // The list was just cleared, so inserting at i is the same as appending; three objects
            // end up at 0, 1 and 2 in server order.
            arrayInscripciones.add(i, insc);
        }

        //pasamos el array al adactador
        mAdapter = new InscripcionesAdapter(arrayInscripciones);
        listado_inscripciones.setAdapter(mAdapter);

        Log.e("ARRAY_COUNT-->",""+arrayInscripciones.size());

        // Hides the loaders on success for every caller, whether the body came from the network or
        // from the cache.
        carga.setVisibility(View.GONE);
        linearcarga.setVisibility(View.GONE);

        mAdapter.notifyDataSetChanged();
    }


    // proceso para recoger las imagenes por URL
    private class CargarImagenEntidadTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Fixed at construction: the full logo URL, the entity whose logo value names the cache
         * file, and the views to update when done.
         */
        String url = "";
        ClaseEntidad item;
        ImageView ImagenItem = null;
        ProgressBar SpinnerItem = null;

        public CargarImagenEntidadTask(String _url, ClaseEntidad _item, ImageView _ImagenItem, ProgressBar _spinner) {
            url = _url;
            item = _item;
            ImagenItem = _ImagenItem;
            SpinnerItem = _spinner;
        }

        /**
         * onPreExecute runs on the main thread before the download starts, so the launcher icon
         * shows at once as a placeholder.
         */
        @SuppressLint("UseCompatLoadingForDrawables")
        @Override
        protected void onPreExecute() {
            // Mientras, cargamos un  placeholder.
            ImagenItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        }

        /**
         * Runs on a worker thread. It opens an HTTP connection to url, decodes the stream into a
         * bitmap and, if that gave one, writes it as JPEG to the cache file onCreateView checks.
         * It returns the bitmap, or null when the address is bad, the connection fails or the data
         * is not an image.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {

            // Turned off only by the "nulo" branch, which skips the cache write.
            boolean GuardarFoto = true;

            URL url2;
            HttpURLConnection connection;

            Bitmap map = null;

            try {
                // new URL throws MalformedURLException, a subclass of IOException, so a bad
                // address goes to the catch below with map still null.
                url2 = new URL(url.toString());

                Log.e("URL_IMAGEN_DESCARGAR-->", "" + url);

                if (!url.equals("nulo")) {
                    connection = (HttpURLConnection) url2.openConnection();
                    connection.setDoInput(true);
                    // Conectamos con la URL
                    connection.connect();
                    // Leemos los datos recibidos como un Stream
                    InputStream input = connection.getInputStream();
                    // Decodificamos el stream en un objeto Bitmap
                    map = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                } else {
                    Log.e("COGEMOS NO_IMAGEN", "");

                    GuardarFoto = false;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // GUARDAMOS EN cache LA IMAGEN BAJADA
            if(GuardarFoto && map != null) {
                // Must match the name onCreateView looks for: "P_", then the logo value, then
                // ".jpg".
                File file = new File(context.getCacheDir(), "P_" + item.getLogo_entidad() + ".jpg");
                FileOutputStream fOut;
                try {
                    fOut = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fOut);
                    // The file is re-encoded from the decoded bitmap, not copied from the
                    // downloaded bytes; quality 100 keeps that copy as close as JPEG allows.
                    map.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    // A failed save is only logged; the bitmap still reaches onPostExecute, and
                    // the next visit downloads again.
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                } catch (IOException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                }
            }

            return map;
        }


        /**
         * Runs on the main thread. A null result replaces the placeholder with an empty image, and
         * the spinner is hidden either way.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            ImagenItem.setImageBitmap(result);

            //QUITAMOS EL ICONO DE CARGANDO
            SpinnerItem.setVisibility(View.INVISIBLE);
        }
    }

    //COMPROBAMOS EL ESTADO DE LA RED
    private boolean checkInternet(Context mv){
        // True when the system reports any active network. It does not test whether the server can
        // be reached, which is why the Volley error path also falls back to the cache.
        boolean connected = false;
        ConnectivityManager cm = (ConnectivityManager)mv.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null) {
            connected = true;
        } else {
            connected = false;
        }
        return connected;
    }

    /**
     * mArrayList holds every sign-up and mFilteredList the rows on screen. Both start as the same
     * list, and click positions and binding always index mFilteredList.
     */
    public class InscripcionesAdapter extends RecyclerView.Adapter<MyViewHolder> implements Filterable {

        private ArrayList<ClaseInscripcion> mArrayList;
        private ArrayList<ClaseInscripcion> mFilteredList;

        public InscripcionesAdapter(ArrayList<ClaseInscripcion> arrayList) {
            this.mArrayList = arrayList;
            // Stays the same object as mArrayList until a non-empty query swaps in a new list.
            this.mFilteredList = arrayList;

            //Click en el item: one listener per list, not one per bound row
            listado_inscripciones.addOnItemTouchListener(new RecyclerItemClickListener(context, listado_inscripciones, new RecyclerItemClickListener.OnItemClickListener() {
                @SuppressLint("LongLogTag")
                @Override public void onItemClick(View view, int position) {
                    // position counts displayed rows, so it indexes mFilteredList; a tap on a
                    // filtered view opens the sign-up that was shown.
                    Log.e("LINK-->",""+mFilteredList.get(position).getId());

                    //mostramos la ficha de la inscripcion
                    FragmentManager ft = getActivity().getSupportFragmentManager();
                    FichaInscripcion fi = new FichaInscripcion();
                    // The chosen sign-up is handed over by field before the transaction, so
                    // FichaInscripcion has it when its view is created.
                    fi.inscripcion = mFilteredList.get(position);
                    // Replaces the main content area and adds the change to the back stack, so
                    // Back returns to this list.
                    ft.beginTransaction()
                            .replace(R.id.content_main, fi, "INSCRIPCION").addToBackStack("menu_fragment").commit();
                }

                // A long press does nothing.
                @Override public void onLongItemClick(View view, int position) {
                }
            }));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_inscripcion, viewGroup, false);

            // Every row gets the full display width and the fixed alto_celda height, regardless of
            // the sizes in the item layout.
            final WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            @SuppressWarnings("deprecation")
            final Display d = w.getDefaultDisplay();

            final int width = d.getWidth();

            v.setLayoutParams(new RecyclerView.LayoutParams(width, (int) getResources().getDimension(R.dimen.alto_celda)));


            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            // Reading from mFilteredList keeps bound rows in step with the current query.
            final ClaseInscripcion item = mFilteredList.get(position);

            String str_date_time = item.getCreated_at().toString();
            // The server's timestamp pattern. Parsing with it and formatting with the pattern
            // below moves the date to day-month-year order and keeps the time as it is.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date date = null;
            try {
                date = sdf.parse(str_date_time);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            // A timestamp that did not parse is shown as it came
            String data1 = date != null ? formatDate.format(date) : str_date_time;

            holder.created_at.setText(data1);

            /*Mostramos el inscription_cod*/
            String inscription_cod = item.getCod();
            holder.inscription_cod.setText(inscription_cod);

            /*Mostramos el offer_cod*/
            String offer_cod = item.getOffer_cod();
            holder.offer_cod.setText(offer_cod);

            /*Mostramos el nombre categoria*/
            holder.nombre_categoria.setText(Constantes.texto_categorias[item.getCategory_id()]);
            // Like the text above, the icon is looked up with category_id used directly as an
            // array index. texto_categorias and ico_categorias need an entry, in the same order,
            // for every id the server sends.
            holder.ico_categoria.setImageResource(Constantes.ico_categorias[item.getCategory_id()]);

            holder.name.setText(item.getName());
            holder.last_name.setText(item.getLast_name());

            // Status icon from ins_confirmed: 0 shows pendiente, 1 shows aprobada, and any other
            // value, negatives included, shows rechazada.
            if(item.getConfirmed() == 0)
            {
                holder.estado.setImageDrawable(getResources().getDrawable(R.drawable.pendiente));
            }else if(item.getConfirmed() == 1)
            {
                holder.estado.setImageDrawable(getResources().getDrawable(R.drawable.aprobada));
            }else
            {
                holder.estado.setImageDrawable(getResources().getDrawable(R.drawable.rechazada));
            }
        }

        @Override
        public int getItemCount() {
            // Counts the displayed list, so after filtering the RecyclerView shows only the
            // matches.
            return mFilteredList.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    // Uses the default locale, like the field lowercasing below, so both sides
                    // follow the same rules. For example, the query "Ana" becomes "ana" and keeps
                    // a row whose name is "Mariana".
                    String charString = charSequence.toString().toLowerCase();
                    Log.e("BUSCAR-->",""+charString);
                    // Built here on the filter's thread; the shown list changes in publishResults
                    ArrayList<ClaseInscripcion> lista;

                    if (charString.isEmpty()) {

                        // An empty query brings back the full list object itself, not a copy.
                        lista = mArrayList;
                    } else {

                        // A fresh list on each pass, so earlier results are never reused; matches
                        // keep the order of mArrayList.
                        ArrayList<ClaseInscripcion> filteredList = new ArrayList<>();

                        // A row is kept when any of code, category text, name or last name
                        // contains the query. Each field and the query are lowercased before
                        // comparing.
                        for (ClaseInscripcion candeal : mArrayList) {

                            //Filtramos por codigo, categoria, nombre y apellido
                            if (candeal.getCod().toLowerCase().contains(charString) || Constantes.texto_categorias[candeal.getCategory_id()].toLowerCase().contains(charString)
                                    || candeal.getName().toLowerCase().contains(charString) || candeal.getLast_name().toLowerCase().contains(charString)) {

                                filteredList.add(candeal);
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
                    // Runs on the main thread after performFiltering. The cast holds because both
                    // branches there store an ArrayList of ClaseInscripcion, and
                    // notifyDataSetChanged then rebinds every row.
                    mFilteredList = (ArrayList<ClaseInscripcion>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Looks up the item_inscripcion views once per created row, so onBindViewHolder only sets text
     * and images.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView inscription_cod, offer_cod, nombre_categoria, created_at, name, last_name;
        public ProgressBar spinner;
        public AppCompatImageView ico_categoria;
        public ImageView estado;

        public MyViewHolder(View view) {
            super(view);
            estado = view.findViewById(R.id.estado);
            ico_categoria = view.findViewById(R.id.ico_categoria);
            inscription_cod = view.findViewById(R.id.inscription_cod);
            offer_cod = view.findViewById(R.id.offer_cod);
            nombre_categoria = view.findViewById(R.id.offer_category);
            created_at = view.findViewById(R.id.created_at);
            name = view.findViewById(R.id.name);
            last_name = view.findViewById(R.id.last_name);
        }
    }

}
