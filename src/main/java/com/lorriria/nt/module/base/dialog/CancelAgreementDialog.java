// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.view.View;

public class CancelAgreementDialog {
    public CancelAgreementDialog(Activity activity, String url, CancelAgreementDialog.AgreementListener listener) { /* SKELETON */ }
    public void show() { /* SKELETON */ }

    public static interface AgreementListener {
        void onAgreementCancel(View view);
        void onAgreementConfirm(View view);
    }
}
