/*
 * Holds one purchase and its product details as a plain bean. The Google pay adapter and its
 * manager fill it through setters. Only purchase state, token and product type can be read back in
 * code; every other field has a setter only. Those other fields leave the object only when
 * something reads fields directly, as a JSON serializer would.
 */
package com.lorriria.nt.ability.plugin.adpter.google;

import com.android.billingclient.api.AccountIdentifiers;

/**
 * One Google Play purchase with its product's price and title, as answered to the hall.
 */
public class PurchaseBean {
    private String orderId;
    private boolean acknowledged;
    private boolean autoRenewing;
    private String originalJson;
    private String packageName;
    private String signature;
    /**
     * Kept as the raw int the billing library reports.
     */
    private int purchaseState;
    private long purchaseTime;
    private String purchaseToken;
    private String sku;
    /**
     * A stored value set through setHashCode; it is separate from Object.hashCode, which this
     * class does not override.
     */
    private int hashCode;
    private String currency;
    /**
     * Kept as text rather than a number, in the form it was set.
     */
    private String order_amount;
    private String order_name;
    private String productType;
    /**
     * The billing library's account identifiers for the purchase, stored as the same object it was
     * set with.
     */
    private AccountIdentifiers accountIdentifiers;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAcknowledged(boolean acknowledged) {
        this.acknowledged = acknowledged;
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public String getPurchaseToken() {
        // Consume needs only this token and the product type, as PluginAdapter_google.consume
        // shows.
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
    }

    /**
     * "inapp" purchases are consumed, any other type is acknowledged.
     */
    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setAccountIdentifiers(AccountIdentifiers accountIdentifiers) {
        this.accountIdentifiers = accountIdentifiers;
    }
}
