/*
 * Lazily created singleton that owns the one ChannelMgr and the activity that plugin requests run
 * against; boot and bootPlugin only forward to PluginMgr.
 */
package com.lorriria.nt.ability;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorriria.core.Callback;

/**
 * The JS side's entry to the plugins: its channel manager routes what the channels receive, and
 * plugin calls run against the activity given to init.
 */
public class JsWrapper {
    private static JsWrapper mInstance;

    /**
     * Double-checked creation, so the first caller creates the instance and its ChannelMgr.
     */
    public static JsWrapper getInstance() {
        if (mInstance == null) {
            synchronized (JsWrapper.class) {
                if (mInstance == null) {
                    mInstance = new JsWrapper();
                }
            }
        }
        return mInstance;
    }

    /**
     * Built with the singleton, so the plugin-event broadcast is subscribed as soon as getInstance
     * is first called.
     */
    public ChannelMgr channelMgr = new ChannelMgr();

    /**
     * Package-private; ChannelMgr reads it for every request, so init must run before the first
     * message arrives.
     */
    Activity activity;

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void boot(Activity activity, JsonObject config, Callback<PluginMgr.Info> finish) {
        PluginMgr.getInstance().boot(activity, config, finish);
    }

    public void boot(Activity activity, JsonObject config, boolean force, Callback<PluginMgr.Info> finish) {
        PluginMgr.getInstance().boot(activity, config, force, finish);
    }

    public void bootPlugin(Activity activity, JsonArray list, Callback<PluginMgr.BootPluginResult> finish) {
        PluginMgr.getInstance().bootPlugin(activity, list, finish);
    }

    public void bootPlugin(Activity activity, JsonArray list, boolean force, Callback<PluginMgr.BootPluginResult> finish) {
        PluginMgr.getInstance().bootPlugin(activity, list, force, finish);
    }
}
