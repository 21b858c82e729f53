package com.veltevio.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

/**
 * Gives the native side the memory that the system still has available.
 */
public class MemoryInfoHelper {
    private static Activity sActivity = null;

    public static void initFromJava(Activity activity) {
        sActivity = activity;
    }

    /**
     * 可用内存, in bytes.
     */
    public static long getAvailMemory() {
        ActivityManager am = (ActivityManager) sActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }
}
