/*
 * Offers a callback-based payment API on top of GoogleBilling: pay, consume, query and store
 * helpers. The constructor creates and connects the billing wrapper and installs two listeners
 * that turn raw billing results into PayCallback and ConsumeCallback calls. Those callbacks are
 * held in fields that pay and consume replace, so each result goes to whichever callback was
 * registered most recently. The constructor also fetches the advertising id on a background pool
 * into a static field.
 */
package com.lorriria.nt.ability.plugin.adpter.google;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lorriria.other.ExecutorMgr;

import java.util.List;

public class GooglePayManager {

    public static interface InitializeCallback{
        void onResult(BillingResult result);
        void onBillingServiceDisconnected();
    }

    public static interface ConsumeCallback{
        void onResult(BillingResult result, String purchaseToken);
        void onFailed(BillingResult result);
    }

    public static interface PayCallback{
        void onResult(PurchaseBean bean);
        void onFailed(BillingResult result);
    }

    public static interface QueryPurchaseCallback{
        void onResult(List<PurchaseBean> purchaseBeans);
    }

    private Context mContext;

    /**
     * Static and filled in asynchronously. It stays null until the lookup succeeds with a
     * non-empty id, and it is never set if the lookup fails.
     */
    private static String mGoogleId;

    public static String getGoogleId() {
        return mGoogleId;
    }

    /**
     * Replaced by each pay call. All purchase updates, not only those from the latest pay, go to
     * this callback.
     */
    private PayCallback mPayCallback;
    /**
     * Set only by consume, so consumeAllAsync reports through the callback left by the last
     * consume call.
     */
    private ConsumeCallback mConsumeCallback;

    private GoogleBilling mGoogleBillingManager;

    public GooglePayManager(Context context, InitializeCallback callback) {
        mContext = context;
        initGooglePay(context, callback);
        initAdid();
    }

    private void initAdid() {
        // Runs on a worker pool because getAdvertisingIdInfo blocks. Exceptions are printed and
        // leave mGoogleId unchanged.
        ExecutorMgr.getInstance().runWithPool(() -> {
            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
                String id = info.getId();
                if (!TextUtils.isEmpty(id)) {
                    mGoogleId = id;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void initGooglePay(Context context, InitializeCallback initializeCallback) {
        mGoogleBillingManager = new GoogleBilling();
        mGoogleBillingManager.initialize(context, new GoogleBilling.InitializeCallback() {
            @Override
            public void onResult(BillingResult billingResult) {
                if (initializeCallback != null) {
                    initializeCallback.onResult(billingResult);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (initializeCallback != null) {
                    initializeCallback.onBillingServiceDisconnected();
                }
            }
        });
        // For each PURCHASED purchase in a successful update, details are looked up as INAPP
        // first, then as SUBS if none were found, and the resulting bean is delivered through
        // paySuccess. Failed results, and successful ones with a null or empty list, go to
        // payFailure. Pending purchases produce no callback.
        mGoogleBillingManager.setPurchasesUpdatedListener((billingResult, list) -> {
            if (GoogleBilling.isBillResultSuccess(billingResult) && list != null && list.size() > 0) {
                for (Purchase purchase : list) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        mGoogleBillingManager.querySkuDetailsAsync(getSku(purchase), BillingClient.ProductType.INAPP, (inappResult, productDetailsList) -> {
                            if (productDetailsList != null && productDetailsList.size() > 0) {
                                ProductDetails productDetails = productDetailsList.get(0);
                                PurchaseBean purchaseBean = mGoogleBillingManager.billPurchaseToBean(purchase, productDetails);
                                paySuccess(context, purchaseBean);
                            } else {
                                // The subscription lookup delivers a bean even when it finds
                                // nothing. That bean then has no price, title or product type.
                                mGoogleBillingManager.querySkuDetailsAsync(getSku(purchase), BillingClient.ProductType.SUBS, (subsResult, subsDetailsList) -> {
                                    ProductDetails subsDetails = null;
                                    if (subsDetailsList != null && subsDetailsList.size() > 0) {
                                        subsDetails = subsDetailsList.get(0);
                                    }
                                    PurchaseBean purchaseBean = mGoogleBillingManager.billPurchaseToBean(purchase, subsDetails);
                                    paySuccess(context, purchaseBean);
                                });
                            }
                        });
                    }
                }
            } else {
                payFailure(context, billingResult);
            }
        });
        // Sends consume and acknowledge results to onResult on OK and to onFailed otherwise.
        mGoogleBillingManager.setConsumeResponseListener((billingResult, purchaseToken) -> {
            if (GoogleBilling.isBillResultSuccess(billingResult)) {
                if (mConsumeCallback != null) {
                    mConsumeCallback.onResult(billingResult, purchaseToken);
                }
            } else {
                if (mConsumeCallback != null) {
                    mConsumeCallback.onFailed(billingResult);
                }
            }
        });
    }

    private void paySuccess(Context context, PurchaseBean purchaseBean) {
        if(mPayCallback != null){
            mPayCallback.onResult(purchaseBean);
        }
    }

    private void payFailure(Context context, BillingResult result) {
        if(mPayCallback != null){
            mPayCallback.onFailed(result);
        }
    }

    /**
     * Does nothing, and calls no callback, if the billing wrapper was never created.
     */
    public void consume(PurchaseBean purchaseBean, ConsumeCallback consumeCallback) {
        if (mGoogleBillingManager != null) {
            mConsumeCallback = consumeCallback;
            mGoogleBillingManager.consumeAsync(purchaseBean);
        }
    }

    /**
     * Consumes or acknowledges every PURCHASED purchase of the given type. Only a readiness
     * failure at call time is reported directly, through onFailed, and results for each purchase
     * arrive through the consume listener.
     */
    public void consumeAllAsync(Activity activity, String productType, boolean useCache) {
        if (mGoogleBillingManager != null && activity != null) {
            BillingResult result = mGoogleBillingManager.consumeAllAsync(purchaseBean -> {
                mGoogleBillingManager.consumeAsync(purchaseBean);
            }, productType, useCache);
            if (!GoogleBilling.isBillResultSuccess(result) && mConsumeCallback != null) {
                mConsumeCallback.onFailed(result);
            }
        }

    }

    /**
     * Always queries with useCache false. A null callback makes the results be dropped.
     */
    public void queryAllPurchases(QueryPurchaseCallback queryPurchaseCallback, String productType) {
        if (mGoogleBillingManager != null) {
            mGoogleBillingManager.queryAllPurchases(purchases -> {
                if (queryPurchaseCallback != null) {
                    queryPurchaseCallback.onResult(purchases);
                }
            }, productType, false);
        }
    }
    /**
     * Registers the callback before starting, because the lookup and the flow report their results
     * asynchronously through the purchase listener.
     */
    public void pay(Activity activity, String sku, String productType, int offerIndex, String accountId, String profileId, PayCallback payCallback) {
        if (mGoogleBillingManager != null) {
            mPayCallback = payCallback;
            mGoogleBillingManager.querySkuDetailsAndPurchaseAsync(activity, sku, productType, offerIndex, accountId, profileId);
        }
    }

    /**
     * Returns the first product id of the purchase, or "" for a null purchase or one with no
     * products. An empty id makes querySkuDetailsAsync return no details.
     */
    public static String getSku(Purchase purchase) {
        if (purchase != null && purchase.getProducts().size() > 0) {
            return purchase.getProducts().get(0);
        }
        return "";
    }

    /**
     * Returns false if the billing wrapper was never created, without checking the device.
     */
    public boolean isInstallGoogleStore(Activity activity) {
        if (mGoogleBillingManager != null) {
            return GoogleBilling.isInstallGoogleStore(activity);
        }
        return false;
    }

    public void openGoogleStoreSetting(Activity activity) {
        if (mGoogleBillingManager != null) {
            GoogleBilling.openGoogleStoreSetting(activity);
        }
    }
    public void destroy() {
        if (mGoogleBillingManager != null) {
            mGoogleBillingManager.destroy();
        }
    }
}
