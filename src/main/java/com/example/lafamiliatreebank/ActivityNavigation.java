/*
 * Swaps screens inside R.id.mainLayout: one shared click listener maps each of the four nav
 * buttons to a new fragment instance, and show() replaces whatever fragment is there.
 */
package com.example.lafamiliatreebank;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Holds the app's screens in R.id.mainLayout: the home map first, and a button for each of the
 * others.
 */
public class ActivityNavigation extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // Runs only on first creation; after a re-creation the fragment manager restores the last
        // shown fragment, and adding FragmentHome again would replace it.
        if (savedInstanceState == null) {
            show(new FragmentHome());
        }
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_nav_home) {
                    show(new FragmentHome());
                } else if (v.getId() == R.id.btn_nav_my_trees) {
                    show(new FragmentMyTrees());
                } else if (v.getId() == R.id.btn_nav_about) {
                    show(new FragmentAbout());
                } else {
                    // Any id other than the three checked ends here; of the four buttons wired
                    // below, that is only btn_nav_survey.
                    show(new FragmentSurvey());
                }
            }
        };
        findViewById(R.id.btn_nav_home).setOnClickListener(open);
        findViewById(R.id.btn_nav_my_trees).setOnClickListener(open);
        findViewById(R.id.btn_nav_about).setOnClickListener(open);
        findViewById(R.id.btn_nav_survey).setOnClickListener(open);
    }

    void show(Fragment fragment) {
        // replace() removes the current fragment, and the transaction is not added to the back
        // stack, so Back leaves the activity instead of returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.mainLayout, fragment).commit();
    }
}
