/*
 * Runs when a scheduled alarm fires and shows the user a notification built from the task title,
 * description and date/time values last saved in preferences. setAlarm registers this same
 * receiver with AlarmManager to repeat every day, and onReceive loads the saved values into fields
 * before sendNotification uses them. sendNotification builds a tap intent to the splash screen
 * carrying those values. It takes one path on Android O and later, where a notification channel is
 * required, and another on older versions.
 */
package com.quanevel.JebKhata.BroadcastRecevier;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.quanevel.JebKhata.Activities.SplashScreenActivity;
import com.quanevel.JebKhata.Models.AlarmContentModel;
import com.quanevel.JebKhata.R;
import com.quanevel.JebKhata.Utils.PreferenceConnector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class MyAlarm extends BroadcastReceiver {
    Context context;
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
    String taskName = "", description = "";
    AlarmContentModel content = new AlarmContentModel();
    Intent newIntent;
    /**
     * Date and time parts read from preferences in onReceive; each is 0 when its key was never
     * saved, and all are copied into the tap intent.
     */
    int month, day, year, hour, minute;


    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        // The receiver keeps no data of its own, so every firing, including each daily repeat,
        // shows whatever title and description were saved most recently.
        description = PreferenceConnector.getInstance(context).loadSavedPreferences("description", "");
        taskName = PreferenceConnector.getInstance(context).loadSavedPreferences("title", "");
        year = PreferenceConnector.getInstance(context).loadSavedPreferences("year", 0);
        month = PreferenceConnector.getInstance(context).loadSavedPreferences("month", 0);
        day = PreferenceConnector.getInstance(context).loadSavedPreferences("day", 0);
        hour = PreferenceConnector.getInstance(context).loadSavedPreferences("hour", 0);
        minute = PreferenceConnector.getInstance(context).loadSavedPreferences("minute", 0);

        sendNotification();  // sending notification to the user with the saved title and description

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock is released right after it is acquired, so it is held only between
        // these two calls.
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tag:");
        wl.acquire();
        wl.release();

    }

    /**
     * Schedules the repeating alarm that delivers a broadcast back to onReceive; timeInMillis is
     * wall-clock time in milliseconds.
     */
    public void setAlarm(Context context, long timeInMillis) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, MyAlarm.class);
        // The same explicit intent and request code 0 give the same PendingIntent on each call, so
        // a new call replaces the alarm set earlier instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // RTC uses wall-clock time and does not wake a sleeping device; the alarm first fires at
        // timeInMillis, then every 24 hours.
        am.setRepeating(AlarmManager.RTC, timeInMillis, AlarmManager.INTERVAL_DAY, pi); // repeats once a day

    }

    private void sendNotification() {

        int noteId;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // A random id gives each notification its own slot, so a later one does not replace an
            // earlier one still showing.
            noteId = new Random().nextInt();
            String channelName = context.getString(R.string.todo);
            newIntent = new Intent(context, SplashScreenActivity.class);
            putValuesIntoIntent();

            // The channel id "title" must match the id given to the builder below; creating a
            // channel whose id already exists does not make a duplicate.
            NotificationChannel channel = new NotificationChannel("title",
                    channelName, NotificationManager.IMPORTANCE_HIGH);

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "title");
            mBuilder.setAutoCancel(true)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(taskName))
                    .setContentText(description)
                    .setChannelId("title");

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.createNotificationChannel(channel);
            notificationManager.notify(noteId, mBuilder.build());

        } else {
            newIntent = new Intent(context, SplashScreenActivity.class);
            putValuesIntoIntent();
            // Tapping opens the splash screen in a new task and clears any existing task for it.
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_ONE_SHOT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "title");
            mBuilder.setAutoCancel(true)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(taskName)
                    .setContentText(description)
                    .setOngoing(true)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            Random r = new Random();
            // Seconds since the epoch, kept below Integer.MAX_VALUE: 1,700,000,000,500 ms gives
            // 1,700,000,000. Two notifications in the same second share this id, and the later one
            // replaces the earlier.
            int timeBasedId = (int) (new Date().getTime() / 1000L % Integer.MAX_VALUE);
            noteId = r.nextInt();
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(timeBasedId, mBuilder.build()); // id derived from the current time in seconds
        }

    }

    /**
     * Needs newIntent to be assigned first. "status" and "fromNotification" go in as strings, so
     * the receiving screen must read them as strings, while the date and time parts go in as ints.
     */
    private void putValuesIntoIntent() {
        newIntent.putExtra("status", "1");
        newIntent.putExtra("fromNotification", "true");
        newIntent.putExtra("day", day);
        newIntent.putExtra("month", month);
        newIntent.putExtra("year", year);
        newIntent.putExtra("hour", hour);
        newIntent.putExtra("minute", minute);
    }
}
