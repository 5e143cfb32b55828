/*
 * Shows one order's payment screen. It loads the order amount, wallet balance and FANGDAIBAO
 * credit from the server, lets the user pick one payment method plus an optional wallet share, and
 * then starts that payment. onCreate loads the order detail once, for display only. The confirm
 * button loads it again and pays only if the fresh detail still allows payment. Before a channel
 * runs, setUseWallet sets the inherited price and extra marker, so the later pay calls see only
 * the amount the wallet does not cover. On success this same activity swaps its layout to a result
 * page instead of opening a new screen.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.adapter.RecommendGoodAdapter;
import com.calnotro.facai.bean.BailingResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.OrderDetailResp;
import com.calnotro.facai.bean.RecommendGoodResp;
import com.calnotro.facai.http.BailingParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetOrderDetailParams;
import com.calnotro.facai.http.RecommGoodParams;
import com.calnotro.facai.http.WalletPayParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.InsertCodeView;
import com.squareup.otto.Subscribe;

import event.CommitEvent;
import event.ContractCloseEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_pay)
public class PayActivity extends AbsPayActivity {

    /**
     * Codes stored in payway for the selected method. A payway of 0 means nothing is selected, and
     * payOrder's default branch reports that case.
     */
    public final static int FANGDAIBAO = 100;
    public final static int ALIPAY = 101;
    public final static int WXPAY = 102;
    public final static int LINEPAY = 103;

    /**
     * Starts this screen for one order. The id travels as the "orderId" extra, which onCreate
     * reads back under the same key.
     */
    public static void toPay(Context context, String orderId) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("orderId", orderId);
        context.startActivity(intent);
    }

    @ViewInject(R.id.tv_orderid)
    private TextView tv_orderid;
    @ViewInject(R.id.tv_needpay)
    private TextView tv_needpay;
    @ViewInject(R.id.tv_timeout)
    private TextView tv_timeout;
    @ViewInject(R.id.tv_fangdaibao)
    private TextView tv_fangdaibao;
    @ViewInject(R.id.bt_comfirm)
    private Button bt_comfirm;
    @ViewInject(R.id.cb_fdbpay)
    private CheckBox cb_fdbpay;
    @ViewInject(R.id.cb_alipay)
    private CheckBox cb_alipay;
    @ViewInject(R.id.cb_wxpay)
    private CheckBox cb_wxpay;
    @ViewInject(R.id.cb_linepay)
    private CheckBox cb_linepay;
    @ViewInject(R.id.cb_walletpay)
    private CheckBox cb_walletpay;
    @ViewInject(R.id.tv_walletpay)
    private TextView tv_walletpay;
    @ViewInject(R.id.ll_walletpay)
    private LinearLayout ll_walletpay;

    /**
     * Credit limits from the last successful order detail. This stays null until the first load
     * succeeds, which is why payClick checks it before it allows FANGDAIBAO.
     */
    private OrderDetailResp.BaiLingStatus bailing;
    /**
     * Holds one method at a time. payClick toggles it and keeps the four method check boxes in
     * step with it.
     */
    private int payway;

    private double ordermoney;
    private double walletmoney;
    /**
     * The wallet choice is kept apart from payway, so the wallet can be combined with another
     * method that pays the rest.
     */
    private boolean useWallet = false;

    /**
     * Fetches the order detail and refreshes every amount and label. With needPay true it then
     * starts payment, so each confirm works on current server amounts rather than on the values
     * loaded in onCreate.
     */
    private void loadData(final boolean needPay) {
        showWait();

        GetOrderDetailParams detailParams = new GetOrderDetailParams(getOrderId());
        x.http().get(detailParams, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                OrderDetailResp detailResp = GsonUtils.fromJson(result, OrderDetailResp.class);
                // On an incorrect response nothing is updated and the confirm button keeps its old
                // state. The wait dialog is still closed in onFinished.
                if (detailResp.isCorrect()) {
                    ordermoney = detailResp.PayAmount;
                    walletmoney = detailResp.WalletBalance;
                    bailing = detailResp.bl_status;

                    int redColor=getResources().getColor(R.color.common_red);
                    int grayColor=getResources().getColor(R.color.myfont9);

                    CharSequence wx="钱包余额支付(可用余额:"+FormatUtils.formatPrice(walletmoney)+"元)";
                    SpannableStringBuilder sBuilder=new SpannableStringBuilder(wx);
                    // The span starts at index 6, just after the six-character label, so only the
                    // bracketed balance is recolored and shrunk. It is red when the balance is
                    // above 0 and gray otherwise.
                    SpanUtils2.setForegroundColor(sBuilder,walletmoney>0?redColor:grayColor,6,sBuilder.length());
                    SpanUtils2.setAbsoluteSize(sBuilder,9,6,sBuilder.length());
                    tv_walletpay.setText(sBuilder);
                    cb_walletpay.setEnabled(walletmoney>0);

                    CharSequence cs = "纺贷宝(3期余额:" + FormatUtils.formatPrice(bailing.avAmount) + "元)";
                    SpannableStringBuilder builder = new SpannableStringBuilder(cs);
                    // Same styling, starting at index 3 after the three-character label. The check
                    // box is disabled when the available credit is 0, matching payClick's guard.
                    SpanUtils2.setForegroundColor(builder, bailing.avAmount>0?redColor:grayColor, 3, builder.length());
                    SpanUtils2.setAbsoluteSize(builder, 9, 3, builder.length());
                    tv_fangdaibao.setText(builder);
                    cb_fdbpay.setEnabled(bailing.avAmount>0);

                    // Resets the price to the full order amount. payOrder later replaces it with
                    // the remainder when the wallet is used.
                    setPrice(ordermoney);
                    tv_needpay.setText("¥"+getAliPrice());
                    tv_timeout.setText("未付款订单将于" + detailResp.ExpireTime + "自动失效");
                    bt_comfirm.setEnabled(detailResp.canPay());

                    // Payment starts only when the server says the order can be paid and no loan
                    // application is pending. In every other case a toast explains why.
                    if (needPay) {
                        if (detailResp.canPay()) {
                            if (detailResp.LoanStatus) {
                                ToastUtils.showShortToast("贷款申请中，请耐心等待");
                            } else {
                                payOrder();
                            }
                        } else {
                            ToastUtils.showShortToast("订单已付款或已作废");
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    /**
     * If the wallet is chosen and covers the whole order, the wallet pays alone after a code
     * check. Otherwise the price is cut by the wallet share, and payway picks the channel for the
     * remainder.
     */
    private void payOrder(){
        if(useWallet&&walletmoney>=ordermoney){
            walletPayWithSms();
            return;
        }else{
            setUseWallet();
        }

        switch (payway) {
            case FANGDAIBAO:
                // Both the available credit and the total credit must cover the price, and the
                // price must reach minAmount. Example: price 500, avAmount 1000, amount 800 and
                // minAmount 1000 pass the first check but fail the minimum check, so the toast
                // shows 1000.00.
                if (bailing.avAmount >= getPrice() && bailing.amount >= getPrice()) {//判断纺贷宝额度是否满足支付
                    if (bailing.minAmount > getPrice()) {//判断纺贷宝最小使用额度
                        ToastUtils.showShortToast(String.format("纺贷宝最低使用金额为%.2f元", bailing.minAmount));
                    } else {
                        BailingParams params = new BailingParams(getOrderId(), getPrice(), useWallet);
                        showWait();
                        x.http().get(params, new EmptyCallback() {
                            @Override
                            public void onSuccess(String result) {
                                BailingResp bailingResp = GsonUtils.fromJson(result, BailingResp.class);
                                if (bailingResp.isCorrect()) {
                                    // The price is formatted with two decimals under Locale.US, so
                                    // the decimal separator stays a dot whatever the device locale
                                    // is.
                                    P2PPayActivity.toThis(ctx, getOrderId(), useWallet, String.format(java.util.Locale.US, "%.2f", getPrice()), bailingResp.rate, bailingResp.dianrongRate, bailing.minAmount, bailingResp.dianrongDays);
                                }
                            }

                            @Override
                            public void onFinished() {
                                hideWait();
                            }
                        });
                    }
                } else {
                    ToastUtils.showShortToast("纺贷宝额度不足");
                }
                break;
            case ALIPAY:
                // When the wallet covers part of the order, InsertCodeView must accept a code
                // before the remainder is charged. Without the wallet, payment starts at once.
                if(useWallet){
                    InsertCodeView codeView=new InsertCodeView(ctx, App.getUsername(),4);
                    codeView.setInsertListener(new InsertCodeView.InsertCodeListener() {
                        @Override
                        public void codeIsRight(String code) {
                            aliPay();
                        }
                    });
                    codeView.show();
                }else{
                    aliPay();
                }
                break;
            case WXPAY:
                if(useWallet) {
                    InsertCodeView codeView=new InsertCodeView(ctx, App.getUsername(),4);
                    codeView.setInsertListener(new InsertCodeView.InsertCodeListener() {
                        @Override
                        public void codeIsRight(String code) {
                            // The boolean passed to yeePay matches useWallet in both branches.
                            yeePay(true);
                        }
                    });
                    codeView.show();
                }else{
                    yeePay(false);
                }
                break;

            case LINEPAY:
                // Opens a titled web page instead of charging in the app.
                WebViewActivity.toThis(ctx, "汇款支付", core.ApiUrls.AgreementUrls.getUsername());
                break;

            // Reached when payway is 0. A wallet that covers the whole order has already returned
            // earlier, so useWallet here means the balance alone was too small, hence the
            // wallet-insufficient message.
            default:
                if(useWallet){
                    ToastUtils.showShortToast("钱包余额不足，请选择其它支付方式");
                }else{
                    ToastUtils.showShortToast("请选择支付方式");
                }
                break;
        }
    }

    /**
     * Sets the price and the extra marker from the wallet choice. It is only reached when the
     * wallet is unused or its balance is below the order amount, so the remainder stays positive.
     * Example: order 100 and wallet 30 give price 70 with marker 1; without the wallet the price
     * is 100 with marker 0.
     */
    private void setUseWallet(){
        if(useWallet){
            double price=ordermoney-walletmoney;
            setPrice(price);
            setExtra("#{\"use_wallat\":1}#");
        }else{
            setPrice(ordermoney);
            setExtra("#{\"use_wallat\":0}#");
        }
    }

    /**
     * 钱包支付，短信验证
     */
    private void walletPayWithSms(){
        InsertCodeView codeView=new InsertCodeView(ctx, App.getUsername(),4);
        codeView.setInsertListener(new InsertCodeView.InsertCodeListener() {
            @Override
            public void codeIsRight(String code) {
                walletPay();
            }
        });
        codeView.show();
    }

    private void walletPay(){
        // Pays the whole order from the wallet. A correct response leads to paySucceed(true); any
        // other response leads to payFail(true, false).
        WalletPayParams params=new WalletPayParams(getOrderId());
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp=GsonUtils.fromJson(result,CommonResp.class);
                if(resp.isCorrect()){
                    paySucceed(true);
                }else{
                    payFail(true,false);
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    @Override
    public void payFail(boolean fromWallet,boolean fromYee) {
    }

    @Override
    public void onRightClick(View view) {
        // This is the header action set in onCreate. It opens MainActivity with 2 and closes this
        // screen.
        MainActivity.toThis(ctx, 2);
        finish();
    }

    @Override
    public String getBody() {
        return "订单：" + getOrderId();
    }

    @Override
    public String getOutTradeNo() {
        // Joins the user's SysNo, the order id and getWxPrice with underscores.
        return App.getUserModel().SysNo + "_" + getOrderId() + "_" + getWxPrice();
    }

    @Subscribe
    public void ContractClose(ContractCloseEvent event) {
        finish();
    }

    @Event(R.id.bt_comfirm)
    private void toPay(View view) {
        // Confirm reloads the detail first instead of paying with the cached values.
        loadData(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("支付订单");
        setRightText("找货", R.drawable.findgood);
        // The order id must be set before the texts and loadData call getOrderId.
        setOrderId(getIntent().getStringExtra("orderId"));

        tv_orderid.setText("请您尽快付款！订单号：" + getOrderId());
        // Both stay disabled until the first detail load shows the order can be paid and that a
        // balance exists.
        bt_comfirm.setEnabled(false);
        cb_walletpay.setEnabled(false);

        // The wallet row is visible only when the user model's showWallet is set. A hidden row
        // cannot be clicked, so useWallet stays false in that case.
        ll_walletpay.setVisibility(App.getUserModel().showWallet?View.VISIBLE:View.GONE);

        loadData(false);
    }

    @Override
    public void setNotifyUrl() {
        setAliNotifyUrl(core.ApiUrls.AliNotifyUrl.getUsername());
        setWxNotifyUrl(core.ApiUrls.AppIdHolder.getUsername());
    }

    @Override
    public void paySucceed(boolean fromWallet) {
        // Posts CommitEvent so that subscribers can refresh. The success page then replaces this
        // screen's layout in place.
        App.bus.post(new CommitEvent());

        setContentView(R.layout.activity_paysucced);
        setHeadTitle("支付完成");
        setRightText("继续找货");

        TextView tv_payresult = (TextView) findViewById(R.id.tv_payresult);
        // Shows the full order amount, whatever share the wallet paid.
        tv_payresult.setText("金额：" + FormatUtils.formatYuan(ordermoney) + "元");

        findViewById(R.id.tv_goshopcar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                MainActivity.toThis(ctx, 3);
            }
        });

        final GridView gv_like = (GridView) findViewById(R.id.gv_like);
        // Recommendations load without a wait dialog. A failed or incorrect response leaves the
        // grid empty.
        x.http().get(new RecommGoodParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                RecommendGoodResp recommendGoodResp = GsonUtils.fromJson(result, RecommendGoodResp.class);
                if (recommendGoodResp.isCorrect()) {
                    gv_like.setAdapter(new RecommendGoodAdapter(ctx, recommendGoodResp.Items));
                }
            }
        });
    }

    /**
     * Click handler for the method rows. Clicking the selected row clears it to 0, and clicking
     * another row replaces the choice. FANGDAIBAO can be selected only when credit has been loaded
     * and is above 0. The wallet row toggles on its own and only when the balance is above 0.
     */
    public void payClick(View view) {
        switch (view.getId()) {
            case R.id.ll_fangdaibao:
                if (bailing != null && bailing.avAmount > 0) {
                    if (payway == FANGDAIBAO) {
                        payway = 0;
                    } else {
                        payway = FANGDAIBAO;
                    }
                }
                break;
            case R.id.ll_alipay:
                if (payway == ALIPAY) {
                    payway = 0;
                } else {
                    payway = ALIPAY;
                }
                break;
            case R.id.ll_wxpay:
                if (payway == WXPAY) {
                    payway = 0;
                } else {
                    payway = WXPAY;
                }
                break;
            case R.id.ll_linepay:
                if (payway == LINEPAY) {
                    payway = 0;
                } else {
                    payway = LINEPAY;
                }
                break;
            case R.id.ll_walletpay:
                if(walletmoney>0) {
                    useWallet = !useWallet;
                    cb_walletpay.setChecked(useWallet);
                }
                break;
        }
        // Rewriting all four boxes from payway keeps at most one of them checked, so choosing a
        // new method unchecks the old one.
        cb_fdbpay.setChecked(payway == FANGDAIBAO);
        cb_alipay.setChecked(payway == ALIPAY);
        cb_wxpay.setChecked(payway == WXPAY);
        cb_linepay.setChecked(payway == LINEPAY);
    }

    /**
     * Shows the FANGDAIBAO result page. data must split into at least three parts to fill the
     * texts; otherwise the layout's own texts stay. Example: with "A|B|C", success shows A as the
     * result and "B\nC" as the message, while failure shows "A\nB" as the message and C as the
     * date.
     */
    public void baiLingResult(final boolean result, String data) {
        App.bus.post(new CommitEvent());
        setContentView(R.layout.activity_paybailing);
        setHeadTitle(result ? "支付成功" : "支付失败");
        // The pipe is escaped because split takes a regex, and an unescaped "|" would match the
        // empty string and split between every character.
        if (result && !TextUtils.isEmpty(data) && data.split("\\|").length > 2) {
            ((TextView) findViewById(R.id.tv_success_result)).setText(data.split("\\|")[0]);
            ((TextView) findViewById(R.id.tv_success_msg)).setText(data.split("\\|")[1] + "\n" + data.split("\\|")[2]);
        }
        if (!result && !TextUtils.isEmpty(data) && data.split("\\|").length > 2) {
            ((TextView) findViewById(R.id.tv_fail_msg)).setText(data.split("\\|")[0] + "\n" + data.split("\\|")[1]);
            ((TextView) findViewById(R.id.tv_fail_date)).setText(data.split("\\|")[2]);
        }
        // Exactly one of the success and failure blocks is visible.
        findViewById(R.id.ll_success).setVisibility(result ? View.VISIBLE : View.GONE);
        findViewById(R.id.ll_fail).setVisibility(result ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // On success the button goes to MainActivity with 2. On failure it reopens the
                // payment screen for the same order so the user can try again.
                if (result) {
                    MainActivity.toThis(ctx, 2);
                } else {
                    PayActivity.toPay(ctx, getOrderId());
                }
            }
        });
    }
}
