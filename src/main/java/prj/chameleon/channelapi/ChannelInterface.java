/*
 * Loads one channel adapter by class name from a JSON config in the app's assets and forwards the
 * game's channel calls to it through static methods. The first init reads the config, creates the
 * adapter by reflection, gives it the config and runs initCfg. The adapter's init answer then sets
 * the shared sIsInited flag. Account and payment calls check that flag and throw when it is false,
 * lifecycle forwarders only need the adapter to exist, and exit falls back to code 26. Several
 * steps also report an event code through UploadTempData, chosen by whether init has succeeded.
 */
package prj.chameleon.channelapi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import prj.chameleon.channelapi.exception.JunhaiRuntimeException;
import prj.chameleon.channelapi.temputils.UploadTempData;

/**
 * Static facade over the one channel adapter named by CHANNEL_CLASS in assets/channel_config.json.
 * Calls that need the channel throw JunhaiRuntimeException until an init has succeeded.
 */
public class ChannelInterface {
    private static final String TAG = "ChannelInterface";
    private static final String CONFIG_FILE = "channel_config.json";

    /**
     * Config, adapter and init flag are process-wide; sChannelAPI stays null until an adapter is
     * fully set up, and sIsInited becomes true only after an adapter answers code 0.
     */
    private static JSONObject sConfig = null;
    private static SingleSDKChannelAPI.SingleSDK sChannelAPI = null;
    private static boolean sIsInited = false;

    /**
     * Empty until init has read the config.
     */
    public static String getChannelID() {
        return sConfig == null ? "" : sConfig.optString("CHANNEL_ID");
    }

    public static JSONObject getConfigJson() {
        return sConfig;
    }

    /**
     * Lines are joined without their breaks, which JSON parsing tolerates; the asset is read as
     * UTF-8, and any read or parse error goes up to init.
     */
    private static JSONObject readConfig(Context context) throws IOException, JSONException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(CONFIG_FILE), "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return new JSONObject(sb.toString());
    }

    private static void checkInit(String method) {
        if (!sIsInited) {
            throw new JunhaiRuntimeException(method + " called before the channel init succeeded");
        }
    }

    /**
     * The first call creates the adapter; a config or adapter that cannot be loaded answers code 4.
     * Code 0 from the adapter marks init done, any other code undoes it.
     */
    public static void init(Activity activity, boolean isLandscape, final IDispatcherCb cb) {
        // The adapter is created only when none exists, so after a failed adapter init a later
        // call reuses the same adapter and config and just calls its init again.
        if (sChannelAPI == null) {
            try {
                sConfig = readConfig(activity);
                SingleSDKChannelAPI.SingleSDK channelAPI = (SingleSDKChannelAPI.SingleSDK) Class
                        .forName(sConfig.getString("CHANNEL_CLASS")).newInstance();
                // The config must be set before initCfg, which reads CHANNEL_ID from it.
                channelAPI.mConfigJson = sConfig;
                channelAPI.initCfg();
                // Published only after initCfg succeeds, so an exception leaves sChannelAPI null
                // and the next init retries the whole load.
                sChannelAPI = channelAPI;
            } catch (Exception e) {
                Log.e(TAG, "cannot load the channel", e);
                // Code 4 here means the adapter never ran.
                cb.onFinished(4, null);
                return;
            }
        }
        UploadTempData.sendData(activity, UploadTempData.INIT);
        sChannelAPI.init(activity, isLandscape, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject json) {
                // Set on every answer, so a later failed init turns the checked calls off again.
                sIsInited = code == 0;
                cb.onFinished(code, json);
            }
        });
    }

    public static void onCreate(Activity activity) {
        if (sChannelAPI != null) {
            sChannelAPI.onCreate(activity);
        }
    }

    public static void login(final Activity activity, final IDispatcherCb cb, IAccountActionListener lis) {
        // The report goes out before checkInit, so a login before init is still recorded as
        // NO_INIT_LOGIN even though the call then throws.
        UploadTempData.sendData(activity, sIsInited ? UploadTempData.INIT_LOGIN : UploadTempData.NO_INIT_LOGIN);
        checkInit("login");
        sChannelAPI.login(activity, new IDispatcherCb() {
            @Override
            public void onFinished(int code, JSONObject json) {
                UploadTempData.sendData(activity, code == 0 ? UploadTempData.LOGIN_SUCCESS : UploadTempData.LOGIN_FAIL);
                cb.onFinished(code, json);
            }
        }, lis);
    }

    public static boolean isSupportSwitchAccount() {
        checkInit("isSupportSwitchAccount");
        return sChannelAPI.isSupportSwitchAccount();
    }

    public static void switchAccount(Activity activity, IDispatcherCb cb) {
        checkInit("switchAccount");
        sChannelAPI.switchAccount(activity, cb);
    }

    public static void logout(Activity activity, IDispatcherCb cb) {
        checkInit("logout");
        sChannelAPI.logout(activity, cb);
    }

    public static void buy(Activity activity, String orderId, String roleId,
                           String roleName, String serverId, String productName,
                           String productId, String productDesc, int productCount,
                           int payMoney, String notifyURL,
                           IDispatcherCb cb) {
        checkInit("buy");
        sChannelAPI.buy(activity, orderId, roleId, roleName, serverId, productName,
                productId, productDesc, productCount, payMoney, notifyURL, cb);
    }

    public static void uploadUserData(Activity activity, HashMap<String, Object> userData) {
        checkInit("uploadUserData");
        sChannelAPI.uploadUserData(activity, new JSONObject(userData));
    }

    public static void onLoginRsp(String loginRsp) {
        checkInit("onLoginRsp");
        sChannelAPI.onLoginRsp(loginRsp);
    }

    /**
     * Before init there is no channel to ask, so it answers 26 and the game's own dialog lets the
     * player quit.
     */
    public static void exit(Activity activity, IDispatcherCb cb) {
        // Unlike the other account calls, exit does not throw before init, so the back key still
        // works when the channel failed to start.
        if (!sIsInited) {
            UploadTempData.sendData(activity, UploadTempData.NOT_INIT_EXIT);
            cb.onFinished(26, null);
            return;
        }
        UploadTempData.sendData(activity, UploadTempData.INIT_EXIT);
        sChannelAPI.exit(activity, cb);
    }

    /**
     * Lifecycle forwarders check only that an adapter exists, so they run after a failed adapter
     * init but do nothing when loading the config failed.
     */
    public static void onPause(Activity activity) {
        if (sChannelAPI != null) {
            sChannelAPI.onPause(activity);
        }
    }

    /**
     * Nobody waits on the adapter's resume answer.
     */
    public static void onResume(Activity activity) {
        if (sChannelAPI != null) {
            sChannelAPI.onResume(activity, null);
        }
    }

    public static void onStop(Activity activity) {
        if (sChannelAPI != null) {
            sChannelAPI.onStop(activity);
        }
    }

    public static void onRestart(Activity activity) {
        if (sChannelAPI != null) {
            sChannelAPI.onRestart(activity);
        }
    }

    public static void onDestroy(Activity activity) {
        // The destroy report goes out even when no adapter was ever loaded.
        UploadTempData.sendData(activity, sIsInited ? UploadTempData.INIT_DESTROY : UploadTempData.NOT_INIT_DESTROY);
        if (sChannelAPI != null) {
            sChannelAPI.onDestroy(activity);
        }
    }
}
