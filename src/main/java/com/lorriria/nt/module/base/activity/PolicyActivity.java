// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.module.base.activity;

import android.app.Activity;
import android.content.Intent;

public class PolicyActivity extends Activity {
    public static void startActivity(Activity activity, Intent intent, PolicyActivity.OnBtnClickListener listener) { /* SKELETON */ }

    public static interface OnBtnClickListener {
        void onAgree();
        void onReject();
    }
}
