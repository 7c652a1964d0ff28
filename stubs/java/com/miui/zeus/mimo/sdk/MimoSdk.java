// Stand-in for the Xiaomi MiMo ads SDK: there is no ad network to reach, so init always succeeds.
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.util.Log;

public class MimoSdk {
    public static void init(Context context, InitCallback callback) {
        // Calls success at once here; the MiMo SDK can call fail.
        callback.success();
    }

    public static void setDebugOn(boolean on) {
        Log.d("MimoSdk", "debug " + on);
    }

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }
}
