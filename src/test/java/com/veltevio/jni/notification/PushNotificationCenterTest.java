/*
 * Checks the local notification cycle of AppActivity: notifications pushed while the activity runs
 * set no alarm, stopping the activity sets an RTC_WAKEUP alarm for each one still in the future, a
 * fired alarm's broadcast posts the notification, and coming back to the foreground clears both
 * alarms and notifications. The lifecycle calls must come in this order, since stop is what
 * schedules and resume is what clears.
 */
package com.veltevio.jni.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import ccc.mhws.guopan.AppActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationCenterTest {
    @Test
    public void scheduledNotificationIsSetOnStopShownWhenDueAndClearedOnResume() throws Exception {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        // Runs work the activity posted during setup before notifications are pushed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        // the main code reads Robolectric's paused clock
        long now = ShadowSystem.currentTimeMillis();
        // The delay is in seconds: 60 gives a trigger at now + 60000 ms.
        Cocos2dxHelper.pushLocalNotification("体力已满", 60);
        Cocos2dxHelper.pushLocalNotification("already due", 0);
        Cocos2dxHelper.pushLocalNotification("活动开始", 120);
        // Nothing is scheduled while the activity is in the foreground.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Pause comes before stop, as in a real move to the background.
        controller.pause().stop();
        // the one already due is not set
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The earliest alarm is the 60 s one, ahead of the 120 s one.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        assertEquals(now + 60000, first.getTriggerAtMs());

        // the alarm fires: its broadcast reaches the receiver
        ShadowPendingIntent operation = shadowOf(first.operation);
        assertTrue(operation.isBroadcastIntent());
        // Robolectric does not fire alarms, so the saved broadcast intent is handed to the
        // receiver directly.
        new NotificationReceiver().onReceive(activity, operation.getSavedIntent());
        assertEquals(1, notifications.getAllNotifications().size());
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("体力已满", shown.extras.getString(Notification.EXTRA_TEXT));
        // The text comes from the pushed message, while the title is the same fixed value for
        // every notification.
        assertEquals("游戏", shown.extras.getString(Notification.EXTRA_TITLE));

        // Brings the activity back through restart, start and resume, as when the user returns.
        controller.restart().start().resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }
}
