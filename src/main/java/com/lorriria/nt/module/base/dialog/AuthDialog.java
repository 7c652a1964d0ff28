// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.dialog;

import android.app.Activity;
import android.os.Bundle;

public class AuthDialog {
    public static void showAuthExplainDialog(Activity activity, Bundle globalConfig, AuthDialog.OnConfirmListener listener) { /* SKELETON */ }
    public static void showAuthExplainDialog(Activity activity, Bundle globalConfig) { /* SKELETON */ }

    public static interface OnConfirmListener {
        void onConfirm();
    }
}
