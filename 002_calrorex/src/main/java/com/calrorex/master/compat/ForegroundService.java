/*
 * Puts a service into the foreground with a minimal notification, first creating the notification
 * channel where the platform needs one.
 */
package com.calrorex.master.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.os.Build;

/**
 * Keeps a service's process in the foreground with a notification.
 */
public final class ForegroundService {

    private static final String CHANNEL_ID = "calrorex.foreground";
    private static final int NOTIFICATION_ID = 0x2017;

    private ForegroundService() {
    }

    public static void start(Service service) {
        Notification.Builder builder;
        // From Android O every notification needs a channel, so a channel of minimal importance is
        // created and given to the builder. Older versions build without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Robot", NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(service, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(service);
        }

        service.startForeground(NOTIFICATION_ID, builder
                .setSmallIcon(service.getApplicationInfo().icon != 0
                        ? service.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon)
                .build());
    }

}
