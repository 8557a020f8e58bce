/*
 * After creation, the splash posts a delayed switch to ActivityLogin on a main-thread Handler,
 * then finishes so the splash is not left on the back stack.
 */
package com.example.lafamiliatreebank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: shows the logo for two seconds, then opens the login screen.
 */
public class ActivitySplashScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The Handler binds to the looper of the thread that creates it, here the main thread, so
        // the Runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ActivitySplashScreen.this, ActivityLogin.class));
                finish();
            }
        }, 2000);
    }
}
