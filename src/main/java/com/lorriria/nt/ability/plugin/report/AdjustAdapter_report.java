/*
 * Reports events, ad revenue and device identifiers to the Adjust SDK for the report plugin. Each
 * of send, sendAd and get first checks the inherited isInited flag. On the first call it runs
 * doInit with the app token and deeplink flag from that call's options; later calls skip setup and
 * go straight to the SDK. doInit also registers a lifecycle listener that forwards activity resume
 * and pause to the SDK. It stores the adid in deviceId, which get refreshes before answering.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.report.bean.ReyunGetParam;

public class AdjustAdapter_report extends PluginAdapter<Plugin_report>
{
    public AdjustAdapter_report()
    {
        classPath2CheckEnabled = "com.adjust.sdk.AdjustConfig";
        name = "adjust";
        version = "1.0.0";
        apiList.add("send");
        apiList.add("sendAd");
        apiList.add("get");
    }

    private String deviceId;
    private String googleAdId;

    /**
     * Builds a production config, starts the SDK and hooks lifecycle events; it runs once per
     * adapter because callers invoke it only while isInited is false.
     */
    private void doInit(Context context, String appToken, boolean enableDeeplink)
    {
        AdjustConfig config = new AdjustConfig(context, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setUrlStrategy(AdjustConfig.URL_STRATEGY_CHINA);//设置中国数据中心
        config.setLogLevel(LogLevel.VERBOSE);
        if (enableDeeplink)
        {
            // The deeplink URI is broadcast on Core.emitter under "adjustDeeplink" so other code
            // can react; without enableDeeplink no listener is set and nothing is emitted.
            config.setOnDeeplinkResponseListener(uri -> {
                Core.emitter.emit("adjustDeeplink", uri);
                Log.i("adjustDeeplink", "Deep link URL: " + uri);
                return true;
            });
        }
        Adjust.onCreate(config);
        // The lifecycle callbacks registered below only see later resumes, so the activity already
        // in front is reported to the SDK here.
        Adjust.onResume();
        // An Activity context is resolved to its Application so the listener covers every
        // activity, not just this one.
        if (context instanceof Application)
        {
            ((Application)context).registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        } else if (context instanceof Activity)
        {
            ((Activity)context).getApplication().registerActivityLifecycleCallbacks(
                new AdjustLifecycleCallbacks());
        }
        // The SDK assigns the adid after its asynchronous startup, so this is often still null;
        // get() reads it again when it answers.
        deviceId = Adjust.getAdid();
        isInited = true;
    }

    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback)
    {
        try
        {
            if (!isInited)
            {
                // Only the first call's appToken and enableDeeplink take effect; tokens in later
                // options are ignored.
                doInit(activity, opt.appToken, opt.enableDeeplink);
            }
            Adjust.trackEvent(new AdjustEvent(opt.eventToken));
            callback.success(new Plugin_report.Result_send(1));
        } catch (Exception e)
        {
            e.printStackTrace();
            // Failures are reported through success with code 0, so callers must read the code
            // rather than wait for fail.
            callback.success(new Plugin_report.Result_send(0));
        }
    }


    public void sendAd(Activity activity, Plugin_report.Opt_sendAd opt,
                       Callback<Plugin_report.Result_sendAd> callback)
    {
        if (!isInited)
        {
            // Unlike send, this method has no try block, so an exception from setup or tracking
            // reaches the caller and the callback is not invoked.
            doInit(activity, opt.appToken, opt.enableDeeplink);
        }
        AdjustAdRevenue adjustAdRevenue =
                new AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX);
        // A null or empty currency falls back to USD, so revenue 0.02 with currency "" is sent as
        // 0.02 USD.
        adjustAdRevenue.setRevenue(opt.revenue, TextUtils.isEmpty(opt.currency) ? "USD" :
                opt.currency);
        adjustAdRevenue.setAdRevenueNetwork(opt.networkName);
        adjustAdRevenue.setAdRevenueUnit(opt.adUnitId);
        adjustAdRevenue.setAdRevenuePlacement(opt.placement);
        Adjust.trackAdRevenue(adjustAdRevenue);
        callback.success(new Plugin_report.Result_sendAd(1));
    }

    public void get(Activity activity, Plugin_report.Opt_get opt, Callback<Plugin_report.Result_get> callback)
    {
        if (!isInited)
        {
            doInit(activity, opt.appToken, opt.enableDeeplink);
        }
        // The answer arrives in the SDK callback, not on return. The result always carries code 1,
        // with the adid first, then two empty strings, then the Google advertising id. The adid
        // may still be null if the SDK has not assigned one.
        Adjust.getGoogleAdId(activity.getApplicationContext(), new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId)
            {
                deviceId = Adjust.getAdid();
                ReyunGetParam param = new ReyunGetParam(deviceId, "", "", googleAdId);
                callback.success(new Plugin_report.Result_get("get", "", 1, param));
            }
        });
    }

    /**
     * Forwards only resume and pause to the SDK; the other lifecycle events are ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks
    {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
            // do nothing
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            // do nothing
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            // do nothing
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
            // do nothing
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            // do nothing
        }
    }
}
