/*
 * Dialog built on BaseBottomDialog for sharing a goods item by id. It can open FdbShareActivity
 * for an image share, or share a link card to WeChat chat or timeline. setData supplies the card
 * data plus isshare, which decides in bindView whether the two WeChat options appear. setGoodId
 * supplies the id used by both the image share and the share log, and each tap dismisses the
 * dialog before acting.
 */
package com.calnotro.facai.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.FdbShareActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbShareLogParams;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.WeiXinUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class FdbWxShareView extends BaseBottomDialog implements View.OnClickListener{
    private String url;
    private String title;
    private String des;
    private String img;
    /**
     * Read only in bindView; false hides both WeChat options, leaving image share and cancel.
     */
    private boolean isshare;
    /**
     * Stays 0 unless setGoodId is called before a tap.
     */
    private int goodId;

    @Override
    public int getLayoutRes(){
        return R.layout.dialog_fdbwxshare;
    }

    @Override
    public float getDimAmount()
    {
        return 0.4f;
    }

    @Override
    public void bindView(View v){
        v.findViewById(R.id.bt_cancel).setOnClickListener(this);
        v.findViewById(R.id.ll_sharepic).setOnClickListener(this);
        v.findViewById(R.id.ll_sharefriend).setOnClickListener(this);
        v.findViewById(R.id.ll_sharetimeline).setOnClickListener(this);
        // isshare is checked here once, so setData must run before the view is bound for the
        // hiding to apply.
        if(!isshare){
            v.findViewById(R.id.ll_sharefriend).setVisibility(View.GONE);
            v.findViewById(R.id.ll_sharetimeline).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.ll_sharefriend://分享朋友
                dismiss();
                share2Wx(0);
                break;
            case R.id.ll_sharepic://分享图片
                dismiss();
                FdbShareActivity.toThis(getActivity(),goodId);
                break;
            case R.id.ll_sharetimeline://分享朋友圈
                dismiss();
                share2Wx(1);
                break;
            default:
                ToastUtils.showShortToast("该功能暂未开放");
                break;
        }
    }

    public void setData(String url,String title,String des,String img,boolean isshare){
        this.url=url;
        this.title=title;
        this.des=des;
        this.img=img;
        this.isshare=isshare;
    }

    public void setGoodId(int goodId){
        this.goodId=goodId;
    }

    public void share2Wx(int flag){
        if(!WeiXinUtil.isWXinstall()){
            ToastUtils.showShortToast("请先安装微信");
            return;
        }
        // Sends the share log as a GET right before sharing. It runs after the install check, so
        // no log is sent when WeChat is missing, and it does not wait for the image load or the
        // share.
        x.http().get(new FdbShareLogParams(false,goodId),new EmptyCallback());
        // A network image becomes the thumbnail; otherwise, or on a failed load, the card goes out
        // without one.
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
