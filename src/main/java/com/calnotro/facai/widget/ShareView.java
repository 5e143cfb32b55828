/*
 * The constructor inflates the layout and styles the window full width at the bottom, with a
 * transparent background. setData stores the page to share. onClick closes the sheet and calls
 * share2Wx, which hands url, title, description and an optional thumbnail bitmap to
 * WeiXinUtil.wechatShare. When there is a picture, it is loaded with xUtils first, so the share
 * starts only after that load ends and uses the fields as they are at that moment.
 */
package com.calnotro.facai.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.jsetime.android.R;

import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.WeiXinUtil;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * Bottom share sheet for a web page: WeChat friend or WeChat moments, with the page's picture as
 * thumbnail when it is an http(s) address. setData must be called before a share is tapped.
 */
public class ShareView extends Dialog implements View.OnClickListener {

    private String url;
    private String title;
    private String des;
    private String img;

    public ShareView(Context context) {
        super(context, R.style.Dialog);
        View view = View.inflate(context, R.layout.dialog_share, null);
        setContentView(view);
        view.findViewById(R.id.ll_sharefriend).setOnClickListener(this);
        view.findViewById(R.id.ll_sharetimeline).setOnClickListener(this);
        view.findViewById(R.id.bt_cancel).setOnClickListener(this);
        // A tap outside the sheet closes it without sharing.
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = android.R.style.Animation_InputMethod;
            window.setAttributes(lp);
        }
    }

    public void setData(String url, String title, String des, String img) {
        this.url = url;
        this.title = title;
        this.des = des;
        this.img = img;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closed before sharing for every button; cancel does nothing more, because its id matches
        // neither branch.
        dismiss();
        if (id == R.id.ll_sharefriend) {
            share2Wx(0);
        } else if (id == R.id.ll_sharetimeline) {
            share2Wx(1);
        }
    }

    /**
     * flag 0 shares to a friend, 1 to moments.
     */
    private void share2Wx(final int flag) {
        if (!WeiXinUtil.isWXinstall()) {
            ToastUtils.showShortToast("请先安装微信");
            return;
        }
        // Only addresses starting with http (https included) are loaded. A null, empty or local
        // path shares at once without a thumbnail.
        if (img == null || !img.startsWith("http")) {
            WeiXinUtil.wechatShare(flag, url, title, des, null);
            return;
        }
        x.image().loadDrawable(img, ImageLoader.ImageOptionsHolder.OPTIONS_1_1, new Callback.CommonCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable drawable) {
                // Any drawable other than a BitmapDrawable gives a null bitmap, so the share goes
                // out without a thumbnail.
                Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
                WeiXinUtil.wechatShare(flag, url, title, des, bitmap);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The share still goes out, only without a thumbnail.
                WeiXinUtil.wechatShare(flag, url, title, des, null);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
