// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.util;

import android.app.Activity;
import android.app.Dialog;

public class AgreementH5Util {
    public static Dialog checkAgreement(Activity activity, AgreementUtil.AgreementBean bean, AgreementUtil.CheckAgreementCallback callback) { /* SKELETON */ return null; }
}
