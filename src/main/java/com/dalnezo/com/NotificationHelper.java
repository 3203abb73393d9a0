/*
 * Posts a notification whose tap opens SplashActivity, passing an optional link in the "url"
 * extra. getInstance wraps the given Context in a new helper on each call and shares nothing else
 * between callers.
 */
package com.dalnezo.com;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {
    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public static NotificationHelper getInstance(Context context) {
        return new NotificationHelper(context);
    }

    public void showNotification(String title, String message, String url) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (url != null) {
            intent.putExtra("url", url);
        }
        // Request code 0 plus FLAG_UPDATE_CURRENT reuses one PendingIntent, replacing its extras
        // with those of the newest call.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The id is fixed at 0, so each call replaces the notification already shown.
        NotificationManagerCompat.from(context).notify(0, new NotificationCompat.Builder(context, "promo_notices")
                .setSmallIcon(R.drawable.logo).setContentTitle(title).setContentText(message)
                .setContentIntent(pendingIntent).build());
    }
}
