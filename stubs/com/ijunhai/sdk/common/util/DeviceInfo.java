/*
 * Stand-in for the Junhai SDK's device info (com.ijunhai.sdk.common.util), written from
 * UploadTempData's call: a device UUID derived from the device's ANDROID_ID.
 */
package com.ijunhai.sdk.common.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class DeviceInfo {
    private static DeviceInfo sInstance = null;

    private final Context mContext;

    private DeviceInfo(Context context) {
        mContext = context.getApplicationContext();
    }

    public static DeviceInfo getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo(context);
        }
        return sInstance;
    }

    public String getDeviceUUID() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }
}
