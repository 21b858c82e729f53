/*
 * Stand-in for the cocos2d-x engine's Cocos2dxHelper (org.cocos2dx.lib): keeps the resource dir name
 * and the push delegate; nativeEnd ends the activity as the native game does when it quits.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {
    /**
     * The one call by which the game schedules a local notification: its text and its delay in
     * seconds.
     */
    public interface Cocos2dxHelperPushDelegate {
        void pushLocalNotification(String text, int delaySeconds);
    }

    private static String sResourceDirname = null;
    private static Cocos2dxHelperPushDelegate sPushDelegate = null;

    public static void setResourceDirname(String dirname) {
        sResourceDirname = dirname;
    }

    public static String getResourceDirname() {
        return sResourceDirname;
    }

    public static void setPushDelegate(Cocos2dxHelperPushDelegate delegate) {
        sPushDelegate = delegate;
    }

    public static Cocos2dxHelperPushDelegate getPushDelegate() {
        return sPushDelegate;
    }

    /**
     * The game schedules a local notification through the push delegate.
     */
    public static void pushLocalNotification(String text, int delaySeconds) {
        if (sPushDelegate != null) {
            sPushDelegate.pushLocalNotification(text, delaySeconds);
        }
    }

    public static void nativeEnd() {
        Cocos2dxActivity activity = Cocos2dxActivity.getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
