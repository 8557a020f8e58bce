// Stand-in for Google Play services' fused location: hands on each fix of the platform
// LocationManager's GPS provider to the app's LocationListener, on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                    new android.location.LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            listener.onLocationChanged(location);
                        }
                    }, Looper.getMainLooper());
        }
    }
}
