package ccc.mhws.guopan;

import com.veltevio.GYBaseActivity;
import com.veltevio.jni.usersystem.UserSystemManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric with its stand-ins (README): builds the launcher activity, lets the
 * stand-in engine finish native loading, and prints what came up.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Robolectric.buildActivity(AppActivity.class).setup();

        System.out.println("resource dir:  " + Cocos2dxHelper.getResourceDirname());
        System.out.println("realInit:      handler " + (GYBaseActivity.sHandler != null)
                + ", push delegate " + Cocos2dxHelper.getPushDelegate());
        System.out.println("user system:   " + UserSystemManager.sharedInstance().getUserSystem().getClass().getName());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cocos2d-x debug(java)")) {
            System.out.println("channel log:   " + item.msg);
        }
    }
}
