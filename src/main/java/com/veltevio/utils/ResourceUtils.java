package com.veltevio.utils;

import android.content.Context;

public class ResourceUtils {
    /**
     * Gives 0 when the package has no string of that name.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
