/*
 * Debug logging gated by one static flag that init sets from the installed package's debuggable
 * bit; until init runs, log writes nothing.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * @Description 调试日志；只在可调试(debuggable)的安装包里输出
 */
public class LogUtils {

    private static final String TAG = "facai";

    private static boolean enabled = false;

    /**
     * 在Application.onCreate中调用，按安装包是否可调试决定是否输出日志
     *
     * @param context
     */
    public static void init(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // Missing application info leaves logging off.
        enabled = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void log(String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(TAG, String.valueOf(msg));
        }
    }
}
