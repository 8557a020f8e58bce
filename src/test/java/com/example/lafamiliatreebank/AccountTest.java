/*
 * Drives the login and registration screens under Robolectric against the server object from
 * JobTest. fillRegistration fills the form and logIn types credentials and clicks the button. The
 * tests follow the full path from registration through login into ActivityNavigation, check the
 * https scheme of both request URLs, and check each refusal: wrong password, mismatched passwords,
 * an empty field, a short number, a taken username and a declined disclaimer. Server replies
 * arrive asynchronously, so assertions that depend on them wait with waitFor first.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends JobTest {

    /**
     * Fills every field except the birthday; only registrationEndsOnLoginAndTheUserCanLogIn picks
     * one. Spinner position 1 selects the second occupation.
     */
    private ActivityRegistration fillRegistration(String username, String password, String confirm) {
        ActivityRegistration activity = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtFName)).setText("Ana");
        ((EditText) activity.findViewById(R.id.txtLName)).setText("Cruz");
        ((EditText) activity.findViewById(R.id.txtMName)).setText("Reyes");
        ((RadioButton) activity.findViewById(R.id.rb_female)).setChecked(true);
        ((EditText) activity.findViewById(R.id.txtAddress)).setText("Quezon City");
        ((EditText) activity.findViewById(R.id.txtNumber)).setText("9171234567");
        ((Spinner) activity.findViewById(R.id.txtOccupation)).setSelection(1);
        ((EditText) activity.findViewById(R.id.txtOrganization)).setText("School");
        ((EditText) activity.findViewById(R.id.reg_username)).setText(username);
        ((EditText) activity.findViewById(R.id.txtPassword)).setText(password);
        ((EditText) activity.findViewById(R.id.txtConfirmPassword)).setText(confirm);
        return activity;
    }

    private ActivityLogin logIn(String username, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.txtUsername)).setText(username);
        ((EditText) login.findViewById(R.id.txtLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void registrationEndsOnLoginAndTheUserCanLogIn() {
        ActivityRegistration activity = fillRegistration("ana", "secret", "secret");
        Button birthday = activity.findViewById(R.id.btnBday);
        birthday.performClick();
        // The click's work is run through the main looper before the newest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes zero-based months, so month 0 is January. DialogDate adds one, which
        // gives "2000-01-15" on the button.
        picker.updateDate(2000, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2000-01-15", birthday.getText().toString());

        activity.findViewById(R.id.btnReg).performClick();
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Registration goes to the server and back before the activity finishes, so the test waits
        // for that instead of asserting right away.
        waitFor(activity::isFinishing);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // The ten digits "9171234567" typed into the form are stored with a "+63" prefix.
        assertEquals("+639171234567", server.user("ana").get("number"));
        assertEquals("2000-01-15", server.user("ana").get("bday"));

        ActivityLogin login = logIn("ana", "secret");
        waitFor(login::isFinishing);
        Intent navigation = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityNavigation.class.getName(), navigation.getComponent().getClassName());
        // The id the server assigned must reach both the intent extra and the "user_details"
        // preferences.
        assertEquals(server.user("ana").get("userid"), navigation.getStringExtra("userid"));
        assertEquals(server.user("ana").get("userid"), userDetails().getString("userid", null));
        assertEquals("Ana", userDetails().getString("fname", null));
        assertEquals("Cruz", userDetails().getString("lname", null));
    }

    @Test
    public void passwordsAndPersonalDataGoOnlyOverHttps() {
        // Only the URL scheme is checked. A null listener is fine here because no request is sent.
        assertTrue(new QueryLoginActivity("ana", "secret", null).getUrl().startsWith("https://"));
        assertTrue(new QueryRegistrationActivity("Ana", "Cruz", "Reyes", "Quezon City", "+639171234567", "Teacher", "ana",
                "secret", "2000-01-15", 0, 0, "Female", "School", null).getUrl().startsWith("https://"));
    }

    @Test
    public void wrongPasswordIsTold() throws Exception {
        register("ben", "right", "Ben", "Santos");
        ActivityLogin login = logIn("ben", "wrong");
        assertEquals("Login Failed! Wrong username or password.", dialogMessage(null));
        // A failed login leaves the screen open and stores no user id.
        assertTrue(!login.isFinishing());
        assertNull(userDetails().getString("userid", null));
    }

    @Test
    public void formRefusesDifferentPasswordsEmptyFieldsAndShortNumbers() {
        // Each case uses a fresh activity. A password mismatch is reported in a dialog, while an
        // empty field and a short number are reported in toasts.
        ActivityRegistration activity = fillRegistration("cora", "one", "two");
        activity.findViewById(R.id.btnReg).performClick();
        assertEquals("Passwords do not match.", dialogMessage(null));

        activity = fillRegistration("cora", "same", "same");
        ((EditText) activity.findViewById(R.id.txtMName)).setText("");
        activity.findViewById(R.id.btnReg).performClick();
        assertEquals("Failed: Please enter your Middlename!", ShadowToast.getTextOfLatestToast());

        activity = fillRegistration("cora", "same", "same");
        ((EditText) activity.findViewById(R.id.txtNumber)).setText("123456");
        activity.findViewById(R.id.btnReg).performClick();
        assertEquals("Failed Registration: Mobile number is incomplete", ShadowToast.getTextOfLatestToast());
        assertNull(server.user("cora"));
    }

    @Test
    public void takenUsernameAndDisagreeAreRefused() throws Exception {
        register("dan", "pw", "Dan", "Lim");
        ActivityRegistration activity = fillRegistration("dan", "other", "other");
        activity.findViewById(R.id.btnReg).performClick();
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        ((AlertDialog) disclaimer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Failed to register! Username already exists.", dialogMessage(disclaimer));
        // The existing account is not overwritten: its first name is still "Dan".
        assertEquals("Dan", server.user("dan").get("fname"));

        activity = fillRegistration("eve", "pw", "pw");
        activity.findViewById(R.id.btnReg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.user("eve"));
    }
}
