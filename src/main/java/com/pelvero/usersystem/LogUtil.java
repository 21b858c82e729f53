/*
 * Shared logger that writes every message at error level under one fixed tag. Once it has been
 * given an activity, it also shows a toast when a channel SDK exception is reported.
 * UserSystem.initSDK hands it the activity.
 */
package com.pelvero.usersystem;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import prj.chameleon.channelapi.exception.JunhaiRuntimeException;

public class LogUtil {
    private static LogUtil util = null;
    private String TAG = "cocos2d-x debug(java)";

    private Activity mActivity = null;

    public static LogUtil getInstance(){
        if (util == null) {
            util = new LogUtil();
        }
        return util;
    }

    public void init(Activity activity) {
        mActivity = activity;
    }

    public void showJunhaiException(JunhaiRuntimeException e){
        showLog(e.getMessage());
        // Without a prior init call, the exception is only logged.
        if (mActivity != null) {
            Toast.makeText(mActivity, "尚未初始化成功!", Toast.LENGTH_LONG).show();
        }
    }

    public void showLog(String msg){
        Log.e(TAG, msg);
    }
}
