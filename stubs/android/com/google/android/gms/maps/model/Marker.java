// Stand-in for Google Maps (com.google.android.gms.maps), which needs Google Play services: a
// marker on the map, with a tag the screen may hang its own object on.
package com.google.android.gms.maps.model;

public final class Marker {
    private final String title;
    private Object tag;

    public Marker(MarkerOptions options) {
        title = options.title;
    }

    public String getTitle() {
        return title;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
