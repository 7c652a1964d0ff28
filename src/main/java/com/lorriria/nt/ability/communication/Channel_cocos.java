/*
 * Channel_cocos links a Channel to the cocos script side through a CCBridge. Messages arriving
 * under keyOfReceive go to receive, outgoing ones are passed to the bridge under keyOfSend, and
 * register lets callers attach listeners for named events through the same bridge.
 */
package com.lorriria.nt.ability.communication;

import android.app.Activity;

import com.lorriria.core.EasyEmitter;
import com.lorriria.nt.ability.communication.channel.cocos.CCBridge;

public class Channel_cocos extends Channel {

    private Activity activity;
    private volatile boolean isJsReady;
    private CCBridge ccBridge;

    public Channel_cocos(Activity activity) {
        this.name = "cocos";
        this.activity = activity;
        // The bridge is built in the constructor with receive as its handler for messages under
        // keyOfReceive.
        ccBridge = new CCBridge(activity, keyOfReceive, this::receive);
    }

    @Override
    protected void onDestroy() {
        // What this channel and its views listen to on the script bridge is taken off, so a
        // channel that replaces it handles the game's messages alone.
        if (ccBridge != null) {
            ccBridge.destroy();
        }
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlCocos\":false";
    }

    @Override
    public void onSend(String msg, ExtInfo extInfo) {
        if (ccBridge != null && isJsReady(extInfo)) {
            ccBridge.onSend(keyOfSend, msg, extInfo);
        }
    }


    /**
     * Listeners are attached through the bridge with the activity stored at construction; with no
     * bridge the call does nothing.
     */
    public void register(String event, EasyEmitter.Listener<String> listener) {
        if (ccBridge != null) {
            ccBridge.register(activity, event, listener);
        }
    }

    public void setJsReady(boolean ready){
        isJsReady = ready;
    }

    private boolean isJsReady(ExtInfo extInfo) {
        return true;
    }

}
