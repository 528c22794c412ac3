/*
 * Shows one sign-up record and lets the user approve or reject it by posting the new state to the
 * server. onCreateView inflates the layout, sets the state label and the two buttons from the
 * record's confirmed value, fills the detail fields, and wires tap handlers for both buttons, the
 * e-mail and the phone. Each button asks for confirmation in a dialog, then sends a form POST
 * through Volley with the record id and the target code. The record, the label and the buttons
 * change only when the reply lacks the NOK marker. The record must be in the public field before
 * the view is created.
 */
package com.beldevik.movilizat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.beldevik.movilizat.Clases.ClaseInscripcion;
import com.beldevik.movilizat.utils.PeticionSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The record comes from the public inscripcion field, not from fragment arguments, so the code
 * that creates this fragment must assign it before onCreateView runs; a null record fails at the
 * header line.
 */
public class FichaInscripcion extends Fragment {
    Context context;
    SharedPreferences prefs;
    /**
     * Built once when the fragment is constructed, from the shared base address; both buttons post
     * to this same endpoint and differ only in the confirmed value they send.
     */
    String url = Constantes.url_base+"modificaInscripcion.php";
    /**
     * Confirmed codes used here are 0 pending, 1 approved and 2 rejected. The success handlers
     * write the new code back into this object so the record and the screen stay in step.
     */
    public ClaseInscripcion inscripcion;
    View rootView;
    TextView cabecera ,estado,created_at,codigo_inscripcion,nombre,apellidos,email,telefono,intereses;
    /**
     * Their enabled flags encode which state changes are still offered; the initial check and the
     * success handlers set them.
     */
    Button btn_aprobar, btn_rechazar;
    /**
     * Names the state last accepted by the server and forms the "from" half of the confirmation
     * message; it is set in the initial check and again on each successful reply.
     */
    String string_estado="";
    String string_nuevo_estado="";
    /**
     * Overlay around the progress bar; it is hidden at start and shown only while a request is in
     * flight.
     */
    LinearLayout linearcarga;
    ProgressBar carga;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_ficha_inscripcion, container, false);

        // The hosting activity serves as the context for dialogs, toasts, resources inside
        // callbacks and the request queue; it is fetched once here and reused after the view may
        // be gone.
        context = getActivity();
        prefs = context.getSharedPreferences("MisDatos", Context.MODE_PRIVATE);
        cabecera= rootView.findViewById(R.id.texto_cabecera);
        estado=rootView.findViewById(R.id.estado);
        created_at = rootView.findViewById(R.id.created_at);
        codigo_inscripcion= rootView.findViewById(R.id.inscription_cod);
        nombre = rootView.findViewById(R.id.name);
        apellidos = rootView.findViewById(R.id.last_name);
        email = rootView.findViewById(R.id.email);
        telefono = rootView.findViewById(R.id.phone);
        intereses = rootView.findViewById(R.id.interest);
        btn_aprobar = rootView.findViewById(R.id.botonAprobar);
        btn_rechazar = rootView.findViewById(R.id.botonRechazar);
        carga= rootView.findViewById(R.id.Cargando);
        linearcarga= rootView.findViewById(R.id.LinearCargando);
        linearcarga.setVisibility(View.GONE);
        // The record is read here, right after the view lookups, so a missing record stops the
        // method before any detail field is filled.
        cabecera.setText("Inscripción de:"+inscripcion.getName()+" "+inscripcion.getLast_name());
        // Pending enables both actions, approved enables only rejection, and any other value is
        // shown as rejected with both actions locked.
        if (inscripcion.getConfirmed()==0){
            string_estado="Pendiente";
            inscripcion.setConfirmed(0);
            estado.setText("Pendiente");
            estado.setBackgroundColor(Color.parseColor("#ff8500"));
            btn_aprobar.setEnabled(true);
            btn_aprobar.setBackground(getResources().getDrawable(R.drawable.fondo_boton_aprobar));
            btn_rechazar.setEnabled(true);
            btn_rechazar.setBackground(getResources().getDrawable(R.drawable.fondo_boton_rechazar));
        }else if(inscripcion.getConfirmed()==1){
            string_estado="Aprobada";
            inscripcion.setConfirmed(1);
            estado.setText("Aprobada");
            estado.setBackgroundColor(Color.parseColor("#00d973"));
            btn_aprobar.setEnabled(false);
            btn_aprobar.setBackground(getResources().getDrawable(R.drawable.fondo_boton_disabled));
            btn_rechazar.setEnabled(true);
            btn_rechazar.setBackground(getResources().getDrawable(R.drawable.fondo_boton_rechazar));
        }else{
            // Any code other than 0 or 1, for example 3 or -1, ends up here and is rewritten to 2
            // in the model, so later reads of the record see the rejected code.
            string_estado="Rechazada";
            inscripcion.setConfirmed(2);
            estado.setText("Rechazada");
            estado.setBackgroundColor(Color.parseColor("#d84b6f"));
            btn_aprobar.setEnabled(false);
            btn_aprobar.setBackground(getResources().getDrawable(R.drawable.fondo_boton_disabled));
            btn_rechazar.setEnabled(false);
            btn_rechazar.setBackground(getResources().getDrawable(R.drawable.fondo_boton_disabled));
        }

        // Approve flow: confirmation dialog, then a POST with confirmed=1, then a screen update
        // only on a reply without NOK. The initial check disables this button for approved and
        // rejected records, so it runs only from the pending state.
        btn_aprobar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // string_nuevo_estado is written before the dialog is built so the confirmation
                // text names the target state. string_estado holds the state the server last
                // accepted.
                string_nuevo_estado="Aprobada";
                // A new dialog is built on every tap; No has a null listener, so it just dismisses
                // the dialog and nothing is sent.
                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ico_modificar_dialog)
                        .setTitle("Modifica la inscripción")
                        .setMessage("¿Desea cambiar el estado de "+string_estado+" a "+string_nuevo_estado+"?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The label and model change to "Aprobada" once the server
                                // accepts it. The error and NOK branches only hide the spinner.
                                // Both the progress bar and its container are shown here, and
                                // every response path hides both again.
                                carga.setVisibility(View.VISIBLE);
                                linearcarga.setVisibility(View.VISIBLE);

                                /*
                                * Llamamos a la API modificaInscripcion con los nuevos parámetros
                                *
                                * */
                                Map<String, String> params = new HashMap<String, String>();
                                // These entries feed only the log line below; the request body
                                // comes from getParams further down, which adds the token as well.
                                params.put("inscription_id",inscripcion.getId()+"");
                                params.put("confirmed","1");
                                Log.e("PARAMS-->",""+new JSONObject(params));


                                // Volley delivers both listeners on the main thread, so they may
                                // change views directly.
                                StringRequest myReq = new StringRequest(Request.Method.POST, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // A reply counts as a refusal when it contains the
                                                // NOK marker anywhere; any other body, including an
                                                // empty one, is handled as success.
                                                if (response.contains(Constantes.NOK)) {
                                                    // The text after the first "-" is shown, so a body
                                                    // "A-B-C" shows "B", and a body with no "-" is shown
                                                    // whole. The same split is applied whether or not
                                                    // the body contains NOK.
                                                    String[] arrOfStr = response.split("-");
                                                    Toast.makeText(context, arrOfStr[arrOfStr.length > 1 ? 1 : 0], Toast.LENGTH_LONG).show();

                                                    Log.e("RESPUESTA-->",""+response);
                                                    carga.setVisibility(View.GONE);
                                                    linearcarga.setVisibility(View.GONE);

                                                } else {
                                                    Log.e("RESPUESTA-->",""+response);
                                                    String[] arrOfStr = response.split("-");
                                                    Toast.makeText(context, arrOfStr[arrOfStr.length > 1 ? 1 : 0], Toast.LENGTH_LONG).show();
                                                    carga.setVisibility(View.GONE);
                                                    linearcarga.setVisibility(View.GONE);
                                                    // Model, label and the "from" state for the next
                                                    // dialog change together, so a later tap on reject
                                                    // asks to change "de Aprobada a Rechazada".
                                                    inscripcion.setConfirmed(1);
                                                    string_estado="Aprobada";
                                                    estado.setText("Aprobada");
                                                    estado.setBackgroundColor(Color.parseColor("#00d973"));
                                                    // On success only the button just used is disabled.
                                                    // The other keeps its enabled state and background
                                                    // from the initial state check. The screen may be
                                                    // gone by now, so the activity's resources are used.
                                                    btn_aprobar.setEnabled(false);
                                                    btn_aprobar.setBackground(context.getResources().getDrawable(R.drawable.fondo_boton_disabled));

                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    // Network failures, timeouts and HTTP error statuses arrive
                                    // here instead of onResponse; the model, label and buttons
                                    // keep their values, so the user can try again.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        VolleyLog.e("Error: ", error.getMessage());
                                        carga.setVisibility(View.GONE);
                                        linearcarga.setVisibility(View.GONE);
                                        Toast.makeText(context, "ERROR EN LA PETICION", Toast.LENGTH_LONG).show();
                                    }
                                }) {
                                    // Volley calls this when it builds the POST body and sends the
                                    // entries form-encoded; the id is read from the record at that
                                    // moment.
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("token", Constantes.appkey);
                                        params.put("inscription_id", inscripcion.getId() + "");
                                        params.put("confirmed", "1");

                                        return params;
                                    }
                                };
                                // Hands the request to the shared queue from PeticionSingleton;
                                // the call returns at once and the listeners above run later.
                                PeticionSingleton.getInstance(context).addToRequestQueue(myReq);
                            }
                        })
                        .setNegativeButton("No",null)
                        .show();
            }
        });

        // Reject flow mirrors approve with confirmed=2. It stays enabled for pending and approved
        // records, so an approval can still be turned into a rejection, but this screen offers no
        // way back from rejected.
        btn_rechazar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                string_nuevo_estado="Rechazada";
                new AlertDialog.Builder(context)
                        .setIcon(R.drawable.ico_modificar_dialog)
                        .setTitle("Modifica la inscripción")
                        .setMessage("¿Desea cambiar el estado de "+string_estado+" a "+string_nuevo_estado+"?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The label and model change to "Rechazada" once the server
                                // accepts it. The error and NOK branches only hide the spinner.
                                carga.setVisibility(View.VISIBLE);
                                linearcarga.setVisibility(View.VISIBLE);

                                /*
                                 * Llamamos a la API modificaInscripcion con los nuevos parámetros
                                 *
                                 * */

                                Map<String, String> params = new HashMap<String, String>();
                                params.put("inscription_id",inscripcion.getId()+"");
                                params.put("confirmed","2");
                                Log.e("PARAMS-->",""+new JSONObject(params));

                                // Same request shape as approve; only the confirmed code and the
                                // success branch differ.
                                StringRequest myReq = new StringRequest(Request.Method.POST, url,
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                if (response.contains(Constantes.NOK)) {
                                                    String[] arrOfStr = response.split("-");
                                                    Toast.makeText(context, arrOfStr[arrOfStr.length > 1 ? 1 : 0], Toast.LENGTH_LONG).show();
                                                    Log.e("RESPUESTA-->",""+response);
                                                    carga.setVisibility(View.GONE);
                                                    linearcarga.setVisibility(View.GONE);

                                                } else {
                                                    Log.e("RESPUESTA-->",""+response);
                                                    String[] arrOfStr = response.split("-");
                                                    Toast.makeText(context, arrOfStr[arrOfStr.length > 1 ? 1 : 0], Toast.LENGTH_LONG).show();
                                                    carga.setVisibility(View.GONE);
                                                    linearcarga.setVisibility(View.GONE);
                                                    // The model takes code 2, the same value the initial
                                                    // check gives any record whose code is neither 0 nor
                                                    // 1.
                                                    inscripcion.setConfirmed(2);
                                                    string_estado="Rechazada";
                                                    estado.setText("Rechazada");
                                                    estado.setBackgroundColor(Color.parseColor("#d84b6f"));
                                                    // On success both buttons are disabled, as for a
                                                    // sign-up that opens already rejected.
                                                    btn_aprobar.setEnabled(false);
                                                    btn_aprobar.setBackground(context.getResources().getDrawable(R.drawable.fondo_boton_disabled));
                                                    btn_rechazar.setEnabled(false);
                                                    btn_rechazar.setBackground(context.getResources().getDrawable(R.drawable.fondo_boton_disabled));

                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    // As with approve, a failed request leaves the current state,
                                    // the label and both buttons untouched.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        VolleyLog.e("Error: ", error.getMessage());
                                        carga.setVisibility(View.GONE);
                                        linearcarga.setVisibility(View.GONE);
                                        Toast.makeText(context, "ERROR EN LA PETICION", Toast.LENGTH_LONG).show();
                                    }
                                }) {
                                    // Sends token, inscription_id and confirmed=2 as form fields,
                                    // with the id read from the record when Volley builds the
                                    // body.
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new HashMap<String, String>();
                                        params.put("token", Constantes.appkey);
                                        params.put("inscription_id", inscripcion.getId() + "");
                                        params.put("confirmed", "2");


                                        return params;
                                    }
                                };
                                PeticionSingleton.getInstance(context).addToRequestQueue(myReq);
                            }
                        })
                        .setNegativeButton("No",null)
                        .show();

            }
        });

        // The detail fields are filled after the listeners are attached, with each value set
        // exactly as the record returns it and no formatting.
        created_at.setText(inscripcion.getCreated_at());
        codigo_inscripcion.setText(inscripcion.getCod());
        nombre.setText(inscripcion.getName());
        apellidos.setText(inscripcion.getLast_name());
        email.setText(inscripcion.getEmail());
        // Tapping the address opens a chooser of apps that accept a plain-text send, with the
        // address and a fixed subject filled in.
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("text/plain");
                // EXTRA_EMAIL expects an array of addresses, so the single address is wrapped in a
                // one-element array.
                Email.putExtra(Intent.EXTRA_EMAIL, new String[]{inscripcion.getEmail()});
                Email.putExtra(Intent.EXTRA_SUBJECT, "Asunto");
                // createChooser makes the system list the apps on every tap instead of using a
                // remembered default.
                startActivity(Intent.createChooser(Email, "Enviar un e-mail"));
            }
        });

        telefono.setText(inscripcion.getPhone());
        telefono.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // The number is appended to the tel: scheme exactly as the record stores it.
                intent.setData(Uri.parse("tel:" + inscripcion.getPhone()));
                startActivity(intent);
            }
        });

        intereses.setText(inscripcion.getInterest());

        // The callbacks above keep updating views inside this returned layout after their requests
        // complete.
        return rootView;
    }
}
