// Stand-in for React Native (react-android): no JavaScript runs; native modules are created and
// what native code sends to JS is recorded.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.UIManagerModule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the React context: the UIManagerModule and the native modules of the host's packages.
 * The stand-in creates it at once on the calling thread, reading the host's bundle file then.
 */
public class ReactInstanceManager {
    private final ReactNativeHost host;
    private final List<ReactRootView> attachedRootViews = new CopyOnWriteArrayList<>();
    private volatile ReactContext currentReactContext;
    private String jsBundleFile;
    private DefaultHardwareBackBtnHandler defaultBackButtonHandler;
    private LifecycleState lifecycleState = LifecycleState.BEFORE_CREATE;

    ReactInstanceManager(ReactNativeHost host) {
        this.host = host;
    }

    public void createReactContextInBackground() {
        if (currentReactContext == null) {
            recreateReactContextInBackground();
        }
    }

    public synchronized void recreateReactContextInBackground() {
        ReactApplicationContext context = new ReactApplicationContext(host.getApplication());
        jsBundleFile = host.getJSBundleFile();
        // Only UIManagerModule joins the packages' modules, while the real manager also adds its
        // core modules.
        context.addNativeModule(new UIManagerModule(context, attachedRootViews));
        for (ReactPackage reactPackage : host.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
        }
        // Any earlier context is replaced without being destroyed, unlike the real manager, which
        // tears the old one down.
        currentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /**
     * Stand-in: the bundle file the current context was created with (null: the bundled asset).
     */
    public String getJSBundleFile() {
        return jsBundleFile;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    void attachRootView(ReactRootView rootView) {
        attachedRootViews.add(rootView);
        createReactContextInBackground();
    }

    void detachRootView(ReactRootView rootView) {
        attachedRootViews.remove(rootView);
    }

    /**
     * The activity is ignored here; the real manager keeps it as the current activity.
     */
    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonHandler) {
        this.defaultBackButtonHandler = defaultBackButtonHandler;
        lifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause(Activity activity) {
        lifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /**
     * With a context, JS gets "hardwareBackPress" (no JS runs here to handle it); without one, the
     * activity's default back handling runs.
     */
    public void onBackPressed() {
        ReactContext context = currentReactContext;
        if (context != null) {
            // The event is only recorded, and no JS answers it, so the default back handling never
            // runs while a context exists.
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("hardwareBackPress", null);
        } else if (defaultBackButtonHandler != null) {
            defaultBackButtonHandler.invokeDefaultOnBackPressed();
        }
    }

    /**
     * A VIEW intent's uri reaches JS as a "url" event.
     */
    public void onNewIntent(Intent intent) {
        ReactContext context = currentReactContext;
        if (context != null && Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("url", intent.getData().toString());
        }
    }

    /**
     * No module of the stand-in listens for activity results.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
