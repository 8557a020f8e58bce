// Stand-in for Google Play services' CameraUpdate: holds the position the camera moves to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    public final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
