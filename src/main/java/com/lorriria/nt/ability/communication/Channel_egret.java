/*
 * Bridges native messages and an Egret game. Messages from the game arrive through the root view's
 * emitter and are handed to receive. Outgoing messages go to callExternalInterface under the
 * ExtInfo key or keyOfSend. Anything sent before setJsReady(true) is queued as a key/message pair
 * and flushed in order once it is called. setJsReady and onSend hold the same lock, so no message
 * slips in between a flush and the queue being cleared.
 */
package com.lorriria.nt.ability.communication;

import com.lorriria.core.Emitter;
import com.lorriria.view.EgretView;
import com.lorriria.view.RootView;

import org.egret.egretnativeandroid.EgretNativeAndroid;

import java.util.ArrayList;
import java.util.List;

/**
 * The Egret game: receives what the game sends on J2N (re-emitted by the root view as
 * egretToNative) and sends to the game's keyOfSend (or the ExtInfo key) interface. What is sent
 * before the game has reported doJsReady is held and sent once it has.
 */
public class Channel_egret extends Channel {
    private final EgretNativeAndroid nativeAndroid;
    /**
     * Each entry is {key, msg}, kept in send order until the game is ready.
     */
    private final List<String[]> held = new ArrayList<>();
    private boolean isJsReady;

    private final Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE> listener = new Emitter.Listener<EgretView.EventData_ON_EGRET_JS_BRIDGE>() {
        @Override
        public void onEvent(String event, EgretView.EventData_ON_EGRET_JS_BRIDGE data, Emitter emitter) {
            // A bridge event with no payload or no message is dropped, so receive never gets null.
            if (data != null && data.message != null) {
                receive(data.message, null);
            }
        }
    };

    public Channel_egret(EgretNativeAndroid nativeAndroid) {
        this.name = "egret";
        this.nativeAndroid = nativeAndroid;
        // onDestroy removes the same listener from the same event, so a destroyed channel no
        // longer receives game messages.
        RootView.emitter.on(RootView.Data_egretToNative.EVENT, listener);
    }

    public synchronized void setJsReady(boolean ready) {
        isJsReady = ready;
        // Setting false only stops direct sends; queued messages keep waiting. Because the flush
        // holds this method's lock, a message sent during it is sent after the queued ones, not
        // ahead of them.
        if (ready) {
            for (String[] message : held) {
                nativeAndroid.callExternalInterface(message[0], message[1]);
            }
            held.clear();
        }
    }

    @Override
    protected void onDestroy() {
        RootView.emitter.off(RootView.Data_egretToNative.EVENT, listener);
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlEgret\":false";
    }

    @Override
    protected synchronized void onSend(String msg, ExtInfo extInfo) {
        // The key is fixed when the message is queued, so a held message still reaches the
        // interface its ExtInfo named.
        String key = extInfo != null ? extInfo.key : keyOfSend;
        if (isJsReady) {
            nativeAndroid.callExternalInterface(key, msg);
        } else {
            held.add(new String[]{key, msg});
        }
    }
}
