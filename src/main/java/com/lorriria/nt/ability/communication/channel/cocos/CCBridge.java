// SKELETON: generated placeholder, to be replaced by a real implementation
package com.lorriria.nt.ability.communication.channel.cocos;

import android.app.Activity;
import com.lorriria.core.EasyEmitter;
import com.lorriria.nt.ability.communication.Channel;

public class CCBridge {
    public CCBridge(Activity activity, String keyOfReceive, CCBridge.ReceiveCallback onReceive) { /* SKELETON */ }
    public void onSend(String keyOfSend, String msg, Channel.ExtInfo extInfo) { /* SKELETON */ }
    public void register(Activity activity, String event, EasyEmitter.Listener<String> listener) { /* SKELETON */ }

    public static interface ReceiveCallback {
        void onReceive(String msg, Channel.ExtInfo extInfo);
    }
}
