/*
 * Wraps MiCommplatform for initialisation, user consent, login, payment and exit, and reports
 * results through small listener interfaces. getInstance creates the single instance, whose
 * constructor runs MiCommplatform.Init with the app id and key taken from string resources. The
 * other methods go through MiCommplatform.getInstance(), so they rely on that initialisation
 * having run first. Login and payment treat code 0 as success, and exit treats code 10001 as
 * success.
 */
package com.lorriria.nt.ability.plugin.adpter.xiaomi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lorriria.modolibrary.R;
import com.lorriria.util.LogUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

public class XiaomiPay {
    private static XiaomiPay mXiaomiPay;

    /**
     * Only the first call's listener sees initialisation; later calls return the existing instance
     * and never use their arguments.
     */
    public static XiaomiPay getInstance(Context context, OnInitProcessListener onInitProcessListener) {
        if (mXiaomiPay == null) {
            synchronized (XiaomiPay.class) {
                mXiaomiPay = new XiaomiPay(context, onInitProcessListener);
            }
        }
        return mXiaomiPay;
    }

    public XiaomiPay(Context context, OnInitProcessListener onInitProcessListener) {
        init(context, onInitProcessListener);
    }

    public void init(Context context, OnInitProcessListener onInitProcessListener) {
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(context.getString(R.string.xiaomi_app_id));//设置appId
        appInfo.setAppKey(context.getString(R.string.xiaomi_app_key));
        MiCommplatform.Init(context, appInfo, onInitProcessListener);
    }

    public void userAgreed(Activity activity){
        MiCommplatform.getInstance().onUserAgreed(activity);
    }

    public void login(Activity activity, OnLoginCallback onLoginCallback) {
        // A cached account skips the login UI and calls success synchronously on the caller's
        // thread. Only when there is no cached account does miLogin run and answer through the
        // lambda.
        if (MiCommplatform.getInstance().getMiAccountInfo() != null) {
            onLoginCallback.success(MiCommplatform.getInstance().getMiAccountInfo());
        } else {
            //调用登录
            MiCommplatform.getInstance().miLogin(activity, (code, accountInfo) -> {
                // Code 0 is success; every other code is passed to failure unchanged.
                if (code == 0) {
                    //登录成功
                    onLoginCallback.success(accountInfo);
                } else {
                    //登录失败
                    onLoginCallback.failure(code);
                }
            });
        }
    }

    public void pay(Activity activity, String order_no, String token, int amount, int rate,
                    int livePrice, int rateCP,String appId,String productId,String productName,OnPayListener onPayListener) {
        try {
            // Only the order id, the token (as CP user info) and the amount are put into
            // MiBuyInfo.
            MiBuyInfo miBuyInfo = new MiBuyInfo();
            miBuyInfo.setCpOrderId(order_no);
            miBuyInfo.setCpUserInfo(token);
            miBuyInfo.setAmount(amount);
            Bundle bundle = new Bundle();
            // An empty Bundle is attached as extra info.
            miBuyInfo.setExtraInfo(bundle);

            MiCommplatform.getInstance().miUniPay(activity, miBuyInfo, (code) -> {
                LogUtil.log("xiaomi", "code=" + code);
                switch (code) {
                    // On success the listener gets back the same MiBuyInfo built above, so it sees
                    // the values that were sent.
                    case 0:
                        //支付成功
                        onPayListener.success(miBuyInfo);
                        break;
                    default:
                        onPayListener.failure(code);
                        break;
                }
            });
        } catch (NullPointerException e) {
            // A NullPointerException thrown while building the order or starting the payment
            // becomes failure code 20000; other exceptions propagate to the caller.
            onPayListener.failure(20000);
        }
    }

    public void destroy(Activity activity, OnDestoryListener onDestoryListener) {
        //退出回调
        MiCommplatform.getInstance().miAppExit(activity, (code) -> {
            // Only 10001 counts as a confirmed exit; any other code is passed to failure.
            if (code == 10001) {
                //退出游戏
                onDestoryListener.success();
            } else {
                onDestoryListener.failure(code);
            }
        });
    }

    public interface OnLoginCallback {
        void success(MiAccountInfo miAccountInfo);

        void failure(int code);
    }

    public interface OnPayListener {
        void success(MiBuyInfo miBuyInfo);

        void failure(int code);
    }

    public interface OnDestoryListener {
        void success();

        void failure(int code);
    }
}
