/*
 * Drives planting from the home screen's camera button, through ActivityPicResult, to the upload
 * on the backend, and also checks the cases where planting is refused. homeAt registers a user,
 * opens the navigation, grants location and sends a fix, so later steps have a position. pressOkay
 * waits for a new alert and confirms it. installCamera registers an activity for
 * ACTION_IMAGE_CAPTURE and takePhoto answers it with a one-colour thumbnail, so the two photos of
 * a saved tree can be told apart by colour.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.TreebankServer;

public class PlantTest extends JobTest {

    /** The home screen of a user standing at the point with a good fix, the trees near it loaded. */
    private ActivityNavigation homeAt(String username, double latitude, double longitude) throws Exception {
        // Each caller gives its own username because the backend keeps every user for the whole
        // run.
        String userid = register(username, "pw", "Lea", "Ramos");
        ActivityNavigation navigation = openNavigation(userid, "Lea", "Ramos");
        map(shown(navigation), R.id.map);
        grantLocation(navigation);
        // An accuracy of 5 metres is passed as a good fix.
        fix(latitude, longitude, 5f);
        return navigation;
    }

    private static void pressOkay(Dialog previous) {
        // dialogMessage blocks until an alert other than previous is showing. A null previous
        // accepts any alert.
        dialogMessage(previous);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void plantedTreeIsSavedWithBothPhotos() throws Exception {
        installCamera();
        ActivityNavigation navigation = homeAt("lea", 14.0, 124.0);
        navigation.findViewById(R.id.btn_plant_cam).performClick();
        // The plant button first shows an alert, and confirming it starts the camera intent that
        // takePhoto checks for.
        pressOkay(null);
        // The green photo becomes the tree photo. takePhoto returns the activity started after the
        // camera's answer, which must be ActivityPicResult.
        Intent plant = takePhoto(navigation, Color.GREEN);
        assertEquals(ActivityPicResult.class.getName(), plant.getComponent().getClassName());

        ActivityPicResult activity = Robolectric.buildActivity(ActivityPicResult.class, plant).setup().get();
        assertNotNull(((ImageView) activity.findViewById(R.id.imageView5_fragment)).getDrawable());
        assertEquals("Latitude:  14.0", ((TextView) activity.findViewById(R.id.textView7_fragment)).getText().toString());
        Spinner trees = activity.findViewById(R.id.tree_spinner);
        // Selects by the position of "Mango" in the resource array, so a reordered array does not
        // break the test.
        trees.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.tree_array)).indexOf("Mango"));
        shadowOf(activity.getMainLooper()).idle();
        // After the selection's callback runs on the looper, Mango must fill in both the type and
        // the scientific name.
        assertEquals("Type:   Fruit-Bearing", ((EditText) activity.findViewById(R.id.textView10_fragment)).getText().toString());
        assertEquals("Scientific Name: Mangifera indica", ((TextView) activity.findViewById(R.id.tv_Scientific_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_petname)).setText("Mangy");

        // The same button first asks for the selfie, then reads "Upload" and sends the tree.
        View proceed = activity.findViewById(R.id.btn_proceed2_fragment);
        proceed.performClick();
        takePhoto(activity, Color.RED);
        assertEquals("Upload", ((TextView) proceed).getText().toString());
        proceed.performClick();
        // The upload ends with an alert to confirm, and by then the tree is on the backend.
        pressOkay(null);

        // The newest tree on the backend is taken as the one just uploaded, as saveTree also does.
        TreebankServer.Tree tree = server.trees().get(server.trees().size() - 1);
        assertEquals("Mango", tree.name);
        assertEquals("Fruit-Bearing", tree.type);
        assertEquals("Mangy", tree.petname);
        assertEquals(14.0, tree.latitude, 0);
        // dominant rounds the middle pixel to a pure colour, so JPEG compression does not hide
        // which photo went to which field.
        assertEquals(Color.RED, dominant(server.photo(tree.selfiePath)));
        assertEquals(Color.GREEN, dominant(server.photo(tree.imagePath)));
        // Two activities start after the upload, in order: a view intent first, then the
        // navigation.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityNavigation.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withGpsOffThePlantButtonOnlyAsksToTurnItOn() throws Exception {
        ActivityNavigation navigation = homeAt("gus", 14.2, 124.2);
        // GPS is switched off only after the home screen already has its fix.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        navigation.findViewById(R.id.btn_plant_cam).performClick();
        assertEquals("Please turn your GPS ON to locate your tree", dialogMessage(null));
        Dialog gps = ShadowDialog.getLatestDialog();
        // The checks would answer within this second.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The GPS alert must still be the latest dialog, so nothing else was shown after it.
        assertSame(gps, ShadowDialog.getLatestDialog());
    }

    @Test
    public void atAPlaceWithoutAnAddressACancelledCameraOpensAgain() throws Exception {
        installCamera();
        // Opens ActivityPicResult directly with the extras it reads: lat, long, the photo as JPEG
        // bytes, and userid. Latitude 0, longitude 90 is a point with no address.
        Intent plant = new Intent(context(), ActivityPicResult.class).putExtra("lat", 0.0).putExtra("long", 90.0)
                .putExtra("image", jpeg(photo(Color.GREEN))).putExtra("userid", register("rey", "pw", "Rey", "Co"));
        ActivityPicResult activity = Robolectric.buildActivity(ActivityPicResult.class, plant).setup().get();
        View proceed = activity.findViewById(R.id.btn_proceed2_fragment);
        proceed.performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        // A cancelled camera returns no data. The next press of proceed must start the camera
        // again.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        proceed.performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void treeAlreadyAtTheSpotIsRefused() throws Exception {
        ActivityNavigation navigation = homeAt("max", 14.5, 124.5);
        // The tree is saved at the user's exact coordinates after the home screen loaded there, so
        // the plant button's check finds it.
        saveTree(server.user("max").get("userid"), "Narra", "Non-Bearing", 14.5, 124.5);
        navigation.findViewById(R.id.btn_plant_cam).performClick();
        assertTrue(dialogMessage(null).startsWith("Sorry! Your tree has the exact location with the other tree."));
    }
}
