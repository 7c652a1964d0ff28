// Stand-in for the floatingview library's EnFloatingView (not in this build): the floating button,
// an icon image in a draggable magnet view.
package com.imuxuan.floatingview;

import android.content.Context;
import android.widget.ImageView;

public class EnFloatingView extends FloatingMagnetView {
    private final ImageView icon;
    private int iconRes;

    public EnFloatingView(Context context) {
        super(context);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconImage(int resId) {
        iconRes = resId;
        icon.setImageResource(resId);
    }

    public int getIconRes() {
        return iconRes;
    }
}
