/*
 * Wallet top-up screen. The user enters an amount and picks Alipay or WeChat. pay checks the
 * amount, stores it through setPrice and posts a recharge request. A correct response stores
 * out_trade_no as the order id and hands off to the parent's aliPay or wxPay. The parent's
 * paySucceed and payFail callbacks then open the shared result screen.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.RechargeRespData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReChargeParams;
import com.calnotro.facai.utils.SpanUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import core.ApiUrls;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_walletrecharge)
public class WalletRechargeActivity extends AbsPayActivity {

    @ViewInject(R.id.tv_help)
    private TextView tv_help;
    @ViewInject(R.id.et_money)
    private EditText et_money;

    @Event(R.id.tv_help)
    private void showHelp(View v) {
        WebViewActivity.toThis(ctx, "钱包说明", ApiUrls.AgreementUrls.getWalletHelpUrl());
    }

    @Event(R.id.tv_ali)
    private void ali(View v) {
        pay(true);
    }

    @Event(R.id.tv_wx)
    private void wx(View v) {
        pay(false);
    }

    private void pay(boolean isAli) {
        double price=0;
        try {
            price=Double.parseDouble(et_money.getText().toString());
        }catch (Exception e) {
            ;
        }
        // Example: 0.004 is rejected, while 0.005 and 0.01 pass.
        if (price<0.005) {
            ToastUtils.showShortToast("金额不正确");
            return;
        }
        setPrice(price);
        // The request carries getAliPrice() for the price just set, and the same value is shown
        // later on the result screen.
        ReChargeParams p=new ReChargeParams(getAliPrice(), isAli);
        showWait();
        x.http().post(p, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<RechargeRespData> resp=(DataResp<RechargeRespData>) GsonUtils.fromJson(result,new TypeToken<DataResp<RechargeRespData>>(){}.getType());
                if (resp.isCorrect()) {
                    // Must be set before aliPay/wxPay, because getOutTradeNo and getBody both read
                    // the order id. If the response is not correct, only the wait dialog is
                    // hidden.
                    setOrderId(resp.data.out_trade_no);
                    if (isAli) {
                        aliPay();
                    }else {
                        wxPay();
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    @Override
    public String getOutTradeNo() {
        return getOrderId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("钱包充值");
        SpanUtils sp = new SpanUtils();
        // Only the "钱包说明" segment is coloured, but showHelp runs on a click anywhere in tv_help.
        sp.append("充值前，请先阅读").append("钱包说明")
                .setForegroundColor(ContextCompat.getColor(ctx, R.color.p2p_blue));
        tv_help.setText(sp.create());
    }

    @Override
    public void paySucceed(boolean isAli) {
        // Finishing means going back from the result screen skips this form.
        WalletRechargeResultActivity.toRecharge(ctx, true, getAliPrice(),isAli);
        finish();
    }

    @Override
    public void payFail(boolean isAli,boolean dealing) {
        // While a payment is still being processed (dealing), no result screen opens. On a real
        // failure this screen stays open, so going back from the failure screen returns here.
        if (!dealing) {
            WalletRechargeResultActivity.toRecharge(ctx, false, getAliPrice(),isAli);
        }
    }

    @Override
    public void setNotifyUrl() {
        setAliNotifyUrl(ApiUrls.AliNotifyUrl.getNotifyUrl());
        setWxNotifyUrl(ApiUrls.AppIdHolder.getNotifyUrl());
    }

    @Override
    public String getBody() {
        return "充值："+getOrderId();
    }
}
