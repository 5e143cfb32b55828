/*
 * Wraps the utilcode screen and size helpers, offering several names that all forward to dp2px,
 * and draws views into bitmaps. The two-argument captureView forces a measure and layout at the
 * requested size and then hands over to the one-argument form. That form draws the view at
 * whatever size it has at that moment.
 */
package com.calnotro.facai.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;

/**
 * @Description 屏幕尺寸、单位换算与控件截图
 */
public class DisplayUtils {

    /**
     * 应用可用区域的宽度(像素)
     */
    public static int getScreenWidth() {
        return ScreenUtils.getAppScreenWidth();
    }

    /**
     * 应用可用区域的高度(像素)
     */
    public static int getScreenHeight() {
        return ScreenUtils.getAppScreenHeight();
    }

    /**
     * dp转px，四舍五入到整数像素
     */
    public static int dp2px(float dp) {
        return SizeUtils.dp2px(dp);
    }

    /**
     * 同 {@link #dp2px(float)}
     */
    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    /**
     * 同 {@link #dp2px(float)}
     */
    public static int dipToPx(float dp) {
        return dp2px(dp);
    }

    /**
     * 同 {@link #dp2px(float)}
     */
    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    /**
     * 同 {@link #dp2px(float)}
     */
    public static int dp(float dp) {
        return dp2px(dp);
    }

    /**
     * 按控件当前的大小截图；尚未布局(宽或高为0)的控件返回null
     *
     * @param view
     * @return
     */
    public static Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        // ARGB_8888 takes 4 bytes per pixel, so a 1080×5000 long list needs about 21.6 MB.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 透明背景保存为JPEG时会变黑，先铺白底
        canvas.drawColor(Color.WHITE);
        // draw paints the view and its children from the view's own top-left corner, wherever it
        // sits on screen.
        view.draw(canvas);
        return bitmap;
    }

    /**
     * 按给定的宽高重新测量、布局控件后截图，用于截取超出屏幕的长列表
     *
     * @param view
     * @param width  截图宽度(像素)
     * @param height 截图高度(像素)，不大于0时取控件按宽度测量出的高度
     * @return
     */
    public static Bitmap captureView(View view, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        // UNSPECIFIED lets the view take as much height as its content needs, which is how a long
        // list gets measured past the bottom of the screen.
        int heightSpec = height > 0
                ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Keeps the current left and top and changes only the size, so the view stays where it is
        // in its parent; this layout lasts until the next layout pass.
        view.layout(view.getLeft(), view.getTop(), view.getLeft() + view.getMeasuredWidth(),
                view.getTop() + view.getMeasuredHeight());
        return captureView(view);
    }
}
