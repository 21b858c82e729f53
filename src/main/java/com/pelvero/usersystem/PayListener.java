/*
 * Turns the channel's payment result into a kActionPurchase report for the native side, through a
 * single lazily created listener.
 */
package com.pelvero.usersystem;

import com.veltevio.jni.usersystem.UserSystemBase;
import com.veltevio.jni.usersystem.UserSystemCallback;
import com.veltevio.jni.usersystem.UserSystemConfig;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.IDispatcherCb;

public class PayListener implements IDispatcherCb {

    private static PayListener listener = null;

    public static PayListener getInstance(){
        if (listener == null) {
            listener = new PayListener();
        }
        return listener;
    }

    /**
     * Code 0 is a paid order; any other code reports USPayResult.FAILED.
     */
    @Override
    public void onFinished(int code, JSONObject json) {
        LogUtil.getInstance().showLog("pay retCode:" + code);
        try {
            if (code == 0) {
                // The channel's json is not passed on; success always sends
                // UserSystemBase.getDefaultPayJson().
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionPurchase, UserSystemConfig.USStatusCode.kStatusSuccess, UserSystemBase.getDefaultPayJson().toString());
            } else {
                JSONObject js = new JSONObject();
                // If this put throws, the catch below only prints the error and the native side
                // gets no purchase callback at all.
                js.put(UserSystemConfig.KEY_PURCHASE_RESULT, UserSystemConfig.USPayResult.FAILED);
                UserSystemCallback.getInstance().nativeCallback(UserSystemConfig.USAction.kActionPurchase, UserSystemConfig.USStatusCode.kStatusFail, js.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
