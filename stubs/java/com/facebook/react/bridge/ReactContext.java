// Stand-in for React Native (react-android): no JavaScript runs; native modules are created and
// what native code sends to JS is recorded.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the native modules; the device event emitter JS module records each emission.
 */
public class ReactContext extends ContextWrapper {
    /**
     * Stand-in only: one event native code emitted to JS.
     */
    public static class JsEvent {
        public final String eventName;
        public final Object data;

        JsEvent(String eventName, Object data) {
            this.eventName = eventName;
            this.data = data;
        }
    }

    private final List<NativeModule> nativeModules = new CopyOnWriteArrayList<>();
    private final List<JsEvent> jsEvents = new CopyOnWriteArrayList<>();
    private final DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter =
            (eventName, data) -> jsEvents.add(new JsEvent(eventName, data));

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * Stand-in only: called by ReactInstanceManager while it creates the context.
     */
    public void addNativeModule(NativeModule module) {
        nativeModules.add(module);
    }

    public <T> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            // Any other JS interface throws here, while the real context returns a proxy for it.
            throw new IllegalArgumentException("no JS module " + jsInterface.getName() + " in the stand-in");
        }
        return jsInterface.cast(deviceEventEmitter);
    }

    /**
     * Stand-in only: every event emitted to JS so far, in order.
     */
    public List<JsEvent> getJsEvents() {
        return new ArrayList<>(jsEvents);
    }
}
