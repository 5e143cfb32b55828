/*
 * Shows a loan application for one order and lets the user choose between the XiMu and DianRong
 * channels before submitting it. Launch values arrive as extras from toThis and are read in
 * onCreate. initView wires the two radio buttons so that checking either one runs changeCheck,
 * which recomputes the rate, term, interest and submit state and then calls loadContract. For
 * XiMu, loadContract builds the agreement text and fetches the preview URL that its first link
 * opens. The confirm button runs commitClick, an optional registration request, and an SMS code
 * step through InsertCodeView, which onReceiveMsg can fill. It ends in commit, which opens the
 * matching contract screen and finishes this one.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.ContractResp;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PCommitParams;
import com.calnotro.facai.http.P2PRegParams;
import com.calnotro.facai.http.P2PViewContractParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpanUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.InsertCodeView;
import core.ApiUrls;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2ppay)
public class P2PPayActivity extends AbsReceiveSMSActivity {
    @ViewInject(R.id.rg_p2prepay)
    private RadioGroup rg_p2prepay;
    @ViewInject(R.id.rb_p2p_ximu)
    private RadioButton rb_p2p_ximu;
    @ViewInject(R.id.rb_p2p_dianrong)
    private RadioButton rb_p2p_dianrong;
    @ViewInject(R.id.tv_rate)
    private TextView tv_rate;
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_interest)
    private TextView tv_interest;
    @ViewInject(R.id.tv_dianrongmin)
    private TextView tv_dianrongmin;
    @ViewInject(R.id.tv_xieyi)
    private TextView tv_xieyi;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_money_big)
    private TextView tv_money_big;
    @ViewInject(R.id.ll_xieyi)
    private LinearLayout ll_xieyi;
    @ViewInject(R.id.ll_tips)
    private LinearLayout ll_tips;
    @ViewInject(R.id.cb_xieyi)
    private CheckBox cb_xieyi;
    @ViewInject(R.id.bt_comfirm)
    private Button bt_comfirm;
    private String order_id;
    /**
     * Passed unchanged into both the contract-preview and the commit request parameters.
     */
    private boolean use_wallet;
    /**
     * Set only by the radio listeners. It selects the interest formula, the agreement or tips
     * layout, the request parameters and the next screen.
     */
    private boolean isXiMu;
    /**
     * When true, the agreement text gains two extra links, the toast names all three documents,
     * and a registration request must succeed before the SMS step.
     */
    private boolean needReg = false;
    /**
     * Kept so onReceiveMsg can fill the code into the open dialog; it stays null until
     * commitWithSmsCode first creates it.
     */
    private InsertCodeView insertView;

    /**
     * Stays null until a contract request succeeds, and keeps its old value if a later request
     * fails. The first agreement link opens it.
     */
    private String previewUrl;
    /**
     * Treated as a yearly fraction on a 360-day basis: interest is money × rate × days / 360.
     */
    private double rate;
    private double dianrongRate;
    /**
     * Minimum amount for DianRong. The check in changeCheck ignores it when it is not above 0.005,
     * so a value of 0 means no limit.
     */
    private double dianrongMin;
    private int blue = Color.parseColor("#007aff");
    private double dianrongDays;
    private String inte;
    /**
     * Term sent as the time argument of both the contract-preview and the commit parameters.
     */
    private final int time = 30;
    /**
     * Kept as text for display and parsed with Double.parseDouble wherever interest is computed,
     * so a null or non-numeric value throws there.
     */
    private String money;

    /**
     * All loan values travel as intent extras. dianrongDays is passed as an int but stored in a
     * double field.
     */
    public static void toThis(Context context, String order_id, boolean use_wallet, String money, double rate, double dianrongRate, double dianrongMin, int dianrongDays) {
        Intent intent = new Intent(context, P2PPayActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("use_wallet", use_wallet);
        intent.putExtra("money", money);
        intent.putExtra("rate", rate);
        intent.putExtra("dianrongRate", dianrongRate);
        intent.putExtra("dianrongMin", dianrongMin);
        intent.putExtra("dianrongDays", dianrongDays);
        context.startActivity(intent);
    }

    @Event(R.id.iv_back)
    private void back(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("申请借款");
        order_id = getIntent().getStringExtra("order_id");
        use_wallet = getIntent().getBooleanExtra("use_wallet", false);
        money = getIntent().getStringExtra("money");
        rate = getIntent().getDoubleExtra("rate", 0);
        dianrongDays = getIntent().getIntExtra("dianrongDays", 0);
        dianrongRate = getIntent().getDoubleExtra("dianrongRate", 0);
        dianrongMin = getIntent().getDoubleExtra("dianrongMin", 0);
        // Must run after the extras are read, because the formatting and channel choice in
        // initView use these fields.
        initView();
    }

    private void initView() {
        // The listeners are registered before the setChecked calls below, so the initial selection
        // already runs changeCheck.
        rb_p2p_dianrong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isXiMu = false;
                    changeCheck();
                }
            }
        });
        rb_p2p_ximu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isXiMu = true;
                    changeCheck();
                }
            }
        });

        // %.0f drops the fraction with rounding: a minimum of 500.4 is shown as 500.
        tv_dianrongmin.setText(String.format("最低借款金额不得低于%.0f元", dianrongMin));

        SpannableStringBuilder builder = new SpannableStringBuilder("当前订单需借款" + money + "元");
        // Colors the amount only. It starts at index 7, the length of the seven-character prefix,
        // and stops before the trailing "元".
        SpanUtils2.setForegroundColor(builder, ctx.getResources().getColor(R.color.yellow_money), 7, builder.length() - 1);
        tv_money.setText(builder);
        tv_money_big.setText(money);
        double a = Double.parseDouble(money);
        // Initial XiMu-style estimate, replaced by changeCheck. Example: money 1000 and rate 0.36
        // give 1000 × 0.36 × 30 / 360 = 30.00元.
        tv_interest.setText(String.format("%.2f元", a * rate * 30 / 360));

        // The choice is shown only when both rates are positive, and DianRong is then the default.
        // With only rate positive, XiMu is fixed; otherwise DianRong is fixed and the title
        // replaces the choice.
        if (rate > 0 && dianrongRate > 0) {
            rg_p2prepay.setVisibility(View.VISIBLE);
            tv_title.setVisibility(View.GONE);
            rb_p2p_dianrong.setChecked(true);
        } else if (rate > 0) {
            rg_p2prepay.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            rb_p2p_ximu.setChecked(true);
        } else {
            rg_p2prepay.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            rb_p2p_dianrong.setChecked(true);
        }
        // Needed so the ClickableSpans that xiMuContract puts into tv_xieyi respond to taps.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
    }


    private void changeCheck() {
        // Converts the yearly fraction into a daily percentage: a rate of 0.36 gives 0.36 × 100 /
        // 360 = 0.10%/天.
        tv_rate.setText(String.format("费率%.2f%%/天", isXiMu ? rate * 100 / 360 : dianrongRate * 100 / 360));
        tv_time.setText(isXiMu ? "30天" : "1个月");
        double a = Double.parseDouble(money);
        if (isXiMu) {
            inte = String.format("%.2f元", a * rate * 30 / 360);
        } else {
            // DianRong uses dianrongDays instead of the fixed 30. Example: 2000 × 0.18 × 30 / 360
            // = 30.00元. The result in inte is later passed to the contract screen.
            inte = String.format("%.2f元", a * dianrongRate * dianrongDays / 360);
        }
        tv_interest.setText(inte);
        // Resets the button and the minimum hint on each switch, so returning to XiMu re-enables a
        // button that DianRong had blocked.
        bt_comfirm.setEnabled(true);
        bt_comfirm.setText("提交申请");
        tv_dianrongmin.setVisibility(View.GONE);
        // Blocks only DianRong. Example: a minimum of 500 with money 300 disables the button as
        // 不可申请 and shows the minimum hint.
        if (dianrongMin > 0.005 && a < dianrongMin&&!isXiMu) {
            bt_comfirm.setEnabled(false);
            bt_comfirm.setText("不可申请");
            tv_dianrongmin.setVisibility(View.VISIBLE);
        }
        loadContract();
    }

    private void loadContract() {
        // DianRong shows only the tips and returns early, so no agreement text is built and no
        // preview is fetched for it.
        if (isXiMu) {
            ll_tips.setVisibility(View.GONE);
            ll_xieyi.setVisibility(View.VISIBLE);
        } else {
            ll_tips.setVisibility(View.VISIBLE);
            ll_xieyi.setVisibility(View.GONE);
            return;
        }
        // The links are built before the request returns, so tapping the contract link early opens
        // whatever previewUrl currently holds, possibly null.
        xiMuContract();


        P2PViewContractParams xiMuContractParams = new P2PViewContractParams(order_id, use_wallet, time, isXiMu);
        x.http().post(xiMuContractParams, new EmptyCallback(false) {
            @Override
            public void onSuccess(String result) {
                ContractResp contractResp = GsonUtils.fromJson(result, ContractResp.class);
                if (contractResp.isCorrect()) {
                    previewUrl = contractResp.cont_url;
                }
            }
        });
    }

    @Event(R.id.bt_comfirm)
    private void commitClick(View v) {
        // For XiMu, submission requires the agreement box to be checked. The toast wording depends
        // on needReg, to match the links shown.
        if (isXiMu) {
            if (!cb_xieyi.isChecked()) {
                if (!needReg) {
                    ToastUtils.showShortToast("请先阅读并签署《一期金融借款合同》后再提交");
                } else {
                    ToastUtils.showShortToast("请先阅读并签署《一期金融借款合同》、《e签宝注册协议》、《e签宝隐私声明》后再提交");
                }
                return;
            }
            // Registration comes first, and commitWithSmsCode runs only if that response is
            // correct; on failure nothing further happens.
            if (needReg) {
                x.http().get(new P2PRegParams(), new EmptyCallback(true) {
                    @Override
                    public void onSuccess(String result) {
                        CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                        if (resp.isCorrect()) {
                           commitWithSmsCode();
                        }
                    }
                });
            } else {
                commitWithSmsCode();
            }
        } else {
            commitWithSmsCode();
        }
    }

    private void commitWithSmsCode() {
        // The verified flag lives in ApiUrls, not in this activity, so once it is set, later
        // submissions skip the code dialog.
        if (ApiUrls.isCodeVerified()) {
            commit();
        } else {
            insertView = new InsertCodeView(ctx, App.getUsername(), 5);
            insertView.setInsertListener(new InsertCodeView.InsertCodeListener() {
                @Override
                public void codeIsRight(String code) {
                    // Set before commit so that a retry after a failed commit does not ask for the
                    // code again.
                    ApiUrls.setCodeVerified(true);
                    commit();
                }
            });
            insertView.show();
        }
    }

    private void commit() {
        P2PCommitParams commitParams = new P2PCommitParams(order_id, use_wallet, time, isXiMu);
        showWait();
        // hideWait is in onFinished so the wait indicator clears on both success and failure.
        x.http().post(commitParams, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                ContractResp contractResp = GsonUtils.fromJson(result, ContractResp.class);
                // On a correct response the contract screen for the chosen channel receives
                // load_no and the display strings, including inte from changeCheck. This activity
                // then finishes, so back does not return here.
                if (contractResp.isCorrect()) {
                    if (isXiMu) {
                        P2PContractActivity.toThis(ctx, contractResp.load_no, "签署合同", contractResp.cont_url, "30天", money + "元", inte, order_id, isXiMu);
                        finish();
                    } else {
                        P2PDianRongContractActivity.toThis(ctx, contractResp.load_no, "1个月", money + "元", inte, order_id);
                        finish();
                    }
                }
            }
        });
    }

    private void xiMuContract() {
        // Builds the XiMu agreement sentence. The contract link reads previewUrl at tap time, not
        // at build time.
        SpanUtils spanUtils = new SpanUtils();

        spanUtils.append("我已阅读并同意签署")
                .append("《一期金融借款合同》")
                .setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.toThis(ctx, "借款合同预览", previewUrl);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(blue);
                        ds.setUnderlineText(false);
                    }
                });
        // The two extra documents open fixed URLs from ApiUrls with an empty page title.
        if (needReg) {
            spanUtils.append("、")
                    .append("《e签宝注册协议》")
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            WebViewActivity.toThis(ctx, "", ApiUrls.AgreementUrls.getRegAgreementUrl());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(blue);
                            ds.setUnderlineText(false);
                        }
                    })
                    .append("、")
                    .append("《e签宝隐私声明》")
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            WebViewActivity.toThis(ctx, "", ApiUrls.AgreementUrls.getPrivacyUrl());
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(blue);
                            ds.setUnderlineText(false);
                        }
                    });
        }
        tv_xieyi.setText(spanUtils.create());
    }

    @Override
    public void onReceiveMsg(String num) {
        // An SMS without a four-digit code is ignored, and a code arriving before any dialog
        // exists is dropped.
        String code = FormatUtils.extractFourDigitCode(num);
        if (!TextUtils.isEmpty(code)) {
            if (insertView != null) {
                insertView.autoComplete(code);
            }
        }
    }
}
