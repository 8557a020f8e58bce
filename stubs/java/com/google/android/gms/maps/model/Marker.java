// Stand-in for Google Play services' Marker: keeps what its options and the app set.
package com.google.android.gms.maps.model;

public class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String snippet;
    private String title;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
