/*
 * Connects native messages to a React Native app. Bodies that JS posts through BridgeModule under
 * keyOfReceive are handed to receive. Outgoing messages are emitted to JS as device events from
 * the current React context. Nothing is queued: a message sent while no React context exists is
 * logged and lost.
 */
package com.lorriria.nt.ability.communication;

import android.util.Log;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lorriria.core.Emitter;
import com.lorriria.nt.module.base.BridgeModule;

/**
 * The React Native hall: receives what JS sends to BridgeModule under keyOfReceive and sends to JS
 * as a device event named keyOfSend (or the ExtInfo key) with the message text.
 */
public class Channel_rn extends Channel {
    private static final String TAG = "Channel_rn";

    private final ReactNativeHost host;

    private final Emitter.Listener<BridgeModule.Message> listener = new Emitter.Listener<BridgeModule.Message>() {
        @Override
        public void onEvent(String event, BridgeModule.Message data, Emitter emitter) {
            // Only the message body goes on, with no ExtInfo.
            receive(data.body, null);
        }
    };

    public Channel_rn(ReactNativeHost host) {
        this.name = "rn";
        this.host = host;
        // onDestroy unsubscribes with keyOfReceive too, so both calls must see the same key for
        // the listener to come off.
        BridgeModule.emitter.on(keyOfReceive, listener);
    }

    @Override
    protected void onDestroy() {
        BridgeModule.emitter.off(keyOfReceive, listener);
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlRn\":false";
    }

    @Override
    protected void onSend(String msg, ExtInfo extInfo) {
        // The context is looked up on every send because it is null until the React instance has
        // started.
        ReactContext context = host.getReactInstanceManager().getCurrentReactContext();
        if (context == null) {
            Log.w(TAG, "no React context, dropped: " + msg);
            return;
        }
        // The ExtInfo key, when an ExtInfo is given, replaces keyOfSend as the event name JS
        // listens for.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(extInfo != null ? extInfo.key : keyOfSend, msg);
    }
}
