package com.veltevio.utils;

import android.content.Context;

/**
 * Reads localized strings from the context given by initFromJava.
 */
public class LanguageHelper {
    private static Context sContext = null;

    public static void initFromJava(Context context) {
        sContext = context;
    }

    public static String getString(int resId) {
        return sContext.getString(resId);
    }
}
