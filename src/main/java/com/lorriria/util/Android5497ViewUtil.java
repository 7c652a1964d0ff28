/*
 * Resizes one chosen view to the window's visible height while the soft keyboard covers the
 * screen. The activity's content view is watched with a global layout listener. On each layout the
 * listener measures the visible frame and sets the chosen view's height. The listener's reference
 * is what keeps the instance alive.
 */
package com.lorriria.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * Works around Android issue 5497 (adjustResize ignored in full-screen windows) for one view:
 * while the soft keyboard is up, the view is shortened to the visible part of the window.
 */
public class Android5497ViewUtil {
    private final View content;
    private final View view;
    /**
     * Starts at 0, so the first layout pass always measures.
     */
    private int usableHeightPrevious;

    public static void assistView(Activity activity, View view) {
        // The instance is not returned; the listener holds it.
        new Android5497ViewUtil(activity, view);
    }

    private Android5497ViewUtil(Activity activity, View view) {
        this.content = activity.findViewById(android.R.id.content);
        this.view = view;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this::resizeIfNeeded);
    }

    private void resizeIfNeeded() {
        Rect visible = new Rect();
        content.getWindowVisibleDisplayFrame(visible);
        // Unlike Android5497Util, this uses the frame's height rather than its bottom, so the
        // view's own position is not taken into account.
        int usableHeight = visible.bottom - visible.top;
        if (usableHeight == usableHeightPrevious) return;
        int fullHeight = content.getRootView().getHeight();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Returning before usableHeightPrevious is updated means a view without params is checked
        // again on every layout.
        if (params == null) return;
        // A quarter of the screen or more hidden means the keyboard is up.
        params.height = fullHeight - usableHeight > fullHeight / 4 ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
        view.requestLayout();
        usableHeightPrevious = usableHeight;
    }
}
