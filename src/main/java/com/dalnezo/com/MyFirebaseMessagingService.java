/*
 * Handles each incoming Firebase message by reading the notification title and body, which are
 * null for data-only messages. On Android 8.0 and later it makes sure a high-importance
 * "promo_notices" channel exists. It then passes the text, plus the data "url" when there is one,
 * to NotificationHelper for display.
 */
package com.dalnezo.com;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification == null ? null : notification.getTitle();
        String body = notification == null ? null : notification.getBody();
        // The leading "" forces string concatenation, so a null title or body is logged as "null".
        Log.d("clmsg", "" + title + body);
        Log.d("onmsgrcvd", "called");
        // Channels exist only from API 26; creating one again with the same id on each message
        // keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel("promo_notices", "promo_notices", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("promotional notifications");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            // Durations are in milliseconds: the first is the delay before vibrating, and the rest
            // alternate between on and off.
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            nm.createNotificationChannel(channel);
        }
        if (remoteMessage.getData().size() > 0) {
            // Yields null when the data has no "url" key, which matches the else branch.
            String url = remoteMessage.getData().get("url");
            NotificationHelper.getInstance(this).showNotification(title, body, url);

        } else {
            NotificationHelper.getInstance(this).showNotification(title, body, null);
        }
        super.onMessageReceived(remoteMessage);
    }
}
