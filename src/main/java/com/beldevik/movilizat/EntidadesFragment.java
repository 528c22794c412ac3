/*
 * Shows a searchable list of entities that it fetches as a JSON array from a web service. When the
 * device is offline or the request fails, it falls back to the last reply it saved locally. Every
 * data path ends in rellenarDatos, which parses the array into arrayEntidades and builds a new
 * EntidadesAdapter over that same list. If fine location permission is held, it also sorts the
 * list by distance from the best last-known device position. The adapter keeps a full list and a
 * filtered list, which the SearchView narrows by company name. Rows show logos from a
 * cache-directory file or download them with CargarImagenTask, and tapping a row opens
 * FichaEntidad.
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
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.beldevik.movilizat.Clases.ClaseEntidad;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntidadesFragment extends Fragment {

    /**
     * One list object shared by the parser, the adapter and the map fragment. The adapter uses it
     * as its full list and, until a search runs, as its shown list. rellenarDatos clears and
     * refills it in place instead of replacing it, so every holder sees the same contents and
     * order.
     */
    private ArrayList<ClaseEntidad> arrayEntidades = new ArrayList<>();
    private RecyclerView listado_entidades;
    /**
     * Replaced on every successful rellenarDatos call. It stays null until the first parse
     * succeeds, which is why the search listener and the permission callback check it before use.
     */
    private EntidadesAdapter mAdapter;
    private SupportMapFragment mMap;
    LinearLayout linearcarga;
    ProgressBar carga;
    TextView modo_listado,modo_mapa;
    Context context;
    ClaseEntidad objEntidad;
    SearchView campoBuscar;
    private String feedurl = Constantes.url_base+"listarEntidades.php?token="+Constantes.appkey;
    /**
     * Name of the local file holding the last parsed reply. It is set in onCreateView before the
     * request or the offline read uses it.
     */
    String nombre_fichero;
    View rootView;
    MyLayout linearEntidades;

    OnMapReadyCallback currentView;
    LocationManager mLocationManager;
    LatLng myPosition;
    Location location;
    /**
     * Id to identify a location permission request.
     */
    private final int MY_LOCATION_REQUEST_CODE=1;
    /**
     * Only fine location is requested here, although getLastKnownLocation also accepts coarse
     * location when reading a position.
     */
    String[] PERMISSIONS = {android.Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_entidades,
                container, false);

        context = getActivity();

        modo_listado = rootView.findViewById(R.id.modo_listado);
        modo_mapa =  rootView.findViewById(R.id.modo_mapa);
        carga = rootView.findViewById(R.id.Cargando);
        linearcarga = rootView.findViewById(R.id.LinearCargando);
        // The loading overlay stays visible until rellenarDatos finishes or one of the error
        // branches below hides it.
        linearcarga.setVisibility(View.VISIBLE);
        campoBuscar = rootView.findViewById(R.id.searchView);
        linearEntidades = rootView.findViewById(R.id.linearEntidades);
        // While the soft keyboard is shown, the view R.id.vista is set to GONE so it takes no
        // space. It is made visible again when the keyboard hides.
        linearEntidades.setOnSoftKeyboardListener(new MyLayout.OnSoftKeyboardListener() {
            public void onShown() {
                rootView.findViewById(R.id.vista).setVisibility(View.GONE);
            }

            public void onHidden() {
                rootView.findViewById(R.id.vista).setVisibility(View.VISIBLE);

            }
        });



        listado_entidades = rootView.findViewById(R.id.listado_entidades);
        // The layout manager is set here, before any adapter arrives, because RecyclerView cannot
        // lay out rows without one.
        initViews();

        // Styles the two tabs so the list tab looks selected, with bold dark primary text and a
        // bottom border. The map tab is left plain black with no background.
        modo_mapa.setBackgroundResource(0);
        modo_mapa.setTypeface(Typeface.DEFAULT);
        modo_mapa.setTextColor(Color.parseColor("#000000"));
        modo_listado.setBackgroundResource(R.drawable.bottom_border);
        modo_listado.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        modo_listado.setTypeface(null, Typeface.BOLD);

        modo_mapa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                MapaEntidadesFragment fragment = new MapaEntidadesFragment();
                // The map fragment receives a reference to the same list object. If the tab is
                // tapped before data arrives, that list is still empty.
                fragment.arrayEntidades = arrayEntidades;
                fragmentManager.beginTransaction()
                        .replace(R.id.content_main, fragment, "ENTIDADES")
                        .addToBackStack("menu_fragment")
                        .commit();
            }
        });

        // Must be set before the request below or the offline read uses the file name.
        nombre_fichero = Constantes.ENTIDADES;

        //SI HAY INTERNET HACEMOS LA PETICIÓN
        if(checkInternet(context)) {

            //Hacemos la petición

            StringRequest stringRequest = new StringRequest(Request.Method.GET, feedurl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // A reply equal to Constantes.NOK, ignoring case, is treated as a
                            // server-side error. Any other reply is parsed as a JSON array.
                            try {
                                //Averiguamos qué tenemos

                                String qResp = response.toString();

                                //Si la respuesta es NOK, avisamos del error
                                if (qResp.equalsIgnoreCase(Constantes.NOK)) {

                                    // On NOK the saved file is not overwritten, so the last good
                                    // copy stays available for offline use.
                                    Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                    carga.setVisibility(View.GONE);
                                    linearcarga.setVisibility(View.GONE);

                                    Log.e("RESPUESTA-->", "" + response.toString());

                                } else {

                                    Log.e("RESPUESTA-->", "" + response.toString());
                                    // This file is what the error listener and the offline branch
                                    // read back, so only a reply that parses is saved.
                                    rellenarDatos(response.toString());
                                    Constantes.guardaFichero(nombre_fichero, response.toString(), context);

                                }


                            } catch (JSONException je) {
                                // A malformed reply hides the overlay and leaves the list as it
                                // was, which is empty on first load. guardaFichero was never
                                // reached, so the saved file keeps the previous good reply.
                                je.printStackTrace();
                                Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                carga.setVisibility(View.GONE);
                                linearcarga.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Any Volley failure, such as a timeout or an HTTP error, falls back to the
                    // copy saved by the last successful response.
                    try {

                        //volvemos a leer los datos del último fichero guardado

                        String DatosLocales = Constantes.leerFichero(nombre_fichero, context);

                        rellenarDatos(DatosLocales);

                    } catch (IOException IO) {

                        // Reached when the saved file can't be read, for example if no reply has
                        // ever been saved.
                        Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                        carga.setVisibility(View.GONE);
                        linearcarga.setVisibility(View.GONE);

                    } catch (JSONException je) {

                        // A saved file that doesn't parse only prints the stack trace here.
                        je.printStackTrace();
                    }


                }
            });
            // Volley's own response cache is turned off, so each visit asks the server. The
            // offline copy comes from the app's file instead.
            stringRequest.setShouldCache(false);
            // The request is queued on the shared queue from PeticionSingleton, and its listeners
            // run later on the main thread. So the search listener and permission request below
            // are set up before any data arrives.
            PeticionSingleton.getInstance(context).addToRequestQueue(stringRequest);


        }else{

            // The offline read is synchronous, so the list is filled before this method returns.
            try {

                //LEEMOS DATOS DE CACHÉ LOCAL
                String DatosLocales = Constantes.leerFichero(nombre_fichero, context);
                rellenarDatos(DatosLocales);

            }catch(IOException io){

                Toast.makeText(context, "ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                carga.setVisibility(View.GONE);
                linearcarga.setVisibility(View.GONE);

            }catch(JSONException je){

                je.printStackTrace();
            }

            // This toast is shown whether or not the cached copy could be read.
            Toast.makeText(context, "No hay conexión a internet", Toast.LENGTH_LONG).show();

        }

        campoBuscar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling. Filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Filters against the adapter created by the latest rellenarDatos call, once there
                // is one.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(newText);
                }
                // Returning true marks each change as handled.
                return true;
            }
        });


        // checking for valid permissions
        if (!hasPermissions(context, PERMISSIONS)) {
            // The request is asynchronous, and its answer arrives in onRequestPermissionsResult.
            // If data loads before permission is granted, it keeps server order until that
            // callback sorts it.
            requestPermissions(PERMISSIONS, MY_LOCATION_REQUEST_CODE);
        }

        return rootView;
    }


    /**
     * Inicia la lista
     */
    private void initViews(){
        // Declares that adapter changes never change the RecyclerView's own size, so it can skip
        // re-measuring itself.
        listado_entidades.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        listado_entidades.setLayoutManager(mLayoutManager);

    }

    /**
     * Counts any active network as online without checking that the server answers. An unreachable
     * server is handled by the Volley error listener instead.
     */
    private boolean checkInternet(Context context){
        ConnectivityManager cnMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active.
        return cnMan.getActiveNetworkInfo() != null;
    }


    /**
     * Parses the reply into entities, attaches a fresh adapter and sorts by distance when
     * permitted. Any JSONException, whether from non-array text or a missing key, leaves the
     * method before the adapter is rebuilt and before the overlay is hidden.
     */
    private void rellenarDatos(String response) throws JSONException{

        JSONArray jsonArray = new JSONArray(response);

        Log.e("JSON_LENGTH-->", "" + jsonArray.length());

        // Cleared in place because the old adapter and the map fragment may hold this same object.
        arrayEntidades.clear();

        for (int i = 0; i < jsonArray.length(); i++) {

            JSONObject objArray = jsonArray.getJSONObject(i);

            ClaseEntidad objCEntidad = new ClaseEntidad();

            objCEntidad.setId(objArray.getInt("id"));
            objCEntidad.setCompany_name(objArray.getString("company_name"));
            objCEntidad.setCity(objArray.getString("city"));
            objCEntidad.setState(objArray.getString("state"));
            // user_id is read as a string and then parsed. A value that is not an integer throws
            // NumberFormatException, which no caller here catches.
            objCEntidad.setUser_id(Integer.parseInt(objArray.getString("user_id")));

            // The logo key is built from user_id and avatar_url. An empty avatar_url gives
            // "0-512"; user_id 42 with avatar_url "abc" gives "42-abc-512". That key becomes both
            // the download URL suffix and the cache file name "P_42-abc-512.jpg".
            if(objArray.getString("avatar_url").equals("")) {

                objCEntidad.setLogo_entidad("0-512");

            }else {

                objCEntidad.setLogo_entidad(objCEntidad.getUser_id()+"-"+objArray.getString("avatar_url")+"-512");
            }

            objCEntidad.setOfertas_disponibles(objArray.getString("offers"));
            objCEntidad.setGeo_lat(objArray.getString("geo_lat"));
            objCEntidad.setGeo_long(objArray.getString("geo_long"));

            // Location is built as "lat,long". With null coordinates it becomes "0,", and
            // split(",") drops the trailing empty string, giving one element.
            // ActualizaDistanciasEntidades then skips that entity and logs it instead of computing a
            // distance.
            if (!objArray.isNull("geo_lat") && !objArray.isNull("geo_long")){

                // For example, 40.4 and -3.7 are stored as "40.4,-3.7".
                objCEntidad.setLocation(objArray.getString("geo_lat")+","+objArray.getString("geo_long"));

            }else{

                objCEntidad.setLocation("0,");

            }

            objCEntidad.setCompany_email(objArray.getString("company_email"));
            objCEntidad.setCompany_phone(objArray.getString("company_phone"));
            objCEntidad.setCompany_url(objArray.getString("company_url"));
            objCEntidad.setAddress(objArray.getString("address"));
            objCEntidad.setCompany_acronym(objArray.getString("company_acronym"));
            objCEntidad.setCompany_sve(objArray.getInt("company_sve"));

            // A JSON null for a social link is stored as an empty string.
            if (objArray.isNull("company_facebook")){

                objCEntidad.setCompany_facebook("");

            }
            else {

                objCEntidad.setCompany_facebook(objArray.getString("company_facebook"));
            }

            if (objArray.isNull("company_twitter")){

                objCEntidad.setCompany_twitter("");

            }
            else {

                objCEntidad.setCompany_twitter(objArray.getString("company_twitter"));
            }


            arrayEntidades.add(objCEntidad);

        }

        // The adapter constructor also registers the row click listener on listado_entidades.
        mAdapter = new EntidadesAdapter(arrayEntidades);
        listado_entidades.setAdapter(mAdapter);
        Log.e("ARRAY_COUNT-->","" + arrayEntidades.size());

        // Distances are computed and the list sorted only when permission is already held.
        // Otherwise rows keep the server's order.
        if (hasPermissions(context, PERMISSIONS)){
            ActualizaDistanciasEntidades (arrayEntidades);
        }


        // The overlay is hidden only after a full parse, so a parse error leaves it to the
        // caller's catch.
        carga.setVisibility(View.GONE);
        linearcarga.setVisibility(View.GONE);

        // Needed because ActualizaDistanciasEntidades may have reordered the same list object the
        // adapter was just given.
        mAdapter.notifyDataSetChanged();


    }

       /**
        * Only the location request code is handled. A grant sorts the current list by distance and
        * refreshes the adapter if one exists. A denial or a cancelled dialog leaves the order as
        * it is.
        */
       @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_LOCATION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    ActualizaDistanciasEntidades(arrayEntidades);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
        }
    }

    /**
     * Returns false at the first permission not granted. It returns true only when all of them are
     * granted, which includes the case of an empty argument list.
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
     * Sets each entity's distance in metres from the best last-known device position, then sorts
     * the given list in place by ascending distance. Without a position it returns before changing
     * anything. The parameter shadows the field, but both callers pass arrayEntidades, so the
     * adapter's list is the one reordered.
     */
    public void ActualizaDistanciasEntidades (ArrayList<ClaseEntidad> arrayEntidades){

        double lat=0,longi=0;
        Location location = getLastKnownLocation();

        if (location != null) {
            lat = location.getLatitude();
            longi = location.getLongitude();
        }
        // Logs "0.0 0.0" when no position is known.
        Log.e("ESTOY EN", String.valueOf(lat)+" "+String.valueOf(longi));

        //Sin posición conocida no se pueden calcular distancias
        if (location == null) {
            return;
        }

        for (int i =0; i < arrayEntidades.size(); i++){
            String coordenadas = arrayEntidades.get(i).getLocation();
            // Only entries with exactly two parts are measured, and "0," yields one part.
            // Something like "1,2,3" is skipped too. A part that is not a number makes parseDouble
            // throw NumberFormatException.
            String[] coor = coordenadas.split(",");
            if (coor.length == 2){
                Location locationB = new Location("Punto");
                locationB.setLatitude(Double.parseDouble(coor[0]));
                locationB.setLongitude(Double.parseDouble(coor[1]));
                // Location.distanceTo returns the distance in metres as a float, which is widened
                // to double here.
                double dist = location.distanceTo(locationB);
                String sql = "INSERT INTO Distancias (IdOferta,Distancia) VALUES ('"+arrayEntidades.get(i).getId()+"',"+dist+")";
                arrayEntidades.get(i).setDistancia(dist);
                Log.e("SENTENCIA_SQL-->","" + sql);

            }
            else{
                Log.e("Error","coordenadas");
            }
        }
        // The comparator sorts in ascending order through Double.compareTo. Entities skipped above
        // keep whatever distance getDistancia already reports for them.
        Collections.sort(arrayEntidades, new Comparator <ClaseEntidad>() {
            @Override
            public int compare(ClaseEntidad obj1, ClaseEntidad obj2) {
                Double distAnt = obj1.getDistancia();
                Double distPos = obj2.getDistancia();
                if (distAnt.compareTo(distPos) < 0) {
                    return -1;
                }
                if (distAnt.compareTo(distPos) > 0) {
                    return 1;
                }
                return 0;

            }
        });
    }

    /**
     * Picks the last-known fix with the smallest accuracy radius across enabled providers. For
     * example, GPS at 20 m beats network at 500 m. Providers with no fix are skipped, and the
     * method returns null when none has a fix.
     */
    private Location getLastKnownLocation() {

        mLocationManager = (LocationManager)context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        // Passing true limits the list to enabled providers only.
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {

            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without fine or coarse permission the first pass returns bestLocation while it
                // is still null, so no provider is queried.
                return bestLocation;
            }

            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    /**
     * Downloads one logo off the UI thread and stores it as a JPEG named "P_<logo key>.jpg" in the
     * cache directory, where onBindViewHolder looks next time. The decoded bitmap is shown only if
     * the row still belongs to the same entity.
     */
    private class CargarImagenTask extends AsyncTask<Void, Void, Bitmap> {

        String url = "";
        ClaseEntidad item;
        ImageView ImagenItem = null;
        ProgressBar SpinnerItem = null;

        public CargarImagenTask(String _url, ClaseEntidad _item, ImageView Imagen, ProgressBar Spinner) {

            this.url = _url;
            this.item = _item;
            this.ImagenItem = Imagen;
            this.SpinnerItem = Spinner;

        }

        /*
         * Antes de comenzar en el hilo determinado ponemos la imagen
         * por defecto.
         */
        @Override
        protected void onPreExecute() {

            // Runs on the UI thread before the download, showing the launcher icon as a
            // placeholder.
            ImagenItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));


        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                URL url_real = new URL(url.toString());
                boolean Flag;
                Bitmap bitmap = null;

                Log.e("URL_IMAGEN_DESCARGAR-->",""+url);

                // The key "nulo" skips the network entirely, leaving the bitmap null.
                if (!url.equals("nulo")){

                    HttpURLConnection connection = (HttpURLConnection) url_real.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image. In that
                    // case nothing is saved and the row is cleared.
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    Flag = true;

                }else{

                    Flag = false;
                    Log.e("COGEMOS NO_IMAGEN","");

                }


                if(Flag == true && bitmap != null) {

                    // This file name must match the one onBindViewHolder checks, or cached logos
                    // would never be found.
                    File file = new File(context.getCacheDir(), "P_"+item.getLogo_entidad()+".jpg");
                    FileOutputStream fOut;
                    try {
                        fOut = new FileOutputStream(file);
                        BufferedOutputStream bos = new BufferedOutputStream(fOut);
                        // Quality 100 is the highest JPEG setting.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        bos.close();
                    } catch (FileNotFoundException e) {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    } catch (IOException e) {
                        Log.w("TAG", "Error saving image file: " + e.getMessage());
                    }

                }

                // Any IOException from the URL or connection falls through to return null.
                return bitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Runs on the UI thread. result may be null, which clears the image. The spinner is
            // hidden in both cases. A row recycled for another entity meanwhile is left alone.
            if (ImagenItem.getTag() != item) {
                return;
            }
            ImagenItem.setImageBitmap(result);
            SpinnerItem.setVisibility(ProgressBar.INVISIBLE);
        }

    }


    /**
     * Adapter over the entity list that keeps the full list and the currently shown subset.
     * getItemCount and onBindViewHolder read the subset, and the filter replaces it.
     */
    public class EntidadesAdapter extends RecyclerView.Adapter<MyViewHolder> implements Filterable {

        //Creo los ArrayList de la clase
        private ArrayList<ClaseEntidad> mArrayList = new ArrayList<>();
        private ArrayList<ClaseEntidad> mFilteredList = new ArrayList<>();

        //Creo el constructor del adaptador
        public EntidadesAdapter(ArrayList<ClaseEntidad> entidadesArrayList) {
            // Both fields point at the list passed in, so until a search runs the shown list is
            // arrayEntidades itself. An in-place re-sort therefore shows up after
            // notifyDataSetChanged.
            this.mArrayList = entidadesArrayList;
            this.mFilteredList = entidadesArrayList;

            // One click listener per list, not one per row holder
            listado_entidades.addOnItemTouchListener(new RecyclerItemClickListener(context, listado_entidades, new RecyclerItemClickListener.OnItemClickListener() {
                @Override public void onItemClick(View view, int position) {

                    // The position indexes mFilteredList, the list on screen. After filtering, a
                    // tap opens the entity actually shown in that row.
                    Log.e("LINK-->",""+mFilteredList.get(position).getCompany_name());

                    objEntidad = mFilteredList.get(position);

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FichaEntidad fragment = new FichaEntidad();
                    fragment.objEntidad=objEntidad;
                    fragmentManager.beginTransaction()
                            .replace(R.id.content_main, fragment, "ENTIDAD")
                            .addToBackStack("menu_fragment")
                            .commit();
                }

                @Override public void onLongItemClick(View view, int position) {
                }
            }));
        }

        /**
         * Each row is sized to the full display width and to the height of the alto_celda
         * dimension, replacing the layout's own params. getDimension returns pixels, and the int
         * cast truncates any fraction.
         */
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            //LayoutInflater.from(parent.getContext()) infla la fila con el ViewGroup como padre
            //Y como tercer parámetro pedimos que no le asocie instantáneamente a su padre
            View vistaFila = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_entidad, parent, false);
            //El método getDefaultDisplay nos devuelve un puntero a la clase Display.

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            //Primero obtenemos el ancho de la pantalla.
            int width = display.getWidth();
            //Le ajustamos el alto
            int alto = (int) getResources().getDimension(R.dimen.alto_celda);

            //Le asignamos el tamaño a la fila
            vistaFila.setLayoutParams(new RecyclerView.LayoutParams(width, alto));



            //Devolvemos el MyViewHolder con los datos enviado
            //que sera todo los componentes de dicha vista
            return new MyViewHolder(vistaFila);

        }


        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // position indexes the filtered list, not the full one.
            final ClaseEntidad itemEntidad = mFilteredList.get(position);
            // The entity whose logo this row shows now
            holder.logo_entidad.setTag(itemEntidad);

            holder.nombre_entidad.setText(itemEntidad.getCompany_name());
            holder.localidad.setText("Localidad: "+itemEntidad.getCity());
            holder.provincia.setText("Provincia: "+itemEntidad.getState());
            holder.ofertas_disponibles.setText("Ofertas disponibles: "+itemEntidad.getOfertas_disponibles());

            //consigo la dirección completa hasta llegar a la imagen, y la consigo desde el webservice
            String url_imagen = Constantes.logo_entidades+itemEntidad.getLogo_entidad()+".jpg";
            Log.e("URL-IMG-ENTIDAD-->",""+url_imagen);

            // Bind checks the cache first: a saved "P_<key>.jpg" file is decoded synchronously on
            // the UI thread. Otherwise the row is cleared and a download is started.
            if (!itemEntidad.getLogo_entidad().equals("nulo")){

                File myImg = new File(context.getCacheDir(),"P_"+itemEntidad.getLogo_entidad()+".jpg");
                if (myImg.exists()) {

                    Bitmap bitmap = BitmapFactory.decodeFile(myImg.getAbsolutePath());
                    holder.logo_entidad.setImageBitmap(bitmap);
                    holder.spinner.setVisibility(View.INVISIBLE);
                }
                else
                {

                    //asignamos una imagen nula a la que hay que cargar
                    holder.logo_entidad.setImageBitmap(null);

                    // A download starts only when a network is active. Offline with no cached
                    // file, the row stays blank.
                    ConnectivityManager cnMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (cnMan.getActiveNetworkInfo() != null && itemEntidad.getLogo_entidad() != "nulo") {
                        CargarImagenTask taskImage = new CargarImagenTask(url_imagen, itemEntidad, holder.logo_entidad, holder.spinner);
                        taskImage.execute();
                    }
                }

            }else{

                // The "nulo" key shows the launcher icon and removes the spinner from layout.
                holder.logo_entidad.setImageResource(R.mipmap.ic_launcher);
                holder.spinner.setVisibility(View.GONE);



            }



        }

        /**
         * Counting the filtered list keeps the row count in step with what onBindViewHolder can
         * index.
         */
        @Override
        public int getItemCount() {

            //Devolvemos el tamaño de la lista filtrada
            return mFilteredList.size();

        }


        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. Android's Filter runs performFiltering on a
            // worker thread and publishResults on the UI thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {

                    // Lowercasing uses the default locale.
                    String charString = charSequence.toString().toLowerCase();
                    Log.e("BUSCAR-->",""+charString);
                    // Built here on the filter's thread; the shown list changes in publishResults
                    ArrayList<ClaseEntidad> lista;

                    if (charString.isEmpty()) {

                        // An empty query restores the full list object itself, not a copy.
                        lista = mArrayList;

                    } else {

                        ArrayList<ClaseEntidad> filteredList = new ArrayList<>();

                        for (ClaseEntidad tempObjeto : mArrayList) {

                            // The name and the query are both lowercased. Any substring match
                            // counts.
                            if (tempObjeto.getCompany_name().toLowerCase().contains(charString) ) {

                                filteredList.add(tempObjeto);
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
                    // values always holds the ArrayList built in performFiltering.
                    // notifyDataSetChanged then redraws every row.
                    mFilteredList = (ArrayList<ClaseEntidad>) filterResults.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Looks up each row's child views once, so onBindViewHolder can reuse them without searching
     * the row every time.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView logo_entidad;
        public TextView nombre_entidad;
        public TextView localidad;
        public TextView provincia;
        public TextView ofertas_disponibles;
        public ProgressBar spinner;

        //MyViewHolder recibe la vista .
        public MyViewHolder(View vistaRow) {

            //Con super asigno la vista del ViewHolder a la de row para que la reconozca así.
            super(vistaRow);


            //Buscamos los componentes del row.
            logo_entidad = vistaRow.findViewById(R.id.logo_entidad);
            spinner = vistaRow.findViewById(R.id.spinner_item);
            nombre_entidad = vistaRow.findViewById(R.id.nombre_entidad);
            localidad = vistaRow.findViewById(R.id.localidad);
            provincia = vistaRow.findViewById(R.id.provincia);
            ofertas_disponibles = vistaRow.findViewById(R.id.ofertas_disponibles);

        }


    }



}
