/*
 * Connects React Native JS to the SDK's message emitter. JS calls postMessage, which forwards
 * through the static send to the shared emitter; native code can call send directly to inject a
 * message the same way. send2Processor is a separate route: it turns a body into a Body and hands
 * it to a NativeEventProcessor on the UI thread. Because the emitter is static, every module
 * instance and every listener share one dispatch point.
 */
package com.lorriria.nt.module.base;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lorriria.core.Emitter;
import com.lorriria.nt.ability.communication.Body;
import com.lorriria.util.JsonUtil;

/**
 * The native module the hall's JavaScript talks to: {@code NativeModules.BridgeModule.postMessage(
 * "J2N", text)} arrives on {@link #emitter} as a {@link Message} under "J2N", where the
 * channels listen (Channel_rn for the hall, Channel_native for the native flow). Native answers
 * reach JS as device events named "N2J" whose argument is the message text.
 * <p>
 * Messages (JSON text; id is any string JS picks to match the answer):
 * <pre>
 * JS -&gt; native
 *   plugin call  {"event":"run","id":"7","data":{"plugin":"storage","adapter":"default","api":"getItem","args":{"key":"k"}}}
 *   boot         {"event":"boot","id":"1","data":{"config":{"backButtonListenerEnabled":true},"force":false}}
 *   bootPlugin   {"event":"bootPlugin","id":"2","data":{"list":[{"name":"storage","config":{}}],"force":false}}
 *   (other events, e.g. doJsReady in the native flow, go to NativeEventProcessor)
 * native -&gt; JS
 *   answer       {"event":"run","id":"7","type":"response","data":{"result":1,"data":{"key":"k","value":"v"}}}
 *   failed call  {"event":"run","id":"7","type":"response","err":{"code":"pluginNotExists"}}
 *                (err.code: pluginNotExists, adapterNotExists, apiNotExists, callFailed or the plugin's own
 *                Msg_ code; err.message when given; data stays when the adapter fails with a result)
 *   boot         data = {"plugins":[..],"appInfo":{..}}; bootPlugin data = {"list":[{"name":..,"version":..,
 *                "apiList":[..],"adapters":[..],"err":..}]}; both are cached until forced
 *   adapter event {"event":"basic","type":"event","data":{"event":"onAppResume","data":..}}
 *                (event = plugin name, data.event = the adapter's event; not sent on a channel whose
 *                exclude flag, e.g. "toChlRn":false, the message contains)
 * </pre>
 */
public class BridgeModule extends ReactContextBaseJavaModule {
    /**
     * Static and created when the class loads, so listeners can register before any React context
     * exists.
     */
    public static Emitter emitter = new Emitter();

    /**
     * Carries the raw message text, unparsed, to emitter listeners.
     */
    public static class Message {
        public String body;

        public Message(String body) {
            this.body = body;
        }
    }

    public BridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JS reaches this module as NativeModules.BridgeModule, so this string must match that
        // name.
        return "BridgeModule";
    }

    /**
     * Called from JS.
     */
    @ReactMethod
    public void postMessage(String event, String message) {
        send(event, message);
    }

    /**
     * A message from JS (or the game) arriving on the native side.
     */
    public static void send(String event, String message) {
        // Emits on the caller's thread; for postMessage that is React Native's native-modules
        // thread, not the UI thread.
        emitter.emit(event, new Message(message));
    }

    /**
     * Hands a message body to the native flow's processor on the UI thread.
     */
    public static void send2Processor(Activity activity, NativeEventProcessor processor, String body) {
        // Parses on the calling thread; only the process call is posted to the UI thread.
        Body data = JsonUtil.fromJson(body, Body.class);
        activity.runOnUiThread(() -> processor.process(activity, data));
    }
}
