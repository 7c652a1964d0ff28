// Stand-in for React Native (react-android): no JavaScript runs; native modules are created and
// what native code sends to JS is recorded.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);

    ReadableArray getArray(int index);
}
