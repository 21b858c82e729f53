/*
 * Stand-in for the Junhai SDK's log helper (com.ijunhai.sdk.common.util), written from its callers:
 * a debug line under the SDK's tag.
 */
package com.ijunhai.sdk.common.util;

public class Log {
    private static final String TAG = "junhai";

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }
}
