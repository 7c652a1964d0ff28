/*
 * Connects the host plugin framework's login, pay, consume, queryPurchases and destroy calls to
 * the VivoPay wrapper. Results come back as Plugin_login and Plugin_pay result objects, and
 * failures come back as Msg_login or Msg_pay built from getSubMsgCodeByOriginCode. Each entry
 * point moves onto the activity's UI thread, gets the shared VivoPay instance on first use and
 * then passes the options on field by field. No separate init call is needed: whichever API runs
 * first triggers VivoPay construction, which calls onPrivacyAgreed and registers the missed-order
 * handler that queryPurchases depends on.
 */
package com.lorriria.nt.ability.plugin.adpter.vivo;

import android.app.Activity;
import android.content.Context;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.login.Msg_login;
import com.lorriria.nt.ability.plugin.login.Plugin_login;
import com.lorriria.nt.ability.plugin.pay.Msg_pay;
import com.lorriria.nt.ability.plugin.pay.Plugin_pay;
import com.lorriria.util.LogUtil;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoPayCallback;

import java.util.List;

public class PluginAdapter_vivo extends PluginAdapter {
    private String TAG = "PluginAdapter_vivo";


    /**
     * Created lazily by doInit and only read or written inside runOnUiThread lambdas, so every
     * null check on it runs on the main thread.
     */
    private VivoPay mVivoPay;

    public PluginAdapter_vivo() {
        // Fully qualified name of the VivoUnionSDK entry class, stored in the inherited
        // classPath2CheckEnabled field.
        classPath2CheckEnabled = "com.vivo.unionsdk.open.VivoUnionSDK";
        name = "vivo";
        // These names match the public entry points declared below.
        apiList.add("login");
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
        apiList.add("destroy");
    }

    private void doInit(Activity activity) {
        // VivoPay.getInstance returns the existing instance when there is one, so the activity
        // passed here only matters on the first call in the process.
        mVivoPay = VivoPay.getInstance(activity);

    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // Message keys for non-zero codes that the pay callback can pass on. The entries after
        // these cover codes that VivoPay produces itself.
        mDefaultMsg.put(-1, "payment_result_code_cancel");
        mDefaultMsg.put(-2, "payment_result_code_failed_other");
        mDefaultMsg.put(-3, "payment_result_code_invalid_params");
        mDefaultMsg.put(-100, "payment_result_code_unknown");

        // VivoPay.destory produces -200 when the exit dialog is cancelled, VivoPay.queryPurchases
        // produces 1000 when starting the query throws, and VivoPay.login produces 2000 on a
        // cancelled login.
        mDefaultMsg.put(-200, "user_cancel_exit");
        mDefaultMsg.put(1000, "query_purchases_error");
        mDefaultMsg.put(2000, "on_vivo_account_login_cancel");


    }

    public void login(Activity activity, Plugin_login.Opt_login opt, final Callback<Plugin_login.Result_login> callback) {
        // All SDK work runs on the UI thread, so this method returns at once and the callback
        // fires later from the SDK's own callbacks.
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) {
                doInit(activity);
            }
            if (mVivoPay != null) {
                mVivoPay.login(activity, new VivoPay.OnLoginCallback() {
                    @Override
                    public void success(String username, String openid, String token) {

                        // VivoPay reports (username, openid, token), and UserInfo's constructor
                        // takes them in the same order, storing openid as vivoOpenId and token as
                        // authToken.
                        callback.success(new Plugin_login.Result_login(new UserInfo(username, openid, token)));
                    }

                    @Override
                    public void failure(int msgSubCode) {

                        callback.fail(new Msg_login(PluginAdapter_vivo.this.getSubMsgCodeByOriginCode(msgSubCode)));
                    }
                });
            }
        });
    }

    public void pay(Activity activity, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback) {
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) {
                doInit(activity);
            }
            if (mVivoPay != null) {
                // Options are passed by position, so this order must match VivoPay.pay's parameter
                // list. The amount is turned into a String by concatenation, so 600 becomes "600".
                mVivoPay.pay(activity,
                        opt.appId,
                        opt.orderNo,
                        opt.productName,
                        opt.productDesc,
                        opt.amount + "",
                        opt.vivoSignature,
                        opt.extuid,
                        opt.callbackUrl,
                        opt.roleId,
                        opt.extInfo,
                        new VivoPayCallback() {
                            @Override
                            public void onVivoPayResult(int errorCode, OrderResultInfo orderResultInfo) {
                                LogUtil.log("vivo", "onVivoPayResult");
                                // Only errorCode 0 counts as success. Any other code is passed to
                                // getSubMsgCodeByOriginCode and returned as a Msg_pay failure.
                                if (errorCode == 0) {
                                    callback.success(new Plugin_pay.Result_pay(orderResultInfo));
                                } else {
                                    callback.fail(new Msg_pay(PluginAdapter_vivo.this.getSubMsgCodeByOriginCode(errorCode)));
                                }
                            }
                        }
                );
            }
        });

    }

    public void consume(Activity activity, Plugin_pay.Opt_consume opt, Callback<Plugin_pay.Result_consume> callback) {
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) {
                doInit(activity);
            }
            if(mVivoPay!=null){
                // The token is reported as complete, and success with value 1 is sent as soon as
                // the call returns; no SDK result is awaited.
                mVivoPay.consume(opt.purchaseToken);
                callback.success(new Plugin_pay.Result_consume(1));
            }
        });
    }

    public void queryPurchases(Activity activity, Plugin_pay.Opt_queryPurchases opt, Callback<Plugin_pay.Result_queryPurchases> callback) {
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) {
                doInit(activity);
            }
            if (mVivoPay != null) {
                // The order list does not come back from this call but later, through the
                // missed-order handler that VivoPay registered at construction.
                mVivoPay.queryPurchases(activity, opt.vivoOpenId, new VivoPay.OnQueryPurchasesListener() {
                    @Override
                    public void success(List data) {
                        callback.success(new Plugin_pay.Result_queryPurchases(data));
                    }

                    @Override
                    public void failure(int code, String msg) {
                        // The SDK message is kept next to the mapped code, for example code 1000
                        // together with the exception text when starting the query threw.
                        callback.fail(new Msg_pay(PluginAdapter_vivo.this.getSubMsgCodeByOriginCode(code), msg));
                    }
                });
            }
        });
    }

    public void destroy(Activity activity, Plugin_pay.Opt_destroy opt, Callback<Plugin_pay.Result_destroy> callback) {
        activity.runOnUiThread(() -> {
            if (mVivoPay == null) {
                doInit(activity);
            }
            if (mVivoPay != null) {
                mVivoPay.destory(activity, new VivoPay.OnDestoryListener() {
                    @Override
                    public void success() {
                        // Success is sent before the activity finishes and System.exit(0) ends the
                        // process, so the callback must do its work synchronously.
                        callback.success(new Plugin_pay.Result_destroy(1));
                        activity.finish();
                        System.exit(0);
                    }

                    @Override
                    public void failure(int code) {
                        // A cancelled exit dialog arrives here as code -200.
                        callback.fail(new Msg_pay(PluginAdapter_vivo.this.getSubMsgCodeByOriginCode(code)));
                    }
                });
            }
        });
    }

    /**
     * Account data from a successful login; the public fields are set once by the constructor.
     */
    public static class UserInfo {
        public String vivoOpenId, authToken, userName;

        public UserInfo(String userName, String vivoOpenId, String authToken) {
            this.vivoOpenId = vivoOpenId;
            this.authToken = authToken;
            this.userName = userName;
        }
    }
}
