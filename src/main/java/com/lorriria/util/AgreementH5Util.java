/*
 * Shows the agreement as a web page inside the same agree/reject dialog that AgreementUtil builds.
 * The dialog is skipped when the stored flag says the user has already agreed. The loaded WebView
 * takes the place of the message text, and AgreementUtil.ask adds the buttons and stores the
 * answer.
 */
package com.lorriria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;

/**
 * The user agreement as a web page (AgreementBean.url) in the agreement dialog; see AgreementUtil.
 */
public class AgreementH5Util {

    public static Dialog checkAgreement(Activity activity, AgreementUtil.AgreementBean bean, AgreementUtil.CheckAgreementCallback callback) {
        // Only a stored true skips the dialog, and the caller then gets null instead of a Dialog.
        if (SPUtil.getInstance(activity).getBoolean(AgreementUtil.KEY_AGREED)) {
            callback.onAgree();
            return null;
        }
        WebView webView = new WebView(activity);
        // Loading starts before the dialog is shown, so the page may still be blank when it first
        // appears.
        webView.loadUrl(bean.url);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(bean.title).setView(webView);
        return AgreementUtil.ask(activity, builder, callback);
    }
}
