/*
 * Home screen for the shop features: it sizes three banner rows by screen width, then fetches shop
 * info and feature URLs in two independent requests. Feature buttons open ShareActivity only when
 * canOpen or the user-model flags allow, and otherwise showTip offers to call a contact number.
 * Until those requests succeed, url and share stay null, so the buttons that need them show the
 * tip.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.FdbGoodShare;
import com.calnotro.facai.bean.FdbResp;
import com.calnotro.facai.bean.FdbSettingUrl;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbShopInfoParams;
import com.calnotro.facai.http.FdbShopUrlParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.widget.CustomDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fdbhome)
public class FdbHomeActivity extends BaseActivity {
    @ViewInject(R.id.tv_code)
    private TextView tv_code;
    @ViewInject(R.id.iv_head)
    private ImageView iv_head;
    @ViewInject(R.id.tv_store)
    private TextView tv_store;
    @ViewInject(R.id.ll_fdb_img1)
    private LinearLayout ll_fdb_img1;
    @ViewInject(R.id.ll_fdb_img2)
    private LinearLayout ll_fdb_img2;
    @ViewInject(R.id.ll_fdb_img3)
    private LinearLayout ll_fdb_img3;
    /**
     * Feature URLs from FdbShopUrlParams; null until that request succeeds.
     */
    private FdbSettingUrl url;
    /**
     * Shop info from FdbShopInfoParams; toStore needs it.
     */
    private FdbGoodShare share;

    /**
     * True only when the user model's fan entry exists with s equal to 1 and url has loaded with a
     * non-empty domain.
     */
    private boolean canOpen() {
        return App.getUserModel().fan != null && App.getUserModel().fan.s == 1 && url != null && !TextUtils.isEmpty(url.domain);
    }

    private void initView() {
        setHeadTitle("纺店宝");
        setFoot(4);
        if (!TextUtils.isEmpty(App.getUserModel().UserName)) {
            tv_store.setText(App.getUserModel().UserName);
        }
        if (!TextUtils.isEmpty(App.getUserModel().HeadPicture)) {
            ImageLoader.loadCircle(ctx, iv_head, "http://appimages.textile-shop.example/" + App.getUserModel().HeadPicture, R.drawable.nohead, R.drawable.nohead);
        }
        // Rows keep a 230:750 height-to-width ratio and are spaced by 46/750 of the width; for
        // example a width of 1080 gives height 331 and padding 66 after integer division.
        int screen = DisplayUtils.getScreenWidth();
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screen, screen * 230 / 750);
        int padding = 46 * screen / 750;
        layoutParams.topMargin = padding;
        ll_fdb_img1.setLayoutParams(layoutParams);
        ll_fdb_img2.setLayoutParams(layoutParams);
        ll_fdb_img3.setLayoutParams(layoutParams);
        // tv_code's existing params are edited in place to use the same spacing above and below.
        LinearLayout.LayoutParams paramscode = (LinearLayout.LayoutParams) tv_code.getLayoutParams();
        paramscode.topMargin = padding;
        paramscode.bottomMargin = padding;
    }

    private void loadData() {
        // This request shows no wait indicator; only the URL request below shows and hides one,
        // and the two can finish in either order.
        x.http().get(new FdbShopInfoParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                FdbResp<FdbGoodShare> resp = GsonUtils.fromJson(result, new TypeToken<FdbResp<FdbGoodShare>>() { }.getType());
                if (resp.isCorrect() && resp.data != null) {
                    // The prefix before passwd is 6 characters, so red covers characters 6 to 12,
                    // the first six of the password, and from 12 to the end the text is size 13 in
                    // the myfont6 colour.
                    SpannableStringBuilder ssb = new SpannableStringBuilder("我的核销码：" + resp.data.passwd + "(用于核销在线提货的订单)");
                    SpanUtils2.setForegroundColor(ssb, getResources().getColor(R.color.common_red), 6, 12);
                    SpanUtils2.setAbsoluteSize(ssb, 13, 12, ssb.length());
                    SpanUtils2.setForegroundColor(ssb, getResources().getColor(R.color.myfont6), 12, ssb.length());
                    tv_code.setText(ssb);
                    if (!TextUtils.isEmpty(resp.data.title)) {
                        tv_store.setText(resp.data.title);
                    }
                    // share is stored only after a correct, non-null response, so toStore stays
                    // blocked otherwise.
                    share = resp.data;
                }
            }
        });
        showWait();
        x.http().get(new FdbShopUrlParams(), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                FdbResp<FdbSettingUrl> resp = GsonUtils.fromJson(result, new TypeToken<FdbResp<FdbSettingUrl>>() {
                }.getType());
                if (resp.isCorrect() && resp.data != null) {
                    url = resp.data;
                }
            }
        });
    }

    @Event(R.id.setgoods)
    private void setGoods(View v) {
        // Each URL button needs canOpen plus its own non-empty field; otherwise the tip shows.
        if (canOpen() && !TextUtils.isEmpty(url.goods)) {
            ShareActivity.toThis(ctx, url.getGoods());
        } else {
            showTip();
        }
    }

    @Event(R.id.setorder)
    private void setOrder(View v) {
        if (canOpen() && !TextUtils.isEmpty(url.order)) {
            ShareActivity.toThis(ctx, url.getOrder());
        } else {
            showTip();
        }
    }

    @Event(R.id.setstore)
    private void setStore(View v) {
        if (canOpen() && !TextUtils.isEmpty(url.shop)) {
            ShareActivity.toThis(ctx, url.getShop());
        } else {
            showTip();
        }
    }

    private void showTip() {
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        // The message and the call button both use CusMgPhoneNo from the user model.
        builder.setMessage("非常抱歉，该功能暂未对您开放，若需开通，请联系" + App.getUserModel().CusMgPhoneNo + "。");
        builder.setTitle("温馨提示");
        // The negative button is the one that dismisses and dials; the positive one only
        // dismisses.
        builder.setNegativeButton("我想开通", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PhoneUtils.dialPhone(ctx, App.getUserModel().CusMgPhoneNo);
            }
        });
        builder.setPositiveButton("不需要", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Event(R.id.startbargain)
    private void startBargain(View v) {
        if (canOpen() && !TextUtils.isEmpty(url.startbargain)) {
            ShareActivity.toThis(ctx, url.getStartBargain());
        } else {
            showTip();
        }
    }

    @Event(R.id.tobargain)
    private void toBargain(View v) {
        // Unlike the URL buttons, this only checks the kang entry, and it opens kang.u with SysNo
        // appended without needing url.
        if (App.getUserModel().kang != null && App.getUserModel().kang.s == 1) {
            ShareActivity.toThis(ctx, App.getUserModel().kang.u + App.getUserModel().SysNo);
        } else {
            showTip();
        }
    }

    @Event(R.id.tostore)
    private void toStore(View v) {
        // Needs the fan entry enabled and share loaded; the target is fan.u with SysNo appended,
        // plus share's url, title, describe and pic.
        if (App.getUserModel().fan != null && App.getUserModel().fan.s == 1 && share != null) {
            ShareActivity.toThis(ctx, App.getUserModel().fan.u + App.getUserModel().SysNo, share.url, share.title, share.describe, share.pic);
        } else {
            showTip();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView sizes views and shows cached user data before loadData can replace the store
        // name and fill the code line.
        initView();
        loadData();
    }
}
