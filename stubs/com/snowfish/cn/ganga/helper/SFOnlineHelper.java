/*
 * Stand-in for the Yijie channel SDK's SFOnlineHelper (com.snowfish.cn.ganga.helper), written from
 * YijieChannelAPI's calls. There is no channel service behind it: init answers "success" (or what a
 * test set), login signs in the user a test set, pay and charge answer unpaid unless a test set
 * paid, exit has no dialog of its own unless a test set the player's answer. Every call is kept in
 * calls; answers come synchronously on the caller's thread.
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class SFOnlineHelper {
    /**
     * Each call received: its name and its arguments, joined by spaces.
     */
    public static final List<String> calls = new ArrayList<String>();

    private static String sInitResult = "success";
    private static SFOnlineUser sUser = null;
    private static boolean sPaid = false;
    private static Boolean sExitAnswer = null;
    private static SFOnlineLoginListener sLoginListener = null;

    /**
     * Back to a fresh SDK: init succeeds, nobody to sign in, unpaid, no exit dialog.
     */
    public static void reset() {
        calls.clear();
        sInitResult = "success";
        sUser = null;
        sPaid = false;
        sExitAnswer = null;
        sLoginListener = null;
    }

    public static void setInitResult(String type) {
        sInitResult = type;
    }

    public static void setUser(SFOnlineUser user) {
        sUser = user;
    }

    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    /**
     * null: the SDK has no exit dialog; otherwise whether the player chose to quit in it.
     */
    public static void setExitAnswer(Boolean isExit) {
        sExitAnswer = isExit;
    }

    private static void record(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(sb.length() == 0 ? "" : " ").append(arg);
        }
        calls.add(sb.toString());
    }

    public static void onCreate(Activity activity, SFOnlineInitListener listener) {
        record("onCreate");
        listener.onResponse(sInitResult, "init " + sInitResult);
    }

    public static void setLoginListener(Activity activity, SFOnlineLoginListener listener) {
        sLoginListener = listener;
    }

    public static void login(Activity activity, String customParam) {
        record("login", customParam);
        if (sLoginListener == null) {
            return;
        }
        if (sUser != null) {
            sLoginListener.onLoginSuccess(sUser, customParam);
        } else {
            sLoginListener.onLoginFailed("nobody signed in", customParam);
        }
    }

    public static void logout(Activity activity, String customParam) {
        record("logout", customParam);
        if (sLoginListener != null) {
            sLoginListener.onLogout(customParam);
        }
    }

    private static void answerPay(String orderNo, SFOnlinePayResultListener listener) {
        listener.onOderNo(orderNo);
        if (sPaid) {
            listener.onSuccess(orderNo);
        } else {
            listener.onFailed("unpaid");
        }
    }

    public static void pay(Activity activity, int price, String itemName, int count, String orderId,
                           String notifyUrl, SFOnlinePayResultListener listener) {
        record("pay", price, itemName, count, orderId, notifyUrl);
        answerPay(orderId, listener);
    }

    public static void charge(Activity activity, String itemName, int unitPrice, int count, String callBackInfo,
                              String callBackUrl, SFOnlinePayResultListener listener) {
        record("charge", itemName, unitPrice, count, callBackInfo, callBackUrl);
        answerPay(callBackInfo, listener);
    }

    public static void setRoleData(Activity activity, String roleId, String roleName, String roleLevel,
                                   String zoneId, String zoneName) {
        record("setRoleData", roleId, roleName, roleLevel, zoneId, zoneName);
    }

    public static void setData(Activity activity, String key, String value) {
        record("setData", key, value);
    }

    public static void exit(Activity activity, SFOnlineExitListener listener) {
        record("exit");
        if (sExitAnswer == null) {
            listener.onNoExiterProvide();
        } else {
            listener.onSDKExit(sExitAnswer);
        }
    }

    public static void onPause(Activity activity) {
        record("onPause");
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onStop(Activity activity) {
        record("onStop");
    }

    public static void onRestart(Activity activity) {
        record("onRestart");
    }

    public static void onDestroy(Activity activity) {
        record("onDestroy");
    }
}
