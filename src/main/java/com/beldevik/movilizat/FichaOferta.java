/*
 * Shows one offer's details in a fragment. onCreateView builds the offer and sign-ups URLs from
 * idOferta and idCompany and fetches the offer JSON with Volley. On success it hands the reply to
 * rellenarDatos and saves it to a file; on a network error, or with no active network, it reads
 * that file instead. rellenarDatos fills every view, loads the entity logo from the cache
 * directory or through CargarImagenTask, and then compares the company id saved in the MisDatos
 * preferences with idCompany. On a match it loads the sign-ups list (cached the same way) into
 * InscripcionesAdapter, adds a button that toggles between details and list, and offers a dialog
 * that posts a message for the offer; with no saved id it shows the sign-up button instead.
 */
package com.beldevik.movilizat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.beldevik.movilizat.Clases.ClaseInscripcion;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FichaOferta extends Fragment {

    /**
     * The offer being shown. rellenarDatos replaces it with a fresh object on every successful
     * parse, and both the map button and the sign-up button read it at the moment they are tapped.
     */
    public ClaseOferta objOferta;
    public TextView texto_cabecera;
    public ImageView logo_entidad;
    public AppCompatImageView ico_categoria;
    public TextView id_oferta, nombre_categoria, fecha_inicio, fecha_fin, descripcion, texto_inscritos, texto_aprendizaje, texto_tareas;
    ProgressBar carga;
    LinearLayout linearcarga;
    /**
     * Concatenated into both URLs and both file names; as a String, an unset value appears there
     * as the text null.
     */
    public String idOferta;
    /**
     * Defaults to 0 when unset. It fills the sign-ups URL and is compared with the saved
     * company_id to decide whether the owner's controls appear.
     */
    public int idCompany;
    public ProgressBar spinner;
    public TextView texto_horario, texto_objetivos, texto_perfil;
    LinearLayout btn_inscribirse,btn_info_inscrip;
    ImageView btn_enviar_notif;
    /**
     * Names of the files holding the last offer reply and the last sign-ups reply. They are set in
     * onCreateView before any request is queued, because the listeners read them.
     */
    String nombre_fichero;
    String nombre_fichero_inscripciones;
    View rootView;
    Context context;
    SharedPreferences prefs;
    private RecyclerView listado_inscripciones;
    private InscripcionesAdapter mAdapter;

    ScrollView scrollView;
    /**
     * Set in onCreateView, except url_envio, which rellenarDatos sets just before the notification
     * dialog can use it.
     */
    private String feedurl = "";
    private String feedurl_inscripciones = "";
    private String url_envio = "";
    FloatingActionButton ver_mapa;
     /**
      * Tap counter for the details/sign-ups toggle; only its parity matters.
      */
     int clicks = 0;
     TextView texto_info_inscrip;
    /**
     * The sign-ups for this offer. It is cleared and refilled on each parse, and the adapter holds
     * this same list object.
     */
    private ArrayList<ClaseInscripcion> arrayInscripciones = new ArrayList<ClaseInscripcion>();


    /**
     * Android recreates fragments through a public no-argument constructor. The public fields are
     * not restored then, so idOferta would be null and idCompany 0.
     */
    public FichaOferta() {
    }

    /**
     * Inflates the layout, binds views and listeners, then starts the offer load. The views must
     * be bound first, because the offline branch calls rellenarDatos before returning and that
     * method writes into them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fichaoferta, container, false);
        context = getActivity();
        Log.e("ID_OFERTA-->", "" + idOferta);
        Log.e("COMPANY_ID-->", "" + idCompany);
        // MisDatos holds the company_id that rellenarDatos compares with idCompany.
        prefs = context.getSharedPreferences("MisDatos", Context.MODE_PRIVATE);

        // A fragment created with only ids gets a stub offer here, so the map and sign-up
        // listeners have an object to read before rellenarDatos replaces it. A caller that set
        // objOferta keeps its own object until the load finishes.
        if (objOferta == null) {
            objOferta = new ClaseOferta();
            objOferta.setId(idOferta);
            objOferta.setCompany_id(idCompany);
        }
        carga = rootView.findViewById(R.id.Cargando);
        linearcarga = rootView.findViewById(R.id.LinearCargando);
        texto_cabecera = rootView.findViewById(R.id.texto_cabecera);
        logo_entidad = rootView.findViewById(R.id.logo_entidad);
        ico_categoria = rootView.findViewById(R.id.ico_categoria);
        id_oferta = rootView.findViewById(R.id.id_oferta);
        nombre_categoria = rootView.findViewById(R.id.nombre_categoria);
        fecha_inicio = rootView.findViewById(R.id.fecha_inicio);
        fecha_fin = rootView.findViewById(R.id.fecha_fin);
        descripcion = rootView.findViewById(R.id.descripcion);
        texto_inscritos = rootView.findViewById(R.id.plazas_necesarias);
        spinner = rootView.findViewById(R.id.spinner_item);
        texto_horario = rootView.findViewById(R.id.texto_horario);
        texto_objetivos = rootView.findViewById(R.id.texto_objetivos);
        texto_perfil = rootView.findViewById(R.id.texto_perfil);
        texto_aprendizaje = rootView.findViewById(R.id.texto_aprendizaje);
        texto_tareas = rootView.findViewById(R.id.texto_tareas);
        btn_inscribirse = rootView.findViewById(R.id.btn_inscribirse);
        ver_mapa = rootView.findViewById(R.id.ver_mapa);
        ver_mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("OFFER_LOC-->",""+objOferta.getLocation());
                String localizacion=objOferta.getLocation();
                String[] loc = localizacion.split(",");
                // Only a location that splits into exactly two parts opens the map. For
                // "40.4,-3.7" the URI becomes geo:40.4,-3.7?q=40.4,-3.7(code), pinning the point
                // labelled with the offer code. The "0," that rellenarDatos stores when
                // coordinates are missing splits into one part, because split drops trailing empty
                // strings, so the tap does nothing.
                if(loc.length==2){
                    Double latitud = Double.parseDouble(loc[0]);
                    Double longitud = Double.parseDouble(loc[1]);
                    String codigo= objOferta.getCod();
                    String uri = "geo:" + latitud + "," + longitud+"?q=" + latitud + "," + longitud + "("+codigo+")";
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW ,
                            Uri.parse(uri));
                    startActivity(i);
                }

            }
        });
        btn_inscribirse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands objOferta to InscripcionFragment by field and swaps that fragment into
                // content_main. The swap goes on the back stack, so Back returns to this detail. A
                // tap before the load finishes passes whatever objOferta holds then, which may
                // still be the stub.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                InscripcionFragment myFragment = new InscripcionFragment();
                myFragment.objOferta=objOferta;
                fragmentManager.beginTransaction().replace(R.id.content_main,
                        myFragment, "INSCRIPCION").addToBackStack("menu_fragment").commit();
            }
        });

        scrollView = rootView.findViewById(R.id.scrollView);
        btn_enviar_notif = rootView.findViewById(R.id.enviar_notif);
        listado_inscripciones = rootView.findViewById(R.id.listado_inscripciones);

        btn_info_inscrip = rootView.findViewById(R.id.btn_info_inscrip);
        texto_info_inscrip = rootView.findViewById(R.id.texto_info_inscrip);


        // Both URLs pass the app key and the ids as query parameters joined without encoding. The
        // sign-ups URL also needs idCompany.
        feedurl = Constantes.url_base + "mostrarOferta.php?token=" + Constantes.appkey + "&offer_id="+idOferta;
        feedurl_inscripciones = Constantes.url_base + "listarInscripciones.php?token=" + Constantes.appkey + "&idEntidad="+idCompany+"&offer_id="+idOferta;
        Log.e("URL-->", "" + feedurl);
        // For example, id "12" gives "12_" followed by Constantes.FICHA_OFERTA. The same name is
        // read back when the network fails. The sign-ups reply has its own file.
        nombre_fichero = idOferta + "_" + Constantes.FICHA_OFERTA;
        nombre_fichero_inscripciones = idOferta + "_" + Constantes.INSCRIPCIONES;

        // checkInternet only asks whether an active network exists. A request can still fail,
        // which is why the error listener falls back to the same file.
        if (checkInternet(context)) {

            StringRequest jsObjRequest = new StringRequest(Request.Method.GET,
                    feedurl,
                    new Response.Listener<String>() {

                @Override
                public void onResponse(String 	response) {
                    try {
                        String resp = response.toString();
                        // A reply equal to Constantes.NOK, ignoring case, is treated as a refusal:
                        // nothing is parsed or saved, and the loader is hidden.
                        if (resp.equalsIgnoreCase(Constantes.NOK)) {
                            Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                            carga.setVisibility(View.GONE);
                            linearcarga.setVisibility(View.GONE);
                            Log.e("RESPUESTA-->", "" + resp);
                        } else {

                            Log.e("RESPUESTA-->", "" + resp);
                            // rellenarDatos throws JSONException for any reply that is not an
                            // array whose first element has every expected key. The exception
                            // jumps to the catch, so the save below is skipped and the previous
                            // cached copy survives.
                            rellenarDatos(resp);

                            //GUARDAR LA RESPUESTA PARA OFFLINE, once it has parsed
                            Constantes.guardaFichero(nombre_fichero,resp,context);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                        carga.setVisibility(View.GONE);
                        linearcarga.setVisibility(View.GONE);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On any Volley error the last saved reply is shown instead. An IOException
                    // from leerFichero, as when this offer was never saved, shows a connection
                    // error; a cached reply that fails to parse only hides the loader.
                    String data="";
                    try {
                        data=Constantes.leerFichero(nombre_fichero,context);
                        //PINTAR DATOS DE LO LEIDO EN FICHERO
                        rellenarDatos(data);

                    } catch (IOException e) {
                        Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                        carga.setVisibility(View.GONE);
                        linearcarga.setVisibility(View.GONE);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        carga.setVisibility(View.GONE);
                        linearcarga.setVisibility(View.GONE);
                    }
                }
            });
            // Volley's own response cache is off, so offline display relies only on the file
            // written by guardaFichero.
            jsObjRequest.setShouldCache(false);
            // The request runs on the queue held by PeticionSingleton; onCreateView returns
            // without waiting for it.
            PeticionSingleton.getInstance(context).addToRequestQueue(jsObjRequest);
        } else {
            // Offline, the cached reply is read and drawn before the view is returned. Afterwards
            // the loader is hidden whatever happened, including a parse failure that the catch
            // only logs.
            Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_LONG).show();
            String data="";
            try {
                data=Constantes.leerFichero(nombre_fichero,context);
                //PINTAR DATOS DE LO LEIDO EN FICHERO
                rellenarDatos(data);
            } catch (IOException e) {
                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                carga.setVisibility(View.GONE);
                linearcarga.setVisibility(View.GONE);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            carga.setVisibility(View.GONE);
            linearcarga.setVisibility(View.GONE);
        }
        // initViews only sets the list's layout manager; rellenarDatosInscripciones attaches the
        // adapter later.
        initViews();
        return rootView;
    }


    /**
     * setHasFixedSize tells the RecyclerView that adapter changes do not resize the list itself,
     * and the LinearLayoutManager stacks one sign-up per row, vertically by default.
     */
    private void initViews(){
        listado_inscripciones.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        listado_inscripciones.setLayoutManager(layoutManager);

    }



    /**
     * Parses the sign-ups reply, a JSON array of objects, into arrayInscripciones and installs a
     * fresh adapter over it. Every element must carry each key read below, with numeric values
     * where getInt is used; otherwise JSONException propagates to the calling listener. An empty
     * array "[]" yields an empty list and zero rows.
     */
    private void rellenarDatosInscripciones(String resp) throws JSONException {
        JSONArray jsonArray = new JSONArray(resp);
        Log.e("JSON_LENGTH-->",""+jsonArray.length());
        JSONObject jemp;
        // Cleared first so that a repeated load replaces the entries rather than appending to
        // them.
        arrayInscripciones.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            jemp = jsonArray.getJSONObject(i);
            ClaseInscripcion item = new ClaseInscripcion();
            item.setId(jemp.getInt("ins_id"));
            item.setOffer_id(jemp.getInt("offer_id"));
            item.setConfirmed(jemp.getInt("ins_confirmed"));
            item.setCod(jemp.getString("ins_cod"));
            item.setOffer_cod(jemp.getString("offers_cod"));
            item.setCategory_id(jemp.getInt("category_id"));
            item.setName(jemp.getString("name"));
            item.setLast_name(jemp.getString("last_name1"));
            item.setEmail(jemp.getString("email"));
            item.setPhone(jemp.getString("phone"));
            item.setIs_volunteer(jemp.getInt("is_volunteer"));
            item.setInterest(jemp.getString("interest"));
            item.setCreated_at(jemp.getString("ins_created_at"));
            arrayInscripciones.add(item);
        }

        // A new adapter is built on every call, and its constructor also registers the row click
        // listener on the list.
        mAdapter = new InscripcionesAdapter(arrayInscripciones);
        listado_inscripciones.setAdapter(mAdapter);
        Log.e("ARRAY_COUNT-->",""+arrayInscripciones.size());
        carga.setVisibility(View.GONE);
        linearcarga.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();

    }
    /**
     * Returns true whenever the ConnectivityManager reports an active network, without checking
     * whether that network is connected. The caller uses the result only to choose between sending
     * the request and reading the cache.
     */
    private boolean checkInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null;
    }
    /**
     * Parses the offer reply, draws every field and decides which controls this user sees. Only
     * element 0 of the JSON array is used. An empty array makes getJSONObject(0) throw
     * JSONException, as does any missing key, and both happen before any view is changed. On
     * success objOferta becomes a new object, so the stub's values give way to the server's.
     */
    private void rellenarDatos(String resp) throws JSONException {
        JSONArray jsonArray = new JSONArray(resp);
        JSONObject jemp = jsonArray.getJSONObject(0);
        Log.e("JSON_LENGTH-->",""+jemp.length());
        objOferta = new ClaseOferta();
        objOferta.setId(jemp.getString("id"));
        objOferta.setCompany_id(jemp.getInt("company_id"));
        objOferta.setCategory_id(jemp.getInt("category_id"));
        objOferta.setCod(jemp.getString("cod"));
        objOferta.setStart_date(jemp.getString("start_date"));
        objOferta.setEnd_date(jemp.getString("end_date"));
        // The logo key joins user_id and avatar_url. User 7 with avatar abc gives 7-abc-512, which
        // is fetched as Constantes.logo_entidades plus 7-abc-512.jpg and cached as
        // P_7-abc-512.jpg. An empty avatar_url gives 0-512, so offers without an avatar share one
        // URL and one cache file.
        if(jemp.getString("avatar_url").equals("")){
            objOferta.setLogo_entidad("0-512");
        }else{
            objOferta.setLogo_entidad(jemp.getString("user_id") + "-" + jemp.getString("avatar_url") + "-512");
        }
        // Coordinates are stored as one "lat,lng" string for the map button. If either is JSON
        // null the value becomes "0,", which that button ignores.
        if (!jemp.isNull("latitude") && !jemp.isNull("longitude")) {
            objOferta.setLocation(jemp.getString("latitude") + "," + jemp.getString("longitude"));
        }else{
            objOferta.setLocation("0,");
        }
        objOferta.setConfirmed(jemp.getInt("confirmed"));
        objOferta.setNum_volunteers(jemp.getInt("num_volunteers"));
        objOferta.setDescription(jemp.getString("description"));
        objOferta.setSchedule(jemp.getString("schedule"));
        objOferta.setTarget(jemp.getString("target"));
        objOferta.setProfile(jemp.getString("profile"));
        objOferta.setTareas(jemp.getString("tareas"));
        objOferta.setLearning(jemp.getString("learning"));
        objOferta.setOffer_sve(jemp.getInt("offer_sve"));
        // The loader is hidden once parsing has succeeded and before the views are filled.
        carga.setVisibility(View.GONE);
        linearcarga.setVisibility(View.GONE);

        String urlImagen = Constantes.logo_entidades + objOferta.getLogo_entidad()+".jpg";
        if (!objOferta.getLogo_entidad().equals("null")) {

            // The logo is looked up in the app's cache directory under the same P_ name that
            // CargarImagenTask writes, so a logo is downloaded only while that file is absent.
            File file = new File(context.getCacheDir(), "P_" + objOferta.getLogo_entidad() + ".jpg");

            if(file.exists()==true) {
                //CARGAMOS LA IMAGEN
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                logo_entidad.setImageBitmap(bm);
                spinner.setVisibility(ProgressBar.INVISIBLE);
            }else {
                //NO EXISTE EL FICHERO
                logo_entidad.setImageBitmap(null);
                // With no cached file the image is cleared, and a download starts only when a
                // network is active; offline, the logo stays empty.
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                //COMPROBAMOS QUE NO SEA NULO
                if (activeNetworkInfo != null && objOferta.getLogo_entidad()!="null") {
                    // The task also writes the file, so the next display of any offer with the
                    // same logo key reads it from the cache.
                    new CargarImagenTask(urlImagen, objOferta, logo_entidad, spinner).execute();
                }
            }
        }else{
            //NO TIENE IMAGEN -- CARGAMOS UNA POR DEFECTO
            logo_entidad.setImageResource(R.mipmap.ic_launcher);
            spinner.setVisibility(ProgressBar.GONE);
        }

        // An offer_sve of 1 changes the header text; any other value leaves the header as laid
        // out.
        if(objOferta.getOffer_sve()==1){
            texto_cabecera.setText("Oferta Europea");
        }
        id_oferta.setText(objOferta.getCod());
        // category_id is used directly as an index into Constantes.texto_categorias and
        // Constantes.ico_categorias, so it must lie within both arrays.
        nombre_categoria.setText(Constantes.texto_categorias[objOferta.getCategory_id()]);
        ico_categoria.setImageResource(Constantes.ico_categorias[objOferta.getCategory_id()]);
        // Dates arrive as year-month-day and are shown as day-month-year, using the pattern
        // declared below.
        SimpleDateFormat formatoBD = new SimpleDateFormat("yyyy-MM-dd");
        Date fecha1 = null;
        try {
            fecha1 = formatoBD.parse(objOferta.getStart_date().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat formato = new SimpleDateFormat("dd-MM-yyyy");
        String fechainicio = "F.Inicio: " + formato.format(fecha1);
        Spannable wordtoSpan = new SpannableString(fechainicio);
        // "F.Inicio: " is ten characters. The span from 0 to 9 paints the label up to and
        // including the colon black, and the accent colour runs from the space through the date.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 9, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fecha_inicio.setText(wordtoSpan);
        Date fecha2 = null;
        try {
            fecha2 = formatoBD.parse(objOferta.getEnd_date().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String fecha = "F.Final: " + formato.format(fecha2);

        Spannable wordtoSpan1 = new SpannableString(fecha);
        // "F.Final:" is one character shorter than "F.Inicio:", so the label span ends at 8
        // instead of 9.
        wordtoSpan1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpan1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 8, wordtoSpan1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fecha_fin.setText(wordtoSpan1);

        // Shows confirmed sign-ups against places needed, for example "Inscritos: 3 de 10". The
        // black span covers the first ten characters, "Inscritos:", and the counts take the accent
        // colour.
        String inscritos = "Inscritos: " + objOferta.getConfirmed() + " de " + objOferta.getNum_volunteers();

        Spannable wordtoSpans = new SpannableString(inscritos);
        wordtoSpans.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        wordtoSpans.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 10, wordtoSpans.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        texto_inscritos.setText(wordtoSpans);

        descripcion.setText(objOferta.getDescription());

        String horario = "Horario: " + objOferta.getSchedule();

        Spannable horarioSpan = new SpannableString(horario);
        // The section labels below swap the colours: the label and colon take colorPrimaryDark and
        // the text is black. "Horario:" is 8 characters, "Objetivos:" 10, and "Perfil:" and
        // "Tareas:" 7 each, matching each span end.
        horarioSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDark)), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        horarioSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 8, horarioSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        texto_horario.setText(horarioSpan);

        String objetivos = "Objetivos: " + objOferta.getTarget();

        Spannable objetivosSpan = new SpannableString(objetivos);
        objetivosSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDark)), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        objetivosSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 10, objetivosSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        texto_objetivos.setText(objetivosSpan);

        String perfil = "Perfil: " + objOferta.getProfile();

        Spannable perfilSpan = new SpannableString(perfil);
        perfilSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDark)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        perfilSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 7, perfilSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        texto_perfil.setText(perfilSpan);

        String tareas = "Tareas: " + objOferta.getTareas();
        Log.e("TAREAS-->",""+tareas);
        Spannable tareasSpan = new SpannableString(tareas);
        tareasSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDark)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tareasSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 7, tareasSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        texto_tareas.setText(tareasSpan);

        String comp_aprendizaje = "Competencias y aprendizajes no formales: "+objOferta.getLearning();

        Spannable aprendizajeSpan = new SpannableString(comp_aprendizaje);
        aprendizajeSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimaryDark)), 0, 39,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        aprendizajeSpan.setSpan(new ForegroundColorSpan(Color.BLACK), 39, aprendizajeSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        texto_aprendizaje.setText(aprendizajeSpan);

        Log.e("IDs-->", prefs.getString("company_id", "") + ":" + idCompany);
        // Set here so the notification dialog below can post to it.
        url_envio = Constantes.url_base + "envioNotificacionOferta.php";

        // Ownership check. A non-empty company_id in MisDatos is parsed as an int, so it must be
        // numeric, and compared with idCompany. If they are equal, the owner's controls appear; if
        // the id is empty, the public sign-up layout appears. A stored id that differs matches
        // neither branch, so those views keep their layout defaults.
        if(!prefs.getString("company_id", "").equals("")) {
            if (Integer.parseInt(prefs.getString("company_id", "")) == idCompany) {
                //MOSTRAR INSCRIPCIONES Y BOTÓN DE MENSAJE
                scrollView.setVisibility(View.VISIBLE);
                listado_inscripciones.setVisibility(View.GONE);
                btn_inscribirse.setVisibility(View.GONE);
                btn_info_inscrip.setVisibility(View.VISIBLE);
                // Each tap flips between the details and the sign-ups list. clicks starts at 0, so
                // the first tap (1, odd) shows the list and relabels the button Información; the
                // second tap (2, even) restores the details. The sign-up button stays hidden in
                // both states.
                btn_info_inscrip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clicks++;
                        if(clicks%2==0) {
                            scrollView.setVisibility(View.VISIBLE);
                            btn_inscribirse.setVisibility(View.GONE);
                            listado_inscripciones.setVisibility(View.GONE);
                            texto_info_inscrip.setText("Inscripciones");
                        }
                        else {
                            texto_info_inscrip.setText("Información");
                            scrollView.setVisibility(View.GONE);
                            btn_inscribirse.setVisibility(View.GONE);
                            listado_inscripciones.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // The sign-ups list is requested only for the owner, and only after the offer has
                // parsed, because this code runs inside rellenarDatos. Unlike the offer reply,
                // this reply is saved before it is parsed, and a parse failure is only logged.
                StringRequest jsObjRequest = new StringRequest(Request.Method.GET,
                        feedurl_inscripciones,
                        new Response.Listener<String>() {

                    @Override
                    public void onResponse(String 	response) {
                        try {
                            String resp = response.toString();
                            if (resp.equalsIgnoreCase(Constantes.NOK)) {
                                Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                carga.setVisibility(View.GONE);
                                linearcarga.setVisibility(View.GONE);
                                Log.e("RESPUESTA INSCRIP-->", "" + resp);
                            } else {
                                carga.setVisibility(View.GONE);
                                linearcarga.setVisibility(View.GONE);
                                Log.e("RESPUESTA INSCRIP-->", "" + resp);
                                //GUARDAR LA RESPUESTA PARA OFFLINE
                                Constantes.guardaFichero(nombre_fichero_inscripciones,resp,context);
                                rellenarDatosInscripciones(resp);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String data="";
                        try {
                            // On error, the saved list for this offer is parsed instead; if no
                            // file was saved, a connection error is shown.
                            data=Constantes.leerFichero(nombre_fichero_inscripciones,context);
                            //PINTAR DATOS DE LO LEIDO EN FICHERO
                            rellenarDatosInscripciones(data);

                        } catch (IOException e) {
                            Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                            carga.setVisibility(View.GONE);
                            linearcarga.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                PeticionSingleton.getInstance(context).addToRequestQueue(jsObjRequest);
                // The notification button is shown only on this owner branch; its dialog posts the
                // typed text for this offer.
                btn_enviar_notif.setVisibility(View.VISIBLE);
                btn_enviar_notif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds a dialog around the edittextnotif layout. The layout is inflated
                        // against this fragment's root only for layout parameters and is not
                        // attached, because attachToRoot is false.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setTitle("Enviar notificación a los inscritos en la oferta");
                        ViewGroup viewGroup = (ViewGroup) getView();
                        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.edittextnotif, viewGroup, false);
                        final  EditText input = dialogView.findViewById(R.id.txtNotif);
                        builder.setView(dialogView);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {//Aunque no usemos el parámetro lo necesitamos
                                // An empty message shows a toast and sends nothing; in both cases
                                // the dialog is dismissed after the click.
                                if (input.getText().toString().length() == 0) {
                                    Toast.makeText(context, "Campo vacío", Toast.LENGTH_LONG).show();

                                } else {
                                    // jsonParams feeds only the log line; the POST body comes from
                                    // getParams below, which builds the same three values again.
                                    Map<String, String> jsonParams = new HashMap<>();
                                    jsonParams.put("token", Constantes.appkey);
                                    // The offer id goes through Integer.parseInt, so it must be
                                    // numeric; for example, "012" is sent as 12.
                                    jsonParams.put("offer_id", "" +Integer.parseInt(objOferta.getId()));
                                    jsonParams.put("message", "" +input.getText().toString());
                                    JSONObject params = new JSONObject(jsonParams);
                                    Log.e("PARAMS-->", "" + params);

                                    StringRequest strRequest = new StringRequest(Request.Method.POST, url_envio,
                                            new Response.Listener<String>() {
                                                @Override
                                                public void onResponse(String response) {
                                                    String resp = response.toString();
                                                    // Replies are dash-separated. On NOK the second
                                                    // piece is the message shown; a reply with fewer
                                                    // pieces than expected shows its last one.
                                                    if (resp.contains(Constantes.NOK)) {
                                                        String trozos[] = resp.split("-");
                                                        Toast.makeText(context, trozos[trozos.length > 1 ? 1 : 0], Toast.LENGTH_LONG).show();
                                                        Log.e("RESPUESTA-->", "" + resp);
                                                        carga.setVisibility(View.GONE);
                                                        linearcarga.setVisibility(View.GONE);
                                                    } else {
                                                        Log.e("RESPUESTA-->", "" + resp);
                                                        // On success, a reply with three or more pieces
                                                        // shows the second and third on two lines, so
                                                        // "a-b-c" shows b above c; a reply with fewer pieces
                                                        // shows its last one. The fragment then pops the
                                                        // back stack, leaving this detail view.
                                                        String trozos[] = resp.split("-");
                                                        Toast.makeText(context, trozos.length > 2 ? trozos[1] + "\n" + trozos[2] : trozos[trozos.length - 1], Toast.LENGTH_LONG).show();
                                                        carga.setVisibility(View.GONE);
                                                        linearcarga.setVisibility(View.GONE);
                                                        getFragmentManager().popBackStack();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {

                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            VolleyLog.e("Error: ", error.getMessage());
                                            carga.setVisibility(View.GONE);
                                            linearcarga.setVisibility(View.GONE);
                                            Toast.makeText(context, "ERROR EN LA PETICION", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    ) {
                                        @Override
                                        protected Map<String, String> getParams() {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("token", Constantes.appkey);
                                            params.put("offer_id", "" +Integer.parseInt(objOferta.getId()));
                                            params.put("message", "" +input.getText().toString());

                                            return params;
                                        }
                                    };
                                    PeticionSingleton.getInstance(context).addToRequestQueue(strRequest);

                                }
                                dialog.dismiss();
                            }
                        });
                        // Cancel closes the dialog without sending anything.
                        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        builder.show();

                    }


                });
            }
        }else{
            scrollView.setVisibility(View.VISIBLE);
            btn_inscribirse.setVisibility(View.VISIBLE);
            btn_enviar_notif.setVisibility(View.GONE);
            listado_inscripciones.setVisibility(View.GONE);
            LinearLayout.LayoutParams nuevo = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 6);
            scrollView.setLayoutParams(nuevo);
        }
    }

    /**
     * Downloads a logo on a background thread, writes it into the cache directory under the P_
     * name that rellenarDatos looks for, and shows it in the given ImageView. An AsyncTask
     * instance can execute only once; rellenarDatos creates a new one each time the file is
     * missing and a network is active.
     */
    private class CargarImagenTask extends AsyncTask<Void, Void, Bitmap> {
        String url = "";
        ClaseOferta item;
        ImageView ImagenItem = null;
        ProgressBar SpinnerItem = null;

        public CargarImagenTask(String _url, ClaseOferta _item, ImageView Imagen, ProgressBar Spinner) {
            url = _url;
            item = _item;
            ImagenItem = Imagen;
            SpinnerItem = Spinner;

        }

        /**
         * Shows the launcher icon as a placeholder while the download runs.
         */
        protected void onPreExecute() {
            //SI QUEREMOS PINTAR ALGO ANTES DE COMENZAR LA EJECUCION EN SEGUNDO PLANO
            ImagenItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        }


        /**
         * Runs off the main thread: it opens the URL, decodes the stream into a Bitmap and, if
         * that worked, saves it. Any IOException from the URL or the connection returns null.
         */
        protected Bitmap doInBackground(Void... arg0) {
            boolean descargar = true;
            //CREAMOS UNA CONEXIÓN PARA OBTENER IMAGEN
            try {
                URL imageUrl = new URL(url.toString());
                Bitmap bitmapImagen = null;
                Log.e("URL_IMAGEN_DESCARGAR-->", "" + url);

                if (!url.equals("nulo")) {

                    HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream input = conn.getInputStream();
                    // decodeStream returns null when the bytes are not an image, and then nothing
                    // is saved.
                    bitmapImagen = BitmapFactory.decodeStream(input);
                    input.close();
                    conn.disconnect();
                } else {
                    Log.e("COGEMOS NO_IMAGEN", "" );
                    descargar = false;
                }

                //Aqui tenemos un bitmap,aqui lo guardamos
                if (descargar == true && bitmapImagen != null) {
                    // The file name comes from the ClaseOferta passed in rather than from the URL,
                    // so it matches the name rellenarDatos checks.
                    File file = new File(context.getCacheDir(), "P_" + item.getLogo_entidad() + ".jpg");
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fileOutputStream);
                        // The image is re-encoded as JPEG at quality 100 whatever format was
                        // served. A failed write is only logged, and the bitmap is still returned
                        // for display.
                        bitmapImagen.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();

                    } catch (FileNotFoundException e) {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    } catch (IOException e) {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    }

                }
                return bitmapImagen;

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }


        /**
         * Runs back on the main thread. It shows the result, which clears the image when the
         * result is null, and hides the spinner in either case.
         */
        protected void onPostExecute(Bitmap result) {
            //AL TERMINAR LA EJECUCIÓN EN SEGUNDO PLANO

            ImagenItem.setImageBitmap(result);
            SpinnerItem.setVisibility(ProgressBar.INVISIBLE);

        }

    }



    /**
     * Binds the sign-ups to item_inscripcion rows and opens a sign-up's detail on tap. It keeps
     * the list it is given rather than a copy, so it shows whatever rellenarDatosInscripciones put
     * in arrayInscripciones.
     */
    public class InscripcionesAdapter extends RecyclerView.Adapter<MyViewHolder> {

        private ArrayList<ClaseInscripcion> mArrayList;

        public InscripcionesAdapter(ArrayList<ClaseInscripcion> horizontalList) {
            this.mArrayList = horizontalList;

            // One click listener per list, not one per bound row
            listado_inscripciones.addOnItemTouchListener(
                    new RecyclerItemClickListener(context, listado_inscripciones, new RecyclerItemClickListener.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // position is the tapped row's position. The matching ClaseInscripcion
                            // is handed to FichaInscripcion by field, and the swap is added to the
                            // back stack so Back returns to this list.
                            Log.e("LINK-->", "" + mArrayList.get(position).getId());
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FichaInscripcion myFragment = new FichaInscripcion();
                            myFragment.inscripcion=mArrayList.get(position);
                            fragmentManager.beginTransaction().replace(R.id.content_main,
                                    myFragment, "INSCRIPCION").addToBackStack("menu_fragment").commit();
                        }

                        @Override
                        public void onLongItemClick(View view, int position) {

                        }
                    })
            );
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_inscripcion, parent, false);
            // Each row is sized to the full display width and to the alto_celda dimension in
            // height, overriding the row layout's own size.
            int width = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                    .getWidth();
            itemView.setLayoutParams(new RecyclerView.LayoutParams(
                    width,
                    (int)getResources().getDimension(R.dimen.alto_celda)));
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            ClaseInscripcion item = mArrayList.get(position);


            holder.created_at.setText(item.getCreated_at());
            holder.inscription_cod.setText(item.getCod());
            holder.offer_cod.setText(item.getOffer_cod());
            // As in the offer header, category_id indexes both Constantes arrays and must be
            // within their range.
            holder.nombre_categoria.setText(Constantes.texto_categorias[item.getCategory_id()]);
            holder.ico_categoria.setImageResource(Constantes.ico_categorias[item.getCategory_id()]);
            holder.name.setText(item.getName());
            holder.last_name.setText(item.getLast_name());
            // The status icon depends on confirmed: 0 and 1 each have their own drawable, and any
            // other value takes the third.
            if(item.getConfirmed()==0){
                holder.estado.setImageDrawable(getResources().getDrawable(R.drawable.pendiente));
            }else if(item.getConfirmed()==1){
                holder.estado.setImageDrawable(getResources().getDrawable(R.drawable.aprobada));
            }else{
                holder.estado.setImageDrawable(getResources().getDrawable(R.drawable.rechazada));
            }

        }

        @Override
        public int getItemCount() {
            return mArrayList.size();
        }


    }


    /**
     * Holds the views found once per inflated row, so binding only sets text and images.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView inscription_cod, offer_cod, nombre_categoria, created_at, name, last_name;
        public AppCompatImageView ico_categoria;
        public ImageView estado;
        public ProgressBar spinner;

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
