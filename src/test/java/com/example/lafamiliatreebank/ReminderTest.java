/*
 * Tests reminders scheduled through WorkManager and the notifications they post.
 * NotificationHandler and NotificationBuilder both enqueue delayed work, tagged with
 * NotificationHandler's class name, which reminders queries. The tests move Robolectric's
 * main-looper clock forward to make the work due, then wait for the notification, which
 * WorkManager's threads post. NetworkChangeReceiver is found the way the manifest declares it, and
 * it reads the NotifSched date that storeSchedule writes to user_details: a past date posts the
 * reminder at once, and a future one enqueues it.
 */
package com.example.lafamiliatreebank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.icu.util.Calendar;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

public class ReminderTest extends JobTest {

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static List<String> titles() {
        // Reads titles from the EXTRA_TITLE extra; a notification without one maps to null.
        return notifications().stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toList());
    }

    /** The notification with this title, once the work running on WorkManager's threads posts it. */
    private static Notification notification(String title) {
        waitFor(() -> titles().contains(title));
        // The waitFor above guarantees that a match exists, so get does not fail.
        return notifications().stream().filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
    }

    /**
     * The reminders that WorkManager holds. Its queries run on the thread that takes in enqueued
     * work, after it, so the delays are counted from here on.
     */
    private static List<WorkInfo> reminders() throws Exception {
        // get blocks on the future until WorkManager's query has run.
        return WorkManager.getInstance(context()).getWorkInfosByTag(NotificationHandler.class.getName()).get();
    }

    /** As FragmentPicResult.createWorkInputData builds it. */
    private static Data reminder(String title, String text, int id) {
        return new Data.Builder().putString(AAConstants.EXTRA_TITLE, title).putString(AAConstants.EXTRA_TEXT, text)
                .putInt(AAConstants.EXTRA_ID, id).build();
    }

    /** The system's delivery of a connectivity change to the receivers that the manifest declares for it. */
    private static void connectivityChange() throws Exception {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        List<ResolveInfo> receivers = context().getPackageManager().queryBroadcastReceivers(change, 0);
        // Checks that the manifest sends CONNECTIVITY_ACTION to NetworkChangeReceiver first. It
        // then builds that class through its no-argument constructor and calls onReceive directly.
        assertEquals(NetworkChangeReceiver.class.getName(), receivers.get(0).activityInfo.name);
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).getDeclaredConstructor().newInstance())
                .onReceive(context(), change);
    }

    /**
     * NotifSched as FragmentPicResult stores it. The date is counted on the clock that the
     * receiver reads (android.icu's Calendar: Robolectric's clock here, which the test code's
     * java.util.Calendar does not follow; on a device the two are one).
     */
    private static void storeSchedule(int daysFromNow) {
        Calendar calendar = Calendar.getInstance();
        // A negative count gives a past date: storeSchedule(-1) is yesterday.
        calendar.add(Calendar.DAY_OF_YEAR, daysFromNow);
        // The date is stored as the text of Date.toString. showedUp 0 marks a reminder that has
        // not been shown.
        userDetails().edit().putString("NotifSched", calendar.getTime().toString()).putString("tags", "tag")
                .putInt("id", 9).putInt("showedUp", 0).commit();
    }

    @Test
    public void hoorayComesAtOnceAndTheVisitReminderAfterThirtyDays() throws Exception {
        String text = "You have successfully planted a Mango tree, a Fruit-Bearing tree. Please visit your tree on Jan-16-2027.";
        // The visit reminder waits 30 days and the hooray waits 20 ms. Both carry id 7 and the tag
        // tag-7.
        NotificationHandler.scheduleReminder(Duration.ofDays(30).toMillis(), reminder(AAConstants.TITLE, AAConstants.TEXT, 7), "tag-7");
        NotificationBuilder.scheduleReminder(20, reminder("Hooray!", text, 7), "tag-7");
        assertEquals(2, reminders().size());

        // 20 ms of looper time makes the hooray work due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals(text, notification("Hooray!").extras.getString(Notification.EXTRA_TEXT));
        // One minute short of 30 days the visit reminder must not have appeared, and the last
        // minute then brings it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(30).minusMinutes(1));
        assertTrue(!titles().contains(AAConstants.TITLE));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(AAConstants.TEXT, notification(AAConstants.TITLE).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void aConnectivityChangeShowsAReminderThatIsDue() throws Exception {
        storeSchedule(-1);
        connectivityChange();
        // A schedule that is already due shows the reminder at once and sets showedUp to 1.
        assertEquals(AAConstants.TEXT, notification(AAConstants.TITLE).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, userDetails().getInt("showedUp", 0));
    }

    @Test
    public void aConnectivityChangeBeforeAnyPlantingSchedulesNothing() throws Exception {
        connectivityChange();
        // With no NotifSched stored, nothing is enqueued.
        assertTrue(reminders().isEmpty());
    }

    @Test
    public void aConnectivityChangeSchedulesAReminderStillToCome() throws Exception {
        storeSchedule(10);
        connectivityChange();
        // Two changes must leave exactly one ENQUEUED reminder, so a repeated broadcast does not
        // schedule it twice.
        connectivityChange();
        assertEquals(1, reminders().stream().filter(w -> w.getState() == WorkInfo.State.ENQUEUED).count());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(9));
        assertTrue(notifications().isEmpty());
        // Nothing appears after 9 days. After 10 days and a minute the reminder posts, and
        // showedUp stays 0 for a reminder that was scheduled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1).plusMinutes(1));
        notification(AAConstants.TITLE);
        assertEquals(0, userDetails().getInt("showedUp", -1));
    }
}
