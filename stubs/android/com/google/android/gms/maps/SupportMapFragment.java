// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services: the
// map fragment. Its view is a scrolling list of the map's markers (see GoogleMap).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout lista = new LinearLayout(getContext());
        lista.setOrientation(LinearLayout.VERTICAL);
        map.attach(lista);
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(lista);
        return scroll;
    }

    /** Like the real one, hands the map over later, on the main thread. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }
}
