/*
 * Reads the two text fields only when the login button is clicked, sends them in a
 * QueryLoginActivity through a Volley queue made for that one request, and acts on the JSON reply
 * in the listener, which Volley calls back on the main thread. A successful reply leaves this
 * screen through finish(), and the register button also replaces it with ActivityRegistration, so
 * Back from either next screen does not come back here.
 */
package com.example.lafamiliatreebank;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the username and password to the server. On success the user is kept in the
 * "user_details" preferences and handed on to ActivityNavigation as extras.
 */
public class ActivityLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Both fields are final so the click listener can read them; their text is read on each
        // click, not when the screen is created.
        final EditText usernameView = (EditText) findViewById(R.id.txtUsername);
        final EditText passwordView = (EditText) findViewById(R.id.txtLoginPassword);
        Button btnLogin = (Button) findViewById(R.id.btnLogin);
        Button btnToRegister = (Button) findViewById(R.id.btnToRegister);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Response.Listener<String> responseListener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A reply that is not JSON, or that lacks "success" (or, on success,
                            // any of "userid", "fname" and "lname"), throws JSONException; it is
                            // only printed, so the user sees neither a dialog nor the next screen.
                            JSONObject jsonResponse = new JSONObject(response);
                            boolean success = jsonResponse.getBoolean("success");
                            if (success) {
                                String userid = jsonResponse.getString("userid");
                                String fname = jsonResponse.getString("fname");
                                String lname = jsonResponse.getString("lname");
                                // commit() writes synchronously before the next screen starts, so
                                // screens that read "user_details" later, such as FragmentDonation
                                // reading "userid", find this user; AccountTest expects "Ana" and
                                // "Cruz" here after logging in.
                                SharedPreferences.Editor editor = getSharedPreferences("user_details", MODE_PRIVATE).edit();
                                editor.putString("userid", userid);
                                editor.putString("fname", fname);
                                editor.putString("lname", lname);
                                editor.commit();

                                Intent intent = new Intent(ActivityLogin.this, ActivityNavigation.class);
                                intent.putExtra("userid", userid);
                                intent.putExtra("fname", fname);
                                intent.putExtra("lname", lname);
                                startActivity(intent);
                                // Finishing after startActivity takes the login screen off the
                                // back stack once navigation has begun.
                                finish();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityLogin.this);
                                // A null listener on Retry only dismisses the dialog; the fields
                                // keep their text and nothing is stored in the preferences.
                                builder.setMessage("Login Failed! Wrong username or password.")
                                        .setNegativeButton("Retry", null)
                                        .create()
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                QueryLoginActivity loginActivity = new QueryLoginActivity(usernameView.getText().toString(),
                        passwordView.getText().toString(), responseListener);
                // A new queue is made on each click, and the finished-listener stops it once its
                // single request completes. Two quick clicks send two separate requests, each with
                // its own queue.
                RequestQueue queue = Volley.newRequestQueue(ActivityLogin.this);
                queue.addRequestFinishedListener(request -> queue.stop());
                queue.add(loginActivity);
            }
        });

        btnToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLogin.this, ActivityRegistration.class));
                // Registration replaces login rather than stacking on it; AccountTest expects
                // ActivityRegistration to start ActivityLogin again when it is done.
                finish();
            }
        });
    }
}
