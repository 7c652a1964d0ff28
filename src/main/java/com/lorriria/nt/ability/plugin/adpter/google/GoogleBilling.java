/*
 * Wraps the Play Billing client: it connects, queries products and owned purchases, launches
 * purchase flows, and consumes or acknowledges purchases. Client callbacks arrive on this object
 * and are forwarded to two listeners the caller installs with setters, one for purchase updates
 * and one for consume and acknowledge results. Every entry point first calls checkBillReady, which
 * checks that the store app is installed and the client is connected, and turns a failure into a
 * BillingResult. Call initialize first, because several methods use mBillingClient without a null
 * check.
 */
package com.lorriria.nt.ability.plugin.adpter.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.safedk.android.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the client's purchase, consume and acknowledge listener interfaces, so that all three
 * kinds of result reach this object before being passed on.
 */
public class GoogleBilling implements PurchasesUpdatedListener, ConsumeResponseListener, AcknowledgePurchaseResponseListener {

    /**
     * Receives the list of converted purchases built by queryAllPurchases.
     */
    public interface QueryPurchaseCallback {
        void onResult(List<PurchaseBean> purchaseBeans);
    }

    /**
     * Reports the outcome of startConnection, and a later loss of the service connection.
     */
    public interface InitializeCallback {
        void onResult(BillingResult billingResult);
        void onBillingServiceDisconnected();
    }

    /**
     * Called once for each purchase that consumeAllAsync finds in the PURCHASED state.
     */
    public interface ConsumeCallback {
        void onResult(PurchaseBean purchaseBean);
    }

    /**
     * Package name of the store app, checked before any billing work and used to open its settings
     * screen.
     */
    private static final String GOOGLE_PACKET_NAME = "com.android.vending";
    /**
     * Custom response code for "client missing or not connected", reported through a
     * BillingResult.
     */
    private static final int SELF_DEFINE_ERROR_NOT_READY = 10000;
    /**
     * Custom response code for "store app not installed".
     */
    private static final int SELF_DEFINE_ERROR_NOT_INSTALL = 10001;

    private BillingClient mBillingClient;

    private Context mContext;

    /**
     * Holds the token of the most recent acknowledge request, because the acknowledge callback
     * carries no token and onAcknowledgePurchaseResponse has to report one.
     */
    private String ackPurchaseToken;

    /**
     * Receives results from launched purchase flows, and also failures that this class builds
     * itself, such as ITEM_UNAVAILABLE or a failed launch.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener;
    public void setPurchasesUpdatedListener(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.mPurchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * Receives consume results and also acknowledge results, which arrive here paired with
     * ackPurchaseToken.
     */
    private ConsumeResponseListener mConsumeResponseListener;
    public void setConsumeResponseListener(ConsumeResponseListener consumeResponseListener) {
        this.mConsumeResponseListener = consumeResponseListener;
    }

    public void initialize(Context context, InitializeCallback initializeCallback) {
        mContext = context;
        // Registering this object as the client listener sends every purchase update through
        // onPurchasesUpdated. Pending purchases are enabled on the builder.
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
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
    }

    /**
     * Lists owned purchases of one product type and attaches product details to each PURCHASED
     * entry, then calls the callback with the accumulated list. If billing is not ready or nothing
     * is owned, it calls the callback at once with an empty list.
     */
    public void queryAllPurchases(QueryPurchaseCallback queryPurchaseCallback, String productType, boolean useCache) {
        List<PurchaseBean> purchasesList = new ArrayList<>();
        BillingResult billingResult = checkBillReady(useCache);
        if (isBillResultSuccess(billingResult)) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
            mBillingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                    // A null or empty list goes to the else branch, which reports an empty result.
                    if (list != null && list.size() > 0) {
                        for (Purchase purchase : list) {
                            //查询所有进行中，已经支付，但没消耗的订单
                            if (Purchase.PurchaseState.PURCHASED == purchase.getPurchaseState()) {
                                // Each purchase needs its own details lookup, so the lookups run
                                // in parallel and complete in any order.
                                querySkuDetailsAsync(GooglePayManager.getSku(purchase), productType, new ProductDetailsResponseListener() {
                                    @Override
                                    public void onProductDetailsResponse(@NonNull BillingResult detailsResult, @NonNull List<ProductDetails> productDetailsList) {
                                        // When no details come back, the bean is still built, but
                                        // without price, title or product type.
                                        ProductDetails productDetails = null;
                                        if (productDetailsList != null && productDetailsList.size() > 0) {
                                            productDetails = productDetailsList.get(0);
                                        }
                                        purchasesList.add(billPurchaseToBean(purchase, productDetails));
                                        // Fires once, when the list reaches the size of the
                                        // purchase list. For example, with two PURCHASED purchases
                                        // the second completed lookup brings the size to 2 and
                                        // delivers both beans, ordered by completion.
                                        if (purchasesList.size() == list.size() && queryPurchaseCallback != null) {
                                            queryPurchaseCallback.onResult(purchasesList);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        queryPurchaseCallback.onResult(purchasesList);
                    }
                }
            });
        } else {
            queryPurchaseCallback.onResult(purchasesList);
        }
    }

    /**
     * Starts the purchase query and returns at once. The returned readiness result describes the
     * moment of the call, and consumeCallback runs later for each PURCHASED bean.
     */
    public BillingResult consumeAllAsync(ConsumeCallback consumeCallback, String productType, boolean useCache) {
        queryAllPurchases(purchases -> {
            for (PurchaseBean purchaseBean : purchases) {
                if (purchaseBean.getPurchaseState() == Purchase.PurchaseState.PURCHASED && consumeCallback != null) {
                    consumeCallback.onResult(purchaseBean);
                }
            }
        }, productType, useCache);
        return checkBillReady(false);
    }

    /**
     * Looks up details for a single product id. If billing is not ready, or the id is empty, the
     * listener is called synchronously with the readiness result and an empty list. With a
     * connected client and an empty id this means result OK and no details.
     */
    public void querySkuDetailsAsync(String sku, String productType, ProductDetailsResponseListener listener) {
        BillingResult billingResult = checkBillReady(true);
        // Billing is checked before the id: if billing is not ready, its error result is what the
        // listener receives, even when the id is empty.
        if (isBillResultSuccess(billingResult) && !TextUtils.isEmpty(sku)) {
            ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                    QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(productType).build());
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(productList).build();
            mBillingClient.queryProductDetailsAsync(params, listener);
        } else {
            listener.onProductDetailsResponse(checkBillReady(true), new ArrayList<>());
        }
    }

    /**
     * Fetches the product's details and, if found, launches the purchase flow. Every failure along
     * the way is reported through mPurchasesUpdatedListener with an empty purchase list, not
     * returned.
     */
    public void querySkuDetailsAndPurchaseAsync(Activity activity, String sku, String productType, int offerIndex, String accountId, String profileId) {

        querySkuDetailsAsync(sku, productType, (billingResult, productDetailsList) -> {
            if (isBillResultSuccess(billingResult)) {
                // A successful lookup that returns nothing, for example an empty or unknown sku,
                // is reported as ITEM_UNAVAILABLE.
                if (productDetailsList.size() > 0) {
                    launchPurchaseFlow(activity, productDetailsList.get(0), offerIndex, accountId, profileId);
                } else if (mPurchasesUpdatedListener != null) {
                    BillingResult unavailableResult = createBillResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "item_unavailable");
                    mPurchasesUpdatedListener.onPurchasesUpdated(unavailableResult, new ArrayList<>());
                }
            } else if (mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, new ArrayList<>());
            }
        });
    }

    /**
     * Builds the flow parameters and starts the purchase screen. When billing is not ready it
     * returns without telling anyone.
     */
    private void launchPurchaseFlow(Activity activity, ProductDetails productDetails, int offerIndex, String accountId, String profileId) {
        BillingResult billingResult = checkBillReady(true);
        if (isBillResultSuccess(billingResult)) {
            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList;
            // Subscriptions must carry the token of the chosen offer. One-time products are sent
            // with their details only.
            if ("subs".equals(productDetails.getProductType())) {
                String offerToken = "";
                if (productDetails.getSubscriptionOfferDetails() != null) {
                    // Rejects an index outside the offer list. For example, with 3 offers an
                    // offerIndex of 3 or -1 reports ITEM_UNAVAILABLE, while 0 to 2 are accepted.
                    if (offerIndex < 0 || productDetails.getSubscriptionOfferDetails().size() <= offerIndex) {
                        if (mPurchasesUpdatedListener != null) {
                            BillingResult unavailableResult = createBillResult(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "item_unavailable");
                            mPurchasesUpdatedListener.onPurchasesUpdated(unavailableResult, new ArrayList<>());
                        }
                        return;
                    }
                    offerToken = productDetails.getSubscriptionOfferDetails().get(offerIndex).getOfferToken();
                }
                // If the product has no offer list, offerToken is still the empty string it was
                // set to above.
                productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build());

            } else {
                productDetailsParamsList = ImmutableList.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
            }
            BillingFlowParams params = BillingFlowParams
                    .newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .setObfuscatedAccountId(accountId)
                    .setObfuscatedProfileId(profileId).build();
            BillingResult result = mBillingClient.launchBillingFlow(activity, params);
            // A nonzero code (0 is OK) means the screen did not open, so the failure is sent to
            // the listener. A successful launch reports later through onPurchasesUpdated.
            if (result.getResponseCode() != 0 && mPurchasesUpdatedListener != null) {
                mPurchasesUpdatedListener.onPurchasesUpdated(result, new ArrayList<>());
            }
        }
    }

    /**
     * Returns OK only when the store app is installed and the client exists and is connected. The
     * install check comes first, so a missing store is reported as NOT_INSTALL even when there is
     * no client.
     */
    private BillingResult checkBillReady(boolean useCache) {
        if (!isInstallGoogleStore(mContext)) {
            return createBillResult(SELF_DEFINE_ERROR_NOT_INSTALL, "google_not_install");
        } else {
            if (mBillingClient == null || !mBillingClient.isReady()) {
                return createBillResult(SELF_DEFINE_ERROR_NOT_READY, "google_is_not_ready");
            }
        }
        return createBillResult(BillingClient.BillingResponseCode.OK, "");
    }

    /**
     * Builds a BillingResult locally, so that custom errors travel through the same callbacks as
     * results from the client.
     */
    private BillingResult createBillResult(int responseCode, String responseMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(responseMessage).build();
    }

    /**
     * Compares only the response code, so a custom code of 10000 or 10001 counts as failure.
     */
    public static boolean isBillResultSuccess(BillingResult billingResult) {
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }


    /**
     * Entry point for all purchase updates from the client, passed on unchanged, including a null
     * list.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (mPurchasesUpdatedListener != null) {
            mPurchasesUpdatedListener.onPurchasesUpdated(billingResult, list);
        }
    }

    /**
     * Consumes "inapp" purchases and acknowledges every other product type, so that either way the
     * result reaches mConsumeResponseListener. A bean with no product type, meaning no details
     * were found, takes the acknowledge path.
     */
    public void consumeAsync(PurchaseBean purchaseBean) {
        if (mBillingClient.isReady()) {
            if ("inapp".equals(purchaseBean.getProductType())) {
                ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                builder.setPurchaseToken(purchaseBean.getPurchaseToken());
                mBillingClient.consumeAsync(builder.build(), this);
            } else {
                AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                builder.setPurchaseToken(purchaseBean.getPurchaseToken());
                // Stored before the request so that the callback can report this token.
                ackPurchaseToken = purchaseBean.getPurchaseToken();
                mBillingClient.acknowledgePurchase(builder.build(), this);
            }
        } else {
            if (mConsumeResponseListener != null) {
                // A not-ready client is reported with an empty purchase token.
                mConsumeResponseListener.onConsumeResponse(createBillResult(SELF_DEFINE_ERROR_NOT_READY, "google is not isReady"), "");
            }
        }
    }

    @Override
    public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
        if (mConsumeResponseListener != null) {
            mConsumeResponseListener.onConsumeResponse(billingResult, purchaseToken);
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
        if (mConsumeResponseListener != null) {
            mConsumeResponseListener.onConsumeResponse(billingResult, ackPurchaseToken);
        }
    }

    /**
     * Forwarded directly to the client, so initialize must have run.
     */
    public BillingResult isFeatureSupported(String productType) {
        return mBillingClient.isFeatureSupported(productType);
    }

    /**
     * Closes the client connection. Methods that check readiness afterwards report NOT_READY.
     */
    public void destroy() {
        mBillingClient.endConnection();
    }

    public static boolean isInstallGoogleStore(Context context) {
        return checkApkExist(context, GOOGLE_PACKET_NAME);
    }

    /**
     * Opens the system app-details settings page for the store app. Any exception while starting
     * it is printed and ignored.
     */
    public static void openGoogleStoreSetting(Activity activity) {

        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", GOOGLE_PACKET_NAME, null);
            intent.setData(uri);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the purchase fields into a PurchaseBean and, when details are given, adds price,
     * currency, title and product type.
     */
    public PurchaseBean billPurchaseToBean(Purchase purchase, @Nullable ProductDetails productDetails) {
        PurchaseBean purchaseBean = new PurchaseBean();
        purchaseBean.setOrderId(purchase.getOrderId());
        purchaseBean.setAcknowledged(purchase.isAcknowledged());
        purchaseBean.setAutoRenewing(purchase.isAutoRenewing());
        purchaseBean.setOriginalJson(purchase.getOriginalJson());
        purchaseBean.setPackageName(purchase.getPackageName());
        purchaseBean.setSignature(purchase.getSignature());
        purchaseBean.setPurchaseState(purchase.getPurchaseState());
        purchaseBean.setPurchaseTime(purchase.getPurchaseTime());
        purchaseBean.setPurchaseToken(purchase.getPurchaseToken());
        purchaseBean.setSku(GooglePayManager.getSku(purchase));
        purchaseBean.setHashCode(purchase.hashCode());
        if (productDetails != null) {
            // Uses the one-time offer price when there is one. Otherwise it uses the first pricing
            // phase of the first subscription offer. If neither exists, currency and amount are
            // left unset.
            ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();
            if (oneTimePurchaseOfferDetails != null) {
                purchaseBean.setCurrency(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                purchaseBean.setOrder_amount(oneTimePurchaseOfferDetails.getFormattedPrice());
            } else {
                List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetails = productDetails.getSubscriptionOfferDetails();
                if (subscriptionOfferDetails != null && subscriptionOfferDetails.size() > 0) {
                    ProductDetails.PricingPhases pricingPhases = subscriptionOfferDetails.get(0).getPricingPhases();
                    if (pricingPhases != null) {
                        List<ProductDetails.PricingPhase> pricingPhaseList = pricingPhases.getPricingPhaseList();
                        if (pricingPhaseList != null && pricingPhaseList.size() > 0) {
                            purchaseBean.setCurrency(pricingPhaseList.get(0).getPriceCurrencyCode());
                            purchaseBean.setOrder_amount(pricingPhaseList.get(0).getFormattedPrice());
                        }
                    }
                }
            }
            purchaseBean.setOrder_name(productDetails.getTitle());
            purchaseBean.setProductType(productDetails.getProductType());
        }
        // Account identifiers are copied whether or not details were found.
        purchaseBean.setAccountIdentifiers(purchase.getAccountIdentifiers());
        return purchaseBean;
    }

    /**
     * Reports whether a package is known to the package manager. An empty name returns false
     * without a lookup.
     */
    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // The flag also finds packages that have been uninstalled but whose data was kept, and
            // a successful lookup with no exception means the package exists.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Logs a fixed message, then starts the activity. A null intent returns without starting
     * anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}
