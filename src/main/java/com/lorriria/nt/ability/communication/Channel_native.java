package com.lorriria.nt.ability.communication;

import android.app.Activity;
import android.os.Bundle;

import com.lorriria.core.Emitter;
import com.lorriria.nt.module.base.BridgeModule;
import com.lorriria.nt.module.base.NativeEventProcessor;

public class Channel_native extends Channel{
    private static final String TAG = "Channel_native";

    private final NativeEventProcessor processor;

    public Channel_native(Activity activity) {
        // loadGame receives null saved state through this constructor.
        this(activity,null);
    }

    public Channel_native(Activity activity, Bundle savedInstanceState) {
        this.name = "native";
        processor = new NativeEventProcessor();
        // Both listeners are attached to the static BridgeModule emitter before boot and loadGame
        // run, so messages emitted during those steps already reach them.
        BridgeModule.emitter.on(keyOfReceive, new Emitter.Listener<BridgeModule.Message>() {
            @Override
            public void onEvent(String event, BridgeModule.Message data, Emitter emitter) {
                // Bridge messages under keyOfReceive enter the channel with no ExtInfo.
                Channel_native.this.receive(data.body,null);
            }
        });

        // "J2N" messages bypass receive and go directly to this channel's processor.
        BridgeModule.emitter.on("J2N", new Emitter.Listener<BridgeModule.Message>() {
            @Override
            public void onEvent(String event, BridgeModule.Message data, Emitter emitter) {
                BridgeModule.send2Processor(activity,processor,data.body);
            }
        });

        processor.boot(activity);

        processor.loadGame(activity,savedInstanceState);
    }

    @Override
    protected void onDestroy() {

    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlNative\":false";
    }

    @Override
    protected void onSend(String msg, ExtInfo extInfo) {

    }

}
