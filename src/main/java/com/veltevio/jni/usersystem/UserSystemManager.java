/*
 * Routes calls from the game to the user-system back end on the handler's thread. Static entry
 * points pack arguments into a Bundle and post a message whose what is a USAction ordinal;
 * handleMessage decodes it and calls the matching UserSystemBase method. load must run first,
 * since it stores the activity, reads the channel ID and debug flag, creates the back end through
 * UserSystemFactory and initialises it. Pay types, agent and user-centre presence are answered
 * synchronously on the caller's thread instead.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltevio.utils.UtilsHelper;

public class UserSystemManager extends Handler implements UserSystemConfig {

    /**
     * Created lazily by sharedInstance; as a Handler built with no arguments, it binds to the
     * looper of the thread that first calls sharedInstance.
     */
    private static UserSystemManager sManager = null;

    protected static Activity mActivity = null;

    protected static String mChannelID = "";

    protected static UserSystemBase mUserSystem = null;

    protected static String mProductInfo = "";

    public static void extraAPI(int flag, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EXTRAL_FLAG, flag);
        bundle.putString(KEY_EXTRAL_MSG, message);

        invokeMainThreadMethod(USAction.kActionExtraApi, bundle);
    }

    public static String getRealAgent() {
        return mUserSystem.getRealAgent();
    }

    public static int[] getSupportPayType() {
        USPayType[] payTypes = mUserSystem.getSupportPayType();

        // Always returns kPayTypeMaxCount.ordinal() (8) entries, with slots past the back end's
        // list (or all slots when it returns null) set to -1 and extra entries dropped. E.g.
        // [kPayTypeAlipayQuick] gives [5, -1, -1, -1, -1, -1, -1, -1].
        int[] ret = new int[USPayType.kPayTypeMaxCount.ordinal()];
        for (int i = 0; i < USPayType.kPayTypeMaxCount.ordinal(); ++i) {
            if (payTypes == null || i >= payTypes.length) {
                ret[i] = -1;
            }
            else {
                ret[i] = payTypes[i].ordinal();
            }
        }
        
        return ret;
    }

    public static boolean hasUserCenter() {
        // Returns false until load has created the back end.
        return mUserSystem != null && mUserSystem.hasUserCenter();
    }

    protected static void invokeMainThreadMethod(USAction action, Bundle dict) {
        // obtainMessage takes a pooled Message already aimed at this handler.
        Message message = UserSystemManager.sharedInstance().obtainMessage();
        message.what = action.ordinal();
        message.obj = dict;

        UserSystemManager.sharedInstance().sendMessage(message);
    }

    public static void login() {
        invokeMainThreadMethod(USAction.kActionLogin, null);
    }

    public static void logout() {
        invokeMainThreadMethod(USAction.kActionLogout, null);
    }

    public static void openUserCenter() {
        invokeMainThreadMethod(USAction.kActionOpenUserCenter, null);
    }

    public static void purchase(String productInfo, int gold) {
        // productInfo travels through this static field rather than the bundle, so a later
        // purchase call replaces it before an earlier message is handled; gold is not forwarded.
        mProductInfo = productInfo;
        Bundle bundle = new Bundle();
        
        invokeMainThreadMethod(USAction.kActionPurchase, bundle);
    }

    public static UserSystemManager sharedInstance() {
        if (UserSystemManager.sManager == null) {
            UserSystemManager.sManager = new UserSystemManager();
        }

        return UserSystemManager.sManager;
    }

    public static void update(final String updateAddress) {
        Bundle dict = new Bundle();
        dict.putString(KEY_UPDATE_ADDRESS, updateAddress);

        invokeMainThreadMethod(USAction.kActionUpdate, dict);
    }

    public UserSystemBase getUserSystem() {
        return mUserSystem;
    }

    @Override
    public void handleMessage(Message msg) {
        // Decodes the action from its ordinal; the bundle is null for login, logout and
        // user-centre messages.
        USAction action = USAction.values()[msg.what];
        Bundle dict = (Bundle) msg.obj;
        try {
            switch (action) {
                case kActionLogin:
                    mUserSystem.login();
                break;
                case kActionLogout:
                    mUserSystem.logout();
                break;
                case kActionOpenUserCenter:
                    mUserSystem.openUserCenter();
                break;
                case kActionUpdate: {
                    String updateAddress = dict.getString(KEY_UPDATE_ADDRESS);
                    mUserSystem.update(updateAddress);
                    break;
                }
                case kActionPurchase:
                	// The back end receives 0 as the price.
                	mUserSystem.purchase(mProductInfo, 0);
                break;
                case kActionExtraApi: {
                    int flag = dict.getInt(KEY_EXTRAL_FLAG);
                    String message = dict.getString(KEY_EXTRAL_MSG);
                    mUserSystem.extraAPI(flag, message);
                    break;
                }
                default:
                    // kActionHasUserCenter and kActionGetPayType land here, but this class never
                    // posts them.
                    Log.e(LOGE_TAG, "unsupported method: " + action.name());
                break;
            }
        } catch (Exception e) {
            // Any exception thrown while dispatching, including one from the back end, is printed
            // and the message is dropped.
            e.printStackTrace();
        }
    }

    public void load(final Activity activity) throws Exception {
        UserSystemManager.mActivity = activity;
        mChannelID = UtilsHelper.getChannelID();

        // getBoolean gives false when fanren-debug is absent; an unknown package makes
        // getApplicationInfo throw out of load.
        boolean debug = UserSystemManager.mActivity.getPackageManager()
                .getApplicationInfo(UserSystemManager.mActivity.getPackageName(), PackageManager.GET_META_DATA)
                .metaData
                .getBoolean("fanren-debug");

        UserSystemBase.LogE("channelID = \"" + mChannelID + "\"");
        UserSystemBase.LogE("Loading usersystem on debugmode = " + debug);

        // The activity and debug flag are set before initSDK so the back end can use them while it
        // initialises.
        mUserSystem = UserSystemFactory.create();
        mUserSystem.setActivity(UserSystemManager.mActivity);
        mUserSystem.setDebugMode(debug);
        mUserSystem.initSDK();
    }
}
