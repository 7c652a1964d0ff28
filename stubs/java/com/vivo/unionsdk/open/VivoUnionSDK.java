// Stand-in for the vivo union (game/pay) SDK: no vivo account or store is present, so sign-in is
// cancelled, a payment is cancelled, no order is ever missed and the exit dialog is dismissed.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {
    /**
     * vivo's code for a payment the user left.
     */
    public static final int PAY_CANCEL = -1;

    private static MissOrderEventHandler missOrderEventHandler;
    private static VivoAccountCallback accountCallback;

    public static void onPrivacyAgreed(Context context) {
        Log.d("VivoUnionSDK", "privacy agreed");
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        if (accountCallback != null) {
            accountCallback.onVivoAccountLoginCancel();
        }
    }

    public static void payV2(Activity activity, VivoPayInfo info, VivoPayCallback callback) {
        callback.onVivoPayResult(PAY_CANCEL, new OrderResultInfo(info.fields.get("cpOrderNo")));
    }

    /**
     * No payment completes here, so there is never an order to mark complete.
     */
    public static void reportOrderComplete(List<String> purchaseTokens) {
        Log.d("VivoUnionSDK", "complete " + purchaseTokens);
    }

    public static void queryMissOrderResult(String openId) {
        if (missOrderEventHandler != null) {
            missOrderEventHandler.process(new ArrayList<>());
        }
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        callback.onExitCancel();
    }
}
