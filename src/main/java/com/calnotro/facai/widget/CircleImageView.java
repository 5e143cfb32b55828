/*
 * A BaseImageView whose getBitmap() override supplies a black filled oval the size of the view.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

public class CircleImageView extends BaseImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static Bitmap getBitmap(int W, int H) {
        // ARGB_8888 bitmaps start fully transparent, so only the oval is opaque. Equal W and H
        // give a circle; e.g. 100×100 gives a circle 100 across. A W or H of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888); // 这里背景必须是透明色的
        Canvas canvas = new Canvas( bitmap ) ;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置颜色，黑色
        paint.setColor(Color.BLACK);
        // 画图
        canvas.drawOval( new RectF( 0, 0, W, H) , paint );
        // 返回Bitmap对象
        return bitmap;
    }

    @Override
    public Bitmap getBitmap() {
        // Uses the view's current size, which is 0 by 0 before layout.
        return getBitmap(getWidth(), getHeight());
    }

}
