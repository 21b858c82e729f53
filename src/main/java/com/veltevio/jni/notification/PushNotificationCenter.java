package com.veltevio.jni.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Keeps the local notifications the game schedules and sets them as alarms while the game is in
 * the background; NotificationReceiver shows them when they are due.
 */
public class PushNotificationCenter implements Cocos2dxHelper.Cocos2dxHelperPushDelegate {
    static final String EXTRA_TEXT = "text";
    static final String EXTRA_ID = "id";

    private static PushNotificationCenter sInstance = null;

    private Context mContext = null;

    /** Text and due time (ms since the epoch) of each scheduled notification. */
    private final List<Pair<String, Long>> mNotifications = new ArrayList<Pair<String, Long>>();

    public static PushNotificationCenter getInstance() {
        if (sInstance == null) {
            sInstance = new PushNotificationCenter();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public void pushLocalNotification(String text, int delaySeconds) {
        mNotifications.add(new Pair<String, Long>(text, System.currentTimeMillis() + delaySeconds * 1000L));
    }

    /**
     * The alarm of the index-th notification; the request code tells the alarms apart.
     */
    private static PendingIntent getAlarmIntent(Context context, int index, String text) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_ID, index);
        return PendingIntent.getBroadcast(context, index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets an alarm for each kept notification that is still due later.
     */
    public void switchToBackstage() {
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        long now = System.currentTimeMillis();
        for (int i = 0; i < mNotifications.size(); i++) {
            Pair<String, Long> notification = mNotifications.get(i);
            if (notification.second > now) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, notification.second,
                        getAlarmIntent(mContext, i, notification.first));
            }
        }
    }

    /**
     * Cancels the alarms set by switchToBackstage and clears the notifications shown, so none fire
     * while the game is in front.
     */
    public static void toStopNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        List<Pair<String, Long>> notifications = getInstance().mNotifications;
        for (int i = 0; i < notifications.size(); i++) {
            alarmManager.cancel(getAlarmIntent(context, i, notifications.get(i).first));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
