// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;

public class CommonAuthDialog {
    public static CommonAuthDialog build(Activity activity) { /* SKELETON */ return null; }
    public CommonAuthDialog setTitle(String title) { /* SKELETON */ return null; }
    public CommonAuthDialog setSummary(String summary) { /* SKELETON */ return null; }
    public CommonAuthDialog setConfirmText(String text) { /* SKELETON */ return null; }
    public CommonAuthDialog setCancelText(String text) { /* SKELETON */ return null; }
    public CommonAuthDialog setCallback(CommonAuthDialog.NotificationAuthCallback callback) { /* SKELETON */ return null; }
    public void show() { /* SKELETON */ }

    public static interface NotificationAuthCallback {
        void open();
        void cancel();
    }
}
