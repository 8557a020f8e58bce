/*
 * Checks FragmentHome's map against trees saved through the test server. The first location fix
 * loads nearby markers and sets the accuracy text and the plant button. A marker's info window and
 * full dialog show its tree, tapping elsewhere reloads markers there, and leaving home before a
 * fix keeps the new screen. Searching by name either replaces the markers or reports that no tree
 * matched. Helpers from JobTest provide the map, the location permission and the fixes.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeMapTest extends JobTest {

    /**
     * Reads the text of a TextView by id; an id whose view is not a TextView throws
     * ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void firstFixLoadsNearbyTreesAndAMarkerShowsItsTree() throws Exception {
        String userid = register("gina", "pw", "Gina", "Dela Cruz");
        saveTree(userid, "Mango", "Fruit-Bearing", 10.0, 120.0);
        saveTree(userid, "Narra", "Non-Bearing", 10.5, 120.0);
        ActivityNavigation navigation = openNavigation(userid, "Gina", "Dela Cruz");
        FragmentHome home = (FragmentHome) shown(navigation);
        final GoogleMap map = map(home, R.id.map);
        grantLocation(navigation);
        assertTrue(map.isMyLocationEnabled());

        // A 5 m fix next to the Mango loads only it. The Narra at latitude 10.5 is about 55 km
        // away, so exactly one marker shows.
        fix(10.00001, 120.0, 5f);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals("5.0 m", text(home.getView(), R.id.txtAccuracy));
        assertTrue(home.getView().findViewById(R.id.btn_plant_cam).isEnabled());
        // A 9 m fix disables the plant-camera button, so the accuracy limit for planting lies
        // between 5 and 9 m.
        fix(10.00001, 120.0, 9f);
        assertTrue(!home.getView().findViewById(R.id.btn_plant_cam).isEnabled());

        Marker marker = map.getMarkers().get(0);
        assertEquals(10.0, marker.getPosition().latitude, 0);
        // tapMarker returns the info-window view, whose labels have two spaces after the colon.
        View window = map.tapMarker(marker);
        assertEquals("Tree Name:  Mango", text(window, R.id.txtName_dialog));
        assertEquals("Type:  Fruit-Bearing", text(window, R.id.txtType_dialog));
        waitForPhotos(home.getView(), R.id.img_home_placeholder, R.id.img_selfie_placeholder);

        // Tapping the info window opens the full dialog, which shows the planter's full name and
        // the scientific name for "Mango".
        map.tapInfoWindow(marker);
        View full = ShadowDialog.getLatestDialog().findViewById(R.id.linearLayout4_full);
        assertEquals("Gina Dela Cruz", text(full, R.id.txt_planted_by));
        assertEquals("Mangifera indica", text(full, R.id.txtType_tdialogSciName));

        // Tapping at the Narra's position reloads the markers around that point, leaving only the
        // Narra.
        map.tapMap(new LatLng(10.5, 120.0));
        waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getPosition().latitude == 10.5);
        home.getView().findViewById(R.id.btn_changeView).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void aPlaceWithoutAnAddressStillShowsItsTrees() throws Exception {
        String userid = register("sol", "pw", "Sol", "Lim");
        // DeviceGeocoder, as shown, answers no address at latitude 0, so this tree must load
        // without one.
        saveTree(userid, "Coconut", "Fruit-Bearing", 0.0, -30.0);
        ActivityNavigation navigation = openNavigation(userid, "Sol", "Lim");
        FragmentHome home = (FragmentHome) shown(navigation);
        final GoogleMap map = map(home, R.id.map);
        grantLocation(navigation);
        fix(0.0, -30.0, 5f);
        waitFor(() -> map.getMarkers().size() == 1);
        View window = map.tapMarker(map.getMarkers().get(0));
        assertEquals("Tree Name:  Coconut", text(window, R.id.txtName_dialog));
        waitForPhotos(home.getView(), R.id.img_home_placeholder, R.id.img_selfie_placeholder);
    }

    @Test
    public void leavingHomeBeforeAFixEndsItsLocationUpdates() throws Exception {
        ActivityNavigation navigation = openNavigation(register("tess", "pw", "Tess", "Go"), "Tess", "Go");
        map(shown(navigation), R.id.map);
        grantLocation(navigation);
        // Leaves for FragmentAbout before any fix arrives, and the later fix must not change the
        // screen that is shown.
        navigation.findViewById(R.id.btn_nav_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fix(13.0, 123.0, 5f);
        assertTrue(shown(navigation) instanceof FragmentAbout);
    }

    @Test
    public void searchReplacesTheMarkersOrSaysNothingFound() throws Exception {
        String userid = register("hugo", "pw", "Hugo", "Reyes");
        saveTree(userid, "Santol", "Fruit-Bearing", 11.0, 121.0);
        saveTree(userid, "Acacia", "Non-Bearing", 11.0, 121.01);
        ActivityNavigation navigation = openNavigation(userid, "Hugo", "Reyes");
        FragmentHome home = (FragmentHome) shown(navigation);
        final GoogleMap map = map(home, R.id.map);
        SearchView search = home.getView().findViewById(R.id.searchView);

        // Search ignores case: "sANtol" finds the Santol at longitude 121.0 and not the Acacia at
        // 121.01.
        search.setQuery("sANtol", true);
        waitFor(() -> map.getMarkers().size() == 1);
        assertEquals(121.0, map.getMarkers().get(0).getPosition().longitude, 0);

        // A name with no matching tree shows a dialog and keeps the previous single marker.
        search.setQuery("oak", true);
        assertEquals("No 'oak' tree found.", dialogMessage(null));
        assertEquals(1, map.getMarkers().size());
    }
}
