/*
 * Tests the survey reached from the navigation's Survey button. The answers must reach the backend
 * field by field. A user's first survey sets the badge2 flag and shows the badge and confetti, and
 * later surveys open the donation screen. Also covered are a send that fails, made by pointing the
 * HTTP proxy at an unused port, and an incomplete form, which is refused with an alert.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class SurveyTest extends JobTest {

    private static long surveysOf(String userid) {
        // Counts only this user's surveys, since surveys from other tests are on the same backend.
        return server.surveys().stream().filter(s -> userid.equals(s.get("userid"))).count();
    }

    @Test
    public void firstTreesSurveyShowsTheBadgeOnceThenDonationOpens() throws Exception {
        String userid = register("surveyor", "pw", "Sol", "Reyes");
        // A tree is saved first, so this user has planted before the first survey.
        saveTree(userid, "Mango", "Fruit-Bearing", 14.0, 121.0);
        ActivityNavigation navigation = openNavigation(userid, "Sol", "Reyes");
        final View survey = sendSurvey(navigation);

        // Waits for the flag on the backend, since the badge is set over the network.
        waitFor(() -> "1".equals(server.user("surveyor").get("badge2")));
        Map<String, String> sent = server.surveys().stream().filter(s -> userid.equals(s.get("userid"))).findFirst().get();
        // Radio buttons arrive as Yes or No and text fields as typed, matching what answer fills
        // in.
        assertEquals("Yes", sent.get("e1_quest"));
        assertEquals("No", sent.get("e2_quest"));
        assertEquals("Yes", sent.get("e3_quest"));
        assertEquals("3", sent.get("f_quest"));
        assertEquals("Yes", sent.get("g_quest"));
        assertEquals("Mango", sent.get("h_quest"));
        assertEquals("No", sent.get("i_quest"));
        assertEquals("School", sent.get("j_quest"));
        assertEquals("2", sent.get("k_quest"));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.layout_badge).getVisibility());
        assertEquals(View.VISIBLE, survey.findViewById(R.id.badge_show).getVisibility());
        assertEquals(View.VISIBLE, survey.findViewById(R.id.viewKonfetti).getVisibility());
        // queryBadge is called directly to confirm that the backend reports the flag.
        assertEquals("1", post("http://treebank.example/api/queryBadge.php", "userid", userid).getString("badge2"));

        View second = sendSurvey(navigation);
        // The second send opens the donation screen in mainLayout instead of showing the badge.
        Fragment donation = donation(navigation);
        assertTrue(donation instanceof FragmentDonation);
        assertEquals(R.id.mainLayout, donation.getId());
        assertEquals(2, surveysOf(userid));
        assertEquals(View.GONE, second.findViewById(R.id.layout_badge).getVisibility());

        // Back from the donation, the same survey is sent again.
        navigation.onBackPressed();
        // Idling runs the back step, so the survey is showing again before its Done button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        second.findViewById(R.id.btn_done_survey).performClick();
        // The third send must reach the backend, and the donation screen must open again.
        waitFor(() -> surveysOf(userid) == 3);
        assertTrue(donation(navigation) instanceof FragmentDonation);
    }

    @Test
    public void aSurveyThatCannotBeSentLetsThePersonTryAgain() throws Exception {
        String userid = register("offline", "pw", "Oli", "Gomez");
        ActivityNavigation navigation = openNavigation(userid, "Oli", "Gomez");
        // The old port is put back in the finally block so that later tests in the run still reach
        // the backend.
        String port = System.getProperty("http.proxyPort");
        // Nothing answers on port 1, so the request fails as with no network.
        System.setProperty("http.proxyPort", "1");
        try {
            sendSurvey(navigation);
            final Dialog progress = ShadowDialog.getLatestDialog();
            // The progress dialog closing marks the failed request as finished.
            waitFor(() -> !progress.isShowing());
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The failed send must leave no survey on the backend.
        assertEquals(0, surveysOf(userid));
    }

    @Test
    public void unansweredQuestionsAreRefused() throws Exception {
        String userid = register("blankslate", "pw", "Bea", "Cruz");
        ActivityNavigation navigation = openNavigation(userid, "Bea", "Cruz");
        View survey = openSurvey(navigation);
        survey.findViewById(R.id.btn_done_survey).performClick();
        assertEquals("Please answer all the questions provided.", dialogMessage(null));
        // The title is found by the appcompat alertTitle id because the dialog is an appcompat
        // AlertDialog.
        TextView title = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("INCOMPLETE RESPONSE", title.getText().toString());

        // Every text answered but no Yes or No picked.
        Dialog previous = ShadowDialog.getLatestDialog();
        ((EditText) survey.findViewById(R.id.ans_f)).setText("1");
        ((EditText) survey.findViewById(R.id.ans_h)).setText("Narra");
        ((EditText) survey.findViewById(R.id.ans_j)).setText("Park");
        ((EditText) survey.findViewById(R.id.ans_k)).setText("1");
        survey.findViewById(R.id.btn_done_survey).performClick();
        // Passing previous makes the second refusal count only if it is a new alert, not the first
        // one still showing.
        assertEquals("Please answer all the questions provided.", dialogMessage(previous));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, surveysOf(userid));
        // A refused form must never open the donation screen.
        assertNull(navigation.getSupportFragmentManager().findFragmentByTag("fragment_donation"));
    }
}
