/*
 * Puts plain text on the system clipboard and confirms with a short toast; nothing happens when
 * the clipboard service is missing.
 */
package com.calnotro.facai.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * @Description 剪贴板
 */
public class ClipboardUtils {

    /**
     * 复制文本到剪贴板并提示
     */
    public static void copy(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null) {
            return;
        }
        // Null text is copied as an empty string. The clip label is always "text", and the toast
        // shows only after the clip is set.
        cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        ToastUtils.showShortToast("已复制到剪贴板");
    }
}
