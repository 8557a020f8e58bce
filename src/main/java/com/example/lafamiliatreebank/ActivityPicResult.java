/*
 * Screen that only inflates the activity_pic_result layout when it is created; it keeps no state
 * and attaches no listeners.
 */
package com.example.lafamiliatreebank;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ActivityPicResult extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_result);
    }
}
