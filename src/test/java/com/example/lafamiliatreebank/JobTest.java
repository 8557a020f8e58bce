package com.example.lafamiliatreebank;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import backend.TreebankServer;

/**
 * The jobs run against the backend stand-in, which the JVM's proxy settings (see pom.xml) put in
 * front of the app's URLs. One server serves the whole test run, so each test uses its own users
 * and places.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    static TreebankServer server;

    @Before
    public void startBackend() {
        if (server == null) {
            server = TreebankServer.start(Integer.getInteger("http.proxyPort"));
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

    /** The message of the dialog shown last, once one with a message is showing. */
    static String dialogMessage(final Dialog previous) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
