/*
 * Static helpers around two views: the FloatingView library's single floating button, and one
 * inflated warning view kept in a static field. The button is created once with initFloatView;
 * attach and detach then move it between containers. The warning must be inflated with
 * initR18Warning before attachWarning does anything. detachWarning(true) drops it, so a later
 * attachWarning does nothing until the warning is inflated again.
 */
package com.lorriria.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.imuxuan.floatingview.FloatingView;
import com.lorriria.core.Core;
import com.lorriria.modolibrary.R;

/**
 * The app-wide floating button, shown in a view's top layer, and the 18+ warning, shown over the
 * whole window while the game loads.
 */
public class FloatView {
    private static View warningView;

    /**
     * Creates the button with the default icon; a click runs onClick.
     */
    public static void initFloatView(Runnable onClick) {
        // Built on the application context, so the button does not hold on to any one activity.
        FloatingView.get().add(Core.getAppContext()).icon(R.drawable.plugin_float_icon).listener(view -> onClick.run());
    }

    public static void setIcon(int resId) {
        FloatingView.get().icon(resId);
    }

    public static void attach(FrameLayout container) {
        FloatingView.get().attach(container);
    }

    public static void detach(FrameLayout container) {
        FloatingView.get().detach(container);
    }

    public static void initR18Warning(Activity activity, int layoutRes) {
        // Inflated with no parent, so its root's own layout params are not applied and
        // attachWarning supplies full-window ones instead.
        warningView = LayoutInflater.from(activity).inflate(layoutRes, null);
    }

    /**
     * Shows the warning on the window's decor view, so replacing the content view keeps it.
     */
    public static void attachWarning(Activity activity) {
        if (warningView == null || warningView.getParent() != null) {
            return;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(warningView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the warning off the window. With release the warning is dropped for good (loading has
     * ended); without it, attachWarning can show it again.
     */
    public static void detachWarning(boolean release) {
        if (warningView != null && warningView.getParent() != null) {
            ((ViewGroup) warningView.getParent()).removeView(warningView);
        }
        if (release) {
            warningView = null;
        }
    }
}
