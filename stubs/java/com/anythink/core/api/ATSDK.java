// Stand-in for the TopOn (AnyThink) ads SDK: there is no ad network to reach; init only logs.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static boolean networkLogDebug;

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    /**
     * The key is ignored; the id is logged only in debug.
     */
    public static void init(Context context, String id, String key) {
        if (networkLogDebug) {
            Log.d("ATSDK", "init app " + id);
        }
    }
}
