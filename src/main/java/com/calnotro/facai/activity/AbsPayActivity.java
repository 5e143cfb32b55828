/*
 * Base screen for paying an order through WeChat Pay, Alipay or a Yeepay web page. Before calling
 * wxPay or aliPay, the caller sets the price and extra. Subclasses supply the trade number, the
 * body, both notify URLs through setNotifyUrl, and the outcome handlers paySucceed and payFail. On
 * creation it loads payment settings from the server into static ApiUrls holders and registers a
 * local receiver for WeChat results. ispaying blocks a second attempt; it is set when a payment
 * request goes out and cleared when a result arrives through the receiver or the handler.
 */
package com.calnotro.facai.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.PayConfig;
import com.calnotro.facai.bean.YeepayResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.PayConfigParams;
import com.calnotro.facai.http.YeepayParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.WeiXinUtil;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import broadcast.LocalBroadcaster;
import core.ApiUrls;
import pay.AliPayResult;
import pay.AliPayUtil;
import pay.PayResult;
import pay.WxPayUtil;

import java.util.HashMap;
import java.util.Random;

import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class AbsPayActivity extends BaseActivity {
    private String extra;
    private String orderId;
    private double price;

    /**
     * Kept after the first successful prepay, so a later wxPay resends the same prepay_id instead
     * of creating a new order.
     */
    private String prepay_id;
    /**
     * Action of the local broadcast that carries a PayResult in the extra "resp".
     */
    public static final String WX_PAY_RESULT = "com.calnotro.facai.WX_PAY_RESULT";
    /**
     * WeChat unified-order endpoint; posting the XML body returns XML that holds the prepay_id.
     */
    private static final String PREPAY_API = "https://api.mch.weixin.qq.com/pay/unifiedorder";


    private String wxNotifyUrl;
    private String aliNotifyUrl;


    private BroadcastReceiver wxPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ispaying is cleared for any result. Error codes other than the three handled ones
            // call neither paySucceed nor payFail.
            if( WX_PAY_RESULT.equals(intent.getAction())){
                ispaying = false;
                PayResult payResult = (PayResult) intent.getSerializableExtra("resp");
                switch (payResult.errCode){
                    case BaseResp.ErrCode.ERR_OK:
                        ToastUtils.showShortToast("支付成功");
                        paySucceed(false);
                        break;

                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        ToastUtils.showShortToast("已取消");
                        payFail(false,true);
                        break;

                    case BaseResp.ErrCode.ERR_COMM:
                        ToastUtils.showShortToast("微信支付失败" + payResult.errStr);
                        payFail(false,false);
                        break;
                }
            }
        }
    };
    /**
     * True while a payment is in flight; checkPayParams rejects new attempts until a result clears
     * it.
     */
    private boolean ispaying = false;

    public abstract void setNotifyUrl();

    /**
     * Posts the unified-order XML. A reply with a prepay_id goes straight to sendWxReq. Otherwise
     * it shows return_msg and err_code_des, treating a missing one as empty, and clears ispaying.
     */
    private void createPrepay() {
        String body = WxPayUtil.buildPrepayBody(
                getOutTradeNo(),
                getBody(),
                extra,
                getWxPrice(),
                wxNotifyUrl);

        RequestParams requestParams = new RequestParams(PREPAY_API);
        requestParams.setBodyContent(body);
        x.http().post(requestParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                HashMap<String,String> response = WxPayUtil.parseXml(result);
                prepay_id = response.get("prepay_id");
                String return_msg = response.get("return_msg");
                String err_code_des = response.get("err_code_des");

                if( ! TextUtils.isEmpty(prepay_id)){
                    sendWxReq();
                }else{
                    ToastUtils.showShortToast("微信支付错误\n" +
                            (return_msg==null?"":return_msg)+
                            " "+
                            (err_code_des==null?"":err_code_des));
                    ispaying = false;
                }
            }
        });
    }

    /**
     * Uses the app id that getPayConfig stored, so that request must have finished before a WeChat
     * payment starts.
     */
    private void sendWxReq(){
        ispaying = true;
        IWXAPI api = WXAPIFactory.createWXAPI(this, ApiUrls.AppIdHolder.appId,false);
        api.registerApp(ApiUrls.AppIdHolder.appId);
        WxPayUtil.sendPayReq(api,prepay_id);
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on a separate thread. The raw
     * result string is posted to mHandler, which handles it on the thread that created the
     * handler.
     */
    public void aliPay(){
        if (! checkPayParams()){
            return ;
        }

        String orderParam = AliPayUtil.buildOrderParam(
                getOutTradeNo(),
                getBody(),
                extra,
                getAliPrice(),
                aliNotifyUrl);
            String orderInfo = AliPayUtil.buildPayInfo(orderParam);

            ispaying =true;
            Thread payThread = new Thread(){
                @Override
                public void run() {
                    PayTask alipay = new PayTask((BaseActivity)ctx);
                    String result = alipay.pay(orderInfo, false);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            payThread.start();
    }

    public boolean checkPayParams() {
        // Runs first so the subclass can fill both notify URLs before they are checked.
        setNotifyUrl();
        // Any amount under half a cent is treated as already paid; 0.004, for example, would
        // format as "0.00".
        if ( price < 0.005) {
            ToastUtils.showShortToast("已支付完成");
            return false;
        }

        if (ispaying) {
            ToastUtils.showShortToast("等待支付完成");
            return false;
        }

        // Both notify URLs are required, whichever payment method is being used.
        if (TextUtils.isEmpty(getOutTradeNo()) ||
                TextUtils.isEmpty(getBody()) ||
                TextUtils.isEmpty(aliNotifyUrl) ||
                TextUtils.isEmpty(wxNotifyUrl)) {
            ToastUtils.showShortToast("参数异常");
            return false;
        }

        return true;
    }

    /**
     * Clears ispaying for every outcome. A pending 8000 result calls neither callback. Any other
     * non-9000 status is a failure, marked as cancelled when the message contains 取消.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            ispaying = false;

            AliPayResult payResult = new AliPayResult((String) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Toast.makeText(ctx, "支付成功", Toast.LENGTH_SHORT).show();
                paySucceed(true);
            } else if (TextUtils.equals(resultStatus, "8000")) {
                // 结果确认中，只提示，不按失败处理
                Toast.makeText(ctx, "支付结果确认中,请稍等几分钟再试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(ctx, payResult.getMessage(), Toast.LENGTH_SHORT).show();
                payFail(true, payResult.getMessage().contains("取消"));
            }
        };
    };

    /**
     * Alipay amount with two decimals; for example, a price of 9.9 becomes "9.90".
     */
    public String getAliPrice(){
        return String.format("%.2f", price);
    }

    public abstract String getBody();

    public String getOrderId() {
        return orderId;
    }

    /**
     * Copies the server settings into static ApiUrls fields shared across the process. When the
     * response is not correct, the earlier values stay as they were.
     */
    public void getPayConfig(){
        PayConfigParams wxConfigParams = new PayConfigParams();
        x.http().get(wxConfigParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<PayConfig> dataResp = GsonUtils.fromJsonType(result,new TypeToken<DataResp<PayConfig>>(){}.getType());
                if(dataResp.isCorrect()){
                    PayConfig payConfig = dataResp.data;
                    ApiUrls.AppIdHolder.apiKey = payConfig.wxpay_api_key;
                    ApiUrls.AppIdHolder.mchId = payConfig.wxpay_mch_id;
                    ApiUrls.AppIdHolder.appId = payConfig.wxpay_app_id;
                    ApiUrls.AppIdHolder.orderNotifyUrl = payConfig.wxpay_order_notify_url;
                    ApiUrls.AppIdHolder.walletNotifyUrl = payConfig.wxpay_wallet_notify_url;

                    ApiUrls.AliNotifyUrl.partner = payConfig.alipay_partner;
                    ApiUrls.AliNotifyUrl.seller = payConfig.alipay_seller;
                    ApiUrls.AliNotifyUrl.rsaPrivate = payConfig.alipay_rsa_private;
                    ApiUrls.AliNotifyUrl.orderNotifyUrl = payConfig.alipay_order_notify_url;
                    ApiUrls.AliNotifyUrl.walletNotifyUrl = payConfig.alipay_wallet_notify_url;
                }
            }
        });
    }

    public double getPrice() {
        return price;
    }

    protected int getRandom(){
        Random rand = new Random();
        // Always a four-digit number from 1000 to 9999.
        return 1000 + rand.nextInt(9000);
    }

    public abstract String getOutTradeNo();

    /**
     * WeChat takes the amount in the smallest currency unit as a whole number; for example, 9.9 ×
     * 100 formats to "990".
     */
    public String getWxPrice(){
        return String.format("%.0f", price*100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
        LocalBroadcaster.getInstance(ctx).register(wxPayReceiver, new IntentFilter(WX_PAY_RESULT));

        getPayConfig();
    }

    public abstract void paySucceed(boolean isAli);
    public abstract void payFail(boolean isAli,boolean cancelled);

    @Override
    protected void onDestroy() {
        LocalBroadcaster.getInstance(ctx).unregister(wxPayReceiver);
        // Drops any queued Alipay result so the handler cannot call back into a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void setAliNotifyUrl(String aliNotifyUrl) {
        this.aliNotifyUrl = aliNotifyUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setWxNotifyUrl(String wxNotifyUrl) {
        this.wxNotifyUrl = wxNotifyUrl;
    }

    /**
     * Order: validate the parameters, require the WeChat client, then reuse the cached prepay_id
     * or request a new one.
     */
    public void wxPay(){

        if( ! checkPayParams()){
            return ;
        }

        if( ! WeiXinUtil.isWXinstall()){
            ToastUtils.showShortToast("您还未安装微信客户端");
            return ;
        }

        if( TextUtils.isEmpty(prepay_id)){
            createPrepay();
        }else{
            sendWxReq();
        }
    }

    /**
     * Skips checkPayParams. It sends orderId with the two-decimal price and opens the returned URL
     * in a WebView when the reply is correct.
     */
    public void yeePay(boolean isAli){
        String title = "订单："+getOrderId();
        YeepayParams yeepayParams = new YeepayParams(getOrderId(),getAliPrice(),title,isAli);
        x.http().get(yeepayParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                YeepayResp yeepayResp = GsonUtils.fromJson(result,YeepayResp.class);
                if( yeepayResp.isCorrect()){
                    WebViewActivity.toThis(ctx, "易宝支付", yeepayResp.url);
                }
            }
        });
    }
}
