/*
 * Dialog built on BaseBottomDialog that shares one item to WeChat chat, WeChat timeline or QQ, or
 * opens FdbShopAdActivity for the QR-code option. The caller stores the link, title, description
 * and image address through setData before the user taps. Each tap handler dismisses the dialog
 * first and then hands those stored values to the chosen share path. The WeChat path may fetch the
 * image over the network and finishes the share in an asynchronous callback.
 */
package com.calnotro.facai.widget;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.FdbShopAdActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.QQShareUtil;
import com.calnotro.facai.wxapi.WeiXinUtil;

import org.xutils.common.Callback;
import org.xutils.x;

public class FdbGoodShareView extends BaseBottomDialog implements View.OnClickListener{
    private String url;
    private String title;
    private String des;
    private String img;
    @Override
    public int getLayoutRes(){
        return R.layout.dialog_fdbgoodshare;
    }

    @Override
    public float getDimAmount()
    {
        return 0.4f;
    }

    @Override
    public void bindView(View v){
        v.findViewById(R.id.bt_cancel).setOnClickListener(this);
        v.findViewById(R.id.ll_sharefriend).setOnClickListener(this);
        v.findViewById(R.id.ll_sharetimeline).setOnClickListener(this);
        v.findViewById(R.id.ll_shareqq).setOnClickListener(this);
        v.findViewById(R.id.ll_shareqrcode).setOnClickListener(this);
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
            case R.id.ll_sharetimeline://分享朋友圈
                dismiss();
                share2Wx(1);
                break;
            case R.id.ll_shareqq://分享QQ
                dismiss();
                // The stored image address goes to QQ as it is, without the bitmap loading done
                // for WeChat; the last argument is passed as false.
                QQShareUtil.share2QQ(getActivity(),title,des,url,img,false);
                break;
            case R.id.ll_shareqrcode://生成二维码
                dismiss();
                // Starts FdbShopAdActivity with no extras, so none of the stored share data
                // travels with it.
                getActivity().startActivity(new Intent(getActivity(), FdbShopAdActivity.class));
                break;
            // Every id bound in bindView has its own case, so this toast appears only if some
            // other view is given this listener.
            default:
                ToastUtils.showShortToast("该功能暂未开放");
                break;
        }
    }

    public void setData(String url,String title,String des,String img){
        this.url=url;
        this.title=title;
        this.des=des;
        this.img=img;
    }

    /**
     * flag is passed through unchanged to WeiXinUtil.wechatShare: the friend option sends 0 and
     * the timeline option sends 1. Without WeChat installed, a toast is shown and nothing is
     * shared.
     */
    public void share2Wx(int flag){
        if(!WeiXinUtil.isWXinstall()){
            ToastUtils.showShortToast("请先安装微信");
            return;
        }
        // Only addresses starting with http are fetched as a thumbnail; a null or any other
        // address shares with no bitmap. When a fetch is started, the share happens later in the
        // callback, after share2Wx has returned.
        if(img!=null && img.startsWith("http")){
            x.image().loadDrawable(img, ImageLoader.ImageOptionsHolder.OPTIONS_1_1, new Callback.CommonCallback<Drawable>(){
                @Override
                public void onSuccess(Drawable drawable){
                    // The cast assumes the loader hands back a BitmapDrawable.
                    Bitmap bit = ((BitmapDrawable) drawable).getBitmap();
                    WeiXinUtil.wechatShare(flag, url, title, des, bit);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback){
                    // A failed image load still shares, just without a picture.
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
