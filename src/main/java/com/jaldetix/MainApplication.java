/*
 * Sets up the app process: installs multidex, builds one React Native host whose JS bundle path
 * comes from RnCodePush, and runs startup in a fixed order. onCreate logs through SafeDK's Logger,
 * calls DexBridge, then hands off to a static method. That method runs the platform onCreate,
 * stores the instance returned by getInstance, and sets up domain overrides, native libraries, the
 * fallback bundle name, the game environment, the plugin manager and Play Games. A listener on
 * Core.ON_UPDATE_BUNDLE reloads the React context on the main thread whenever a bundle update is
 * announced.
 */
package com.jaldetix;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.soloader.SoLoader;
import com.google.android.gms.games.PlayGamesSdk;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.PluginMgr;
import com.lorriria.nt.ability.plugin.game.FlowGame;
import com.lorriria.nt.ability.plugin.game.RnCodePush;
import com.lorriria.rn.CorePackage;
import com.lorriria.util.DeviceUtil;
import com.lorriria.util.DomainOverrideUtil;
import com.lorriria.util.ReactNativeVersionReader;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.util.List;

public class MainApplication extends MultiDexApplication implements ReactApplication {

    /**
     * Stays null until the static onCreate body has stored the instance, so callers must run after
     * application startup.
     */
    public static MainApplication getInstance() {
        return mMainApplication;
    }

    public ReactNativeHost mReactNativeHost;

    private static MainApplication mMainApplication;

    /**
     * The host is built on the first call and then reused, so the reload listener and
     * NewFlowActivity.regRnChannel work on the same host and ReactInstanceManager.
     */
    @Override
    public ReactNativeHost getReactNativeHost() {
        if (mReactNativeHost == null) {
            mReactNativeHost = new ReactNativeHost(this) {
                @Override
                public boolean getUseDeveloperSupport() {
                    // Follows BuildConfig.DEBUG, which is false here, so the developer menu and
                    // packager loading stay off.
                    return BuildConfig.DEBUG;
                }

                @Override
                protected List<ReactPackage> getPackages() {
                    @SuppressWarnings("UnnecessaryLocalVariable")
                    List<ReactPackage> packages = new PackageList(this).getPackages();
                    // Packages that cannot be autolinked yet can be added manually here, for example:
                    packages.add(new CorePackage());
                    return packages;
                }

                @Override
                protected String getJSMainModuleName() {
                    return "index";
                }

                // The host asks RnCodePush on each load, so the bundle that runs depends on
                // RnCodePush state, including the compile bundle file set during onCreate.
                @Override
                protected String getJSBundleFile() {
                    //获取运行时bundle路径
                    return RnCodePush.getInstance().getJSBundleFile(MainApplication.this);
                }
            };
        }
        return mReactNativeHost;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
        android.support.multidex.MultiDex.install(this);
    }

    private static void initializeFlipper(
            Context context, ReactInstanceManager reactInstanceManager) {
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lcom/jaldetix/MainApplication;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        // Logging and DexBridge run before any app setup; all real initialisation happens in the
        // static method below.
        safedk_MainApplication_onCreate_5bf20dbcdb53edc62fad31f5f34d815d(this);
    }

    public static void safedk_MainApplication_onCreate_5bf20dbcdb53edc62fad31f5f34d815d(MainApplication application) {
        // Application.onCreate must run first; a static method cannot call super, so it goes
        // through superOnCreate.
        application.superOnCreate();

        // Stored before PluginMgr.init, whose device-id supplier reads mMainApplication.
        mMainApplication = application;

        DomainOverrideUtil.getInstance().init(application);

        // Turbo modules are switched off before SoLoader and before any React instance is created.
        ReactFeatureFlags.useTurboModules = false;
        SoLoader.init(application, /* native exopackage */ false);
        String version = ReactNativeVersionReader.getReactNativeVersion(application);
        // Fallback bundle name, used when no version can be read. For example, version "2.1.0"
        // gives "jaldetix_2.1.0_android.zip".
        String compileBundleFile = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED ? "jaldetix_android.zip" : "jaldetix_2.0.1.10_android.zip";
        if (version != null) {
            compileBundleFile = "jaldetix_" + version + "_android.zip";
        }

        // Handed over before PluginMgr is set up, so the name is in place before any bundle update
        // event can trigger a reload.
        RnCodePush.getInstance().setCompileBundleFile(compileBundleFile);
        FlowGame.setGameEnv(BuildConfig.GAME_ENV);

        //初始化核心库
        PluginMgr.getInstance().init(application, true, () -> DeviceUtil.getDeviceId(mMainApplication));
        Core.emitter.on(Core.ON_UPDATE_BUNDLE, new Emitter.Listener() {
            @Override
            public void handle(Object arg) {
                // Reload the React Native bundle on the main thread after an update
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        // The React context is recreated from the main looper's thread. Exceptions
                        // are only printed, so a failed reload leaves the app running.
                        application.getReactNativeHost().getReactInstanceManager().recreateReactContextInBackground();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        });


        PlayGamesSdk.initialize(application);
    }

    /**
     * Gives the static startup method a way to reach the platform onCreate.
     */
    private void superOnCreate() {
        super.onCreate();
    }
}
