/*
 * Keeps the last window size recorded by adapt in static fields shared by every caller; the scale
 * methods read it through getWidth and getHeight, which fall back to DisplayUtils while nothing is
 * recorded.
 */
package com.calnotro.facai.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * @Description 按设计稿(750×1334像素)等比换算尺寸：设计稿上的像素值 × 屏幕宽(高)/设计稿宽(高)
 * 使用前在页面onCreate中调用adapt(activity)；未调用时按应用窗口尺寸计算。
 */
public class ScreenAdapter {

    public static final float DESIGN_WIDTH = 750f;
    public static final float DESIGN_HEIGHT = 1334f;

    private static int screenWidth;
    private static int screenHeight;

    /**
     * 记录当前窗口的宽高(像素)
     */
    public static void adapt(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * 设计稿横向像素换算成屏幕像素，至少为1
     */
    public static int scaleWidth(int designPx) {
        // 100 design px on a 1080-wide screen: round(100 × 1080 / 750) = 144; zero or negative
        // input still gives 1.
        return Math.max(1, Math.round(designPx * getWidth() / DESIGN_WIDTH));
    }

    /**
     * 设计稿纵向像素换算成屏幕像素，至少为1
     */
    public static int scaleHeight(int designPx) {
        // 100 design px on a 1920-high screen: 100 × 1920 / 1334 ≈ 143.9, rounded to 144.
        return Math.max(1, Math.round(designPx * getHeight() / DESIGN_HEIGHT));
    }

    /**
     * 设计稿字号(像素)换算成屏幕像素，按宽度比例；setTextSize需要再除以scaledDensity得到sp
     */
    public static float scaleFont(int designPx) {
        // Keeps the fraction and has no lower bound, unlike the two methods above.
        return designPx * getWidth() / DESIGN_WIDTH;
    }

    private static float getWidth() {
        // Zero means adapt has not run yet.
        return screenWidth > 0 ? screenWidth : DisplayUtils.getScreenWidth();
    }

    private static float getHeight() {
        return screenHeight > 0 ? screenHeight : DisplayUtils.getScreenHeight();
    }
}
