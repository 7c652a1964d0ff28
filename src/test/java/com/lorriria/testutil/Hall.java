/*
 * Boots the app's React Native bridge and native plugin side inside Robolectric, then drives it by
 * posting JSON into the bridge module and reading back the JS events recorded on the React
 * context. open must come first: it wires PluginMgr, the React host, JsWrapper and the channel in
 * that order, and records how many JS events already exist so that later reads skip them. send
 * polls for the reply whose id matches its request, while events filters adapter events by name.
 * Both run queued main-looper work before reading.
 */
package com.lorriria.testutil;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.nt.ability.JsWrapper;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.communication.Channel_rn;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.rn.CorePackage;
import com.lorriria.util.DeviceUtil;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The hall's side of the bridge, joined the way the app joins it: PluginMgr inited as
 * MainApplication does, JsWrapper.init(activity), the React context (with BridgeModule from
 * CorePackage) of the app's ReactNativeHost, and Channel_rn registered as
 * NewFlowActivity.regRnChannel does. Messages go in through BridgeModule.postMessage (what the
 * hall's JS calls) and are read back from what native emitted to JS. Shapes: see BridgeModule.
 */
public class Hall {
    /**
     * Shared by every Hall, so request ids stay distinct across Halls in one test run: the first
     * send is hall-1, the next hall-2.
     */
    private static int nextId;

    private final ReactContext context;
    private final BridgeModule bridge;
    private final int start;

    private Hall(ReactContext context) {
        this.context = context;
        this.bridge = context.getNativeModule(BridgeModule.class);
        // Count of JS events already on the context; sent() starts after them, so replies and
        // events from before open are never matched.
        this.start = context.getJsEvents().size();
    }

    public static Hall open(Activity activity) {
        Application app = activity.getApplication();
        PluginMgr.getInstance().init(app, true, () -> DeviceUtil.getDeviceId(app));
        // The app's own host is reused when the Application is a ReactApplication; otherwise a
        // host is built from the autolinked packages plus CorePackage, which supplies the
        // BridgeModule the constructor looks up.
        ReactNativeHost host = app instanceof ReactApplication ? ((ReactApplication) app).getReactNativeHost()
                : new ReactNativeHost(app) {
                    @Override
                    public boolean getUseDeveloperSupport() {
                        return false;
                    }

                    @Override
                    protected List<ReactPackage> getPackages() {
                        List<ReactPackage> packages = new PackageList(this).getPackages();
                        packages.add(new CorePackage());
                        return packages;
                    }
                };
        // The context is read with getCurrentReactContext right after this, so it must exist once
        // the call returns; a null context would fail in the Hall constructor.
        host.getReactInstanceManager().createReactContextInBackground();
        JsWrapper.getInstance().init(activity);
        JsWrapper.getInstance().channelMgr.register(new Channel_rn(host));
        return new Hall(host.getReactInstanceManager().getCurrentReactContext());
    }

    /**
     * Calls plugin.adapter.api with args and returns the answer JS receives:
     * {@code event} "run", {@code id}, {@code type} "response", {@code data} the adapter's result
     * (e.g. {"result":1,...}; absent when the call failed without one) and {@code err}
     * {"code":..,"message":..} when it failed (e.g. code pluginNotExists, adapterNotExists,
     * apiNotExists). Null if no answer came within 5 s.
     */
    public JsonObject call(String plugin, String adapter, String api, JsonObject args) {
        JsonObject data = new JsonObject();
        data.addProperty("plugin", plugin);
        data.addProperty("adapter", adapter);
        data.addProperty("api", api);
        // A null args becomes {}, so the request always carries an args object.
        data.add("args", args == null ? new JsonObject() : args);
        return send("run", data);
    }

    /**
     * Sends {"event":event,"id":..,"data":data} (e.g. "boot" with {"config":{..},"force":true},
     * "bootPlugin" with {"list":[{"name":..,"config":{}}]}) and returns its answer as in call:
     * for boot data is {"plugins":[..],"appInfo":{..}}, for bootPlugin {"list":[Plugin.Info..]}.
     * Null if no answer came within 5 s.
     */
    public JsonObject send(String event, JsonObject data) {
        String id = "hall-" + (++nextId);
        JsonObject msg = new JsonObject();
        msg.addProperty("event", event);
        msg.addProperty("id", id);
        msg.add("data", data);
        bridge.postMessage("J2N", msg.toString());
        // Polls until a deadline 5000 ms ahead: each pass runs queued main-looper work, rescans
        // every message since open for a response with this id, then sleeps 10 ms; a timeout or an
        // interruption gives null.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            for (JsonObject m : messages()) {
                // Messages lacking a primitive type or id give null from string() and never match.
                if ("response".equals(string(m, "type")) && id.equals(string(m, "id"))) {
                    return m;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /**
     * Adapter events that reached JS with that event name, each whole:
     * {"event":pluginName,"type":"event","data":{"event":name,"data":..}}.
     */
    public List<JsonObject> events(String name) {
        ShadowLooper.idleMainLooper();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages()) {
            // Only messages whose data is an object with an event field equal to name are kept;
            // the outer event field holds the plugin name.
            if ("event".equals(string(m, "type")) && m.has("data")
                    && name.equals(string(m.getAsJsonObject("data"), "event"))) {
                list.add(m);
            }
        }
        return list;
    }

    /**
     * Every message native sent to JS since open, in order (the text of each device event).
     */
    public List<String> sent() {
        List<String> list = new ArrayList<>();
        List<ReactContext.JsEvent> all = context.getJsEvents();
        for (ReactContext.JsEvent e : all.subList(start, all.size())) {
            // String.valueOf turns a null payload into the text null, which messages() parses to
            // JsonNull and drops as not an object.
            list.add(String.valueOf(e.data));
        }
        return list;
    }

    private List<JsonObject> messages() {
        List<JsonObject> list = new ArrayList<>();
        for (String s : sent()) {
            try {
                // Text that is not JSON throws and is skipped, and arrays or plain values are
                // skipped too, so only objects are ever matched.
                JsonElement e = JsonParser.parseString(s);
                if (e.isJsonObject()) list.add(e.getAsJsonObject());
            } catch (RuntimeException ignored) {
            }
        }
        return list;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Any primitive is read as text, so a numeric id 5 gives "5"; a missing key, JSON null,
        // object or array gives null.
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
