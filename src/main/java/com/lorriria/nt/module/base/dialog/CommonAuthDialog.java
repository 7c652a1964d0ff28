/*
 * Collects texts and a callback through chained setters, then builds a fresh AlertDialog only when
 * show runs, so changes made after show do not affect a dialog already on screen. Instances come
 * only from build, because the constructor is private.
 */
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Asks for a permission or explains why it is needed: confirm calls open(), cancel calls cancel().
 * It cannot be cancelled otherwise, so every request gets one of the two answers.
 */
public class CommonAuthDialog {
    private final Activity activity;
    private String title;
    private String summary;
    private String confirmText;
    private String cancelText;
    /**
     * Must be set before a button is tapped: both buttons call it unchecked, so a null callback
     * throws on the tap.
     */
    private NotificationAuthCallback callback;

    private CommonAuthDialog(Activity activity) {
        this.activity = activity;
    }

    public static CommonAuthDialog build(Activity activity) {
        return new CommonAuthDialog(activity);
    }

    public CommonAuthDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonAuthDialog setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public CommonAuthDialog setConfirmText(String text) {
        this.confirmText = text;
        return this;
    }

    public CommonAuthDialog setCancelText(String text) {
        this.cancelText = text;
        return this;
    }

    public CommonAuthDialog setCallback(NotificationAuthCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Reads the fields at this moment; texts that were never set are passed as null.
     */
    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(summary)
                .setCancelable(false)
                .setPositiveButton(confirmText, (d, which) -> callback.open())
                .setNegativeButton(cancelText, (d, which) -> callback.cancel())
                .show();
    }

    public static interface NotificationAuthCallback {
        void open();

        void cancel();
    }
}
