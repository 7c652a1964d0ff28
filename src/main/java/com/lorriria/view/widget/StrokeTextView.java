/*
 * Outlined text: onDraw strokes the current Layout in strokeColor at the spot where TextView will
 * draw it. It then resets the paint and lets TextView paint the normal filled text on top.
 */
package com.lorriria.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.view.Gravity;
import android.widget.TextView;

import com.lorriria.modolibrary.R;

/**
 * A TextView whose text has an outline: the text is drawn once stroked in the stroke colour, then
 * filled in the text colour on top.
 */
public class StrokeTextView extends TextView {
    private final int strokeColor;
    private final float strokeWidth;

    public StrokeTextView(Context context) {
        super(context);
        strokeColor = context.getResources().getColor(R.color.plugin_stroke_color);
        // Two density-independent pixels; for example, a density of 3.0 gives a 6 px stroke.
        strokeWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();
        if (layout != null) {
            TextPaint paint = getPaint();
            int color = paint.getColor();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.save();
            // Matches TextView's own text origin: the left compound padding, the top padding and
            // the gravity offset.
            canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop() + verticalOffset(layout));
            layout.draw(canvas);
            canvas.restore();
            // The paint is shared with super.onDraw, so it goes back to fill with the saved colour
            // first; left stroked, the normal text would come out hollow.
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(color);
        }
        super.onDraw(canvas);
    }

    /**
     * Where TextView places the text block vertically for the current gravity.
     */
    private int verticalOffset(Layout layout) {
        int gravity = getGravity() & Gravity.VERTICAL_GRAVITY_MASK;
        int space = getMeasuredHeight() - getExtendedPaddingTop() - getExtendedPaddingBottom() - layout.getHeight();
        if (gravity == Gravity.TOP || space <= 0) {
            return 0;
        }
        // For example, 100 px of free space gives 100 for bottom gravity and 50 for centre.
        return gravity == Gravity.BOTTOM ? space : space / 2;
    }
}
