/*
 * Hosts one content area and a side drawer whose header and menu depend on whether a company
 * session is stored in the "MisDatos" preferences, judged by a non-empty "company_id". onCreate
 * builds the drawer, shows the Inicio fragment and asks the server for the procedencias list,
 * saving the reply to a local file. updateDrawer repeats the drawer setup after logout. Drawer
 * items and the toolbar options item swap fragments into R.id.content_main, most of them pushed on
 * the back stack, and onBackPressed chooses between an exit prompt, a return to the offers map or
 * a back-stack pop. The company logo is read from the cache dir as "P_<avatar_url>.jpg" and, when
 * that file is absent and a network is active, CargarImagenEntidadTask downloads it and writes
 * that same file.
 */
package com.beldevik.movilizat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.beldevik.movilizat.Clases.ClaseEntidad;
import com.beldevik.movilizat.utils.PeticionSingleton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    NavigationView navigationView;
    /**
     * Holds the activity itself, so the inner task, listeners and dialogs can reach resources, the
     * cache dir and system services.
     */
    Context context;
    DrawerLayout drawer;
    /**
     * Kept as a field so updateDrawer can detach this exact listener before attaching a new one.
     */
    ActionBarDrawerToggle toggle;
    /**
     * Single source of session state: every session check in this class reads company_id,
     * company_name, user_id and avatar_url from here.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = MainActivity.this;
        // Private preferences file with the login data; an empty or missing company_id means no
        // company is logged in.
        prefs = getSharedPreferences("MisDatos", Context.MODE_PRIVATE);
        editor = prefs.edit();

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        //OCULTAMOS YA EL MENU LATERAL SI SOMOS ENTIDAD
        if(prefs.getString("company_id","").equals("")) {
            navigationView.getHeaderView(0).setVisibility(View.GONE);
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);
        }else {
            View headerSide = navigationView.getHeaderView(0);


            headerSide.setVisibility(View.VISIBLE);
            TextView textView = headerSide.findViewById(R.id.nombreEntidad);
            textView.setText(prefs.getString("company_name", ""));

            ImageView ContenedorImagen = headerSide.findViewById(R.id.imagenEntidad);
            // Remote logo URL is the logo prefix + user_id + "-" + avatar_url + "-512.jpg"; for
            // example user_id "7" and avatar_url "abc" end in "7-abc-512.jpg".
            String url = Constantes.logo_entidades + prefs.getString("user_id","")+"-"+prefs.getString("avatar_url", "") + "-512.jpg";

            if(!prefs.getString("avatar_url", "").equals("")) {
                // Cache name depends only on avatar_url and matches the name the download task
                // writes and onPrepareOptionsMenu reads, so a logo fetched once is reused on later
                // launches.
                final File fichero = new File(context.getCacheDir(), "P_" + prefs.getString("avatar_url", "") + ".jpg");
                if (fichero.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(fichero.getAbsolutePath());
                    ContenedorImagen.setImageBitmap(bitmap);
                } else {
                    // Clears any previous image before the fetch; the task's onPreExecute then
                    // shows the launcher icon as a placeholder.
                    ContenedorImagen.setImageBitmap(null);

                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                    // The download starts only if a network is reported; without one the header
                    // keeps no logo until a later call finds a connection.
                    if (activeNetInfo != null && !prefs.getString("avatar_url", "").equals("")) {
                        new CargarImagenEntidadTask(url, ContenedorImagen).execute();
                    }
                }
            }

            // inflateMenu adds items to what is already in the menu, so clearing first keeps the
            // entries from appearing twice.
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer_entidades);
        }


        // The start fragment gets the tag "INICIO", which onBackPressed looks up; it is not pushed
        // on the back stack, so it stays the base screen.
        Fragment miFrag=new Inicio();
        getSupportFragmentManager().beginTransaction().replace(R.id.content_main, miFrag,"INICIO").commit();

        navigationView.setNavigationItemSelectedListener(this);





        // The app key travels as the token query parameter of a plain GET.
        String url = Constantes.url_base + "listarProcedencias.php" + "?token=" + Constantes.appkey;

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String json = response.toString();
                // The server signals failure with the Constantes.NOK text, compared ignoring case;
                // any other body is kept as procedencias.json for offline use.
                if(json.equalsIgnoreCase(Constantes.NOK)){
                    Toast.makeText(context,"ERROR PETICION", Toast.LENGTH_LONG).show();
                    Log.e("RESPUESTA_PROCEDENCIAS-->", "" +json);
                }else{
                    Log.e("RESPUESTA_PROCEDENCIAS-->", "" +json);
                    Constantes.guardaFichero("procedencias.json",json,context);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // On a network error the previously saved copy is only read and logged; if it
                    // cannot be read, the IOException leads to the connection-error toast.
                    String json = Constantes.leerFichero("procedencias.json",context);
                    Log.e("FICHERO PROCEDENCIAS-->", "" +json);
                } catch (IOException e) {
                   Toast.makeText(context,"ERROR CONEXIÓN", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Disables Volley's response cache, so each launch asks the server again; the request runs
        // on the shared queue from PeticionSingleton.
        stringRequest.setShouldCache(false);
        PeticionSingleton.getInstance(context).addToRequestQueue(stringRequest);




    }

    /**
     * Rebuilds the toggle, header and drawer menu from the current preferences; after logout
     * clears them this switches the drawer back to the visitor layout.
     */
    public void updateDrawer(){

        drawer = findViewById(R.id.drawer_layout);
        // The new toggle takes the place of the last one
        drawer.removeDrawerListener(toggle);
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);

        //OCULTAMOS YA EL MENU LATERAL SI SOMOS ENTIDAD
        if(prefs.getString("company_id","").equals("")) {
            navigationView.getHeaderView(0).setVisibility(View.GONE);
            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer);
        }else {
            View headerSide = navigationView.getHeaderView(0);


            headerSide.setVisibility(View.VISIBLE);
            TextView textView = headerSide.findViewById(R.id.nombreEntidad);
            textView.setText(prefs.getString("company_name", ""));

            ImageView ContenedorImagen = headerSide.findViewById(R.id.imagenEntidad);
            // Same URL pattern as in onCreate, user_id-avatar_url-512.jpg after the logo prefix.
            String url = Constantes.logo_entidades + prefs.getString("user_id","")+"-"+prefs.getString("avatar_url", "") + "-512.jpg";
            Log.e("URL_IMG_ENTIDAD-->", "" +url);

            // Same cache-or-download logic as onCreate; with avatar_url empty nothing is loaded
            // and the header image is left as it was.
            if(!prefs.getString("avatar_url", "").equals("")) {
                final File fichero = new File(context.getCacheDir(), "P_" + prefs.getString("avatar_url", "") + ".jpg");
                if (fichero.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(fichero.getAbsolutePath());
                    ContenedorImagen.setImageBitmap(bitmap);
                } else {
                    ContenedorImagen.setImageBitmap(null);

                    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                    if (activeNetInfo != null && !prefs.getString("avatar_url", "").equals("")) {
                        new CargarImagenEntidadTask(url, ContenedorImagen).execute();
                    }
                }
            }

            navigationView.getMenu().clear();
            navigationView.inflateMenu(R.menu.activity_main_drawer_entidades);
        }

        // The options item follows the session too
        invalidateOptionsMenu();

    }



    /**
     * super.onBackPressed is never called, so the activity closes only through finish() in the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {

        // findFragmentByTag returns null when no fragment carries the tag; isVisible then picks
        // the one actually on screen, since a replaced fragment kept on the back stack is not
        // visible.
        Inicio InicioRecuperado = (Inicio) getSupportFragmentManager().findFragmentByTag("INICIO");
        FichaOferta FichaOfertaRecuperado = (FichaOferta) getSupportFragmentManager().findFragmentByTag("FICHA_OFERTA_CLUSTER");

        if(InicioRecuperado!=null && InicioRecuperado.isVisible())
        {
            //SI ESTAMOS EN INICIO saltan una alerta para confirmar que queremos salir.
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_menu_close_clear_cancel)
                    .setTitle("SALIDA")
                    .setMessage("¿Desea salir de la App?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("No",null)
                    .show();
        }
        else {
            // From the offer card tagged "FICHA_OFERTA_CLUSTER", back opens a fresh offers map
            // tagged "OFERTAS" and pushes it, instead of popping to whatever was shown before.
            if(FichaOfertaRecuperado!=null && FichaOfertaRecuperado.isVisible())
            {
                Log.e("VOLVEMOS LA FICHA","CLUSTER");

                FragmentManager fragmentManager2=getSupportFragmentManager();
                Fragment miFrag=new MapaOfertasFragment();
                fragmentManager2.beginTransaction().replace(R.id.content_main, miFrag,"OFERTAS").
                        addToBackStack("menu_fragment").
                        commit();

            }else{
                // For any other screen this pops the last "menu_fragment" entry; with an empty
                // back stack nothing changes.
                getSupportFragmentManager().popBackStack();
            }


        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Assumes the first item of R.menu.main is the company options item; onOptionsItemSelected
        // is reached only through it while it is visible.
        MenuItem item = menu.getItem(0);

        if(prefs.getString("company_id","").equals("")) {
            item.setVisible(false);
        }else{
            // Runs again after each invalidateOptionsMenu, so updateDrawer's call hides the item
            // once a logout has cleared company_id.
            item.setVisible(true);

                //COGER IMAGEN DEL CACHE//////////////
                File file = new File(context.getCacheDir(), "P_" + prefs.getString("avatar_url","") + ".jpg");
                // The icon is the same cached logo used in the drawer header; decodeFile returns
                // null when that file has not been written yet.
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                item.setIcon(new BitmapDrawable(bitmap));


        }

        return super.onPrepareOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens a list dialog headed by the company name on a blue bar, offering the company's
        // offers and its inscriptions.
        if (id == R.id.opciones_entidad) {
            if(prefs.getString("company_id","").equals("")) {
                item.setVisible(false);
            }else{
                item.setVisible(true);
            }


            android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(context);
            alertDialogBuilder.setTitle(prefs.getString("company_name",""));
            TextView titleView = new TextView(this);
            titleView.setText(prefs.getString("company_name",""));
            titleView.setBackgroundColor(Color.parseColor("#669ed1"));
            titleView.setPadding(10, 10, 10, 10);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(20);
            alertDialogBuilder.setCustomTitle(titleView);

            // Labels and icons are paired by position in ArrayAdapterWithIcon, so both arrays must
            // keep the same length and order.
            final String[] itemsSistema = {"Mis Ofertas","Mis Inscripciones"};
            final Integer[] imgid={R.drawable.ic_menu_misofertas,R.drawable.ic_menu_misinscripciones};


            ArrayAdapterWithIcon itemsSistemaAdapter = new ArrayAdapterWithIcon(context, itemsSistema,imgid);


            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context)
                    .setCustomTitle(titleView)
                    .setAdapter(itemsSistemaAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {

                            // Builds the company object from stored preferences so the next
                            // fragment can show the logged-in company without a request.
                            ClaseEntidad objEntidad=new ClaseEntidad();

                            // parseInt throws NumberFormatException for a non-numeric company_id;
                            // onPrepareOptionsMenu shows this item only when company_id is
                            // non-empty.
                            objEntidad.setId(Integer.parseInt(prefs.getString("company_id","")));
                            objEntidad.setCompany_name(prefs.getString("company_name",""));
                            objEntidad.setCity(prefs.getString("city",""));
                            objEntidad.setState(prefs.getString("state",""));
                            // Logo name has no prefix or extension: "0-512" with no avatar,
                            // otherwise user_id-avatar_url-512, e.g. "7-abc-512".
                            if(prefs.getString("avatar_url","").equals("")){
                                objEntidad.setLogo_entidad("0-512");
                            }else{
                                objEntidad.setLogo_entidad(prefs.getString("user_id","")+"-"+prefs.getString("avatar_url","")+"-512");
                            }
                            objEntidad.setOfertas_disponibles(prefs.getString("offers",""));
                            objEntidad.setGeo_lat(prefs.getString("geo_lat",""));
                            objEntidad.setGeo_long(prefs.getString("geo_long",""));
                            objEntidad.setCompany_email(prefs.getString("company_email",""));
                            objEntidad.setCompany_phone(prefs.getString("company_phone",""));
                            objEntidad.setCompany_url(prefs.getString("company_url",""));

                            objEntidad.setAddress(prefs.getString("address",""));
                            objEntidad.setCompany_acronym(prefs.getString("company_acronym",""));
                            objEntidad.setOfertas_disponibles(prefs.getString("offers",""));
                            objEntidad.setCompany_facebook(prefs.getString("company_facebook",""));
                            objEntidad.setCompany_twitter(prefs.getString("company_twitter",""));

                            // Position 0 is "Mis Ofertas" and opens FichaEntidad tagged "ENTIDAD";
                            // any other position, here only 1, opens FichaEntidadInscripciones.
                            if (item == 0) {
                                FragmentManager fragmentManager2 = getSupportFragmentManager();
                                Fragment miFrag = new FichaEntidad();
                                ((FichaEntidad) miFrag).objEntidad = objEntidad;
                                fragmentManager2.beginTransaction().replace(R.id.content_main, miFrag, "ENTIDAD")
                                        .addToBackStack("menu_fragment").
                                        commit();
                            } else {
                                FragmentManager fragmentManager2 = getSupportFragmentManager();
                                Fragment miFrag = new FichaEntidadInscripciones();
                                ((FichaEntidadInscripciones) miFrag).objEntidad = objEntidad;
                                fragmentManager2.beginTransaction().replace(R.id.content_main, miFrag, "ENTIDAD_INSCRIPCIONES")
                                        .addToBackStack("menu_fragment").
                                        commit();

                            }


                        }
                    });

            android.app.AlertDialog alert = builder.create();

            alert.show();

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        boolean fragmentTransaction = false;
        // Each branch below only picks a fragment and its tag; a single transaction at the end
        // applies the choice, and an unknown id leaves fragmentTransaction false so only the
        // drawer closes.
        Fragment nuevoFragment = null;
        String temp = "";

        int id = item.getItemId();


        if (id == R.id.nav_inicio) {
            Log.e("PULSADO--->", "INICIO");
            // The "INICIO" tag matters: onBackPressed looks for it to show the exit prompt.
            temp="INICIO";
            nuevoFragment = new Inicio();
            fragmentTransaction = true;
        } else if (id == R.id.nav_ofertas) {
            Log.e("PULSADO--->", "OFERTAS");
            temp="OFERTAS";
            nuevoFragment = new MapaOfertasFragment();
            fragmentTransaction = true;

        } else if (id == R.id.nav_entidades) {
            Log.e("PULSADO--->", "ENTIDADES");
            temp="ENTIDADES";
            nuevoFragment = new MapaEntidadesFragment();
            fragmentTransaction = true;

        } else if (id == R.id.nav_proyecto) {
            Log.e("PULSADO--->", "WEBVIEW");
            temp="PROYECTO";
            nuevoFragment = new WebViewFragmentProyecto();
            ((WebViewFragmentProyecto) nuevoFragment).titulo = "Proyecto Movilíza-T";
            ((WebViewFragmentProyecto) nuevoFragment).url = "file:///android_asset/proyecto/movilizat.html";
            fragmentTransaction = true;

        } else if (id == R.id.nav_ajustes) {
            Log.e("PULSADO--->", "AJUSTES");
            temp="AJUSTES";
            nuevoFragment = new AjustesFragment();
            fragmentTransaction = true;

        } else if (id == R.id.nav_ayuda) {
            nuevoFragment = new WebViewFragmentAyuda();
            ((WebViewFragmentAyuda) nuevoFragment).titulo = "Uso App";
            ((WebViewFragmentAyuda) nuevoFragment).url = "file:///android_asset/ayuda/ayuda.html";
            temp="USO";
            fragmentTransaction = true;



        } else if (id == R.id.nav_acceso_entidades) {


            // With a company session this item means logout: the dialog appears, and Inicio is
            // swapped in right away because show() does not wait for an answer.
            if(!prefs.getString("company_id","").equals("")) {
                AlertDialog dialog = new AlertDialog.Builder(context).create();
                dialog.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
                dialog.setTitle("Cerrar sesión");
                dialog.setMessage("¿Desea cerrar sesión?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sí",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // clear() removes every key in "MisDatos", not only the session
                                // ones; commit writes synchronously, so updateDrawer reads the
                                // emptied values right after.
                                prefs.edit().clear().commit();

                                updateDrawer();

                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                            }
                        });
                dialog.show();

                Log.e("PULSADO--->", "INICIO");
                temp="INICIO";
                nuevoFragment = new Inicio();


                fragmentTransaction = true;

            }else{

                Log.e("PULSADO--->", "ACCESO");
                // Without a session the item opens the ControlAcceso fragment.
                temp="ACCESO";
                nuevoFragment = new ControlAcceso();
                fragmentTransaction = true;
            }

        }
        if(fragmentTransaction) {
            // Every chosen screen is pushed under the name "menu_fragment", so back from it
            // returns to the previous screen through popBackStack.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_main, nuevoFragment,temp).
            addToBackStack("menu_fragment").
            commit();

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closes the drawer after any item, even when no fragment changed.
        drawer.closeDrawer(GravityCompat.START);


        // Returning true marks the tapped item as selected in the drawer.
        return true;
    }


    //CARGAMOS LA IMGEN EN EL HILO
    private class CargarImagenEntidadTask extends AsyncTask<Void,Void,Bitmap> {

        /**
         * The URL and target view are fixed per task; as an AsyncTask, each instance runs only
         * once.
         */
        String url="";
        ImageView ImagenItem=null;

        public CargarImagenEntidadTask(String _url,ImageView Imagen){
            url=_url;
            ImagenItem=Imagen;
        }

        @Override
        protected void onPreExecute(){
            // Runs on the UI thread before the download and shows the launcher icon as a
            // placeholder.
            ImagenItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            boolean tenemosImagen=true;
            try {
                URL urlFinal = new URL(url.toString());
                Log.e("URL_IMAGEN_DESCARGAR-->", "" +url);
                if(!url.equals("nulo")) {
                    HttpURLConnection connection = (HttpURLConnection) urlFinal.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null when the response is not a decodable image, which
                    // then skips the cache write below.
                    bitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                }else{
                    Log.e("COGEMOS NO_IMAGEN", "");
                    tenemosImagen=false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Only a successfully decoded image is saved, so a failed download never leaves an
            // empty cache file behind.
            if (tenemosImagen && bitmap != null) {

                //Guarda bitmap en cache
                File file = new File(context.getCacheDir(), "P_" + prefs.getString("avatar_url","") + ".jpg");
                FileOutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(outStream);
                    // Re-encodes as JPEG at the highest quality setting, 100, regardless of the
                    // downloaded format.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                } catch (IOException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                }

            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Runs on the UI thread; a null result replaces the placeholder with an empty image.
            ImagenItem.setImageBitmap(bitmap);
        }
    }


    // Clase que adapta los elementos a la vista del dialogo
    public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

        /**
         * Icon resource ids indexed like the labels; a list shorter than the labels makes getView
         * throw IndexOutOfBoundsException.
         */
        private List<Integer> images;

        public ArrayAdapterWithIcon(Context context, List<String> items, List<Integer> images) {
            // The platform's select_dialog_item layout holds the text1 TextView that getView
            // decorates.
            super(context, android.R.layout.select_dialog_item, items);
            this.images = images;
        }

        public ArrayAdapterWithIcon(Context context, String[] items, Integer[] images) {
            super(context, android.R.layout.select_dialog_item, items);
            // Arrays.asList wraps the array in a fixed-size list backed by it rather than copying
            // it.
            this.images = Arrays.asList(images);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass reuses convertView or inflates a new row and binds the label; the
            // icon is then added to that same TextView.
            View view = super.getView(position, convertView, parent);
            TextView textView = view.findViewById(android.R.id.text1);

            // From API 17 the relative variant puts the icon at the start side, which flips in
            // right-to-left locales; older versions always use the left side.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { // API 17
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(images.get(position), 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
            }

            // Converts 12dp to pixels for the screen density; at density 2.0 this gives 24 pixels
            // between icon and text.
            textView.setCompoundDrawablePadding(
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getContext().getResources().getDisplayMetrics()));

            return view;
        }
    }


}
