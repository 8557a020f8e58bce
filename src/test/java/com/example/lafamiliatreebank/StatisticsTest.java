/*
 * Checks the About screen's tree counts against the backend. The expected counts come from every
 * tree on the shared server, because other tests add trees too and the screen counts them all. The
 * test waits for the fragment's counter fields to match, then lets 11 seconds of looper time pass
 * before it reads the text fields, where the total must be the sum.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;

import backend.TreebankServer;

public class StatisticsTest extends JobTest {

    @Test
    public void countsAndTotalMatchTheBackendsTrees() throws Exception {
        String userid = register("kim", "pw", "Kim", "Go");
        saveTree(userid, "Mango", "Fruit-Bearing", 13.0, 123.0);
        saveTree(userid, "Pine", "Non-Bearing", 13.1, 123.0);
        int fruit = 0;
        int non = 0;
        for (TreebankServer.Tree tree : server.trees()) {
            fruit += tree.type.equals("Fruit-Bearing") ? 1 : 0;
            non += tree.type.equals("Non-Bearing") ? 1 : 0;
        }
        ActivityNavigation navigation = openNavigation(userid, "Kim", "Go");
        navigation.findViewById(R.id.btn_nav_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final FragmentAbout about = (FragmentAbout) shown(navigation);
        final int expectedFruit = fruit;
        final int expectedNon = non;
        // The counter fields change once the backend's answer arrives from Volley's threads, so
        // they are polled.
        waitFor(() -> about.count_fruitbearing == expectedFruit && about.count_nonbearing == expectedNon);
        // The shown numbers follow the counters later. Eleven seconds of looper time is allowed
        // for them to reach their final values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertEquals("" + fruit, ((TextView) about.getView().findViewById(R.id.tv_fruit_bearing)).getText().toString());
        assertEquals("" + non, ((TextView) about.getView().findViewById(R.id.tv_non_bearing)).getText().toString());
        assertEquals("" + (fruit + non), ((TextView) about.getView().findViewById(R.id.tv_all_trees)).getText().toString());
    }
}
