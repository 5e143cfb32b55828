/*
 * Shows or hides the soft keyboard through the system InputMethodManager. Showing first makes the
 * view focusable and gives it focus, then posts the actual show request to the view's queue.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @Description 软键盘显示与隐藏
 */
public class KeyboardUtils {

    /**
     * 让view获得焦点并弹出软键盘；view尚未显示时等它附着到窗口后再弹出
     */
    public static void showSoftInput(final View view, final Context context) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // 对话框刚创建时窗口还没有焦点，立即调用会被忽略，所以延后一帧
        view.post(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    /**
     * 收起view所在窗口的软键盘
     */
    public static void hideSoftInput(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // getWindowToken is null for a view that is not attached to a window, and then no
            // window is targeted.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
