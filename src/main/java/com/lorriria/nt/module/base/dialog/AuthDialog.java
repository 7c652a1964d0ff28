/*
 * Shows one non-cancelable alert with a single confirm button, after resolving the game name from
 * the bundle. The overload without a listener still shows the dialog; confirm then only closes it.
 */
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.lorriria.modolibrary.R;

/**
 * Explains, after the user agreement is accepted, what the game uses the device for. The game
 * name is the config's "gameName", else the app's label.
 */
public class AuthDialog {

    public static void showAuthExplainDialog(Activity activity, Bundle globalConfig, OnConfirmListener listener) {
        // A null bundle, or a missing or null gameName, falls back to the app's label.
        String gameName = globalConfig != null ? globalConfig.getString("gameName") : null;
        if (gameName == null) {
            gameName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        }
        // Not cancelable, so only the confirm button closes it.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.auth_explain_title))
                .setMessage(activity.getString(R.string.auth_explain_summary, gameName))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.confirm_btn_text), (d, which) -> {
                    // Checked because the two-argument overload passes null.
                    if (listener != null) {
                        listener.onConfirm();
                    }
                })
                .show();
    }

    public static void showAuthExplainDialog(Activity activity, Bundle globalConfig) {
        showAuthExplainDialog(activity, globalConfig, null);
    }

    public static interface OnConfirmListener {
        void onConfirm();
    }
}
