/*
 * Shows a volunteer sign-up form for one offer and sends it to the server. The form sits under a
 * header built from the offer in objOferta. onCreateView does all setup in order: it reads the
 * last known location and reverse-geocodes it to a town, loads origin options from
 * procedencias.json, and wires read-only picker fields to list dialogs. It also records device
 * data in the "MisDatos" preferences, prefills saved personal data and fills the header, loading
 * the entity logo from the cache or via CargarImagenTask. On accept, the input is validated,
 * confirmed, saved to preferences and POSTed through the Volley queue singleton; a successful
 * reply pops this fragment off the back stack.
 */
package com.beldevik.movilizat;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.beldevik.movilizat.Clases.ClaseOferta;
import com.beldevik.movilizat.utils.PeticionSingleton;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InscripcionFragment extends Fragment {

    /**
     * Inflated layout; every view lookup in onCreateView goes through it.
     */
    View rootView;
    /**
     * Must be assigned by the caller before onCreateView runs, which dereferences it for the
     * header, the logo and, on submit, the offer_id and cod parameters.
     */
    public ClaseOferta objOferta;
    EditText name;
    EditText lastname;
    EditText email;
    EditText phone;
    EditText input_nif;
    /**
     * Along with input_genero and input_ocupacion, this field has no keyboard input; its text is
     * set only by a picker dialog, and that text is what gets sent.
     */
    EditText input_formacion;
    EditText age;
    EditText rama_estudios;
    EditText input_genero;
    EditText interest;
    EditText input_ocupacion;
    /**
     * A layout used as the submit button; its click listener runs validation and the request.
     */
    LinearLayout btn_aceptar;
    /**
     * Header views describing the offer, all looked up and filled in onCreateView from objOferta.
     */
    public TextView id_oferta;
    public TextView nombre_categoria;
    public TextView fecha_inicio;
    public TextView fecha_fin;
    public AppCompatImageView ico_categoria;
    public TextView texto_inscritos;
    public ImageView logo_entidad;
    public ProgressBar spinner;

    /**
     * Fixed sizes match the options filled in onCreateView: 2 genders, 3 training levels and 9
     * occupations.
     */
    String[] array_genero = new String[2];
    String[] array_formacion = new String[3];
    String[] array_ocupacion = new String[9];

    /**
     * Parallel to array_procedencia: index i holds the id whose display name is
     * array_procedencia[i]. Both stay null if procedencias.json cannot be read.
     */
    Integer[] array_procedencia_value = null;
    String[] array_procedencia = null;
    EditText input_procedencia;
    /**
     * Id of the chosen origin, sent as "procedencia"; it stays 0 when nothing was picked, because
     * the field is not required.
     */
    int input_procedencia_value;


    /**
     * Nothing in this class changes it, so both the stored and the sent "is_volunteer" come from
     * this initial value.
     */
    int es_voluntario=0;
    String deviceId = "";
    String appVersion = "";
    String infoHardware = "";
    /**
     * Town from reverse geocoding at view creation; stays empty when no locality is found or the
     * geocoder fails.
     */
    String localizacion = "";

    /**
     * Null or empty input returns false without touching the pattern. Otherwise the whole string
     * must match Android's EMAIL_ADDRESS pattern, because matches() is used rather than find().
     * The submit handler lowercases the text before calling this.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Loading indicator and its container; both are shown when a confirmed request is queued and
     * hidden again by either Volley callback.
     */
    ProgressBar carga;
    LinearLayout linearcarga;
    Context context;

    /**
     * Assigned in onCreateView; the same editor is reused by the submit handler, which commits
     * with apply().
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Built once, when the fragment instance is constructed, from Constantes.url_base.
     */
    String url = Constantes.url_base + "registrarInscripcion.php";


    /**
     * Runs the whole setup top to bottom and returns rootView. The listeners it registers use
     * context, prefs, editor and the views found here, so they work only after this method has
     * assigned them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_inscripcion, container, false);

        // The host activity serves as the Context for dialogs, toasts, system services and files
        // throughout the fragment.
        context = this.getActivity();

        // Localización GPS////////////////////////////////////////////////////////////////////////////////////////

        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The result only produces a log entry; the location reads below go ahead either way. A
        // SecurityException from getLastKnownLocation is absorbed by the catch that follows.
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            Log.e("Error", "permisos ubicación");
        }

        try   {
            // Both providers are queried. Either can return null when it has no cached fix, and
            // which one is used is decided below.
            gps_loc = mLocationManager.getLastKnownLocation(mLocationManager.GPS_PROVIDER);
            network_loc = mLocationManager.getLastKnownLocation(mLocationManager.NETWORK_PROVIDER);
        } catch (Exception ex)  {
            ex.printStackTrace();
        }


        // A GPS fix wins over a network fix. With neither, the coordinates fall back to 0,0 and
        // are still passed to the geocoder.
        if (gps_loc != null) {
            final_loc = gps_loc;
            latitude = final_loc.getLatitude();
            longitude = final_loc.getLongitude();
        }else if (network_loc != null) {
            final_loc = network_loc;
            latitude = final_loc.getLatitude();
            longitude = final_loc.getLongitude();
        }else{
            latitude = 0;
            longitude = 0;
        }

        // requestPermissions returns at once and the user's answer arrives asynchronously to the
        // activity with request code 1, so the reads above have already used whatever was granted
        // before.
        ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE}, 1);


        try {
            Log.e("LAT/LNG-->",""+latitude + "," + longitude);

            // Asks for at most one address in the device locale. An IOException from a missing
            // geocoding service is caught below, leaving localizacion empty.
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

            if(addresses != null && addresses.size() > 0 ){
                Log.e("ADDRESSES-->",""+addresses.get(0).toString());
                // The town is the address's locality; without one localizacion stays "".
                if (addresses.get(0).getLocality() != null) {
                    localizacion = addresses.get(0).getLocality();
                }
                Log.e("LOCATION-->",""+localizacion);
            } else {
                // Only set on this branch, and only used for the log line that follows.
                userCountry = "Unknown";
                Log.e("LOCATION-->",""+userCountry);
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();
        }


//////////////////////////////////////////////////////////////////////////////////////


        try {
            // Expects a JSON array of objects, each with an int "id" and a string "nombre". For
            // example, [{"id":4,"nombre":"A"}] yields value 4 and name "A" at index 0.
            String my_json_data = Constantes.leerFichero("procedencias.json", context);

            JSONArray jsonArray = new JSONArray(my_json_data);

            Log.e("JSON_LENGTH-->",""+jsonArray.length());

            // Both arrays are sized from the same length, which keeps the index pairing used by
            // the dialog below.
            array_procedencia_value = new Integer[jsonArray.length()];
            array_procedencia = new String[jsonArray.length()];

            for ( int j = 0; j < jsonArray.length(); j++) {
                JSONObject o = jsonArray.getJSONObject(j);

                array_procedencia_value[j] = o.getInt("id");
                array_procedencia[j] = o.getString("nombre");
            }


            //ARRAY PROCEDENCIA/////////////////////////////

            input_procedencia = rootView.findViewById(R.id.input_procedencia);
            // TYPE_NULL suppresses the soft keyboard, so the field behaves as a picker that opens
            // on focus.
            input_procedencia.setInputType(InputType.TYPE_NULL);
            ArrayAdapter<String> adapter_procedencia =new ArrayAdapter<String>(context, android.R.layout.simple_expandable_list_item_1, array_procedencia);
            // The list dialog opens each time the field gains focus, not on every tap.
            input_procedencia.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        new AlertDialog.Builder(context).setTitle("Procedencia").setAdapter(adapter_procedencia, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The tapped index selects both the shown name and the stored id.
                                // Picking index 0 in the example above shows "A" and sets the
                                // value to 4.
                                input_procedencia.setText(array_procedencia[which]);
                                input_procedencia_value = array_procedencia_value[which];
                                Log.e("PROCEDENCIA_ID_SELECTED",""+input_procedencia_value);
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                }

            });

            //FIN ARRAY PROCEDENCIA//////////////////////////

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }



        //ARRAY GENERO////////////////////////////////////


        array_genero[0] = "Masculino";
        array_genero[1] = "Femenino";


        input_genero = rootView.findViewById(R.id.input_genero);
        // Same picker pattern as origin: keyboard suppressed and a list dialog opened on focus.
        input_genero.setInputType(InputType.TYPE_NULL);
        final ArrayAdapter<String> adapter_genero =new ArrayAdapter<String>(context, android.R.layout.simple_expandable_list_item_1, this.array_genero);
        input_genero.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    new AlertDialog.Builder(context).setTitle("Género").setAdapter(adapter_genero, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            input_genero.setText(array_genero[which]);
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }

        });

        /////////////////////////////////////////////////////


        //ARRAY FORMACION/////////////////////////////////

        array_formacion[0] = "ESO, Bachillerato, C.F.G. Medio";
        array_formacion[1] = "C.F.G. Superior, Grados y Licenciaturas Universitarias, Doctorados";
        array_formacion[2] = "Educación no formal/otras";

        input_formacion = rootView.findViewById(R.id.input_formacion);
        // Same picker pattern; the text is set only from the dialog.
        input_formacion.setInputType(InputType.TYPE_NULL);
        final ArrayAdapter<String> adapter_formacion =new ArrayAdapter<String>(context, android.R.layout.simple_expandable_list_item_1, this.array_formacion);
        input_formacion.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    new AlertDialog.Builder(context).setTitle("Formación").setAdapter(adapter_formacion, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            input_formacion.setText(array_formacion[which]);
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }

        });


        //FIN ARRAY FORMACION/////////////////////////////

        //ARRAY OCUPACION/////////////////////////////////
        array_ocupacion[0] = "Trabajador por cuenta ajena";
        array_ocupacion[1] = "Trabajador por cuenta propia";
        array_ocupacion[2] = "Empleado público (funcionario)";
        array_ocupacion[3] = "Empleado público (no funcionario)";
        array_ocupacion[4] = "Becario (beca remunerada)";
        array_ocupacion[5] = "Becario (beca no remunerada)";
        array_ocupacion[6] = "Expatriado (trabajador en el extranjero)";
        array_ocupacion[7] = "Estudiante";
        array_ocupacion[8] = "Desempleado";

        input_ocupacion = rootView.findViewById(R.id.input_ocupacion);
        // Same picker pattern as the other choice fields.
        input_ocupacion.setInputType(InputType.TYPE_NULL);
        final ArrayAdapter<String> adapter_ocupacion =new ArrayAdapter<String>(context, android.R.layout.simple_expandable_list_item_1, this.array_ocupacion);
        input_ocupacion.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    new AlertDialog.Builder(context).setTitle("Ocupación").setAdapter(adapter_ocupacion, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            input_ocupacion.setText(array_ocupacion[which]);
                            // Only the first option asks for the employer in the interests hint;
                            // any other choice restores the plain hint. interest is assigned later
                            // in onCreateView, which always finishes before a dialog can be
                            // tapped.
                            if(which == 0){
                                interest.setHint("Empresa para la que trabajas e intereses...");
                            }else{
                                interest.setHint("Intereses...");
                            }
                            dialog.dismiss();
                        }
                    }).create().show();
                }
            }

        });
        //FIN ARRAY OCUPACION/////////////////////////////


       //POLITICA DE PRIVICIDAD/////////////////////////////////////////////////////////////

        politica_privacidad = rootView.findViewById(R.id.politica_privacidad);
        privacidad = rootView.findViewById(R.id.privacidad);

        politica_privacidad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The legal dialog cannot be dismissed by back or an outside tap; its single
                // button closes it. Reading it does not tick the checkbox.
                AlertDialog.Builder builder =
                        new AlertDialog.Builder(context);

                builder.setMessage(getResources().getString(R.string.aviso_legal_texto))
                        .setCancelable(false)
                        .setNegativeButton(getResources().getString(R.string.aceptar),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {

                                        // Stores firstRun = 1 when the text is accepted. prefs is
                                        // assigned further down in onCreateView, which has
                                        // completed by the time the button can be pressed.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putInt("firstRun", 1);
                                        editor.apply();

                                        dialog.cancel();
                                    }
                                });
                final AlertDialog alert = builder.create();
                // The dialog's current window attributes are copied, widened to MATCH_PARENT in
                // both directions, and applied after show(), when the dialog's window is
                // displayed.
                android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams();
                // Crea los parametros de layout copiando los del
                // dialog
                layoutParams.copyFrom(alert.getWindow().getAttributes());
                // Hace que el dialog tenga el ancho del padre
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;

                alert.show();

                alert.getWindow().setAttributes(layoutParams);
            }
        });

        // Mirrors the checkbox into acepta_privacidad as 1 or 0; the submit handler refuses to
        // send while it is 0.
        privacidad.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Log.e("PRIVACIDAD","SI");
                    acepta_privacidad = 1;
                }else{
                    Log.e("PRIVACIDAD","NO");
                    acepta_privacidad = 0;
                }
            }
        });

/////////////////////////////////////////////////////////////////////////////////////


        //DATOS DISPOSITIVO///////////////////////////////////////////
        prefs = context.getSharedPreferences("MisDatos", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // ANDROID_ID is sent as "device_id" and stored under "deviceId".
        deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        editor.putString("deviceId",deviceId);


        try {
            // On failure appVersion stays empty, and both it and infoHardware carry that empty
            // value.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            editor.putString("appVersion", appVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Format is MANUFACTURER;MODEL;RELEASE;APP:versionName, sent as "info_hardware".
        infoHardware = android.os.Build.MANUFACTURER.toString() + ";" + android.os.Build.MODEL.toString() + ";" + android.os.Build.VERSION.RELEASE.toString() + ";" + "APP:" + appVersion;

        // Commits deviceId and appVersion together.
        editor.apply();

        //FIN DATOS DISPOSITIVO///////////////////////////////////////


        //PROGRESSBAR/////////////////////////////////////////////////

        carga = rootView.findViewById(R.id.Cargando);
        linearcarga = rootView.findViewById(R.id.LinearCargando);

        //FIN PROGRESSBAR/////////////////////////////////////////////



        //CABECERA OFERTA/////////////////////////////////////////////

        logo_entidad = rootView.findViewById(R.id.logo_entidad);
        spinner = rootView.findViewById(R.id.spinner_item);
        ico_categoria = rootView.findViewById(R.id.ico_categoria);
        id_oferta = rootView.findViewById(R.id.id_oferta);
        nombre_categoria = rootView.findViewById(R.id.nombre_categoria);
        fecha_inicio = rootView.findViewById(R.id.fecha_inicio);
        fecha_fin = rootView.findViewById(R.id.fecha_fin);
        texto_inscritos = rootView.findViewById(R.id.plazas_necesarias);

        //FIN CABECERA OFERTA/////////////////////////////////////////

        btn_aceptar = rootView.findViewById(R.id.btn_aceptar);


        name = rootView.findViewById(R.id.input_nombre);
        age = rootView.findViewById(R.id.input_edad);
        rama_estudios = rootView.findViewById(R.id.rama_estudios);

        // Prefills only keys that hold a non-empty value. name, lastname, nif, email and phone are
        // the keys written by a confirmed submit; age and the picker fields are not saved.
        if(prefs.getString("name","").length()!=0){
            name.setText(prefs.getString("name",""));
        }

        lastname = rootView.findViewById(R.id.input_apellido);

        if(prefs.getString("lastname","").length()!=0){
            lastname.setText(prefs.getString("lastname",""));
        }

        input_nif = rootView.findViewById(R.id.input_nif);

        if(prefs.getString("nif","").length()!=0){
            input_nif.setText(prefs.getString("nif",""));
        }

        email = rootView.findViewById(R.id.input_email);

        if(prefs.getString("email","").length()!=0){
            email.setText(prefs.getString("email",""));
        }

        phone = rootView.findViewById(R.id.input_tel);

        if(prefs.getString("phone","").length()!=0){
            phone.setText(prefs.getString("phone",""));
        }

        interest = rootView.findViewById(R.id.input_interest);

        // Reads the form, validates it in a fixed order, asks for confirmation and only then saves
        // and sends.
        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field values are read when the button is clicked, so later edits while the
                // confirmation dialog is open are not included.
                final String nombre = name.getText().toString();
                final String apellidos = lastname.getText().toString();
                final String nif = input_nif.getText().toString();
                final String txt_email = email.getText().toString().toLowerCase();
                boolean isEmail = isValidEmail(txt_email);
                final String telefono = phone.getText().toString();
                final String intereses = interest.getText().toString();
                final String edad = age.getText().toString();
                final String genero = input_genero.getText().toString();
                final String formacion = input_formacion.getText().toString();
                final String ocupacion = input_ocupacion.getText().toString();
                final String studios = rama_estudios.getText().toString();

                // Both values come from setup or picker state rather than from a text field: the
                // town found at view creation and the origin id, 0 if none was chosen.
                final String localidad = localizacion;
                final int procedencia = input_procedencia_value;

                // Interests and origin are optional; every other listed field must be non-empty.
                // The checks run in order: empty fields, then the email format, then privacy
                // acceptance. The first failure shows its toast and stops.
                if (nombre.length() == 0 || apellidos.length() == 0 ||
                        telefono.length() == 0 || txt_email.length() == 0
                        || edad.length() == 0 || genero.length() == 0 || formacion.length() == 0 || ocupacion.length() == 0 || studios.length() == 0 || nif.length() == 0) {
                    Toast.makeText(context, "Por favor, rellena todos los campos", Toast.LENGTH_LONG).show();
                } else if (isEmail == false) {
                    Toast.makeText(context, "Por favor, revisa el campo email", Toast.LENGTH_LONG).show();
                }else if(acepta_privacidad==0){
                    Toast.makeText(context, "Debes aceptar la política de privacidad", Toast.LENGTH_LONG).show();
                } else {

                    // Asks the user to confirm name, surnames, email and phone before anything is
                    // saved or sent.
                    final AlertDialog dialog = new AlertDialog.Builder(context).create();
                    dialog.setTitle("Confirma los datos por favor");
                    dialog.setMessage("Nombre: " + nombre + "\nAppellidos: " + apellidos + "\nEmail: " + txt_email + "\nTeléfono:" + telefono);
                    dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Sí", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // The overlay stays visible until one of the Volley callbacks hides
                            // it.
                            carga.setVisibility(View.VISIBLE);
                            linearcarga.setVisibility(View.VISIBLE);

                            // The personal data is stored before the request is queued, so it is
                            // kept even if the request later fails.
                            editor.putString("name",nombre);
                            editor.putString("lastname",apellidos);
                            editor.putString("nif",nif);
                            editor.putString("email",txt_email);
                            editor.putString("phone",telefono);
                            editor.putInt("is_volunteer",es_voluntario);

                            editor.apply();


                            ///////////////////////////////////////////////////////////////////////////////////////////

                            Map<String, String> params;

                            params = new HashMap<>();
                            params.put("token", Constantes.appkey);
                            // getId must hold a decimal integer or parseInt throws; the round trip
                            // also normalises values such as "007" to "7".
                            params.put("offer_id", String.valueOf(Integer.parseInt(objOferta.getId())));
                            params.put("cod", objOferta.getCod());
                            params.put("name", String.valueOf(nombre));
                            params.put("lastname", String.valueOf(apellidos));
                            params.put("nif", String.valueOf(nif));
                            params.put("email", String.valueOf(txt_email));
                            params.put("phone", String.valueOf(telefono));
                            params.put("is_volunteer", String.valueOf(es_voluntario));
                            params.put("procedencia", String.valueOf(procedencia));
                            params.put("interest", String.valueOf(intereses));
                            params.put("age", String.valueOf(edad));
                            params.put("genre", String.valueOf(genero));
                            params.put("formation", String.valueOf(formacion));
                            params.put("studies", String.valueOf(studios));
                            params.put("ocupation", String.valueOf(ocupacion));
                            params.put("device_id", deviceId);
                            params.put("os_name", String.valueOf("ANDROID"));
                            // Falls back to an empty string when no "registration_id" has been
                            // stored.
                            params.put("gcm_id", String.valueOf(prefs.getString("registration_id", "")));
                            params.put("info_hardware", String.valueOf(infoHardware));
                            params.put("localidad", String.valueOf(localidad));

                            // Volley sends the map from getParams as a form-encoded POST body to
                            // url.
                            StringRequest peticion = new StringRequest(com.android.volley.Request.Method.POST,
                                    url,
                                    new com.android.volley.Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {

                                            final String respuesta = response.toString();

                                            Log.e("RESPUESTA-->",""+respuesta);


                                            // The reply is read as plain text. Containing
                                            // Constantes.NOK means failure; either way the message
                                            // shown is the part between the first and second '-',
                                            // so "X-Texto-extra" shows "Texto". A reply with no
                                            // '-' is shown whole.
                                            if (respuesta.contains(Constantes.NOK)) {
                                                String[] tokens_parametros = respuesta.split("-");

                                                Toast.makeText(context, tokens_parametros[tokens_parametros.length > 1 ? 1 : 0], Toast.LENGTH_LONG).show();
                                                // On a failure reply the overlay is hidden and the
                                                // form stays open, so the user can correct it.
                                                carga.setVisibility(View.GONE);
                                                linearcarga.setVisibility(View.GONE);

                                            }else{

                                                String token_parametro;

                                                String[] tokens_parametros = respuesta.split("-");
                                                token_parametro = tokens_parametros[tokens_parametros.length > 1 ? 1 : 0];
                                                Toast.makeText(context, token_parametro, Toast.LENGTH_LONG).show();

                                                // Only a reply without Constantes.NOK hides the
                                                // overlay and closes this fragment by popping the
                                                // back stack.
                                                carga.setVisibility(View.GONE);
                                                linearcarga.setVisibility(View.GONE);

                                                //CERRAR FRAGMENT
                                                getFragmentManager().popBackStack();
                                                /////////////////////



                                            }



                                        }

                                    }, new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Called for network or HTTP errors. The overlay is hidden, a
                                    // generic message is shown and the form stays open.
                                    VolleyLog.e("Error: ", error.getMessage());
                                    carga.setVisibility(View.GONE);
                                    linearcarga.setVisibility(View.GONE);
                                    Toast.makeText(context, "ERROR EN LA PETICION", Toast.LENGTH_LONG).show();
                                }
                            }) {

                                // Returns the map built above; Volley calls this while encoding
                                // the body.
                                @Override
                                protected Map<String, String> getParams() {
                                    return params;
                                }

                            };

                            //Volley Policy
                            peticion.setShouldCache(false);
                            //Anadir peticion a la cola
                            PeticionSingleton.getInstance(context).addToRequestQueue(peticion);


                            ///////////////////////////////////////////////////////////////////////////////


                            dialog.dismiss();
                        }
                    });
                    // Cancelling only closes the dialog: nothing is saved or sent.
                    dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }


            }
        });


       // OFERTA///////////////////////////////////////////////////////////
        Log.e("OFERTA_INSCRIPCION",""+objOferta.getId());



         // The offer's code, not its id, is shown as the identifier.
         id_oferta.setText(objOferta.getCod());
         // getCategory_id is used as an index into Constantes.texto_categorias and
         // Constantes.ico_categorias, so it must be a valid index in both.
         nombre_categoria.setText(Constantes.texto_categorias[objOferta.getCategory_id()]);
         ico_categoria.setImageResource(Constantes.ico_categorias[objOferta.getCategory_id()]);




        // "F.Inicio:" has 9 characters, so the spans split at index 9 between the label and the
        // date.
        String cadena_fecha_inicio = "F.Inicio:"+ objOferta.getStart_date();
        Spannable spanRangoInicio = new SpannableString(cadena_fecha_inicio);
        //the label color is black
        spanRangoInicio.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //the date uses the accent color
        spanRangoInicio.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),9, spanRangoInicio.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fecha_inicio.setText(spanRangoInicio);


        // "F.Final:" has 8 characters, hence the split at index 8.
        String cadena_fecha_fin = "F.Final:"+objOferta.getEnd_date();
        Spannable spanRangoFin = new SpannableString(cadena_fecha_fin);
        //the label color is black
        spanRangoFin.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //the date uses the accent color
        spanRangoFin.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),8, spanRangoFin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fecha_fin.setText(spanRangoFin);


        // The split is at index 10, the colon's end, so the following space joins the count. For
        // "Inscritos: 3 de 10", "Inscritos:" is black and " 3 de 10" takes the accent colour.
        String numeroInscritos = "Inscritos: "+ objOferta.getConfirmed() + " de "+ objOferta.getNum_volunteers() ;
        Spannable spanNumeroInscritos = new SpannableString(numeroInscritos);
        //the label color is black
        spanNumeroInscritos.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //the count uses the accent color
        spanNumeroInscritos.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)),10, spanNumeroInscritos.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        texto_inscritos.setText(spanNumeroInscritos);


            // Download address is Constantes.logo_entidades + logo name + ".jpg".
            String url_encode = Constantes.logo_entidades + objOferta.getLogo_entidad() + ".jpg";
            // "nulo" marks an offer without a logo; in that case no image is loaded.
            if (!objOferta.getLogo_entidad().equals("nulo")) {
                // Uses the same "P_<logo>.jpg" name that CargarImagenTask writes, so a logo
                // downloaded once is read from the cache on later visits.
                File file = new File(context.getCacheDir(), "P_" + objOferta.getLogo_entidad() + ".jpg");

                if (file.exists()) {
                    Bitmap bMap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    logo_entidad.setImageBitmap(bMap);
                    spinner.setVisibility(View.INVISIBLE);

                } else {
                    logo_entidad.setImageBitmap(null);
                    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    // Without an active network the image is just cleared and no download is
                    // attempted.
                    if (activeNetwork != null && objOferta.getLogo_entidad() != "nulo") {
                        CargarImagenTask cargarImagenTask = new CargarImagenTask(url_encode, objOferta, logo_entidad, spinner);
                        cargarImagenTask.execute();
                    }
                }
            }





        //FIN OFERTA////////////////////////////////////////////////

        return rootView;
    }

    /**
     * Filled at the start of onCreateView; latitude and longitude are 0 when no provider had a
     * fix.
     */
    Location gps_loc;
    Location network_loc;
    Location final_loc;
    double latitude ;
    double longitude;

    String userCountry;
    String userAddress;

    /**
     * 0 until the privacy checkbox is checked; submit requires 1.
     */
    int acepta_privacidad = 0;
    CheckBox privacidad;
    LinearLayout politica_privacidad;




    /**
     * Downloads one logo on a background thread, writes it into the cache directory as
     * "P_<logo>.jpg" and then shows it in the given view, hiding the given spinner.
     */
    private class CargarImagenTask extends AsyncTask<Void, Void, Bitmap> {

        String url = "";
        ClaseOferta item;
        ImageView ImagenItem = null;
        ProgressBar SpinnerItem = null;

        public CargarImagenTask(String _url, ClaseOferta item, ImageView ImagenItem, ProgressBar SpinnerItem) {
            this.url = _url;
            this.item = item;
            this.ImagenItem = ImagenItem;
            this.SpinnerItem = SpinnerItem;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the download and shows the launcher icon as a
            // placeholder.
            ImagenItem.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));

        }

        @Override
        protected Bitmap doInBackground(Void... strings) {

            // el bitmap a retornar
            Bitmap imagen = null;
            boolean flag_descargar = true;


            // descargamos la imagen
            try {
                // A malformed address throws MalformedURLException, an IOException, which the
                // catch below absorbs; the task then returns null.
                URL url = new URL(this.url.toString());
                Log.e("URL_IMAGEN_DESCARGAR-->", "" + this.url);
                if ( !this.url.equals("nulo")){
                    HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
                    conexion.setDoInput(true);
                    conexion.connect();
                    InputStream input = conexion.getInputStream();
                    // decodeStream returns null when the bytes are not a decodable image.
                    imagen = BitmapFactory.decodeStream(input);
                    input.close();
                    conexion.disconnect();
                }else{
                    Log.e("COGEMOS NO_IMAGEN","");
                    flag_descargar = false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            //Guardamos la imagen en el caché del teléfono
            if(flag_descargar && imagen != null) {
                File file = new File(context.getCacheDir(), "P_" + this.item.getLogo_entidad() + ".jpg");

                // clase para manejor archivos
                FileOutputStream fos = null;
                try { // abrir el archivo en cuestion
                    fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);
                    // The decoded bitmap is re-encoded as JPEG at quality 100 rather than copying
                    // the downloaded bytes.
                    imagen.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    bos.flush();
                    bos.close();

                } catch (FileNotFoundException e) {
                    // A failed cache write is only logged; the bitmap is still returned and shown.
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                } catch (IOException e) {
                    Log.w("TAG", "Error saving image file: " + e.getMessage());
                }


            }
            return imagen;
        }

        /**
         * Runs on the main thread. A null bitmap clears the placeholder, and the spinner is hidden
         * in every case.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            //Quitamos el spinner
            ImagenItem.setImageBitmap(bitmap);
            SpinnerItem.setVisibility(View.INVISIBLE);
        }
    }

    Location location;

}
