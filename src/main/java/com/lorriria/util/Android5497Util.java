/*
 * Keeps the activity's content child, or a given view, resized to the part of the window the soft
 * keyboard leaves visible. A global layout listener compares the visible frame's bottom with the
 * last one it saw. When that bottom changes, the listener sets the view's height either to end at
 * that bottom or back to MATCH_PARENT. Android5497WebviewUtil reuses fitAboveKeyboard for a
 * WebView.
 */
package com.lorriria.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Android bug 5497: a full-screen window ignores adjustResize, so the soft keyboard covers the
 * bottom of the content. This shrinks the activity's content view to end at the keyboard's top
 * while the keyboard is up.
 */
public class Android5497Util {

    public static void assistActivity(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With no child under android.R.id.content, nothing is registered.
        if (content.getChildCount() > 0) {
            fitAboveKeyboard(content.getChildAt(0));
        }
    }

    /**
     * The keyboard counts as up when it covers more than a quarter of the screen; the view then
     * ends at its top, otherwise it fills its parent again.
     */
    static void fitAboveKeyboard(View view) {
        // The one-element array is a mutable holder the lambda can update. Its -1 start makes the
        // first layout pass always run the check.
        int[] lastBottom = {-1};
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            view.getWindowVisibleDisplayFrame(visible);
            // Skipping an unchanged bottom also stops the listener's own requestLayout from
            // resizing again in a loop.
            if (visible.bottom == lastBottom[0]) {
                return;
            }
            lastBottom[0] = visible.bottom;
            int screenHeight = view.getRootView().getHeight();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Example: screen height 2000 and visible bottom 1200 hide 800, which is more than
            // 500, so a view whose top is at 0 gets height 1200. A bottom of 1920 hides 80, so the
            // height goes back to MATCH_PARENT.
            params.height = screenHeight - visible.bottom > screenHeight / 4
                    ? visible.bottom - location[1] : ViewGroup.LayoutParams.MATCH_PARENT;
            view.requestLayout();
        });
    }
}
