/*
 * Login screen for entities. Pressing the button checks that both fields are filled, then POSTs
 * token, email and password to loginEntidad.php through the shared Volley queue. A loading overlay
 * stays visible while the request runs and is hidden on any response or error. A success body is a
 * JSON object whose keys are copied one by one into "MisDatos". MainActivity.updateDrawer then
 * runs, and Inicio replaces the current content.
 */
package com.beldevik.movilizat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beldevik.movilizat.utils.PeticionSingleton;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acceso de las entidades. Con usuario y contraseña correctos el backend responde con los datos
 * de la sesión, que se guardan en "MisDatos" (company_id, company_name, user_id, avatar_url...);
 * después se rehace el menú lateral y se vuelve a Inicio.
 */
public class ControlAcceso extends Fragment {

    /**
     * These are set in onCreateView and read later by the click listener and the network
     * callbacks, which all run on the main thread.
     */
    View rootView;
    Context context;
    SharedPreferences prefs;
    EditText email, password;
    LinearLayout btn_aceptar;
    ProgressBar carga;
    LinearLayout linearcarga;
    /**
     * Built once per fragment instance from url_base.
     */
    String url = Constantes.url_base + "loginEntidad.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_control_acceso, container, false);
        context = getActivity();
        prefs = context.getSharedPreferences("MisDatos", Context.MODE_PRIVATE);

        email = rootView.findViewById(R.id.input_email);
        password = rootView.findViewById(R.id.input_password);
        btn_aceptar = rootView.findViewById(R.id.btn_aceptar);
        carga = rootView.findViewById(R.id.Cargando);
        linearcarga = rootView.findViewById(R.id.LinearCargando);
        linearcarga.setVisibility(View.GONE);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed but the password is not, so spaces in a password are sent
                // exactly as typed.
                final String txt_email = email.getText().toString().trim();
                final String txt_password = password.getText().toString();

                // An email made only of spaces counts as empty after the trim; no request is sent
                // and the overlay stays hidden.
                if (txt_email.length() == 0 || txt_password.length() == 0) {
                    Toast.makeText(context, "Por favor, rellena todos los campos", Toast.LENGTH_LONG).show();
                    return;
                }
                carga.setVisibility(View.VISIBLE);
                linearcarga.setVisibility(View.VISIBLE);

                // Both values are final locals, so the anonymous getParams below can still read
                // them when Volley builds the request body.
                StringRequest peticion = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                carga.setVisibility(View.GONE);
                                linearcarga.setVisibility(View.GONE);
                                Log.e("RESPUESTA-->", "" + response);
                                // "NOK-<mensaje>" si falla (un "NOK" solo se muestra entero); si no, un
                                // objeto con los datos de la sesión
                                if (response.contains(Constantes.NOK)) {
                                    // contains() matches "NOK" anywhere in the body. Example:
                                    // "NOK-Wrong password" splits into ["NOK", "Wrong password"]
                                    // and shows the second part. A message with more dashes shows
                                    // only the text up to the next dash.
                                    String[] trozos = response.split("-");
                                    Toast.makeText(context, trozos[trozos.length > 1 ? 1 : 0], Toast.LENGTH_LONG).show();
                                } else {
                                    try {
                                        JSONObject datos = new JSONObject(response);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // Each value is stored with getString, which turns numbers
                                        // into their text form, so company_id and user_id end up
                                        // as strings in the preferences.
                                        Iterator<String> claves = datos.keys();
                                        while (claves.hasNext()) {
                                            String clave = claves.next();
                                            editor.putString(clave, datos.getString(clave));
                                        }
                                        // commit() blocks until the write finishes and returns
                                        // whether it worked; that result is not checked.
                                        editor.commit();

                                        ((MainActivity) getActivity()).updateDrawer();
                                        // The transaction has no addToBackStack, so Back does not
                                        // return to the login form.
                                        getActivity().getSupportFragmentManager().beginTransaction()
                                                .replace(R.id.content_main, new Inicio(), "INICIO").commit();
                                    } catch (JSONException e) {
                                        // Reached when the body is neither a NOK message nor a
                                        // valid JSON object; nothing is saved in that case.
                                        Toast.makeText(context, "ERROR PETICION", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The overlay is hidden here as well, so a network or HTTP error leaves
                        // the form usable for another try.
                        carga.setVisibility(View.GONE);
                        linearcarga.setVisibility(View.GONE);
                        Toast.makeText(context, "ERROR EN LA PETICION", Toast.LENGTH_LONG).show();
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley form-encodes this map as the POST body.
                        Map<String, String> params = new HashMap<>();
                        params.put("token", Constantes.appkey);
                        params.put("email", txt_email);
                        params.put("password", txt_password);
                        return params;
                    }
                };
                // Caching is off, so every attempt reaches the backend.
                peticion.setShouldCache(false);
                PeticionSingleton.getInstance(context).addToRequestQueue(peticion);
            }
        });
        return rootView;
    }
}
