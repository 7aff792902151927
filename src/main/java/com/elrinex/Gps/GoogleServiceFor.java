/*
 * Handles each intent by putting itself in the foreground with an ongoing notification, then
 * removing it at once. The notification shows the app name, the text AC400 and the system download
 * icon, built by buildForegroundNotification under id 1338.
 */
package com.elrinex.Gps;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.elrinex.R;

public class GoogleServiceFor extends IntentService {

    private static int FOREGROUND_ID = 1338;

    public GoogleServiceFor() {
        super("GoogleServiceFor");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {

        String message = "AC400";
        // Starting the service in the foreground.
        startForeground(FOREGROUND_ID, buildForegroundNotification(message));
        // stopForeground(true) also removes the notification, so it is shown only until
        // onHandleIntent returns. The IntentService then stops once no more intents are queued.
        stopForeground(true);
    }

    //Build a notification
    private Notification buildForegroundNotification(String text) {

        NotificationCompat.Builder b = new NotificationCompat.Builder(this);

        // Ongoing, so the user cannot swipe the notification away while it is shown.
        b.setOngoing(true);

        b.setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker("Test");

        return b.build();
    }
}
