// Stand-in for Google Play services' BitmapDescriptorFactory.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Makes descriptors at any time here, unlike Play services, which throws until the maps library is
 * initialized.
 */
public class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0f;

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap, 0f);
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(null, hue);
    }
}
