/*
 * On each broadcast, reads the stored reminder time NotifSched, the tag and the showedUp count
 * from user_details preferences, then schedules a reminder through NotificationHandler. If the
 * stored time has already passed, a reminder with zero delay and a fresh UUID tag is scheduled and
 * showedUp is increased. Otherwise, work under the stored tag is cancelled and rescheduled for the
 * remaining milliseconds. Nothing is scheduled once showedUp reaches 2, when no time is stored, or
 * when the time fails to parse. The connectivity check only logs and does not gate the scheduling.
 */
package com.example.lafamiliatreebank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.icu.util.Calendar;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.work.Data;
import androidx.work.WorkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.UUID;

public class NetworkChangeReceiver extends BroadcastReceiver {
    int id;
    String tag, NotifSched;
    int showedUp;
    SharedPreferences prf;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        Log.d("12123243", "Connected, connectedosfsdfdsg");
        final Calendar cal = Calendar.getInstance();

        prf = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // Each stored value falls back to the field's current value, which is 0 or null on a fresh
        // receiver instance.
        id = prf.getInt("id", id);
        NotifSched = prf.getString("NotifSched", NotifSched);
        tag = prf.getString("tags", tag);
        showedUp = prf.getInt("showedUp",showedUp);
        if (activeNetwork != null && activeNetwork.isConnected()) {
            Log.d("1", "Nmotswdfdgdfgdfg");
        }

        //=====NOTIFICATION===
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
        // Math.random() is in [0, 1), so the value is in [1, 51) and the int cast gives an id from
        // 1 to 50.
        int random = (int) ((Math.random() * 50) + 1);

        Data data = createWorkInputData("OH! IT'S TIME", "Kindly visit and check the tree you've planted a month ago.", random);
        try {
            // showedUp counts immediate reminders, so at most two are sent through the if branch
            // below before scheduling stops.
            if(showedUp < 2 && NotifSched != null){
                cal.setTime(sdf.parse(NotifSched));

                Calendar currentDate = Calendar.getInstance();
                // Milliseconds from now until the stored time; this is positive, or zero, whenever
                // the else branch uses it.
                long alertTime = cal.getTimeInMillis() - currentDate.getTimeInMillis();
                Toast.makeText(context, "Notification: "+cal.getTime().toString() + ",  Today:" + currentDate.getTime().toString(), Toast.LENGTH_SHORT).show();

                if(currentDate.getTime().after(cal.getTime())){
                    // This local tag shadows the stored one, so an overdue reminder gets a new
                    // UUID and leaves the stored tag's work untouched.
                    String tag = generateKey();
                    NotificationHandler.scheduleReminder(0L,data, tag);
                    SharedPreferences.Editor editor = prf.edit();
                    editor.putInt("showedUp", showedUp+1);
                    editor.commit();
                    Log.d(tag, "IF,IF,IF,IF,IF,IF,IF,IF,IF,IF,");
                }else{
                    // The stored reminder is replaced under its tag, so repeated changes keep one.
                    WorkManager.getInstance().cancelAllWorkByTag(tag);
                    NotificationHandler.scheduleReminder(alertTime,data, tag);
                    SharedPreferences.Editor editor = prf.edit();
                    editor.commit();
                    Log.d(tag, "ELSEIF,ELSEIF,ELSEIF,ELSEIF,ELSEIF,ELSEIF,ELSEIF,ELSEIF,ELSEIF,ELSEIF,");
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Packs the notification title, text and numeric id into WorkManager Data under the keys
     * title, text and id.
     */
    private Data createWorkInputData(String title, String text, int id) {
        return new Data.Builder()
                .putString("title", title)
                .putString("text", text)
                .putInt("id",id)
                .build();
    }

    private String generateKey() {
        return UUID.randomUUID().toString();
    }

}
