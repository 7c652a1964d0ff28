// Stand-in for the Xiaomi game center SDK: no Xiaomi account or store is present, so no account is
// signed in, sign-in and payment are cancelled and the exit dialog is dismissed.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class MiCommplatform {
    public static final int LOGIN_CANCEL = -12;
    public static final int PAY_CANCEL = -18004;
    public static final int EXIT_CANCEL = 10002;

    private static final MiCommplatform instance = new MiCommplatform();

    /**
     * There is no Xiaomi service to register the app with; the call is only logged.
     */
    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        Log.d("MiCommplatform", "init for " + context.getPackageName());
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        Log.d("MiCommplatform", "user agreed");
    }

    public MiAccountInfo getMiAccountInfo() {
        return null;
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(LOGIN_CANCEL, null);
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(PAY_CANCEL);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(EXIT_CANCEL);
    }
}
