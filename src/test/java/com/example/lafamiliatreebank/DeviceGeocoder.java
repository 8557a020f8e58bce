package com.example.lafamiliatreebank;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder in the tests: every Geocoder that the app makes answers one address for
 * the point, as a device's does (Robolectric's own answers nothing unless each instance is told).
 * On the equator it answers none, as a device's does for a point out at sea.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude == 0) {
            return Collections.emptyList();
        }
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "Near " + latitude + ", " + longitude + ", Quezon City");
        address.setSubLocality("Central");
        address.setLocality("Quezon City");
        address.setPostalCode("1100");
        address.setCountryName("Philippines");
        return Collections.singletonList(address);
    }
}
