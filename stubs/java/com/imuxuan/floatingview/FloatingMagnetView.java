// Stand-in for the floatingview library's FloatingMagnetView (not in this build): a view that
// follows the finger while dragged and, on release, snaps to the nearer side edge; a tap without a
// drag is a click.
package com.imuxuan.floatingview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class FloatingMagnetView extends FrameLayout {
    /**
     * Gap in pixels kept between a snapped view and the screen edge.
     */
    public static int MARGIN_EDGE = 13;

    private MagnetViewListener listener;
    private int mScreenWidth;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean dragged;

    public FloatingMagnetView(Context context) {
        super(context);
        setClickable(true);
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                dragged = false;
                mScreenWidth = ((View) getParent()).getWidth();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (dragged || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragged = true;
                    setX(downX + dx);
                    setY(downY + dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    moveToEdge();
                } else {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (listener != null) {
            listener.onClick(this);
            return true;
        }
        return handled;
    }

    private void moveToEdge() {
        boolean left = getX() + getWidth() / 2f < mScreenWidth / 2f;
        // Jumps to the edge at once; the floatingview library animates the move.
        setX(left ? MARGIN_EDGE : mScreenWidth - getWidth() - MARGIN_EDGE);
    }
}
