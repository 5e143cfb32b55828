/*
 * An ImageSpan that draws its drawable vertically centred in its line and reshapes the line's font
 * metrics around the drawable's height.
 */
package com.calnotro.facai.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenterImageSpan extends ImageSpan {
    public CenterImageSpan(Drawable drawable, int verticalAlignTop) {
        super(drawable, verticalAlignTop);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // The offset centres the drawable between top and bottom; e.g. top 0, bottom 40 and bounds
        // bottom 20 give transY 10. It assumes the bounds start at 0.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2;
        canvas.save();
        canvas.translate(x, transY + top);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;
            // Centres the drawable on a point a quarter of the font height above the baseline;
            // e.g. font height 40 and drawable height 20 give ascent and top -20 and descent and
            // bottom 0. The returned width is the right edge of the bounds.
            int centerY = drHeight / 2 - fontHeight / 4;
            fontMetricsInt.ascent = -drHeight / 2 - fontHeight / 4;
            fontMetricsInt.top = -drHeight / 2 - fontHeight / 4;
            fontMetricsInt.bottom = centerY;
            fontMetricsInt.descent = centerY;
        }
        return rect.right;
    }
}
