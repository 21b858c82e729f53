/*
 * Turns the channel's login result into a kActionLogin report for the native side, through a
 * single lazily created listener.
 */
package com.pelvero.usersystem;

import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;

import org.json.JSONObject;

import prj.chameleon.channelapi.IDispatcherCb;

public class LoginListener implements IDispatcherCb {

    private static LoginListener listener = null;

    public static LoginListener getInstance(){
        if (listener == null) {
            listener = new LoginListener();
        }
        return listener;
    }

    /**
     * Code 0 passes the channel's login JSON on to the native side; any other code is a failed login.
     */
    @Override
    public void onFinished(int code, JSONObject json) {
        LogUtil.getInstance().showLog("login retCode:" + code + ", json: " + json);
        // Only code 0 counts as success.
        if (code == 0) {
            // On success the native side receives the channel's JSON as text; on failure it gets a
            // fixed message instead.
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionLogin, UserSystemConfig.USStatusCode.kStatusSuccess, json.toString());
        } else {
            UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionLogin, UserSystemConfig.USStatusCode.kStatusFail, "login failed");
        }
    }
}
