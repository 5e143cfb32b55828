/*
 * Shares a link to QQ or Qzone without their SDK. It sends a plain-text ACTION_SEND intent aimed
 * at one package, with the text built from whichever of title, description and link are non-empty.
 */
package com.calnotro.facai.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.calnotro.facai.utils.ToastUtils;

/**
 * Stand-in for sharing through the QQ SDK (Tencent Connect), which is not available to this
 * build: the link is handed to the QQ (or Qzone) app with the system share intent, as text
 * (title, description, link). The picture address is not sent. Without QQ installed it only tells
 * the user so.
 */
public class QQShareUtil {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    public static void share2QQ(Activity activity, String title, String des, String url, String img, boolean toQzone) {
        // Without an activity there is nothing to start the intent from, so the call is dropped
        // silently.
        if (activity == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        // Each present part ends with a line break except the link: title "T", an empty des and
        // link "U" give "T\nU".
        if (!TextUtils.isEmpty(title)) text.append(title).append('\n');
        if (!TextUtils.isEmpty(des)) text.append(des).append('\n');
        if (!TextUtils.isEmpty(url)) text.append(url);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // Pinning the package skips the chooser. If that app is absent, startActivity throws
        // ActivityNotFoundException, which is caught below.
        intent.setPackage(toQzone ? QZONE_PACKAGE : QQ_PACKAGE);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast(toQzone ? "请先安装QQ空间" : "请先安装QQ");
        }
    }
}
