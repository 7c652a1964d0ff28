/*
 * Keeps a boolean in SPUtil that getFirstStart sets on its first call and resetFirstStart clears.
 */
package com.lorriria.util;

import android.content.Context;

/**
 * The app's first start: getFirstStart answers true once, on the first check after install or
 * after resetFirstStart, and false from then on.
 */
public class FirstStartUtil {
    private static final String KEY = "key_first_start_checked";

    public static boolean getFirstStart(Context context) {
        SPUtil sp = SPUtil.getInstance(context);
        if (sp.getBoolean(KEY)) {
            return false;
        }
        // The flag is saved before true is returned, so a second call in the same run already
        // gives false.
        sp.putBoolean(KEY, true);
        return true;
    }

    public static void resetFirstStart(Context context) {
        SPUtil.getInstance(context).putBoolean(KEY, false);
    }
}
