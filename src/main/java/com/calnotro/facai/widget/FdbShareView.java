/*
 * Full-screen dialog whose share panel slides up when the fragment starts and slides back down
 * before it closes. onCreate drops the title bar, and onCreateView inflates the layout, wires the
 * clicks and makes the window transparent and match-parent. onStart runs the opening animation;
 * hide runs the closing one and dismisses only when it ends. The two share buttons send the data
 * stored by setData to WeChat, loading the image first when it is a web address.
 */
package com.calnotro.facai.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.jsetime.android.R;

import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.WeiXinUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class FdbShareView extends DialogFragment implements View.OnClickListener{
    private LinearLayout ll_share;
    private String url;
    private String title;
    private String des;
    private String img;

    private Context ctx;

    private void initView(View v){
        ll_share = (LinearLayout)v.findViewById(R.id.ll_share);
        v.findViewById(R.id.view_tran).setOnClickListener(this);
        v.findViewById(R.id.bt_cancel).setOnClickListener(this);
        v.findViewById(R.id.ll_fx1).setOnClickListener(this);
        v.findViewById(R.id.ll_fx2).setOnClickListener(this);
    }

    /**
     * Animates ll_share from its current offset to +212dp over 500 ms and dismisses in
     * onAnimationEnd, so the dialog stays until the slide finishes. Example: at 3 px per dp, the
     * panel moves from −636 px to +636 px.
     */
    public void hide(){
        ObjectAnimator ani = ObjectAnimator.ofFloat(ll_share, "translationY",
                DisplayUtils.dp2px(212));
        ani.setDuration(500);
        ani.addListener(new AnimatorListenerAdapter(){
            @Override
            public void onAnimationEnd(Animator animation){
                dismiss();
            }
        });
        ani.start();
    }

    @Override
    public void onAttach(@NonNull Activity activity)
    {
        super.onAttach(activity);
        ctx = activity;
    }

    @Override
    public void onClick(View v){
        // Tapping view_tran or the cancel button runs the slide-out; the two share buttons call
        // share2Wx and leave the panel showing.
        switch(v.getId()){
            case R.id.bt_cancel:
            case R.id.view_tran:
                hide();
                break;
            case R.id.ll_fx1:
                // ll_fx1 sends flag 0 and ll_fx2 sends flag 1, the same values the other share
                // dialogs use for friend and timeline.
                share2Wx(0);
                break;
            case R.id.ll_fx2:
                share2Wx(1);
                break;
            default:
                ToastUtils.showShortToast("该功能暂未开放");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default theme for the style, so only the title area is removed.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.dialog_fdbshare, container);
        initView(view);
        // The window is set up here, once getDialog() exists, so the layout fills the screen over
        // a fully transparent background; -1 is MATCH_PARENT for both width and height.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
        window.setLayout(-1,-1);
        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // A single-value ObjectAnimator starts from the present translation, so this moves the
        // panel to −212dp from wherever it is. A later onStart, when the panel is already there,
        // shows no movement.
        ObjectAnimator ani = ObjectAnimator.ofFloat(ll_share, "translationY",
                -DisplayUtils.dp2px(212));
        ani.setDuration(500);
        ani.start();
    }

    public void setData(String url,String title,String des,String img){
        this.url=url;
        this.title=title;
        this.des=des;
        this.img=img;
    }

    public void share2Wx(int flag){
        if(!WeiXinUtil.isWXinstall()){
            ToastUtils.showShortToast("请先安装微信");
            return;
        }
        // Only http addresses are loaded; both success and failure end in a share, with or without
        // the bitmap.
        if(img!=null && img.startsWith("http")){
            x.image().loadDrawable(img, ImageLoader.ImageOptionsHolder.OPTIONS_1_1, new Callback.CommonCallback<Drawable>(){
                @Override
                public void onSuccess(Drawable drawable){
                    Bitmap bit = ((BitmapDrawable) drawable).getBitmap();
                    WeiXinUtil.wechatShare(flag, url, title, des, bit);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback){
                    WeiXinUtil.wechatShare(flag, url, title, des, null);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex){

                }

                @Override
                public void onFinished(){

                }
            });
        }else{
            WeiXinUtil.wechatShare(flag, url, title, des, null);
        }
    }
}
