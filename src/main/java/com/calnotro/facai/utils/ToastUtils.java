/*
 * Shows short or long toasts through the application context returned by App.getApp(), and every
 * method is gated by the single static enabled flag.
 */
package com.calnotro.facai.utils;

import android.widget.Toast;

import com.calnotro.facai.App;

/**
 * @Description 吐司工具类
 */

public class ToastUtils {
    /**
     * A global switch: setting it false silences all three methods for the whole process.
     */
    public static boolean enabled = true;
    public static void showToastRes(int resId) {
        if (enabled) {
            Toast.makeText(App.getApp(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showShortToast(CharSequence text) {
        if (enabled) {
            Toast.makeText(App.getApp(), text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(CharSequence text) {
        if (enabled) {
            Toast.makeText(App.getApp(), text, Toast.LENGTH_LONG).show();
        }
    }
}
