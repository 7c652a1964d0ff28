// Stand-in for the SafeDK instrumentation runtime's logger: writes the line to logcat only.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
