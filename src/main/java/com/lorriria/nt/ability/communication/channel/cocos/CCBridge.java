/*
 * Wires a channel to the Cocos script bridge. Every script listener is added through listen, which
 * records it with its event so destroy can take each one off the shared JsbBridgeWrapper instance.
 * Incoming script events are moved onto the activity's UI thread before they reach the channel
 * callback or a registered listener. onSend dispatches outgoing text to the script under the
 * ExtInfo key or keyOfSend.
 */
package com.lorriria.nt.ability.communication.channel.cocos;

import android.app.Activity;

import com.cocos.lib.JsbBridgeWrapper;
import com.lorriria.core.EasyEmitter;
import com.lorriria.nt.ability.communication.Channel;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins Channel_cocos to the Cocos engine's script bridge.
 */
public class CCBridge {

    public interface ReceiveCallback {
        void onReceive(String msg, Channel.ExtInfo extInfo);
    }

    /**
     * Each listener this bridge added to the script bridge, with its event, so destroy can take
     * them off.
     */
    private final Map<JsbBridgeWrapper.OnScriptEventListener, String> scriptListeners = new HashMap<>();

    public CCBridge(Activity activity, String keyOfReceive, ReceiveCallback onReceive) {
        // What the game script sends under keyOfReceive enters the channel on the UI thread; the
        // answer goes out under the channel's keyOfSend.
        listen(keyOfReceive, arg -> activity.runOnUiThread(() -> onReceive.onReceive(arg, null)));
    }

    private void listen(String event, JsbBridgeWrapper.OnScriptEventListener listener) {
        // It is recorded before being added, so destroy covers every listener that reached the
        // bridge.
        scriptListeners.put(listener, event);
        JsbBridgeWrapper.getInstance().addScriptEventListener(event, listener);
    }

    public void destroy() {
        for (Map.Entry<JsbBridgeWrapper.OnScriptEventListener, String> entry : scriptListeners.entrySet()) {
            // Each listener is removed with the same event it was added under.
            JsbBridgeWrapper.getInstance().removeScriptEventListener(entry.getValue(), entry.getKey());
        }
        // Clearing makes a second destroy remove nothing.
        scriptListeners.clear();
    }

    public void onSend(String keyOfSend, String msg, Channel.ExtInfo extInfo) {
        // An ExtInfo key (N2J, BASE.N2J) names the script event instead of keyOfSend.
        String key = extInfo != null && extInfo.key != null ? extInfo.key : keyOfSend;
        JsbBridgeWrapper.getInstance().dispatchEventToScript(key, msg);
    }

    /**
     * Each call builds its own EasyEmitter holding only this listener. Listeners for one event
     * registered in separate calls are therefore separate script listeners, and destroy removes
     * each of them.
     */
    public void register(Activity activity, String event, EasyEmitter.Listener<String> listener) {
        EasyEmitter emitter = new EasyEmitter();
        emitter.on(event, listener);
        listen(event, arg -> activity.runOnUiThread(() -> emitter.emit(event, arg)));
    }
}
