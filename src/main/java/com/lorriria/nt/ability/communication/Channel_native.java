/*
 * Channel_native is the channel for the native side, driven by the static BridgeModule emitter.
 * Bodies emitted under keyOfReceive are passed to receive, bodies emitted as "J2N" go to this
 * channel's own NativeEventProcessor, and the constructor boots that processor and loads the game.
 * onDestroy removes both listeners.
 */
package com.lorriria.nt.ability.communication;

import android.app.Activity;
import android.os.Bundle;

import com.lorriria.core.Emitter;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.nt.module.base.NativeEventProcessor;

public class Channel_native extends Channel{
    private static final String TAG = "Channel_native";

    private final NativeEventProcessor processor;
    private final Emitter.Listener<BridgeModule.Message> receiveListener;
    private final Emitter.Listener<BridgeModule.Message> processorListener;

    public Channel_native(Activity activity) {
        // Without saved state, loadGame receives a null Bundle.
        this(activity,null);
    }

    public Channel_native(Activity activity, Bundle savedInstanceState) {
        this.name = "native";
        processor = new NativeEventProcessor();
        // Both listeners are attached to the static BridgeModule emitter before boot and loadGame
        // run, so messages emitted during those steps already reach them. onDestroy takes them off.
        BridgeModule.emitter.on(keyOfReceive, receiveListener = new Emitter.Listener<BridgeModule.Message>() {
            @Override
            public void onEvent(String event, BridgeModule.Message data, Emitter emitter) {
                // Only the message body is forwarded, with a null ExtInfo.
                Channel_native.this.receive(data.body,null);
            }
        });

        BridgeModule.emitter.on("J2N", processorListener = new Emitter.Listener<BridgeModule.Message>() {
            @Override
            public void onEvent(String event, BridgeModule.Message data, Emitter emitter) {
                // Each J2N body goes through BridgeModule.send2Processor to this channel's
                // processor, with the activity from construction.
                BridgeModule.send2Processor(activity,processor,data.body);
            }
        });

        // The processor is booted before the game is loaded with the saved state.
        processor.boot(activity);

        processor.loadGame(activity,savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The stored listener references let off remove exactly these two listeners, leaving any
        // others on the same keys attached.
        BridgeModule.emitter.off(keyOfReceive, receiveListener);
        BridgeModule.emitter.off("J2N", processorListener);
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlNative\":false";
    }

    @Override
    protected void onSend(String msg, ExtInfo extInfo) {

    }

}
