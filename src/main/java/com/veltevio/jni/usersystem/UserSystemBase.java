/*
 * Gives user-system back ends their shared behaviour: logging, ending the native side, launching
 * updates, a network check before login, and defaults for agent, pay types and user centre.
 * extraAPI, initSDK, logout and purchase are left to subclasses. UserSystemManager creates the
 * subclass, hands it the activity and debug flag, then calls initSDK.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.download.UpdateManager;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.ResourceUtils;
import com.veltevio.utils.UtilsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class UserSystemBase implements UserSystemInterface, UserSystemConfig {
    protected Activity mActivity = null;

    /** 是否为调试模式 **/
    protected static boolean isDebugMode = false;

    /**
     * Debug lines are written only after setDebugMode(true); the flag is static, so it applies to
     * every instance, while LogE always writes.
     */
    public static void LogD(String msg) {
        if (isDebugMode) {
            Log.w(LOGD_TAG, msg);
        }
    }

    public static void LogE(String msg) {
        Log.e(LOGE_TAG, msg);
    }

    /**
     * Builds a JSON object whose result key holds USPayResult.SUCCESS (0).
     */
    public static JSONObject getDefaultPayJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_PURCHASE_RESULT, USPayResult.SUCCESS);
        return json;
    }

    @Override
    public void gameEnd() {
        // end the native side on the GL thread
        Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxHelper.nativeEnd();
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this.mActivity;
    }

    @Override
    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void setDebugMode(boolean debug) {
        isDebugMode = debug;
    }

    @Override
    public void update(String updateAddress) {
        // Uses the activity given through setActivity.
        UpdateManager.getInstance(mActivity).startUpdate(updateAddress);
    }

    public String getRealAgent() {
        return "";
    }

    @Override
    public abstract void extraAPI(int flag, String message);

    @Override
    public abstract void initSDK();

    @Override
    public USPayType[] getSupportPayType() {
        // A null result means no pay types, and UserSystemManager then fills every slot with -1.
        return null;
    }

    @Override
    public void login() {
        // Only shows a no-network toast; this default starts no login itself.
        if (!UtilsHelper.isNetworkAvailable()) {
            Toast.makeText(
                    mActivity,
                    LanguageHelper.getString(ResourceUtils.getStringId(mActivity, "gy_login_no_network")),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public abstract void logout();

    @Override
    public boolean hasUserCenter() {
        return false;
    }

    @Override
    public void openUserCenter() {
        
    }

    @Override
    public abstract void purchase(String productInfo, int price);

}
