/*
 * Builds its adapter table lazily from onPrepareAdapters2Register, reports its name, version, apis
 * and adapter names in boot, and dispatches run calls to adapter methods by reflection. The table
 * is built on first use and cached. From then on, the adapters a subclass registered and the
 * outcome of each adapter's class check are fixed.
 */
package com.lorriria.nt.ability;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonObject;
import com.lorriria.core.Callback;
import com.lorriria.core.Emitter;
import com.lorriria.core.Msg;
import com.lorriria.util.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A plugin: a name, the apis it offers and its adapters. Subclasses add their adapters in
 * onPrepareAdapters2Register; only adapters whose classPath2CheckEnabled class loads are kept,
 * and a plugin without any is disabled.
 */
public abstract class Plugin<C> {
    public String name;
    public String version;
    public ArrayList<String> apiList = new ArrayList<>();
    /**
     * Adapters emit on this emitter through PluginAdapter.emit.
     */
    public Emitter emitter = new Emitter();

    /**
     * Null until first use; keyed by adapter name, in registration order.
     */
    private LinkedHashMap<String, PluginAdapter> adapterMap;

    public static class Info {
        public String name;
        public String version;
        public ArrayList<String> apiList;
        public ArrayList<String> adapters = new ArrayList<>();
        public Msg err;
    }

    protected void onPrepareAdapters2Register(ArrayList adapters) {
    }

    private LinkedHashMap<String, PluginAdapter> getAdapters() {
        if (adapterMap == null) {
            ArrayList<PluginAdapter> list = new ArrayList<>();
            // Called only on the first getAdapters call.
            onPrepareAdapters2Register(list);
            adapterMap = new LinkedHashMap<>();
            for (PluginAdapter adapter : list) {
                if (adapter.isEnabled()) {
                    adapter.plugin = this;
                    // An adapter whose name repeats replaces the earlier one but keeps the first
                    // one's position.
                    adapterMap.put(adapter.name, adapter);
                }
            }
        }
        return adapterMap;
    }

    public boolean isEnabled() {
        // Asking builds the adapter table if it was not built yet.
        return !getAdapters().isEmpty();
    }

    public void init(Context context) {
        for (PluginAdapter adapter : getAdapters().values()) {
            adapter.init(context);
        }
    }

    public void boot(Activity activity, JsonObject config, Callback<Plugin.Info> finish) {
        Info info = new Info();
        info.name = name;
        info.version = version;
        // The same list object is handed out, not a copy.
        info.apiList = apiList;
        info.adapters.addAll(getAdapters().keySet());
        finish.success(info);
    }

    /**
     * Calls the adapter's public method named api with the Opt_ class of its second parameter
     * parsed from args. An unknown adapter or an api outside the adapter's apiList fails finish.
     */
    public void run(Activity activity, String adapterName, String api, JsonObject args, Callback finish) {
        PluginAdapter adapter = getAdapters().get(adapterName);
        if (adapter == null) {
            finish.fail(new Msg_common(Msg_common.CODE_adapterNotExists, name + "." + adapterName));
            return;
        }
        Method method = null;
        // The name must be in the adapter's apiList; a public method with that name is not enough.
        if (adapter.apiList.contains(api)) {
            for (Method m : adapter.getClass().getMethods()) {
                // getMethods lists public methods, inherited ones included; only three-parameter
                // methods are taken, so an api x that is listed but declared as x(Activity, Opt)
                // answers apiNotExists.
                if (m.getName().equals(api) && m.getParameterTypes().length == 3) {
                    method = m;
                }
            }
        }
        if (method == null) {
            finish.fail(new Msg_common(Msg_common.CODE_apiNotExists, name + "." + adapterName + "." + api));
            return;
        }
        // Null args parse as an empty object, so the option object is built with no fields set.
        Object opt = JsonUtil.fromJson(args == null ? new JsonObject() : args, method.getParameterTypes()[1]);
        try {
            method.invoke(adapter, activity, opt, finish);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the adapter method is unwrapped, and its cause's text is
            // sent as callFailed.
            finish.fail(new Msg_common(Msg_common.CODE_callFailed, String.valueOf(e.getCause())));
        } catch (IllegalAccessException e) {
            finish.fail(new Msg_common(Msg_common.CODE_callFailed, e.getMessage()));
        }
    }
}
