// Stand-in for Google Play services' fused location: hands on each fix of the platform
// LocationManager's GPS provider to the app's LocationListener, on the main thread, until it
// is removed.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {
    public static final Object API = new Object();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        private final Map<LocationListener, android.location.LocationListener> platformListeners = new HashMap<>();

        /**
         * Unlike the real fused provider, this stub ignores priority and fastest interval and asks
         * only the platform GPS provider, at the request's interval.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                           final LocationListener listener) {
            LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            android.location.LocationListener platformListener = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            platformListeners.put(listener, platformListener);
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
                    platformListener, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platformListener = platformListeners.remove(listener);
            if (platformListener != null) {
                ((LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(platformListener);
            }
        }
    }
}
