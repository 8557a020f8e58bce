/*
 * Schedules and runs one-shot WorkManager jobs that post a notification. scheduleReminder builds a
 * delayed, tagged request, and its input Data is read back in doWork when the job runs. On Android
 * O and later, doWork first creates a channel whose id is the title, then posts under the id from
 * the Data, so a later job with the same id replaces the notice already shown.
 */
package com.example.lafamiliatreebank;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.TimeUnit;

/**
 * Work that posts a notification with the title, text and id of its input Data. The
 * notification opens ActivitySplashScreen.
 */
public class NotificationHandler extends Worker {

    public NotificationHandler(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Enqueues the notification to run once, after duration milliseconds, under the tag.
     */
    public static void scheduleReminder(long duration, Data data, String tag) {
        // The delay counts from enqueue, in milliseconds (60000 waits a minute). The tag lets all
        // work under it be looked up or cancelled together. Requests built here always run
        // NotificationHandler itself.
        OneTimeWorkRequest notificationWork = new OneTimeWorkRequest.Builder(NotificationHandler.class)
                .setInitialDelay(duration, TimeUnit.MILLISECONDS)
                .setInputData(data)
                .addTag(tag)
                .build();
        WorkManager.getInstance().enqueue(notificationWork);
    }

    @NonNull
    @Override
    public Result doWork() {
        String title = getInputData().getString(AAConstants.EXTRA_TITLE);
        String text = getInputData().getString(AAConstants.EXTRA_TEXT);
        // An id missing from the Data defaults to 0.
        int id = getInputData().getInt(AAConstants.EXTRA_ID, 0);
        Context context = getApplicationContext();

        Intent mainIntent = new Intent(context, ActivitySplashScreen.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mainIntent.putExtra("id", id);
        // With request code 0 and FLAG_UPDATE_CURRENT, every notification posted here shares one
        // PendingIntent, and its "id" extra is overwritten by the latest one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // The title is the channel id and the text is its user-visible name. Creating a
            // channel that already exists leaves its importance as it was.
            NotificationChannel notificationChannel = new NotificationChannel(title, text, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // On Android O and later, the channel id passed here must match the channel created above;
        // both use the title.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, title)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.logo_start)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        notificationManager.notify(id, notification.build());
        // Success is reported unconditionally, so WorkManager never retries this work.
        return Result.success();
    }
}
