/*
 * Wraps VivoUnionSDK behind a process-wide instance, with listener interfaces for login, payment,
 * order completion, missed-order queries and exit. The constructor calls init, which marks privacy
 * consent and registers a missed-order handler, so the later calls assume that setup has run.
 * Queries are asynchronous: queryPurchases stores its listener in a field, and the handler
 * registered in init sends the next order list to it.
 */
package com.lorriria.nt.ability.plugin.adpter.vivo;

import android.app.Activity;
import android.content.Context;

import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

public class VivoPay {

    /**
     * Holds at most one pending query listener. queryPurchases sets it, and the missed-order
     * handler clears it after one delivery.
     */
    private OnQueryPurchasesListener mOnQueryPurchasesListener;

    private static VivoPay mVivoPay;

    /**
     * The context is only used when no instance exists yet; later calls return the stored instance
     * and ignore the argument.
     */
    public static VivoPay getInstance(Context context) {
        if (mVivoPay == null) {
            synchronized (VivoPay.class) {
                mVivoPay = new VivoPay(context);
            }
        }
        return mVivoPay;
    }

    public VivoPay(Context context) {
        init(context);
    }

    public void init(Context context) {
        VivoUnionSDK.onPrivacyAgreed(context);
        VivoUnionSDK.registerMissOrderEventHandler(context,
                orderList -> {
                    try {
                        if (mOnQueryPurchasesListener != null) {
                            mOnQueryPurchasesListener.success(orderList);
                            mOnQueryPurchasesListener = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    public void login(Activity activity, OnLoginCallback onLoginCallback) {
        //注册账号回调
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String username, String openid, String token) {
                onLoginCallback.success(username, openid, token);
            }

            // Logout events are ignored, so onLoginCallback only hears about login success or
            // cancellation.
            @Override
            public void onVivoAccountLogout(int status) {

            }

            @Override
            public void onVivoAccountLoginCancel() {
                // The adapter's setDefaultMsg registers a message key for this code 2000.
                onLoginCallback.failure(2000);
            }

        });
        VivoUnionSDK.login(activity);
    }

    public void pay(Activity activity, String appId, String orderNo, String productName, String productDesc,
                    String amount, String vivoSignature, String extuid, String callbackUrl,
                    String roleId, String extInfo, VivoPayCallback vivoPayCallback) {

        // amount is already a String by this point, built from the adapter's option.
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                .setAppId(appId)
                .setCpOrderNo(orderNo)
                .setExtInfo(extInfo)
                .setNotifyUrl(callbackUrl)
                .setOrderAmount(amount)
                .setProductDesc(productDesc)
                .setProductName(productName)
                .setRoleId(roleId)
                .setVivoSignature(vivoSignature)
                .setExtUid(extuid)
                .build();

        VivoUnionSDK.payV2(activity,vivoPayInfo, vivoPayCallback);


    }

    public void consume(String purchaseToken){
        List<String> list = new ArrayList<>();
        // reportOrderComplete takes a list, so the single token is wrapped in a one-element list.
        list.add(purchaseToken);
        VivoUnionSDK.reportOrderComplete(list);
    }

    public void queryPurchases(Activity activity, String vivoOpenId, OnQueryPurchasesListener onQueryPurchasesListener) {
        try{
            // The listener is stored before the query starts so the handler can find it. A second
            // call before the first result arrives replaces it, and only the latest listener is
            // told.
            mOnQueryPurchasesListener = onQueryPurchasesListener;
            VivoUnionSDK.queryMissOrderResult(vivoOpenId);
        } catch (Exception e) {
            // Only an exception thrown while starting the query reaches failure, as code 1000 with
            // the exception message.
            onQueryPurchasesListener.failure(1000, e.getMessage());
        }

    }

    public void destory(Activity activity, OnDestoryListener onDestoryListener) {
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            @Override
            public void onExitCancel() {
                // A cancelled exit is reported as -200. The confirm branch below leads the adapter
                // to end the process.
                onDestoryListener.failure(-200);
            }

            @Override
            public void onExitConfirm() {
                onDestoryListener.success();
            }
        });
    }

    public interface OnDestoryListener {
        void success();

        void failure(int code);
    }

    public interface OnLoginCallback {
        void success(String userName, String openid, String token);

        void failure(int code);
    }

    public interface OnQueryPurchasesListener {
        void success(List orderList);

        void failure(int code, String msg);
    }
}
