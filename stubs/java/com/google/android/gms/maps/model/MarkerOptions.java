// Stand-in for Google Play services' MarkerOptions.
package com.google.android.gms.maps.model;

/**
 * Only position, icon and snippet are kept here.
 */
public class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
