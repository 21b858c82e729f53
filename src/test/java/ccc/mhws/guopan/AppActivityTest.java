/*
 * Starts the app's launcher activity under Robolectric and checks that start-up completed: a
 * resource directory named after the package, the handler and push delegate set, UserSystem
 * loaded, and UtilsHelper's native init called.
 */
package ccc.mhws.guopan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelvero.usersystem.UserSystem;
import com.veltevio.GYBaseActivity;
import com.veltevio.jni.notification.PushNotificationCenter;
import com.veltevio.jni.usersystem.UserSystemManager;
import com.veltevio.utils.UtilsHelper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppActivityTest.ShadowUtilsHelper.class)
public class AppActivityTest {

    /**
     * The shadow records the channel id and version joined by '/' instead of entering native code.
     */
    @Implements(UtilsHelper.class)
    public static class ShadowUtilsHelper {
        static String sNativeInit;

        @Implementation
        protected static void nativeInit(String channelID, String versionName) {
            sNativeInit = channelID + "/" + versionName;
        }
    }

    @Test
    public void startReachesRealInitWithTheUserSystemLoaded() {
        // setup drives the activity through create, start and resume before the checks run.
        Robolectric.buildActivity(AppActivity.class).setup();

        assertEquals("gygame_ccc.mhws.guopan_res", Cocos2dxHelper.getResourceDirname());
        assertNotNull(GYBaseActivity.sHandler);
        assertSame(PushNotificationCenter.getInstance(), Cocos2dxHelper.getPushDelegate());
        assertTrue(UserSystemManager.sharedInstance().getUserSystem() instanceof UserSystem);
        // the numeric meta-data keeps its six digits
        assertEquals("000123/1.0", ShadowUtilsHelper.sNativeInit);
    }
}
