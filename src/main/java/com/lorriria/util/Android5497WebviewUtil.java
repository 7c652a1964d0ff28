/*
 * Applies Android5497Util's keyboard-aware resizing directly to a given WebView instead of the
 * activity's content child.
 */
package com.lorriria.util;

import android.app.Activity;
import android.webkit.WebView;

/**
 * The Android5497Util workaround for a page: the WebView itself ends at the soft keyboard's top, so
 * the page's focused input stays visible.
 */
public class Android5497WebviewUtil {

    public static void assistActivity(Activity activity, WebView webView) {
        Android5497Util.fitAboveKeyboard(webView);
    }
}
