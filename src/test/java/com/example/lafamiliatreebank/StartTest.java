/*
 * Checks that the launcher intent resolves to the splash screen, and that two seconds of looper
 * time later the splash has started ActivityLogin and is finishing.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends JobTest {

    @Test
    public void launcherOpensLogin() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        ResolveInfo info = context().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(ActivitySplashScreen.class.getName(), info.activityInfo.name);

        ActivitySplashScreen splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup().get();
        // The splash's delay must be two seconds or less, or no activity will have started when
        // the next line checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
