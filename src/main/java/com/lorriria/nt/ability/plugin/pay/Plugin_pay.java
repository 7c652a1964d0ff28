/*
 * Declares the pay plugin: the constructor sets name, version and four api names, and
 * onPrepareAdapters2Register adds the three store adapters. The nested classes give each api's
 * arguments and answer. Each Opt_ class is one flat class holding every store's fields, so an
 * adapter reads only its own fields and unset ones stay null or 0.
 */
package com.lorriria.nt.ability.plugin.pay;

import com.lorriria.nt.ability.Plugin;
import com.lorriria.nt.ability.plugin.adpter.google.PluginAdapter_google;
import com.lorriria.nt.ability.plugin.adpter.vivo.PluginAdapter_vivo;
import com.lorriria.nt.ability.plugin.adpter.xiaomi.PluginAdapter_xiaomi;

import java.util.ArrayList;
import java.util.List;

/**
 * Plugin named pay: purchases through Google Play billing, vivo or Xiaomi, and the calls that
 * finish or look up orders.
 */
public class Plugin_pay extends Plugin<Plugin_pay.Config> {

    public Plugin_pay() {
        name = "pay";
        version = "1.0.0";
        apiList.add("pay");
        apiList.add("consume");
        apiList.add("queryPurchases");
        apiList.add("destroy");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters) {
        super.onPrepareAdapters2Register(adapters);
        // Registered in this order after the base class's list; PluginAdapter_vivo is the same
        // adapter type Plugin_login adds.
        adapters.add(new PluginAdapter_google());
        adapters.add(new PluginAdapter_vivo());
        adapters.add(new PluginAdapter_xiaomi());
    }

    public static class Config {
    }

    /**
     * Every answer carries result: 1 done, 0 not done.
     */
    public static class Result {
        public int result;

        public Result(int result) {
            this.result = result;
        }
    }

    /**
     * Carries the fields of every adapter; each reads its own.
     */
    public static class Opt_pay {
        // vivo (orderNo, amount, appId and productName also xiaomi)
        public String appId;
        public String orderNo;
        public String productName;
        public String productDesc;
        /**
         * An int, so the amount carries no fraction.
         */
        public int amount;
        public String vivoSignature;
        public String extuid;
        public String callbackUrl;
        public String roleId;
        public String extInfo;
        // google
        public String sku;
        /**
         * Defaults to "inapp" when the caller leaves it unset; Opt_consume and Opt_queryPurchases
         * carry the same default.
         */
        public String productType = "inapp";
        public int offerIndex;
        public String accountId;
        public String profileId;
        // xiaomi
        public String token;
        public int rate;
        public int livePrice;
        public int rateCP;
        public String productId;
    }

    public static class Result_pay extends Result {
        /**
         * The store's order: vivo OrderResultInfo, Google PurchaseBean or Xiaomi MiBuyInfo.
         */
        public Object order;

        public Result_pay(Object order) {
            // Always 1, whatever order holds.
            super(1);
            this.order = order;
        }
    }

    public static class Opt_consume {
        public String purchaseToken;
        // google
        public String productType = "inapp";
    }

    public static class Result_consume extends Result {
        /**
         * Here the status comes from the adapter, unlike Result_pay and Result_queryPurchases,
         * which fix it at 1.
         */
        public Result_consume(int status) {
            super(status);
        }
    }

    public static class Opt_queryPurchases {
        public String vivoOpenId;
        // google
        public String productType = "inapp";
    }

    public static class Result_queryPurchases extends Result {
        /**
         * A raw List, whose element type depends on which adapter answered.
         */
        public List list;

        public Result_queryPurchases(List list) {
            super(1);
            this.list = list;
        }
    }

    public static class Opt_destroy {
    }

    public static class Result_destroy extends Result {
        public Result_destroy(int status) {
            super(status);
        }
    }
}
