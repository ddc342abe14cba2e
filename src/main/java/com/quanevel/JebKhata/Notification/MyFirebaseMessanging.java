/*
 * Shows a system notification for each incoming Firebase Cloud Messaging message.
 * onMessageReceived builds a PendingIntent that opens MyNotificationsActivity with the extra
 * isFromNotification set to the string "true". getNotification then reads the title and text from
 * the message's data payload, renders them as HTML and posts them on channel "channel-01".
 */
package com.quanevel.JebKhata.Notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.quanevel.JebKhata.Activities.MyNotificationsActivity;
import com.quanevel.JebKhata.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessanging extends FirebaseMessagingService {

    /**
     * The new registration token is only passed to the superclass; it is not stored or sent
     * anywhere here.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = new Intent(this, MyNotificationsActivity.class);
        intent.putExtra("isFromNotification", "true");
        // FLAG_ONE_SHOT lets this intent be sent only once, and request code 0 is reused for every
        // message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);
        getNotification(remoteMessage, pendingIntent);
    }

    /**
     * Both the "title" and "text" data keys must be present: a missing key makes get return null,
     * trim throws, the catch prints the stack trace and no notification is posted.
     */
    public void getNotification(RemoteMessage remoteMessage, PendingIntent pendingIntent) {
        try {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel-01");
            notificationBuilder.setContentTitle(Html.fromHtml(remoteMessage.getData().get("title").trim()));
            notificationBuilder.setContentText(Html.fromHtml(remoteMessage.getData().get("text").trim()));
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSmallIcon(R.drawable.notification_icon);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            notificationBuilder.setSound(defaultSoundUri);
            notificationBuilder.setContentIntent(pendingIntent);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Channels exist only from Android O on; creating the same channel ID again on every
            // message does not add a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("channel-01", "Default channel", NotificationManager.IMPORTANCE_DEFAULT));
            }
            // The fixed ID 1 makes each new notification replace the one still showing.
            notificationManager.notify(1, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
