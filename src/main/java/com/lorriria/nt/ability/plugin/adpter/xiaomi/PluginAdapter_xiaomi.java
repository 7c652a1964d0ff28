/*
 * Routes the pay plugin's pay call to the XiaomiPay singleton, passing the order fields from
 * Opt_pay through unchanged. A successful purchase answers a Result_pay built from the MiBuyInfo.
 * A failure code is mapped to a message code through the defaults added in setDefaultMsg and
 * answered as a Msg_pay.
 */
package com.lorriria.nt.ability.plugin.adpter.xiaomi;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.pay.Msg_pay;
import com.lorriria.nt.ability.plugin.pay.Plugin_pay;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Pay adapter over XiaomiPay.
 */
public class PluginAdapter_xiaomi extends PluginAdapter<Plugin_pay> {

    public PluginAdapter_xiaomi() {
        classPath2CheckEnabled = "com.xiaomi.gamecenter.sdk.MiCommplatform";
        name = "xiaomi";
        version = "1.0.0";
        apiList.add("pay");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        mDefaultMsg.put(-18003, "xiaomi_pay_failed");
        mDefaultMsg.put(-18004, "xiaomi_pay_cancel");
        mDefaultMsg.put(20000, "xiaomi_pay_error");
    }

    public void pay(Activity activity, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback) {
        // The singleton is fetched with the current activity on every pay call.
        XiaomiPay.getInstance(activity, null).pay(activity, opt.orderNo, opt.token, opt.amount, opt.rate,
                opt.livePrice, opt.rateCP, opt.appId, opt.productId, opt.productName, new XiaomiPay.OnPayListener() {
                    @Override
                    public void success(MiBuyInfo miBuyInfo) {
                        callback.success(new Plugin_pay.Result_pay(miBuyInfo));
                    }

                    @Override
                    public void failure(int code) {
                        // Only the mapped code reaches the caller; unlike the Google adapter, no
                        // debug text is attached.
                        callback.fail(new Msg_pay(getSubMsgCodeByOriginCode(code)));
                    }
                });
    }
}
