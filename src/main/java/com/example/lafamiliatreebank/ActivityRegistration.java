/*
 * Collects a new user's registration form, checks it when the register button is pressed, and
 * sends it to the server once a disclaimer is accepted. The click handler reads every field and
 * builds a yyyy-MM-dd birthday. It then checks, in order, that the passwords match, that required
 * fields and sex are filled, and that the phone number is long enough. Agreeing to the disclaimer
 * sends a QueryRegistrationActivity through a one-off Volley queue; a success reply, like
 * disagreeing, opens the login screen and closes this one. Failure paths hide the progress views
 * and show the form again with a message.
 */
package com.example.lafamiliatreebank;

import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegistration extends AppCompatActivity {
    /**
     * Sex choice; the click handler requires some button in this group to be checked before
     * anything is sent.
     */
    private RadioGroup rg_sex;
    private RadioButton rb_male;
    private RadioButton rb_female;
    /**
     * Progress dialog shown at the start of each register click and dismissed in each of the four
     * branches that follow the field reads.
     */
    ProgressDialog dialog;
    FragmentSurvey fragmentSurvey = new FragmentSurvey();
    FragmentManager manager = getSupportFragmentManager();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // Touching outside the progress dialog does not close it.
        dialog = new ProgressDialog(this);
        dialog.setTitle("Please Wait");
        dialog.setMessage("Loading");
        dialog.setCanceledOnTouchOutside(false);


        // A one-element array lets the anonymous listeners change this flag even though the local
        // is final. It keeps the login screen from being started twice, whether by a success reply
        // or by Disagree.
        final boolean activityopen[] = {false};
        // Shared by the success and Disagree paths, both of which go to the login screen.
        final Intent intent = new Intent(ActivityRegistration.this, ActivityLogin.class);
        EditText etFName = (EditText) findViewById(R.id.txtFName);
        // The final copies exist so the anonymous click listener below can read these views.
        final EditText fNameView = etFName;
        EditText etLName = (EditText) findViewById(R.id.txtLName);
        final EditText lNameView = etLName;
        EditText etMName = (EditText) findViewById(R.id.txtMName);
        final EditText mNameView = etMName;
        EditText etAddress = (EditText) findViewById(R.id.txtAddress);
        final EditText addressView = etAddress;
        EditText etNumber = (EditText) findViewById(R.id.txtNumber);
        final EditText numberView = etNumber;
        Spinner etOccupation = (Spinner) findViewById(R.id.txtOccupation);
        final Spinner occupationView = etOccupation;
        EditText etOrganization = (EditText) findViewById(R.id.txtOrganization);
        final EditText organizationView = etOrganization;
        EditText etUsername = (EditText) findViewById(R.id.reg_username);
        final EditText usernameView = etUsername;
        EditText etPassword = (EditText) findViewById(R.id.txtPassword);
        final EditText passwordView = etPassword;
        EditText etCPassword = (EditText) findViewById(R.id.txtConfirmPassword);
        final EditText confirmPasswordView = etCPassword;
        DatePicker etBday = (DatePicker) findViewById(R.id.txtBday);
        final DatePicker birthdayPicker = etBday;
        final Button btnRegister = (Button) findViewById(R.id.btnReg);

        // llfocus takes the initial focus. llregistration holds the form and llprobressbar the
        // progress views, and the two are swapped while a submission is under way.
        final LinearLayout llfocus = (LinearLayout) findViewById(R.id.registration_focus);
        final LinearLayout llregistration = (LinearLayout) findViewById(R.id.ll_registration);
        final LinearLayout llprobressbar = (LinearLayout) findViewById(R.id.ll_progressbar);

        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
        rb_male = (RadioButton) findViewById(R.id.rb_male);
        rb_female = (RadioButton) findViewById(R.id.rb_female);

        // Same view as occupationView. Validation treats a selected "[Please Select]" item as no
        // choice.
        Spinner spinner1 = (Spinner)findViewById(R.id.txtOccupation);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter adapter = ArrayAdapter.createFromResource(getApplicationContext(),
                R.array.occupation_array, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spinner1.setAdapter(adapter);

        // Gives the layout, not a text field, the focus when the screen opens.
        llfocus.requestFocus();
        btnRegister.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The progress dialog is shown and the form is swapped for the progress views
                // before validation, so every failure branch below must undo both.
                dialog.show();
                llregistration.setVisibility(View.GONE);
                llprobressbar.setVisibility(View.VISIBLE);
                final String fname = fNameView.getText().toString();
                final String lname = lNameView.getText().toString();
                final String mname = mNameView.getText().toString();
                final String address = addressView.getText().toString();
                // The "+63" prefix means this string is never empty, so emptiness is checked on
                // numberView, not on number.
                final String number = "+63" + numberView.getText().toString();
                final String occupation = occupationView.getSelectedItem().toString();
                final String username = usernameView.getText().toString();
                final String password = passwordView.getText().toString();
                final String confirmpassword = confirmPasswordView.getText().toString();
                final String organization = organizationView.getText().toString();

                //BIRTHDAY
                final int day = birthdayPicker.getDayOfMonth();
                // DatePicker months are zero-based, as are Calendar months, so the value passes
                // straight through. For example, 5 March 2000 gives month 2, then cal.set(2000, 2,
                // 5), then bday "2000-03-05".
                final int month = birthdayPicker.getMonth();
                final int year = birthdayPicker.getYear();

                //to transfer the date from month year day to year month day
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                final String bday = sdf1.format(cal.getTime());


                // The password match is checked first, so two empty passwords pass here and are
                // reported by the empty-field checks instead. A mismatch shows the "Passwords do
                // not match." alert below.
                if (Objects.equals(confirmpassword, password)) {

                    // Every text field must be non-empty, sex must be checked and a real
                    // occupation chosen. Spaces count as content, since isEmpty only tests for
                    // zero length.
                    if (rg_sex.getCheckedRadioButtonId() != -1 && !isEmpty(fNameView) && !isEmpty(lNameView) && !isEmpty(mNameView) && !isEmpty(addressView) && !isEmpty(numberView) && !"[Please Select]".equals(occupationView.getSelectedItem().toString()) && !isEmpty(usernameView) && !isEmpty(passwordView) && !isEmpty(confirmPasswordView) && !isEmpty(organizationView)) {
                        // The length includes the three-character "+63" prefix, so ten typed
                        // digits are needed.
                        if (number.toString().trim().length() < 13) {
                            // Only a lower bound is checked, so longer entries pass. For example,
                            // "912345678" gives "+63912345678", which has length 12 and fails.
                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Failed Registration: Mobile number is incomplete", Toast.LENGTH_LONG).show();
                            llregistration.setVisibility(View.VISIBLE);
                            llprobressbar.setVisibility(View.GONE);
                        }
                        else {
                            // The progress dialog closes before the disclaimer opens, but the form
                            // stays hidden until a reply or a disclaimer button decides the next
                            // step.
                            dialog.dismiss();
                            //FOR ALERT MESSAGE
                            final String[] listI = {"I have read and agreed"};

                            AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRegistration.this);
                            builder.setTitle("DISCLAIMER!");
                            builder.setMessage(R.string.Disclaimer);

                            builder.setMultiChoiceItems(listI, null, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                }
                            });

                            ProgressDialog dialog = new ProgressDialog(ActivityRegistration.this);


                            // Agreeing builds and sends the registration request; the reply
                            // arrives later in responseListener.
                            builder.setPositiveButton("I have read and agreed", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, int which) {

                                    // Handles the server's JSON reply, which must contain a
                                    // boolean "success"; a missing key or text that is not JSON
                                    // lands in the catch.
                                    Response.Listener<String> responseListener = new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {

                                                JSONObject jsonResponse = new JSONObject(response);
                                                boolean success = jsonResponse.getBoolean("success");
                                                if (success) {
                                                    // The flag stops a second success, or a late success
                                                    // after Disagree, from starting login again.
                                                    if (!activityopen[0]) {
                                                        activityopen[0] = true;
                                                        startActivity(intent);
                                                        Toast.makeText(getApplicationContext(), "Account Successfully Created", Toast.LENGTH_SHORT).show();
                                                        finish();
                                                    }
                                                } else {
                                                    // Here dialog is the disclaimer passed to the button
                                                    // handler, because that parameter shadows the
                                                    // progress-dialog field. A false "success" is
                                                    // reported as a taken username, and the form returns
                                                    // for another try.
                                                    dialog.dismiss();
                                                    llregistration.setVisibility(View.VISIBLE);
                                                    llprobressbar.setVisibility(View.GONE);
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRegistration.this);
                                                    builder.setMessage("Failed to register! Username already exists.")
                                                            .setNegativeButton("Retry", null)
                                                            .create()
                                                            .show();

                                                }

                                            } catch (JSONException e) {
                                                // On malformed JSON or a failed request, the form
                                                // shows again.
                                                dialog.dismiss();
                                                llregistration.setVisibility(View.VISIBLE);
                                                llprobressbar.setVisibility(View.GONE);
                                                e.printStackTrace();
                                            }
                                        }

                                    };
                                    // Both counters are sent as zero with every new registration.
                                    int unrewarded = 0;
                                    int firstsurvey = 0;

                                    String gender;
                                    // Anything but a checked male button yields "Female";
                                    // validation has already required some button in rg_sex to be
                                    // checked.
                                    if(rb_male.isChecked())
                                    {
                                        gender = "Male";
                                    }
                                    else
                                    {
                                        gender = "Female";
                                    }

                                    // Carries all form values plus the listener, which Volley
                                    // calls with the response body.
                                    QueryRegistrationActivity registrationActivity = new QueryRegistrationActivity(fname, lname, mname, address, number, occupation, username,
                                            password, bday, unrewarded, firstsurvey,gender,organization,responseListener);
                                    // A new queue is made for each request; the finished-listener
                                    // stops it once this one request completes, whether it
                                    // succeeded or failed.
                                    RequestQueue queue = Volley.newRequestQueue(ActivityRegistration.this);
                                    queue.addRequestFinishedListener(request -> queue.stop());
                                    queue.add(registrationActivity);

                                }
                            })

                                    .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Disagree leaves registration without sending
                                            // anything and opens the login screen, guarded by the
                                            // same flag as success.
                                            if (!activityopen[0]) {
                                                dialog.dismiss();
                                                activityopen[0] = true;
                                                startActivity(intent);
                                                Toast.makeText(getApplicationContext(), "Disagree", Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        }
                                    });
                            builder.create().show();
                        }
                    } else {
                        // Validation failed: the form is restored, then only the first problem
                        // found is reported.
                        dialog.dismiss();
                        btnRegister.setEnabled(true);
                        llregistration.setVisibility(View.VISIBLE);
                        llprobressbar.setVisibility(View.GONE);
                    // Checks run in a fixed order: first name, last name, middle name, sex,
                    // address, number, occupation, organization, username, password, confirm
                    // password. Only one toast appears per click, and setFocusable(true) comes
                    // before requestFocus so the field can take focus.
                    if (isEmpty(fNameView)) {
                        fNameView.setFocusable(true);
                        fNameView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please enter your Firstname!", Toast.LENGTH_SHORT).show();
                    }
                    else if(isEmpty(lNameView)){
                        lNameView.setFocusable(true);
                        lNameView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please enter your Lastname!", Toast.LENGTH_SHORT).show();
                    }
                    else if (isEmpty(mNameView)) {
                        mNameView.setFocusable(true);
                        mNameView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please enter your Middlename!", Toast.LENGTH_SHORT).show();
                    }
                    else if (rg_sex.getCheckedRadioButtonId() == -1){
                        Toast.makeText(getApplicationContext(), "Failed: Please select your sex!", Toast.LENGTH_SHORT).show();
                    }
                    else if (isEmpty(addressView)) {
                        addressView.setFocusable(true);
                        addressView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please enter your address!", Toast.LENGTH_SHORT).show();
                    }
                    else if (isEmpty(numberView)) {
                        numberView.setFocusable(true);
                        numberView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please enter your contact number!", Toast.LENGTH_SHORT).show();
                    }
                    else if ("[Please Select]".equals(occupationView.getSelectedItem().toString())) {
                        occupationView.setFocusable(true);
                        occupationView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please select if you are student or professional!", Toast.LENGTH_SHORT).show();
                    }
                    else if (isEmpty(organizationView)){
                        organizationView.setFocusable(true);
                        organizationView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please enter your school/company/orginzation!", Toast.LENGTH_SHORT).show();
                    }
                    else if (isEmpty(usernameView)) {
                        usernameView.setFocusable(true);
                        usernameView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please enter your username!", Toast.LENGTH_SHORT).show();
                    }
                    else if (isEmpty(passwordView)) {
                        passwordView.setFocusable(true);
                        passwordView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please enter your password!", Toast.LENGTH_SHORT).show();
                    }
                    else if (isEmpty(confirmPasswordView)) {
                        confirmPasswordView.setFocusable(true);
                        confirmPasswordView.requestFocus();
                        Toast.makeText(getApplicationContext(), "Failed: Please confirm your password!", Toast.LENGTH_SHORT).show();
                    }
                }

                }
                else {
                    // Passwords differ: the form returns and an alert explains why, with no
                    // request sent.
                    dialog.dismiss();
                    llregistration.setVisibility(View.VISIBLE);
                    llprobressbar.setVisibility(View.GONE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ActivityRegistration.this);
                    builder.setMessage("Passwords do not match.")
                            .setNegativeButton("Back", null)
                            .create()
                            .show();

                }

            }
        });

    }
    /**
     * TextUtils.isEmpty is true only for null or zero length, so text made only of spaces is not
     * empty; for example, " " returns false.
     */
    static boolean isEmpty(EditText text) {
        CharSequence str = text.getText().toString();
        return TextUtils.isEmpty(str);
    }

    /**
     * super finishes this activity; the login screen is then started explicitly, so Back from
     * registration leads to the login screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(ActivityRegistration.this, ActivityLogin.class);
        startActivity(intent);
        finish();
    }

    /**
     * Returns true only when there is an active network that is connected or connecting, and the
     * Wi-Fi or mobile network is too. An active network of another type, such as Ethernet, gives
     * false. Both getNetworkInfo results are null-checked because a device may lack that network
     * type.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo(); // may be null when there is no active network

        if (netinfo != null && netinfo.isConnectedOrConnecting()) {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mobile != null && mobile.isConnectedOrConnecting()) || (wifi != null && wifi.isConnectedOrConnecting()))
                return true;
            else return false;
        } else
            return false;
    }

    /**
     * Returns the builder without showing it; the caller must call create and show. The Ok handler
     * is empty, so pressing it only dismisses the dialog.
     */
    public AlertDialog.Builder buildDialog(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("No Internet Connection");
        builder.setMessage("You need to have Mobile Data or wifi to access this. Press ok to Exit");
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        return builder;
    }

    /**
     * Its single View parameter matches the signature of a layout onClick handler. It opens a
     * DialogDate for that view through the framework fragment manager, tagged "Date Picker", and
     * show commits the transaction.
     */
    public void selectDate(View view) {
        DialogDate fragmentDate = new DialogDate(view);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        fragmentDate.show(transaction,"Date Picker");
    }

}
