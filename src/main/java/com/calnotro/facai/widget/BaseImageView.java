/*
 * Draws the image normally into an offscreen layer, then draws a subclass-made mask over it so
 * only the pixels under the mask's opaque parts remain. The mask bitmap is built lazily in onDraw
 * through getBitmap and cached in mask. A size change or a detach recycles it, so the next draw
 * builds one at the current size.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view cut to a shape: subclasses draw the shape in black on a transparent bitmap the size of
 * the view (getBitmap), and only the image pixels under that shape are kept. The mask is made once
 * per size.
 */
public abstract class BaseImageView extends AppCompatImageView {

    /**
     * DST_IN keeps the already drawn image only where the mask is opaque, scaled by the mask's
     * alpha, and removes it everywhere else.
     */
    private static final Xfermode MASK_MODE = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap mask;

    public BaseImageView(Context context) {
        super(context);
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The mask for the current size; called after layout, when getWidth and getHeight are above 0.
     */
    public abstract Bitmap getBitmap();

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before layout, or with nothing to show, there is nothing to cut.
        if (isInEditMode() || getWidth() <= 0 || getHeight() <= 0 || getDrawable() == null) {
            super.onDraw(canvas);
            return;
        }
        // The offscreen layer limits DST_IN to the image; drawn straight onto the canvas, the mask
        // would also erase whatever the parent drew under the view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        super.onDraw(canvas);
        // isRecycled also catches a mask that was recycled outside onSizeChanged or
        // onDetachedFromWindow.
        if (mask == null || mask.isRecycled()) {
            mask = getBitmap();
        }
        maskPaint.setXfermode(MASK_MODE);
        canvas.drawBitmap(mask, 0, 0, maskPaint);
        maskPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
    }
}
