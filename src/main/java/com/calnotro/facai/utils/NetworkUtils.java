/*
 * Reports whether the system has an active network in the connected state, through the deprecated
 * NetworkInfo API.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * @Description 网络状态
 */
public class NetworkUtils {

    /**
     * 当前是否有已连接的网络(不检查能否真正访问服务器)
     */
    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the device counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No default network gives null, which reads as offline.
        return info != null && info.isConnected();
    }
}
