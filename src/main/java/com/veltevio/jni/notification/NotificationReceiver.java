/*
 * Builds the notification from the broadcast's extras when an alarm fires, titled with the app
 * label from the package manager and showing the text extra as its content.
 */
package com.veltevio.jni.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * Shows a due local notification set by PushNotificationCenter, titled with the app's label.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ApplicationInfo info = context.getApplicationInfo();
        // When the app has no icon (0), the system's default app icon is used, so the builder
        // always has a small icon.
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(info.icon != 0 ? info.icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(context.getPackageManager().getApplicationLabel(info))
                .setContentText(intent.getStringExtra(PushNotificationCenter.EXTRA_TEXT))
                .setAutoCancel(true)
                .build();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the notification's list index, or 0 when the extra is missing, so a later
        // alarm with the same index replaces the one already shown.
        notificationManager.notify(intent.getIntExtra(PushNotificationCenter.EXTRA_ID, 0), notification);
    }
}
