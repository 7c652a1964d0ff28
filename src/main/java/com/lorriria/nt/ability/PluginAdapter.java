/*
 * Base of a plugin implementation. It decides whether it is usable by loading a marker class,
 * fills its error-code table and runs its own setup on init, and publishes events through its
 * plugin's emitter.
 */
package com.lorriria.nt.ability;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;


import java.util.ArrayList;
import java.util.HashMap;

/**
 * One implementation of a plugin. The public methods named in apiList take
 * (Activity, Opt_x, Callback<Result_x>) and are called by name from Plugin.run.
 */
public class PluginAdapter<P> {
    /**
     * The adapter is enabled only when this class loads (null: always enabled).
     */
    protected String classPath2CheckEnabled;
    protected String name;
    protected String version;
    protected ArrayList<String> apiList = new ArrayList<>();
    protected boolean isInited;
    /**
     * Origin (SDK) code -> sub code reported in the adapter's Msg_ errors.
     */
    protected HashMap<Integer, String> mDefaultMsg = new HashMap<>();
    /**
     * Set by Plugin when the adapter is registered; emit casts it to Plugin.
     */
    protected P plugin;

    boolean isEnabled() {
        // Null or empty means no check is made.
        if (TextUtils.isEmpty(classPath2CheckEnabled)) {
            return true;
        }
        try {
            // Class.forName also initialises the class; NoClassDefFoundError and other linkage
            // errors also count as disabled.
            Class.forName(classPath2CheckEnabled);
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    /**
     * Called once by Plugin.init.
     */
    void init(Context context) {
        // The code table is filled before onInit, so subclass setup can already use it.
        setDefaultMsg(context);
        onInit(context);
    }

    protected void onInit(Context context) {
    }

    protected void setDefaultMsg(Context context) {
    }

    /**
     * The sub code put in mDefaultMsg for originCode, or the origin code itself as text.
     */
    protected String getSubMsgCodeByOriginCode(int originCode) {
        // With {3: "s"} in the table, 3 gives "s" and 7 gives "7".
        String code = mDefaultMsg.get(originCode);
        return code != null ? code : String.valueOf(originCode);
    }

    /**
     * Emits with null data.
     */
    public void emit(String event) {
        emit(event, null);
    }

    /**
     * Emits on the plugin's emitter; PluginMgr re-emits it under the plugin's name and the
     * channels pass it on to JS.
     */
    public void emit(String event, Object data) {
        ((Plugin) plugin).emitter.emit(event, data);
    }

    /**
     * Activity hooks: adapters that need them subscribe to Core's emitter in onInit (as
     * PluginAdapter_basic and PluginAdapter_media do, and PluginAdapter_login_base for the login
     * adapters).
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    protected void onResume(Activity activity) {
    }

    protected void onPause(Activity activity) {
    }
}
