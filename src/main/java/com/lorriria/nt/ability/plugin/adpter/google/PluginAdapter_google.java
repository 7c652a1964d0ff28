/*
 * Adapts the pay plugin's pay, consume and queryPurchases calls to GooglePayManager. The manager
 * is created in onInit, so the adapter must be inited before any of these is called. Successes are
 * wrapped in Plugin_pay result objects. A billing failure becomes a Msg_pay whose code is mapped
 * from the billing response code through the defaults set in setDefaultMsg, carrying the billing
 * debug message as well.
 */
package com.lorriria.nt.ability.plugin.adpter.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.pay.Msg_pay;
import com.lorriria.nt.ability.plugin.pay.Plugin_pay;

/**
 * Pay adapter over GooglePayManager: the billing connection starts when the plugin is inited.
 */
public class PluginAdapter_google extends PluginAdapter<Plugin_pay> {
    private GooglePayManager mGooglePayManager;

    public PluginAdapter_google() {
        classPath2CheckEnabled = "com.android.billingclient.api.BillingClient";
        name = "google";
        version = "1.0.0";
        // Each listed name matches a public method below with the (Activity, options, Callback)
        // shape.
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        mGooglePayManager = new GooglePayManager(context, null);
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // These entries go in after the base defaults from super, so for a code present in both,
        // the value put here is the one kept.
        mDefaultMsg.put(BillingClient.BillingResponseCode.USER_CANCELED, "google_user_canceled");
        mDefaultMsg.put(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE, "google_billing_unavailable");
        mDefaultMsg.put(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "google_item_unavailable");
        mDefaultMsg.put(10000, "google_is_not_ready");
        mDefaultMsg.put(10001, "google_not_install");
    }

    public void pay(Activity activity, Plugin_pay.Opt_pay opt, Callback<Plugin_pay.Result_pay> callback) {
        // The options are passed on field by field without checks; opt.sku and the ids reach the
        // manager as they came.
        mGooglePayManager.pay(activity, opt.sku, opt.productType, opt.offerIndex, opt.accountId, opt.profileId, new GooglePayManager.PayCallback() {
            @Override
            public void onResult(PurchaseBean bean) {
                // The whole PurchaseBean goes into the result, including the fields that have no
                // getter.
                callback.success(new Plugin_pay.Result_pay(bean));
            }

            @Override
            public void onFailed(BillingResult result) {
                callback.fail(billingMsg(result));
            }
        });
    }

    public void consume(Activity activity, Plugin_pay.Opt_consume opt, Callback<Plugin_pay.Result_consume> callback) {
        // A bare bean with only the token and product type stands for the purchase; no other field
        // of opt is read.
        PurchaseBean bean = new PurchaseBean();
        bean.setPurchaseToken(opt.purchaseToken);
        bean.setProductType(opt.productType);
        mGooglePayManager.consume(bean, new GooglePayManager.ConsumeCallback() {
            @Override
            public void onResult(BillingResult result, String purchaseToken) {
                // Success always answers 1; the billing result and token handed back are not
                // passed on.
                callback.success(new Plugin_pay.Result_consume(1));
            }

            @Override
            public void onFailed(BillingResult result) {
                callback.fail(billingMsg(result));
            }
        });
    }

    public void queryPurchases(Activity activity, Plugin_pay.Opt_queryPurchases opt, Callback<Plugin_pay.Result_queryPurchases> callback) {
        // Only success is ever called from here, because the manager is given no failure handler.
        mGooglePayManager.queryAllPurchases(purchaseBeans -> callback.success(new Plugin_pay.Result_queryPurchases(purchaseBeans)), opt.productType);
    }

    private Msg_pay billingMsg(BillingResult result) {
        // The billing response code picks the message code; the debug message travels alongside it
        // as the text.
        return new Msg_pay(getSubMsgCodeByOriginCode(result.getResponseCode()), result.getDebugMessage());
    }
}
