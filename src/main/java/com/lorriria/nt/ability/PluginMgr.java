/*
 * PluginMgr is the single, process-wide registry of Plugin instances and the host's entry point
 * into them. init registers the plugins once, calls init on each and stores the device and channel
 * callbacks. boot then builds an Info from those callbacks and DeviceUtil, while bootPlugin boots
 * the named plugins with their configs through ListParallel; each of these two caches its result
 * for the force=false overloads. run dispatches a call to one plugin by name. Every plugin's
 * events are re-emitted on this manager's emitter under the plugin's name, and initBootStatus
 * clears the booted flags so the next boot rebuilds.
 */
package com.lorriria.nt.ability;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.core.ListParallel;
import com.lorriria.core.Msg;
import com.lorriria.core.MsgException;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.plugin.PluginList;
import com.lorriria.nt.ability.plugin.config.ConfigMgr;
import com.lorriria.nt.ability.plugin.config.InitConfig;
import com.lorriria.util.AgreementH5Util;
import com.lorriria.util.AgreementUtil;
import com.lorriria.util.ClassUtil;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.RnUpdateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PluginMgr {
    /**
     * Result handed to the boot callback: the names of the registered plugins plus the collected
     * AppInfo; data is never filled in by this class.
     */
    static public class Info {
        public ArrayList<String> plugins = new ArrayList<>();
        public AppInfo appInfo;
        public Object data;
    }

    static public class PluginConfigInfo {
        String name;
        Object config;
    }

    /**
     * Built from JSON in the boot overloads; backButtonListenerEnabled decides whether doBackBtn
     * consumes the back key.
     */
    static public class Config {
        public boolean backButtonListenerEnabled;
    }

    /**
     * Holds one Plugin.Info per entry of the array given to bootPlugin, including entries whose
     * plugin was not found.
     */
    static public class BootPluginResult {
        public ArrayList<Plugin.Info> list = new ArrayList<>();
    }

    static public class AppInfo {
        public String channelPackName;
        public String packageName;
        public String packageVersion;
        public String platform;
        public String deviceName;
        public String deviceId;
        public int screenWidth;
        public int screenHeight;
        public String memoryState;
        public String networkType;
        public String systemLang;
        public String systemVersion;
        public String name;
        public String cpuType;

        /**
         * platform is fixed here; every other field stays null or zero until boot fills it.
         */
        public AppInfo() {
            this.platform = "android";
        }
    }

    public static String TAG = "PluginMgr";
    private static PluginMgr mInstance;

    /**
     * Created lazily on the first call, with a second null check inside the lock so two threads
     * that pass the first check together do not each build one.
     */
    public static PluginMgr getInstance() {
        if (mInstance == null) {
            synchronized (PluginMgr.class) {
                if (mInstance == null) {
                    mInstance = new PluginMgr();
                }
            }
        }
        return mInstance;
    }

    /**
     * Last Info produced by boot, returned unchanged by the force=false overload while booted is
     * true.
     */
    private Info curBootResult;
    private BootPluginResult curBootPluginResult;

    /**
     * Set only after boot and bootPlugin complete, and cleared together by initBootStatus.
     */
    public boolean booted;
    public boolean bootedPlugin;

    public OnDeviceCallback onDeviceCallback;
    public OnChannelPackNameCallback onChannelPackNameCallback;

    /**
     * Keyed by plugin.name, not by class, so a second class with the same name replaces the first
     * one here.
     */
    protected HashMap<String, Plugin> pluginMap = new HashMap<>();

    public boolean inited = false;
    public Emitter emitter = new Emitter();

    /**
     * One forwarding listener per plugin name, reused when another plugin registers under a name
     * already seen.
     */
    public HashMap<String, Emitter.Listener> pluginListenerMap = new HashMap<>();

    public Object pickerImageEngine;

    /**
     * Defaults to all false, so doBackBtn returns false until boot supplies a config.
     */
    protected Config config = new Config();

    /**
     * Class names already registered; register checks it before anything else, so a class found
     * twice is only registered once.
     */
    protected ArrayList<String> registeredList = new ArrayList<>();

    /**
     * Null and disabled plugins are ignored without logging, and a disabled one is not added to
     * registeredList.
     */
    public void register(Plugin plugin) {
        if (plugin == null) {
            return;
        }
        if (!plugin.isEnabled()) {
            return;
        }
        String key = plugin.getClass().getName();
        if (registeredList.contains(key)) return;
        registeredList.add(key);


        String pluginName = plugin.name;

        Emitter.Listener l = this.pluginListenerMap.get(pluginName);
        if (null == l) {
            // Wraps the plugin's event name, data and source emitter in an EventData and emits it
            // under the plugin's name, so a listener subscribes by plugin name and reads the inner
            // event from the data.
            l = new Emitter.Listener() {
                @Override
                public void onEvent(String event, Object data, Emitter emitter) {
                    PluginMgr.this.emitter.emit(pluginName, new Emitter.EventData(event, data, emitter));
                }
            };
            this.pluginListenerMap.put(pluginName, l);
        }
        // onEvery attaches the listener to all of the plugin's events, not to a single key.
        plugin.emitter.onEvery(l);

        this.pluginMap.put(pluginName, plugin);

        Log.d(TAG, "Plugin [" + pluginName + ": " + key + "] registered!");
    }

    public Plugin getPlugin(String name) {
        return this.pluginMap.get(name);
    }

    /**
     * Each class is created through its no-arg constructor. A class that fails is logged and
     * skipped, and the classes after it are still registered.
     */
    protected void registerPlugins(Context context, boolean isStatic) {
        try {
            List classes;
            // Static mode takes the fixed list from PluginList; otherwise ClassUtil scans the
            // application for classes implementing Plugin.
            if (isStatic) {
                classes = PluginList.getAllClassByStatic();
            } else {
                classes = ClassUtil.getAllClassByInterface(context.getApplicationContext(), Plugin.class);
            }
            Class<?> c;
            for (int i = 0; i < classes.size(); i++) {
                c = (Class<?>) classes.get(i);
                try {
                    Plugin plugin = (Plugin) c.newInstance();
                    this.register(plugin);
                } catch (Exception e) {
                    Log.e(TAG, "Plugin " + c.getName() + " not registered", e);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * These overloads pass configType -1 and, where not given, a null channel pack callback and
     * non-static discovery.
     */
    public void init(Context context, PluginMgr.OnDeviceCallback onDeviceCallback) {
        init(context, -1, false, onDeviceCallback, null);
    }

    public void init(Context context, boolean isStatic, PluginMgr.OnDeviceCallback onDeviceCallback) {
        init(context, -1, isStatic, onDeviceCallback, null);
    }

    public void init(Context context, boolean isStatic, PluginMgr.OnDeviceCallback onDeviceCallback, PluginMgr.OnChannelPackNameCallback onChannelPackNameCallback) {
        init(context, -1, isStatic, onDeviceCallback, onChannelPackNameCallback);
    }

    public void init(Context context, int configType, boolean isStatic, PluginMgr.OnDeviceCallback onDeviceCallback, OnChannelPackNameCallback onChannelPackNameCallback) {
        // A second call does nothing, even with different arguments; inited is only set at the
        // end, so a call that throws midway can be retried, and registeredList keeps classes from
        // being registered twice.
        if (this.inited) return;

        registerPlugins(context, isStatic);

        // HashMap iteration has no fixed order, so a plugin's init must not rely on another plugin
        // having been initialized first.
        for (String key : this.pluginMap.keySet()) {
            Plugin plugin = this.pluginMap.get(key);
            plugin.init(context);
        }

        this.onDeviceCallback = onDeviceCallback;
        this.onChannelPackNameCallback = onChannelPackNameCallback;
        ConfigMgr.getInstance().init(context, configType);

        Core.setAppContext(context.getApplicationContext());

        this.inited = true;
    }

    public void boot(Activity activity, JsonObject jsonObject, Callback<Info> finish) {
        // The JSON is mapped onto Config before the full boot runs; no cached result is reused
        // through this path.
        boot(activity, JsonUtil.fromJson(jsonObject, Config.class), finish);
    }

    public void boot(Activity activity, JsonObject jsonObject, Boolean force, Callback<Info> finish) {
        boot(activity, JsonUtil.fromJson(jsonObject, Config.class), force, finish);
    }

    public void boot(Activity activity, Config config, Boolean force, Callback<Info> finish) {
        // With booted set and a cached Info, finish gets that cached object and no device data is
        // read again; in every other case a full boot runs.
        if (this.booted && !force) {
            if (this.curBootResult != null) {
                finish.success(this.curBootResult);
                return;
            }
        }

        boot(activity, config, finish);
    }

    /**
     * finish is called synchronously, before curBootResult and booted are set, so code inside the
     * callback still sees the previous boot state.
     */
    public void boot(Activity activity, Config config, Callback<Info> finish) {
        this.config = config;

        Log.d(TAG, "boot width config: " + JsonUtil.stringify(config));

        PluginMgr.Info info = new PluginMgr.Info();

        // Plugin names are listed in the map's iteration order.
        for (String key : this.pluginMap.keySet()) {
            Plugin plugin = this.pluginMap.get(key);
            info.plugins.add(plugin.name);
        }

        PluginMgr.AppInfo appInfo = new PluginMgr.AppInfo();
        appInfo.packageName = activity.getPackageName();
        // Without a channel pack callback from init, channelPackName stays null.
        if (this.onChannelPackNameCallback != null)
            appInfo.channelPackName = this.onChannelPackNameCallback.result();
        appInfo.packageVersion = DeviceUtil.getAppVersionName(activity);
        appInfo.deviceName = DeviceUtil.getPhoneBrandModel();
        appInfo.memoryState = DeviceUtil.getDeviceRam(activity);
        appInfo.networkType = DeviceUtil.getDeviceNetworkType(activity);
        appInfo.systemLang = DeviceUtil.getSysLanguage(activity);
        appInfo.systemVersion = DeviceUtil.getBuildVersion();
        appInfo.name = DeviceUtil.getAppName(activity);
        appInfo.cpuType = DeviceUtil.getDeviceCpu();
        appInfo.screenHeight = DeviceUtil.deviceHeight(activity);
        appInfo.screenWidth = DeviceUtil.deviceWidth(activity);
        // The device id comes from the callback given to init, not from DeviceUtil.getDeviceId.
        appInfo.deviceId = this.onDeviceCallback.result();

        info.appInfo = appInfo;
        finish.success(info);

        this.curBootResult = info;

        this.booted = true;
    }

    public void bootPlugin(Activity activity, JsonArray jsonArray, Boolean force, Callback<BootPluginResult> finish) {
        // Same caching rule as boot: the stored BootPluginResult is returned only while
        // bootedPlugin is set and force is false.
        if (this.bootedPlugin && !force) {
            if (this.curBootPluginResult != null) {
                finish.success(this.curBootPluginResult);
                return;
            }
        }

        bootPlugin(activity, jsonArray, finish);
    }

    /**
     * Each array entry must be an object with a string "name" and an object "config". A name that
     * is not registered (or a disabled plugin) gets an Info with only its name and a
     * pluginNotExists err.
     */
    public void bootPlugin(Activity activity, JsonArray jsonArray, Callback<BootPluginResult> finish) {
        BootPluginResult result = new BootPluginResult();

        ArrayList<JsonObject> list = new ArrayList<>();
        // Every element is read as a JSON object, so a non-object element throws here before any
        // plugin is booted.
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
            list.add(jsonObject);
        }

        ListParallel<JsonObject, Plugin.Info> listParallel = new ListParallel<JsonObject, Plugin.Info>(0, list,
                new ListParallel.Handler<JsonObject, Plugin.Info>() {
                    @Override
                    protected void onHandler(JsonObject jsonObject, int idx, Callback<Plugin.Info> finish) {
                        String name = jsonObject.get("name").getAsString();
                        JsonObject config = jsonObject.get("config").getAsJsonObject();


                        Plugin plugin = PluginMgr.this.pluginMap.get(name);
                        if (plugin == null) {
                            Plugin.Info info = new Plugin.Info();
                            info.name = name;
                            info.err = new Msg_common(Msg_common.CODE_pluginNotExists, name);
                            finish.success(info);
                            return;
                        }

                        plugin.boot(activity, config, new Callback<Plugin.Info>() {
                            @Override
                            protected void onHandler(Msg msg, Plugin.Info info) {
                                // A plugin's error is recorded on its own Info instead of failing
                                // the whole batch, so each entry still completes with success.
                                if (msg != null) info.err = msg;

                                // new Handler() binds to the Looper of the thread running this
                                // callback, and a zero delay defers finish to that loop's next
                                // turn rather than calling it inside the plugin's callback.
                                Handler handler = new Handler();
                                handler.postDelayed(() -> finish.success(info), 0);
                            }
                        });
                    }
                }
        );

        listParallel.run(new Callback<ArrayList<Plugin.Info>>() {
            @Override
            protected void onHandler(Msg msg, ArrayList<Plugin.Info> data) {
                // The result is cached and bootedPlugin set before the callback is posted, so code
                // run from finish already sees the booted state.
                result.list = data;
                PluginMgr.this.curBootPluginResult = result;

                PluginMgr.this.bootedPlugin = true;

                Handler handler = new Handler();
                handler.postDelayed(() -> finish.call(msg, result), 0);
            }
        });
    }

    /**
     * An unknown plugin name throws MsgException to the caller instead of reaching finish, so
     * callers must catch it.
     */
    public void run(Activity activity, String name, String adapter, String api, JsonObject args, Callback finish) {
        Plugin plugin = this.getPlugin(name);

        if (plugin == null) {
            throw new MsgException(new Msg_common(Msg_common.CODE_pluginNotExists));
        }

        plugin.run(activity, adapter, api, args, finish);
    }

    /**
     * Supplied through init and called during boot to get AppInfo.deviceId.
     */
    public interface OnDeviceCallback {
        String result();
    }

    public interface OnChannelPackNameCallback {
        String result();
    }

    /**
     * Static helper that reads the id through DeviceUtil and does not need init or boot.
     */
    public static String getDeviceId(Context context) {
        return DeviceUtil.getDeviceId(context);
    }


    /**
     * Consumes the key only when enabled in config, the key is back and this is the first event of
     * a press; for example a held back key with repeat count 2 returns false, leaving it to the
     * host.
     */
    public boolean doBackBtn(Activity activity, int keyCode, KeyEvent event) {
        if (this.config.backButtonListenerEnabled) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getRepeatCount() == 0) {
                    // Listeners on Core.emitter receive the activity, key code and event for the
                    // back press.
                    Core.emitter.emit(ActivityEvent.Data_onBackButton.EVENT, new ActivityEvent.Data_onBackButton(activity, keyCode, event));
                    return true;
                }
            }
        }

        return false;
    }

    public Dialog checkAgreement(Activity activity, AgreementUtil.AgreementBean agreementBean, AgreementUtil.CheckAgreementCallback callback) {
        // A null bean or one with useHtmlMode false goes to the native dialog; only useHtmlMode
        // true uses the HTML version.
        if (agreementBean == null || !agreementBean.useHtmlMode) {
            return AgreementUtil.checkAgreement(activity, agreementBean, callback);
        } else
            return AgreementH5Util.checkAgreement(activity, agreementBean, callback);
    }

    public void confirmAgreement(Activity activity, boolean isAgree) {
        AgreementUtil.confirmAgreement(activity, isAgree);
    }

    /**
     * Cached results are kept, but the force=false overloads check these flags first, so the next
     * boot and bootPlugin run in full.
     */
    public void initBootStatus() {
        booted = false;
        bootedPlugin = false;
    }

    // StaticRN方式
    public void checkRnUpdate(Activity activity, boolean useStaticRn, InitConfig initConfig, RnUpdateUtil.UpdateCallback callback) {
        // A new RnUpdateUtil is created for each check.
        new RnUpdateUtil().checkUpdate(activity, useStaticRn, initConfig, callback);
    }

    /**
     * Goes to the same ConfigMgr singleton that init configures.
     */
    public void packInit(Context context, ConfigMgr.OnPackInitCallBack callBack) {
        ConfigMgr.getInstance().packInit(context, callBack);
    }
}
