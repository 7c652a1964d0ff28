/*
 * Builds everything in the constructor, so show only displays it. Each show makes a new dialog
 * from the same builder.
 */
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.lorriria.modolibrary.R;

/**
 * Shows the account deletion agreement page (when the package config has one) with a cancel and
 * a confirm button; the dialog cannot be left otherwise.
 */
public class CancelAgreementDialog {
    private final AlertDialog.Builder builder;

    /**
     * The listener receives the clicked button as a View; it must not be null, because both
     * buttons call it unchecked.
     */
    public CancelAgreementDialog(Activity activity, String url, AgreementListener listener) {
        builder = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dispose_agreement_title))
                .setCancelable(false)
                .setNegativeButton(activity.getString(R.string.cancel_btn_text),
                        (d, which) -> listener.onAgreementCancel(((AlertDialog) d).getButton(which)))
                .setPositiveButton(activity.getString(R.string.confirm_btn_text),
                        (d, which) -> listener.onAgreementConfirm(((AlertDialog) d).getButton(which)));
        // A null url leaves only the title and the two buttons.
        if (url != null) {
            WebView webView = new WebView(activity);
            webView.loadUrl(url);
            // The WebView becomes the dialog's body and starts loading before the dialog is shown.
            builder.setView(webView);
        }
    }

    public void show() {
        builder.show();
    }

    public static interface AgreementListener {
        void onAgreementCancel(View view);

        void onAgreementConfirm(View view);
    }
}
