/*
 * Shows one switch bound to the boolean "NOTIFICACION" in the private preferences "MisDatos". The
 * switch takes the stored value when the view is built, and each toggle is written back at once.
 */
package com.beldevik.movilizat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

/**
 * Ajustes: activa o desactiva las notificaciones. Splash lee "NOTIFICACION" de "MisDatos" para
 * decidir si registra el dispositivo.
 */
public class AjustesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ajustes, container, false);
        final SharedPreferences prefs = getActivity().getSharedPreferences("MisDatos", Context.MODE_PRIVATE);

        SwitchCompat notificaciones = rootView.findViewById(R.id.switch_notificaciones);
        // A missing key reads as true, so notifications count as on until the user first turns the
        // switch off.
        notificaciones.setChecked(prefs.getBoolean("NOTIFICACION", true));
        // The listener is attached after setChecked, so showing the saved state does not trigger a
        // write of its own.
        notificaciones.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the toggle never blocks the UI thread.
                prefs.edit().putBoolean("NOTIFICACION", isChecked).apply();
            }
        });
        return rootView;
    }
}
