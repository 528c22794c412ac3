// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services and
// renders tiles. This map draws nothing: it lists each marker's title as a line, and a tap on a
// line reports that marker to the listener the screen set.
package com.google.android.gms.maps;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final List<Marker> markers = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private LinearLayout lista;

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (lista != null) {
            addLine(marker);
        }
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    void attach(LinearLayout lista) {
        this.lista = lista;
        for (Marker marker : markers) {
            addLine(marker);
        }
    }

    private void addLine(final Marker marker) {
        TextView linea = new TextView(lista.getContext());
        linea.setText(marker.getTitle());
        linea.setPadding(32, 24, 32, 24);
        linea.setOnClickListener(v -> {
            if (onMarkerClickListener != null) {
                onMarkerClickListener.onMarkerClick(marker);
            }
        });
        lista.addView(linea);
    }
}
