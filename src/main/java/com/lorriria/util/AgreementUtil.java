/*
 * checkAgreement and AgreementH5Util.checkAgreement both read KEY_AGREED, build an
 * AlertDialog.Builder with their own title and body, and hand it to ask. ask adds the two buttons.
 * Each button handler first stores the answer through confirmAgreement and then calls the matching
 * callback method. So the preference flag is the only state the two entry points share.
 */
package com.lorriria.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.lorriria.modolibrary.R;

/**
 * The user agreement for hosts of the SDK. checkAgreement answers onAgree at once when the user
 * has agreed before; otherwise it asks in a dialog (the bean's texts, or the default ones) and
 * stores the answer as confirmAgreement does.
 */
public class AgreementUtil {
    // The same flag the native flow's loadGame reads.
    static final String KEY_AGREED = "userAgreementResult";

    public static Dialog checkAgreement(Activity activity, AgreementBean bean, CheckAgreementCallback callback) {
        // Only a stored true counts as agreed; a stored false asks again. The caller gets null and
        // no dialog in that case.
        if (SPUtil.getInstance(activity).getBoolean(KEY_AGREED)) {
            callback.onAgree();
            return null;
        }
        // Each text falls back to its string resource on its own, so a bean with only a title
        // still shows the default content.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(bean != null && bean.title != null ? bean.title : activity.getString(R.string.agree_text_summary))
                .setMessage(bean != null && bean.content != null ? bean.content : activity.getString(R.string.agreement_content));
        return ask(activity, builder, callback);
    }

    /**
     * Shows the agreement dialog set up in builder with agree and reject buttons.
     */
    static Dialog ask(Activity activity, AlertDialog.Builder builder, CheckAgreementCallback callback) {
        // With cancelable off, back presses and outside taps don't close the dialog, so the user
        // has to pick one of the two buttons.
        return builder.setCancelable(false)
                .setPositiveButton(activity.getString(R.string.agree_btn_text), (d, which) -> {
                    // The answer is stored before the callback runs, so a checkAgreement made
                    // inside onAgree already answers at once.
                    confirmAgreement(activity, true);
                    callback.onAgree();
                })
                .setNegativeButton(activity.getString(R.string.reject_btn_text), (d, which) -> {
                    // Storing false rather than nothing means the next checkAgreement shows the
                    // dialog again.
                    confirmAgreement(activity, false);
                    callback.onReject();
                })
                .show();
    }

    /**
     * Overwrites any earlier answer; checkAgreement treats false exactly like no answer.
     */
    public static void confirmAgreement(Activity activity, boolean isAgree) {
        SPUtil.getInstance(activity).putBoolean(KEY_AGREED, isAgree);
    }

    public static class AgreementBean {
        /**
         * Shows the page at url instead of the title and content texts.
         */
        public boolean useHtmlMode;
        public String title;
        public String content;
        public String url;
    }

    /**
     * Both methods are called from the dialog's button handlers, on the UI thread.
     */
    public static interface CheckAgreementCallback {
        void onAgree();

        void onReject();
    }
}
