/*
 * Gives React Native one new BridgeModule per React context, created with that context.
 */
package com.lorriria.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lorriria.nt.module.base.BridgeModule;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's React package: the BridgeModule the hall talks to native through.
 */
public class CorePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Builds a new list and a new module on each call; all modules share the static emitter,
        // so messages reach the same listeners.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new BridgeModule(reactContext));
        return modules;
    }
}
