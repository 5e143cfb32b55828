/*
 * Measures the status bar and switches an Activity window to a translucent or fully transparent
 * status bar that the content draws under.
 */
package com.calnotro.facai.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * @Description 沉浸式状态栏：内容延伸到状态栏下方，页面自己放一个状态栏高度的占位View
 */
public class StatusBarUtils {

    /**
     * 状态栏高度(像素)；取不到时返回25dp
     */
    public static int getStatusBarHeight(Context context) {
        // The framework's own status_bar_height dimen, looked up by name; a result of 0 means it
        // was not found.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return DisplayUtils.dp2px(25);
    }

    /**
     * 半透明状态栏：系统在状态栏上盖一层浅色遮罩，内容延伸到其下方
     */
    public static void setTranslucent(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    /**
     * 全透明状态栏，内容延伸到其下方
     */
    public static void setTransparent(Activity activity) {
        Window window = activity.getWindow();
        // The translucent flag keeps its own scrim over any color set below, so it is cleared
        // first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window ignores setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decor = window.getDecorView();
        // OR-ing keeps flags already set; LAYOUT_FULLSCREEN lays content under the status bar and
        // LAYOUT_STABLE keeps insets steady as bars show or hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
