/*
 * Produces the shape this image view gives to BaseImageView: a black rounded rectangle with
 * 20-pixel corner radii on a transparent bitmap, sized either by explicit arguments or by the
 * view's current width and height.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class RectangleImageView extends BaseImageView {

    public static final int XR = 20;
    public static final int YR = 20;

    public RectangleImageView(Context context) {
        super(context);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RectangleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the rounded rectangle is opaque; the ARGB_8888 config keeps the cut-off corners
     * transparent.
     */
    public static Bitmap getBitmap(int w, int h) {
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawRoundRect(new RectF(0, 0, w, h), XR, YR, paint);
        return bm;
    }

    @Override
    public Bitmap getBitmap() {
        // Bitmap.createBitmap rejects a zero width or height, so the view must be laid out first.
        return getBitmap(getWidth(), getHeight());
    }
}
