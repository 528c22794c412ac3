/*
 * Shows the splash layout for three seconds, then, on the main thread, decides whether to set up
 * push handling, opens MainActivity and finishes. When the "NOTIFICACION" preference is on or has
 * never been stored, it registers a receiver for the "registrationComplete" and "pushNotification"
 * broadcasts and calls displayFirebaseRegId. That method reads the Firebase token saved in the
 * "ah_firebase" preferences. If a token exists, it posts the device id, token and a hardware line
 * to the server through a Volley request. onDestroy cancels the pending delay and unregisters the
 * receiver if one was created.
 */
package com.beldevik.movilizat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.beldevik.movilizat.utils.PeticionSingleton;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Splash extends Activity {
    //Declaracion de variables
    //ETIQUETA para aplicar en clases LOG
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Stays null unless the notification branch of the delayed runnable has run, which is why
     * onDestroy checks it before unregistering.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    Context context;
    /**
     * Registration endpoint for the POST built in displayFirebaseRegId, formed by appending the
     * script name to Constantes.url_base.
     */
    String url = Constantes.url_base + "register_device.php";
    String regid;
    /**
     * Filled from ANDROID_ID in onCreate and later read by getParams when Volley builds the
     * request body.
     */
    String deviceId;
    /**
     * The "MisDatos" preferences hold the NOTIFICACION flag; the shared editor is also used by
     * displayFirebaseRegId to write that flag back.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Delay in milliseconds before the runnable fires, so 3000 means three seconds.
     */
    private final int SPLASH_DISPLAY_LENGTH = 3000;

    public static final String UPDATE_PLAYER = MainActivity.class.getSimpleName();

    Handler handler;
    /**
     * Both strings are filled by displayFirebaseRegId just before the request is queued;
     * infoHardware is read again inside getParams.
     */
    String infoHardware = "";
    String txt_version = "";
    public static final String BUFFERING = MainActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        context = this;
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        //sharedPreferences
        prefs = context.getSharedPreferences("MisDatos", Context.MODE_PRIVATE);
        //generamos un editor
        editor = prefs.edit();
        // A Handler made without arguments binds to the looper of the thread running onCreate, so
        // the runnable runs on the main thread. onDestroy drops it if Back closes the splash first.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Default true: on a first launch with no stored key, notifications count as
                // enabled.
                if (prefs.getBoolean("NOTIFICACION", true)) {
                    Log.e("NOTIF ACTIVADA-->", "SI");
                    mRegistrationBroadcastReceiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            // checking for type intent filter
                            if (intent.getAction().equals("registrationComplete")) {
                                // gcm successfully registered
                                // now subscribe to `global` topic to receive app wide notifications
                                FirebaseMessaging.getInstance().subscribeToTopic("global");
                                //Mostramos el token -GCM_ID en el logcat
                                displayFirebaseRegId();
                            } else if (intent.getAction().equals("pushNotification")) {
                                // new push notification is received
                                String message = intent.getStringExtra("message");
                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        }
                    };
                    IntentFilter filtro = new IntentFilter("registrationComplete");
                    filtro.addAction("pushNotification");
                    // RECEIVER_NOT_EXPORTED keeps other apps from delivering these two actions to
                    // this receiver.
                    registerReceiver(mRegistrationBroadcastReceiver, filtro, RECEIVER_NOT_EXPORTED);
                    // Called right away as well, so a token stored by an earlier run registers the
                    // device without waiting for a "registrationComplete" broadcast.
                    displayFirebaseRegId();

                } else {
                    Log.e("NOTIF ACTIVADA-->", "NO");
                }
                // Runs in both branches, so the app moves on after the delay whatever the flag
                // says.
                cambiarActividad();
            }


        }, SPLASH_DISPLAY_LENGTH);

    }
    private void displayFirebaseRegId() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Null when no token has been stored yet; TextUtils.isEmpty treats null and "" alike, so
        // both lead to the else branch.
        final String regId = pref.getString("regId", null);

        if (!TextUtils.isEmpty(regId)) {
            Log.e("Firebase Reg Id:", "" + regId);
            Log.e("NOTIF-->", "ACTIVADAS");
            // Rewrites the flag as true each time a stored token is found.
            editor.putBoolean("NOTIFICACION", true);
            editor.apply();

            /**
             * Esto sirve para capturar la version de la app para poder
             * enviarla en el registro del dispositivo.
             */
            try {
                // If the lookup throws, txt_version keeps its earlier value, which is "" on a
                // first call, so the line below ends in "APP:".
                txt_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Semicolon-separated line, e.g. maker "MAKER", model "M1", release "13" and version
            // "1.0" give "MAKER;M1;13;APP:1.0".
            infoHardware = Build.MANUFACTURER.toString() + ";" + Build.MODEL.toString() + ";" + Build.VERSION.RELEASE.toString() + ";" + "APP:" + txt_version;

            // Parametros para el log, sin la clave de la app
            HashMap<String, String> params = new HashMap<>();
            params.put("device_id",deviceId);
            params.put("os_name","ANDROID");
            params.put("gcm_id",regId);
            params.put("info_hardware",infoHardware);
            // This JSON object only feeds the log line below; the request body comes from
            // getParams.
            JSONObject parametros = new JSONObject(params);

                Log.e("PARAMS-->",""+parametros);

            //Metodo StringRequest para envar los parametros y recibir un STRING
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    String respuesta = response.toString();
                    // Whether or not the response contains Constantes.NOK, it is only logged, and
                    // nothing else here depends on it.
                    if (respuesta.contains(Constantes.NOK)) {

                        Log.e("RESPUESTA-->", "" + respuesta.toString());
                    } else {
                        Log.e("RESPUESTA-->", "" + respuesta.toString());

                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // A failed request is only logged; the splash still moves on to MainActivity.
                    VolleyLog.e("Error: ", error.getMessage());


                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", Constantes.appkey);
                    params.put("device_id", deviceId);
                    params.put("os_name", "ANDROID");
                    params.put("gcm_id", regId);
                    params.put("info_hardware", infoHardware);

                    return params;
                }

            };
            // The request runs asynchronously, so its callbacks can arrive after the splash has
            // already finished.
            PeticionSingleton.getInstance(context).addToRequestQueue(sr);


        } else {
            Log.e("EMPTY Firebase Reg Id ", "is not received yet");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every runnable and message queued on this handler, including the
        // delayed switch to MainActivity.
        handler.removeCallbacksAndMessages(null);
        if (mRegistrationBroadcastReceiver != null) {
            // When onDestroy follows the finish() in cambiarActividad, the receiver registered
            // just before is removed here as well.
            unregisterReceiver(mRegistrationBroadcastReceiver);
        }
    }

    private void cambiarActividad() {
        //Enviamos a la mainActivity
        Intent i_empieza_app = new Intent(Splash.this, MainActivity.class);


        startActivity(i_empieza_app);
        // Finishing drops the splash from the back stack, so Back from MainActivity does not
        // return to it.
        finish();
    }
}
