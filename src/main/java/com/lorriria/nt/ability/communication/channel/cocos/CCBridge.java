package com.lorriria.nt.ability.communication.channel.cocos;

import android.app.Activity;

import com.cocos.lib.JsbBridgeWrapper;
import com.lorriria.core.EasyEmitter;
import com.lorriria.nt.ability.communication.Channel;

/**
 * Joins Channel_cocos to the Cocos engine's script bridge.
 */
public class CCBridge {

    public interface ReceiveCallback {
        void onReceive(String msg, Channel.ExtInfo extInfo);
    }

    public CCBridge(Activity activity, String keyOfReceive, ReceiveCallback onReceive) {
        // What the game script sends under keyOfReceive enters the channel on the UI thread; the
        // answer goes out under the channel's keyOfSend.
        JsbBridgeWrapper.getInstance().addScriptEventListener(keyOfReceive,
                arg -> activity.runOnUiThread(() -> onReceive.onReceive(arg, null)));
    }

    public void onSend(String keyOfSend, String msg, Channel.ExtInfo extInfo) {
        // An ExtInfo key (N2J, BASE.N2J) names the script event instead of keyOfSend.
        String key = extInfo != null && extInfo.key != null ? extInfo.key : keyOfSend;
        JsbBridgeWrapper.getInstance().dispatchEventToScript(key, msg);
    }

    public void register(Activity activity, String event, EasyEmitter.Listener<String> listener) {
        EasyEmitter emitter = new EasyEmitter();
        emitter.on(event, listener);
        JsbBridgeWrapper.getInstance().addScriptEventListener(event,
                arg -> activity.runOnUiThread(() -> emitter.emit(event, arg)));
    }
}
