// Stand-in for React Native (react-android): no JavaScript runs; native modules are created and
// what native code sends to JS is recorded.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    /**
     * The context is dropped, so there is no getReactApplicationContext as in React Native.
     */
    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
    }
}
