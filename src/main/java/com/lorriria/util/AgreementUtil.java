// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.util;

import android.app.Activity;
import android.app.Dialog;

public class AgreementUtil {
    public static Dialog checkAgreement(Activity activity, AgreementUtil.AgreementBean bean, AgreementUtil.CheckAgreementCallback callback) { /* SKELETON */ return null; }
    public static void confirmAgreement(Activity activity, boolean isAgree) { /* SKELETON */ }

    public static class AgreementBean {
        public boolean useHtmlMode;
    }

    public static interface CheckAgreementCallback {
    }
}
