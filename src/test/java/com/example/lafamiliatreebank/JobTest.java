package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import backend.TreebankServer;

/**
 * The jobs run against the backend stand-in, which the JVM's proxy settings (see pom.xml) put in
 * front of the app's URLs. One server serves the whole test run, so each test uses its own users
 * and places.
 */
@RunWith(RobolectricTestRunner.class)
// The JDK's TLS, which reaches the backend's HTTPS side, can't start with Conscrypt first among
// the providers: Conscrypt has no parameters for the binary curves that it lists.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class JobTest {
    static TreebankServer server;

    @Before
    public void startBackend() {
        if (server == null) {
            server = TreebankServer.start(Integer.getInteger("http.proxyPort"), Integer.getInteger("https.proxyPort"));
            // A device would trust the backend's certificate; here the stand-in's own one is.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.sslContext().getSocketFactory());
        }
    }

    /** Runs the main looper until the condition holds: answers arrive from Volley's threads. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences userDetails() {
        return context().getSharedPreferences("user_details", Context.MODE_PRIVATE);
    }

    /** Posts form fields to the backend as the app's requests do, and returns the answer. */
    static JSONObject post(String url, String... namesAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(namesAndValues[i]).append('=')
                    .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Registers a user on the backend and returns the id. */
    static String register(String username, String password, String fname, String lname) throws Exception {
        post("http://treebank.example/lafamilia/registers.php", "fname", fname, "lname", lname, "username", username,
                "password", password, "badge", "0", "badge2", "0");
        return server.user(username).get("userid");
    }

    /** A small JPEG-ready photo of one colour, as a camera's thumbnail. */
    static Bitmap photo(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    static String base64(Bitmap bitmap) {
        return Base64.encodeToString(jpeg(bitmap), Base64.DEFAULT);
    }

    /** Plants a tree on the backend directly, and returns its id. */
    static int saveTree(String userid, String name, String type, double latitude, double longitude) throws Exception {
        post("http://treebank.example/lafamilia/savetree.php", "name", name, "type", type, "location", "Here",
                "longitude", "" + longitude, "latitude", "" + latitude, "date", "today", "time", "", "userid", userid,
                "image_path", base64(photo(Color.GREEN)), "selfie_path", base64(photo(Color.BLUE)), "petname", "Pet");
        return server.trees().get(server.trees().size() - 1).treeid;
    }

    /** A fix of the GPS provider, as a device's location manager gives it. */
    static void fix(double latitude, double longitude, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ActivityNavigation as login opens it, with the user kept. */
    static ActivityNavigation openNavigation(String userid, String fname, String lname) {
        userDetails().edit().putString("userid", userid).putString("fname", fname).putString("lname", lname).commit();
        Intent intent = new Intent(context(), ActivityNavigation.class)
                .putExtra("userid", userid).putExtra("fname", fname).putExtra("lname", lname);
        return Robolectric.buildActivity(ActivityNavigation.class, intent).setup().get();
    }

    /** The person allows the location permission that the activity asked for. */
    static void grantLocation(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The map that the stand-in handed to the fragment, once it is ready. */
    static GoogleMap map(Fragment fragment, int container) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(container)).getMap();
    }

    /** The camera's answer: its thumbnail under "data", as a camera app gives it. */
    static Intent cameraResult(int color) {
        return new Intent().putExtra("data", photo(color));
    }

    /** A device's camera app answers ACTION_IMAGE_CAPTURE; the person takes a photo of the colour. */
    static Intent takePhoto(Activity activity, int color) {
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, cameraResult(color));
        return shadowOf(activity).getNextStartedActivity();
    }

    static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Waits until the tree photo and the selfie that a marker's window downloads are both shown. */
    static void waitForPhotos(View screen, int photoId, int selfieId) {
        final ImageView photo = screen.findViewById(photoId);
        final ImageView selfie = screen.findViewById(selfieId);
        waitFor(() -> photo.getDrawable() != null && selfie.getDrawable() != null);
    }

    /** The colour of a photo's middle pixel, rounded to the nearest pure colour. */
    static int dominant(byte[] jpeg) {
        int pixel = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(8, 6);
        return Color.rgb(Color.red(pixel) > 128 ? 255 : 0, Color.green(pixel) > 128 ? 255 : 0, Color.blue(pixel) > 128 ? 255 : 0);
    }

    /** The screen that the navigation shows in R.id.mainLayout. */
    static Fragment shown(ActivityNavigation navigation) {
        return navigation.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    /** The donation screen, once the navigation has opened it. */
    static Fragment donation(ActivityNavigation navigation) {
        waitFor(() -> navigation.getSupportFragmentManager().findFragmentByTag("fragment_donation") != null);
        shadowOf(Looper.getMainLooper()).idle();
        return navigation.getSupportFragmentManager().findFragmentByTag("fragment_donation");
    }

    /** The survey as the person reaches it: the Survey button of the navigation. */
    static View openSurvey(ActivityNavigation navigation) {
        navigation.findViewById(R.id.btn_nav_survey).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shown(navigation).getView();
    }

    static void answer(View survey) {
        ((RadioButton) survey.findViewById(R.id.yes_e1)).setChecked(true);
        ((RadioButton) survey.findViewById(R.id.no_e2)).setChecked(true);
        ((RadioButton) survey.findViewById(R.id.yes_e3)).setChecked(true);
        ((EditText) survey.findViewById(R.id.ans_f)).setText("3");
        ((RadioButton) survey.findViewById(R.id.yes_g)).setChecked(true);
        ((EditText) survey.findViewById(R.id.ans_h)).setText("Mango");
        ((RadioButton) survey.findViewById(R.id.no_i)).setChecked(true);
        ((EditText) survey.findViewById(R.id.ans_j)).setText("School");
        ((EditText) survey.findViewById(R.id.ans_k)).setText("2");
    }

    /** Answers the survey from the navigation's Survey button and sends it. */
    static View sendSurvey(ActivityNavigation navigation) {
        View survey = openSurvey(navigation);
        answer(survey);
        survey.findViewById(R.id.btn_done_survey).performClick();
        return survey;
    }

    /** The message of the alert shown last, once one other than the previous is showing. */
    static String dialogMessage(final Dialog previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
