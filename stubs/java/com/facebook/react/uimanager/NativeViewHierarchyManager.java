// Stand-in for React Native (react-android): no JavaScript runs; native modules are created and
// what native code sends to JS is recorded.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.ReactRootView;

import java.util.List;

/**
 * Resolves React tags (view ids) in the attached root views.
 */
public class NativeViewHierarchyManager {
    private final List<ReactRootView> rootViews;

    NativeViewHierarchyManager(List<ReactRootView> rootViews) {
        this.rootViews = rootViews;
    }

    public View resolveView(int tag) {
        for (ReactRootView rootView : rootViews) {
            // Tags are matched as Android view ids here, not through React's own tag registry.
            View view = rootView.findViewById(tag);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("Trying to resolve view with tag " + tag + " which doesn't exist");
    }
}
