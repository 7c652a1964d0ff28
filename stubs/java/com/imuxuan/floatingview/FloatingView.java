// Stand-in for the floatingview library's FloatingView (not in this build): one app-wide floating
// button, created by add, shown in a container by attach and taken out by detach.
package com.imuxuan.floatingview;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatingView {
    private static final FloatingView INSTANCE = new FloatingView();

    private EnFloatingView view;
    private int iconRes;
    private MagnetViewListener listener;

    public static FloatingView get() {
        return INSTANCE;
    }

    /**
     * Creates the button once, at the container's bottom start with a small margin.
     */
    public FloatingView add(Context context) {
        if (view == null) {
            view = new EnFloatingView(context.getApplicationContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM | Gravity.START;
            lp.setMargins(FloatingMagnetView.MARGIN_EDGE, 0, 0, 300);
            view.setLayoutParams(lp);
            if (iconRes != 0) {
                view.setIconImage(iconRes);
            }
            view.setMagnetViewListener(listener);
        }
        return this;
    }

    public FloatingView icon(int resId) {
        iconRes = resId;
        if (view != null) {
            view.setIconImage(resId);
        }
        return this;
    }

    public FloatingView listener(MagnetViewListener listener) {
        this.listener = listener;
        if (view != null) {
            view.setMagnetViewListener(listener);
        }
        return this;
    }

    /**
     * Attach before add does nothing in this stub, and the container is not remembered. The
     * library keeps the container and adds the button to it once add runs, so here add has to come
     * first.
     */
    public FloatingView attach(FrameLayout container) {
        if (view == null || view.getParent() == container) {
            return this;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return this;
    }

    public FloatingView detach(FrameLayout container) {
        if (view != null && container != null && view.getParent() == container) {
            container.removeView(view);
        }
        return this;
    }

    public EnFloatingView getView() {
        return view;
    }
}
