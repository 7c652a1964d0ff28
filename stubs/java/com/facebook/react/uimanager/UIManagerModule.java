// Stand-in for React Native (react-android): no JavaScript runs; native modules are created and
// what native code sends to JS is recorded.
package com.facebook.react.uimanager;

import android.os.Handler;
import android.os.Looper;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.util.List;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final List<ReactRootView> rootViews;

    public UIManagerModule(ReactApplicationContext reactContext, List<ReactRootView> rootViews) {
        super(reactContext);
        this.rootViews = rootViews;
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    /**
     * Runs the block on the UI thread.
     */
    public void addUIBlock(UIBlock block) {
        // The block is posted straight to the main looper, not queued behind pending UI operations
        // as React Native does.
        new Handler(Looper.getMainLooper()).post(() -> block.execute(new NativeViewHierarchyManager(rootViews)));
    }
}
