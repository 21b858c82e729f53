/*
 * Robolectric tests of the app's user system over SFOnlineHelper and ChannelInterface: login and
 * re-login, failed init, calls before init, logout, purchase, role data, exit dialogs, agent and
 * pay types, and lifecycle forwarding. Each test starts AppActivity, plays UserSystemManager's
 * static calls, idles the main looper and reads two logs: SFOnlineHelper.calls for what the SDK
 * received, and the shadowed nativeCallback lines for what the game would receive. setUp clears
 * both and resets ChannelInterface's static state, so every test begins with a channel that has
 * not been loaded.
 */
package com.pelvero.usersystem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import ccc.mhws.guopan.AppActivity;

import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import prj.chameleon.channelapi.ChannelInterface;

/**
 * The user system's jobs from the start activity, with UserSystemManager's static calls played as
 * the native side makes them. Callbacks read "action status msg" by ordinal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UserSystemTest.ShadowCallback.class)
public class UserSystemTest {

    @Implements(UserSystemCallback.class)
    public static class ShadowCallback {
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void nativeCallback(int action, int status, String msg) {
            calls.add(action + " " + status + " " + msg);
        }
    }

    private static final String ROLE = "{\"uServerId\":\"s1\",\"serverName\":\"S1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleLevel\":\"5\",\"roleCreateTime\":\"1500000000\",\"serverTime\":\"1500000100\"}";
    private static final String PRODUCT = "{\"roleId\":\"r1\",\"roleName\":\"Hero\",\"serverId\":\"s1\",\"orderId\":\"o1\","
            + "\"productId\":\"p1\",\"productName\":\"Gold\",\"productDesc\":\"60 gold\",\"payMoney\":6,"
            + "\"productCount\":1,\"notifyURL\":\"http://127.0.0.1/notify\"}";

    @Before
    public void setUp() throws Exception {
        SFOnlineHelper.reset();
        ShadowCallback.calls.clear();
        // a fresh channel, as in a new process
        for (String name : new String[] { "sChannelAPI", "sConfig" }) {
            Field f = ChannelInterface.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        Field inited = ChannelInterface.class.getDeclaredField("sIsInited");
        inited.setAccessible(true);
        inited.set(null, false);
    }

    private static ActivityController<AppActivity> start() {
        // setup plus one idle lets init's posted work and its answer run before the test acts.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * True if any log line under the tag equals msg exactly.
     */
    private static boolean logged(String tag, String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void loginGivesTheChannelUserOrFails() throws Exception {
        start();
        UserSystemManager.login();
        idle();
        // With no user set, login answers action 0 with status 1.
        assertEquals("0 1 login failed", ShadowCallback.calls.get(0));

        SFOnlineHelper.setUser(new SFOnlineUser("{ch-1}", "{pr-2}", "u1", "Tom", "tok?>"));
        UserSystemManager.login();
        idle();
        String call = ShadowCallback.calls.get(1);
        assertTrue(call.startsWith("0 0 "));
        // substring(4) drops the "0 0 " prefix, leaving the login JSON.
        JSONObject json = new JSONObject(call.substring(4));
        assertEquals("u1", json.getString("uid"));
        assertEquals("Tom", json.getString("name"));
        assertEquals("yijie", json.getString("channel"));
        String session = json.getString("session");
        // The session decodes to the two ids, stripped of braces and dashes, and the token, all
        // joined by '#'.
        assertEquals("ch1#pr2#tok?>", new String(Base64.getUrlDecoder().decode(session)));
        // In "tok?>", the bytes "ok?" form one Base64 group whose last six bits are all set, index
        // 63, which standard Base64 writes as '/'; its absence shows the URL-safe alphabet.
        assertFalse(session.contains("+") || session.contains("/"));
    }

    @Test
    public void failedInitShowsDialogAndLoginInitsAgain() {
        SFOnlineHelper.setInitResult("fail");
        start();
        // A failed init both shows a toast and opens a dialog.
        assertEquals("初始化失败!", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("初始化失败，请退出游戏再次尝试。", shadowOf(dialog).getMessage());

        SFOnlineHelper.setInitResult("success");
        SFOnlineHelper.setUser(new SFOnlineUser("c", "p", "u1", "Tom", "t"));
        UserSystemManager.login();
        idle();
        // The second onCreate before the login shows that login started a new init, which now
        // succeeds and lets the login go through.
        assertEquals("[onCreate, onResume, onCreate, login Login]", SFOnlineHelper.calls.toString());
        assertTrue(ShadowCallback.calls.get(0).startsWith("0 0 {\"uid\":\"u1\""));
    }

    @Test
    public void callsBeforeInitAreShownNotThrown() {
        SFOnlineHelper.setInitResult("fail");
        AppActivity activity = start().get();
        // Counted after start, so only the toasts from the two calls below are measured.
        int toasts = ShadowToast.shownToastCount();
        UserSystemManager.extraAPI(ConstantDefines.SDK_RECORD_CREATE_ROLE, ROLE);
        UserSystemManager.purchase(PRODUCT, 0);
        idle();
        // each call tells the player
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("尚未初始化成功!", ShadowToast.getTextOfLatestToast());
        // Both calls hit checkInit, and its exception text lands in this log instead of crashing
        // the app.
        assertTrue(logged("cocos2d-x debug(java)", "uploadUserData called before the channel init succeeded"));
        assertTrue(logged("cocos2d-x debug(java)", "buy called before the channel init succeeded"));
        // The SDK received nothing after start, and the game got no callback.
        assertEquals("[onCreate, onResume]", SFOnlineHelper.calls.toString());
        assertTrue(ShadowCallback.calls.isEmpty());

        // exit still lets the player quit through the game's own dialog
        activity.onBackPressed();
        // With init failed, ChannelInterface.exit answers 26 without the SDK, and the game's own
        // quit dialog appears.
        assertEquals("确定要退出游戏吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void otherAccountLogsOutBeforeItsLogin() {
        start();
        SFOnlineHelper.setUser(new SFOnlineUser("c", "p", "u1", "Tom", "t"));
        UserSystemManager.login();
        idle();
        SFOnlineHelper.setUser(new SFOnlineUser("c", "p", "u2", "Ann", "t"));
        UserSystemManager.login();
        idle();
        // Logging in as a different user puts a logout callback between the two logins, making
        // three lines in all.
        assertEquals(3, ShadowCallback.calls.size());
        assertEquals("1 0 logout", ShadowCallback.calls.get(1));
        assertTrue(ShadowCallback.calls.get(2).startsWith("0 0 {\"uid\":\"u2\""));
    }

    @Test
    public void logoutReportsLogoutCallback() {
        start();
        UserSystemManager.logout();
        idle();
        assertTrue(SFOnlineHelper.calls.contains("logout LoginOut"));
        // Logout reaches the SDK, and the game gets action 7 with a logoutCallback type rather
        // than action 1.
        assertEquals("[7 0 {\"type\":\"logoutCallback\"}]", ShadowCallback.calls.toString());
    }

    @Test
    public void purchaseIsUnpaidUntilPaid() {
        start();
        UserSystemManager.purchase(PRODUCT, 0);
        idle();
        // payMoney 6 reaches the SDK multiplied by 100, followed by the product name, count, order
        // id and notify URL.
        assertTrue(SFOnlineHelper.calls.contains("pay 600 Gold 1 o1 http://127.0.0.1/notify"));
        // Until setPaid, the purchase answers action 6 with status 1 and result -1; after it,
        // status 0 and result 0.
        assertEquals("6 1 {\"result\":-1}", ShadowCallback.calls.get(0));

        SFOnlineHelper.setPaid(true);
        UserSystemManager.purchase(PRODUCT, 0);
        idle();
        assertEquals("6 0 {\"result\":0}", ShadowCallback.calls.get(1));
    }

    @Test
    public void roleDataReachesTheSdk() throws Exception {
        start();
        SFOnlineHelper.calls.clear();
        UserSystemManager.extraAPI(ConstantDefines.SDK_RECORD_CREATE_ROLE, ROLE);
        UserSystemManager.extraAPI(ConstantDefines.SDK_RECORD_ENTER_SERVER, ROLE);
        UserSystemManager.extraAPI(ConstantDefines.SDK_RECORD_LEVEL_UPDATE, ROLE);
        UserSystemManager.extraAPI(ConstantDefines.SDK_LOGIN_VERIFICATION, "{\"code\":0}");
        idle();
        List<String> calls = SFOnlineHelper.calls;
        // Four extraAPI calls give four SDK calls: enter-server gives both setRoleData and
        // setData, and the login verification reaches no SDK call.
        assertEquals(4, calls.size());
        assertTrue(calls.get(0).startsWith("setData createrole "));
        assertEquals("setRoleData r1 Hero 5 s1 S1", calls.get(1));
        assertTrue(calls.get(2).startsWith("setData enterServer "));
        assertTrue(calls.get(3).startsWith("setData levelup "));
        // The levelup data maps uServerId to zoneId, roleCreateTime to roleCTime and serverTime to
        // roleLevelMTime.
        JSONObject data = new JSONObject(calls.get(3).substring("setData levelup ".length()));
        assertEquals("s1", data.getString("zoneId"));
        assertEquals("1500000000", data.getString("roleCTime"));
        assertEquals("1500000100", data.getString("roleLevelMTime"));
        // The verification JSON goes instead to onLoginRsp and is logged under the junhai tag.
        assertTrue(logged("junhai", "onLoginRsp: {\"code\":0}"));
    }

    @Test
    public void exitWithoutSdkDialogAsksInTheGame() {
        AppActivity activity = start().get();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage());
        // Confirming the in-game dialog finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkExitDialogEndsOrKeepsPlaying() {
        AppActivity activity = start().get();
        // When the SDK's exit dialog is answered no, the activity keeps running; when answered
        // yes, the next back press finishes it.
        SFOnlineHelper.setExitAnswer(false);
        activity.onBackPressed();
        idle();
        assertFalse(activity.isFinishing());

        SFOnlineHelper.setExitAnswer(true);
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agentPayTypesAndUserCenter() {
        start();
        assertEquals("yijie", UserSystemManager.getRealAgent());
        // getSupportPayType yields eight entries, each -1.
        assertArrayEquals(new int[] { -1, -1, -1, -1, -1, -1, -1, -1 }, UserSystemManager.getSupportPayType());
        assertFalse(UserSystemManager.hasUserCenter());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // One controller drives the whole sequence after setup, and each lifecycle step must reach
        // the SDK in order, including the restart.
        start().pause().stop().restart().resume().pause().stop().destroy();
        assertEquals("[onCreate, onResume, onPause, onStop, onRestart, onResume, onPause, onStop, onDestroy]",
                SFOnlineHelper.calls.toString());
        // the report cutoff has passed: codes are logged, nothing is sent
        assertTrue(logged("UploadTempData", "UploadTempData sendData, code= 41"));
        assertTrue(logged("UploadTempData", "after..........."));
    }
}
