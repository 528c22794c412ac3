/*
 * Holds one Volley RequestQueue, created on the first getInstance call and shared by every later
 * call; addToRequestQueue hands requests to that queue.
 */
package com.beldevik.movilizat.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Una sola cola de peticiones Volley para toda la app.
 */
public class PeticionSingleton {

    private static PeticionSingleton instancia;
    private final RequestQueue requestQueue;

    private PeticionSingleton(Context context) {
        // The queue is built with the application context, not with the context the first caller
        // passed in.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized PeticionSingleton getInstance(Context context) {
        // Because the method is synchronized, concurrent first calls build only one instance; the
        // context passed to any later call is ignored.
        if (instancia == null) {
            instancia = new PeticionSingleton(context);
        }
        return instancia;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
