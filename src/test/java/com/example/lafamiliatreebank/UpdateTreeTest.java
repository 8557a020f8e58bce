/*
 * Drives ActivityUpdateTree under Robolectric in two tests. The first goes from the navigation
 * screen's tree map, through a marker's info window and two dialogs, to the camera and then the
 * update screen, and checks the photos the server ends up holding. The second cancels the camera
 * straight away and expects the activity to finish.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import backend.TreebankServer;

public class UpdateTreeTest extends JobTest {

    /**
     * The cast means the dialog must be a support AlertDialog. Idling the main looper runs
     * whatever the click posted, so the next dialog or activity start exists before the caller
     * looks for it.
     */
    private static void press(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateAtTheTreeReplacesBothPhotos() throws Exception {
        String userid = register("nina", "pw", "Nina", "Sy");
        int treeid = saveTree(userid, "Guava", "Fruit-Bearing", 15.0, 125.0);
        ActivityNavigation navigation = openNavigation(userid, "Nina", "Sy");
        final GoogleMap home = map(shown(navigation), R.id.map);
        grantLocation(navigation);
        fix(15.0, 125.0, 5f);
        waitFor(() -> home.getMarkers().size() == 1);
        navigation.findViewById(R.id.btn_nav_my_trees).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final GoogleMap map = map(shown(navigation), R.id.fragment2);
        waitFor(() -> map.getMarkers().size() == 1);
        // This position is 0.00001 degrees of latitude from the tree, about 1.1 m.
        fix(15.00001, 125.0, 4f);

        Marker marker = map.getMarkers().get(0);
        map.tapMarker(marker);
        map.tapInfoWindow(marker);
        Dialog question = ShadowDialog.getLatestDialog();
        press(question);
        dialogMessage(question);
        // Answers the question dialog first, then whichever dialog is latest after that press.
        press(ShadowDialog.getLatestDialog());
        Intent update = takePhoto(navigation, Color.YELLOW);
        // The extra is a String, so the int id is compared as text.
        assertEquals("" + treeid, update.getStringExtra("treeid"));

        ActivityUpdateTree activity = Robolectric.buildActivity(ActivityUpdateTree.class, update).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.update_img_tree)).getDrawable());
        takePhoto(activity, Color.MAGENTA);
        activity.findViewById(R.id.btn_update_tree).performClick();
        waitFor(activity::isFinishing);

        // get() fails the test if no stored tree has this id.
        TreebankServer.Tree tree = server.trees().stream().filter(t -> t.treeid == treeid).findFirst().get();
        // The photo taken from the navigation screen must replace the tree image, and the one
        // taken in ActivityUpdateTree must replace the selfie.
        assertEquals(Color.YELLOW, dominant(server.photo(tree.imagePath)));
        assertEquals(Color.MAGENTA, dominant(server.photo(tree.selfiePath)));
        assertEquals(ActivityNavigation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheCameraClosesTheUpdate() {
        // No tree with id 1 needs to exist, because the camera is cancelled before any request is
        // sent.
        Intent update = new Intent(context(), ActivityUpdateTree.class).putExtra("image", jpeg(photo(Color.YELLOW)))
                .putExtra("treeid", "1");
        ActivityUpdateTree activity = Robolectric.buildActivity(ActivityUpdateTree.class, update).setup().get();
        // setup() has already started the camera request, so it is the next started activity. A
        // cancelled result with no data must finish the activity.
        Intent camera = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
