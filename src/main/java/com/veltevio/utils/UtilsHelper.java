package com.veltevio.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.veltevio.jni.usersystem.UserSystemConfig;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Keeps the activity for its static members, which the native side and the user system call.
 */
public class UtilsHelper {
    public static final String META_CHANNEL_ID = "CHANNEL_ID";

    private static Activity sActivity = null;

    private Activity mActivity;

    public UtilsHelper(Activity activity) {
        mActivity = activity;
        sActivity = activity;
    }

    private static native void nativeInit(String channelID, String versionName);

    /**
     * The channel id from the package meta-data, left-padded with '0' to CHANNEL_ID_LENGTH, as a
     * numeric meta-data value loses its leading zeros.
     */
    public static String getChannelID() {
        String channelID = "";
        try {
            Bundle metaData = sActivity.getPackageManager()
                    .getApplicationInfo(sActivity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(META_CHANNEL_ID) != null) {
                channelID = metaData.get(META_CHANNEL_ID).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        while (channelID.length() < UserSystemConfig.CHANNEL_ID_LENGTH) {
            channelID = "0" + channelID;
        }
        return channelID;
    }

    public static void makeToast(final String text, final int duration) {
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sActivity, text, duration).show();
            }
        });
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) sActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Hands the native side the channel id and the package's version name on the GL thread.
     */
    public void initNative() {
        String versionName = "";
        try {
            versionName = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final String channelID = getChannelID();
        final String version = versionName;
        Cocos2dxActivity.getGLView().queueEvent(new Runnable() {
            @Override
            public void run() {
                nativeInit(channelID, version);
            }
        });
    }

    /**
     * The resumed activity is the one the static members use.
     */
    public void onResume() {
        sActivity = mActivity;
    }

    public void onDestroy() {
        if (sActivity == mActivity) {
            sActivity = null;
        }
        mActivity = null;
    }
}
