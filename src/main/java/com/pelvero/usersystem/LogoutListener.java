/*
 * Account-event listener handed to the channel SDK at login. A channel-side logout is forwarded to
 * the native layer as a successful kActionLogout, while account-switch events are only logged. One
 * instance is created on the first getInstance call and reused after that. UserSystem.login calls
 * init with the current activity before each SDK login.
 */
package com.pelvero.usersystem;

import android.app.Activity;

import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;

import org.json.JSONObject;

import prj.chameleon.channelapi.IAccountActionListener;

public class LogoutListener implements IAccountActionListener {

    private static LogoutListener listener = null;
    private Activity mActivity = null;

    public static LogoutListener getInstance(){
        if (listener == null) {
            listener = new LogoutListener();
        }
        return listener;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }
	
    @Override
    public void onAccountLogout() {
        LogUtil.getInstance().showLog("onAccountLogout");
        // Only this event reaches the native callback, with a fixed message.
        UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionLogout, UserSystemConfig.USStatusCode.kStatusSuccess, "logout");
    }

    @Override
    public void preAccountSwitch() {
        LogUtil.getInstance().showLog("preAccountSwitch");
    }

    @Override
    public void afterAccountSwitch(int i, JSONObject jsonObject) {
        LogUtil.getInstance().showLog("afterAccountSwitch");
    }

    @Override
    public void onGuestBind(JSONObject jsonObject) {

    }
}
