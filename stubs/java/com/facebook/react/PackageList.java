// Stand-in for React Native (react-android): no JavaScript runs; native modules are created and
// what native code sends to JS is recorded.
package com.facebook.react;

import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinked packages.
 */
public class PackageList {
    public PackageList(ReactNativeHost reactNativeHost) {
    }

    public ArrayList<ReactPackage> getPackages() {
        // Only AsyncStoragePackage, with no MainReactPackage, which the generated list puts first.
        return new ArrayList<>(Arrays.<ReactPackage>asList(new AsyncStoragePackage()));
    }
}
