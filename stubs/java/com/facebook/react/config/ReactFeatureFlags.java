// Stand-in for React Native (react-android): no JavaScript runs; native modules are created and
// what native code sends to JS is recorded.
package com.facebook.react.config;

public class ReactFeatureFlags {
    public static boolean useTurboModules = false;
}
