/*
 * Exercises FragmentDonation under Robolectric. One test reaches it from the survey's badge
 * screen, fills every field, supplies a red camera photo and checks what the server recorded. The
 * other leaves the payment centre empty and checks that the toast, the focus and the missing
 * donation record all agree.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class DonationTest extends JobTest {

    /**
     * Returns the first donation recorded for the user id, or null when there is none; userid must
     * not be null, since equals is called on it.
     */
    private static Map<String, String> donationOf(String userid) {
        return server.donations().stream().filter(d -> userid.equals(d.get("userid"))).findFirst().orElse(null);
    }

    @Test
    public void donationFromTheBadgeScreenIsSentWithItsProofPhoto() throws Exception {
        String userid = register("donor", "pw", "Dina", "Lopez");
        saveTree(userid, "Atis", "Fruit-Bearing", 15.0, 121.0);
        ActivityNavigation navigation = openNavigation(userid, "Dina", "Lopez");
        final View survey = sendSurvey(navigation);
        // The badge layout only becomes visible after the survey's reply, so the test waits before
        // closing it.
        waitFor(() -> survey.findViewById(R.id.layout_badge).getVisibility() == View.VISIBLE);
        survey.findViewById(R.id.btn_close).performClick();
        View donation = donation(navigation).getView();

        ((EditText) donation.findViewById(R.id.et_amount)).setText("500");
        ((EditText) donation.findViewById(R.id.et_payment_center)).setText("Palawan Express");
        ((EditText) donation.findViewById(R.id.et_reference_no)).setText("REF-123");
        // Installed before the photo click so that the resolveActivity check in FragmentDonation
        // finds an app and the capture starts.
        installCamera();
        donation.findViewById(R.id.btn_proof_photo).performClick();
        takePhoto(navigation, Color.RED);
        donation.findViewById(R.id.btn_donate).performClick();

        assertEquals("Thank you for your donation!", dialogMessage(null));
        Map<String, String> sent = donationOf(userid);
        assertEquals("500", sent.get("amountDonated"));
        assertEquals("Palawan Express", sent.get("paymentCenter"));
        assertEquals("REF-123", sent.get("referenceNo"));
        // The uploaded photo is identified by its dominant colour, which is red as when it was
        // taken.
        assertEquals(Color.RED, dominant(server.photo(sent.get("proof_donation"))));
    }

    @Test
    public void anEmptyFieldIsToldAndNothingIsSent() throws Exception {
        String userid = register("nodonor", "pw", "Noel", "Ramos");
        ActivityNavigation navigation = openNavigation(userid, "Noel", "Ramos");
        sendSurvey(navigation);
        View donation = donation(navigation).getView();
        ((EditText) donation.findViewById(R.id.et_amount)).setText("200");
        ((EditText) donation.findViewById(R.id.et_reference_no)).setText("REF-9");
        donation.findViewById(R.id.btn_donate).performClick();
        assertEquals("Failed: Please enter the payment centre!", ShadowToast.getTextOfLatestToast());
        assertTrue(donation.findViewById(R.id.et_payment_center).hasFocus());
        // Idling the looper lets any queued work run, so the null check below would also catch a
        // donation sent late.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(donationOf(userid));
    }
}
