/*
 * Checks the My Trees screen against trees saved straight to the backend that the whole run
 * shares. The first test expects only the signed-in user's trees to get markers there, and expects
 * an update from a tree's info window to be refused when the latest fix is away from the tree. The
 * second test expects a tree at a point with no address to still show its marker window and both
 * photos. Each test first readies the home map and grants location, so the navigation has a fix
 * before My Trees opens.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MyTreesTest extends JobTest {

    @Test
    public void onlyTheUsersTreesShowAndUpdatingNeedsToStandAtTheTree() throws Exception {
        String userid = register("ivy", "pw", "Ivy", "Tan");
        String other = register("jon", "pw", "Jon", "Uy");
        saveTree(userid, "Atis", "Fruit-Bearing", 12.0, 122.0);
        // The other user's tree lies 0.0001 degrees further east, so the home map shows both trees
        // while My Trees must show one.
        saveTree(other, "Atis", "Fruit-Bearing", 12.0, 122.0001);
        ActivityNavigation navigation = openNavigation(userid, "Ivy", "Tan");
        final GoogleMap home = map(shown(navigation), R.id.map);
        grantLocation(navigation);
        fix(12.0, 122.0, 5f);
        // The home map loads nearby trees of every user, so two markers show that the backend has
        // answered before the screen changes.
        waitFor(() -> home.getMarkers().size() == 2);
        navigation.findViewById(R.id.btn_nav_my_trees).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentMyTrees myTrees = (FragmentMyTrees) shown(navigation);
        final GoogleMap map = map(myTrees, R.id.fragment2);
        waitFor(() -> map.getMarkers().size() == 1);
        Marker marker = map.getMarkers().get(0);
        // Longitude 122.0 is Ivy's own tree and not Jon's at 122.0001.
        assertEquals(122.0, marker.getPosition().longitude, 0);

        // Moving the fix 0.01 degrees north puts the person about 1.1 km from the tree, so the
        // distance in the refusal starts with 11.
        fix(12.01, 122.0, 5f);
        map.tapMarker(marker);
        map.tapInfoWindow(marker);
        // The info-window tap shows a question, and its positive button asks for the update. The
        // refusal comes as a newer alert, which dialogMessage finds by skipping this one.
        Dialog question = ShadowDialog.getLatestDialog();
        ((AlertDialog) question).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(dialogMessage(question).startsWith("It seems that you are 11"));
    }

    @Test
    public void aPlaceWithoutAnAddressStillShowsTheTree() throws Exception {
        String userid = register("vic", "pw", "Vic", "Ong");
        saveTree(userid, "Talisay", "Non-Bearing", 0.0, -160.0);
        ActivityNavigation navigation = openNavigation(userid, "Vic", "Ong");
        map(shown(navigation), R.id.map);
        grantLocation(navigation);
        // The first fix is far from the tree. The fix at the tree's own point is sent only after
        // the My Trees map is ready, and the marker is awaited after that.
        fix(16.0, 126.0, 5f);
        navigation.findViewById(R.id.btn_nav_my_trees).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentMyTrees myTrees = (FragmentMyTrees) shown(navigation);
        final GoogleMap map = map(myTrees, R.id.fragment2);
        fix(0.0, -160.0, 5f);
        waitFor(() -> map.getMarkers().size() == 1);
        // tapMarker returns the info window, whose name field puts two spaces after the label.
        View window = map.tapMarker(map.getMarkers().get(0));
        assertEquals("Tree Name:  Talisay", ((TextView) window.findViewById(R.id.txtName_dialog)).getText().toString());
        // The photos load into the fragment's placeholders, not into the window, and arrive later
        // from the backend.
        waitForPhotos(myTrees.getView(), R.id.my_tree_placeholder, R.id.my_tree_placeholder_selfie);
    }
}
