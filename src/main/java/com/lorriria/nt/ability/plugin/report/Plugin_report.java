/*
 * Declares the report plugin: the constructor sets name, version and four api names, and
 * onPrepareAdapters2Register adds the two analytics adapters. The nested classes give each api's
 * arguments and answer, with Result as the shared base. Options are flat, holding each adapter's
 * fields side by side. Result_get alone converts its payload so that JS gets a plain object.
 */
package com.lorriria.nt.ability.plugin.report;

import com.google.gson.JsonParser;
import com.lorriria.nt.ability.Plugin;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Plugin named report: events, ad revenue and device ids through Adjust, and Gravity Engine
 * analytics.
 */
public class Plugin_report extends Plugin<Plugin_report.Config> {

    public Plugin_report() {
        name = "report";
        version = "1.0.0";
        apiList.add("init");
        apiList.add("send");
        apiList.add("sendAd");
        apiList.add("get");
    }

    @Override
    protected void onPrepareAdapters2Register(ArrayList adapters) {
        super.onPrepareAdapters2Register(adapters);
        // Both adapters are registered; Opt_send and Opt_get group their fields by the adapter
        // that reads them.
        adapters.add(new AdjustAdapter_report());
        adapters.add(new GravityAdapter_report());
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

    public static class Opt_init {
        public String accessToken;
        /**
         * Primitive booleans, so an unset flag reads as false rather than null.
         */
        public boolean gravityDebug;
        public String userClientId;
        public String userClientName;
        public String channel;
        public boolean gravityEnableAutoTrack;
        public boolean enableSyncAttribution;
    }

    public static class Result_init extends Result {
        public Result_init(int status) {
            super(status);
        }
    }

    public static class Opt_send {
        // adjust
        public String appToken;
        public boolean enableDeeplink;
        public String eventToken;
        // gravity
        public String gravityType;
        public String userClientId;
        public String accessToken;
        /**
         * These nested objects stay null unless the caller sends them.
         */
        public GravityPaymentInfo gravityPaymentInfo;
        public GravityAdInfo gravityAdInfo;
        /**
         * A JSON object as text.
         */
        public String gravityCommonParam;
        public String gravityCommonName;
        /**
         * A double, so fractional values are kept.
         */
        public double gravityCommonNum;
        public String currentUserTaAccountId;
        public String currentUserTaDistinctId;
    }

    public static class GravityPaymentInfo {
        /**
         * In cents.
         */
        public int payAmount;
        public String payType;
        public String orderId;
        public String payReason;
        public String payMethod;
    }

    public static class GravityAdInfo {
        public String adUnionType;
        public String adPlacementId;
        public String adSourceId;
        public String adType;
        public String adnType;
        /**
         * A float, so it keeps fewer significant digits than the double revenue in Opt_sendAd.
         */
        public float ecpm;
    }

    public static class Result_send extends Result {
        public Result_send(int status) {
            super(status);
        }
    }

    public static class Opt_sendAd {
        public String appToken;
        public boolean enableDeeplink;
        public double revenue;
        public String currency;
        public String networkName;
        public String adUnitId;
        public String placement;
    }

    public static class Result_sendAd extends Result {
        public Result_sendAd(int status) {
            super(status);
        }
    }

    public static class Opt_get {
        // adjust
        public String appToken;
        public boolean enableDeeplink;
        // gravity
        public String gravityType;
        public String accessToken;
    }

    public static class Result_get extends Result {
        public String type;
        public String err;
        /**
         * A JSONObject is kept as its JSON tree, so that JS reads it as an object.
         */
        public Object data;

        public Result_get(String type, String err, int state, Object data) {
            // state is passed through rather than fixed at 1, so a get may answer 0.
            super(state);
            this.type = type;
            this.err = err;
            // A JSONObject is reparsed from its text, so {"a":1} becomes a JsonObject holding a =
            // 1. Any other value, null included, is stored as given.
            this.data = data instanceof JSONObject ? JsonParser.parseString(data.toString()) : data;
        }
    }
}
