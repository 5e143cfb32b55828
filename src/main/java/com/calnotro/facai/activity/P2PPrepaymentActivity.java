/*
 * Runs an early-repayment flow for one order. It shows the total passed in, loads today's payoff
 * amount and the repayment bank account, submits an application and then switches to a success
 * layout. onCreate starts two independent requests, and each shows a wait indicator and hides it
 * in onFinished. The today field is shared between the payoff response and prepay: prepay sends
 * it, and the payoff response sets it just before enabling the button.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.RepayBankData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PPrepayApplyParams;
import com.calnotro.facai.http.P2PPrepaymentParams;
import com.calnotro.facai.http.RepayBankParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.widget.CustomDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2pprepayment)
public class P2PPrepaymentActivity extends BaseActivity {

    @ViewInject(R.id.tv_allmoney)
    private TextView tv_allmoney;
    @ViewInject(R.id.tv_todaymoney)
    private TextView tv_todaymoney;
    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_account)
    private TextView tv_account;
    @ViewInject(R.id.bt_prepay)
    private Button bt_prepay;
    @ViewInject(R.id.ll_prepay_tips)
    private LinearLayout ll_prepay_tips;
    @ViewInject(R.id.ll_apply)
    private LinearLayout ll_apply;
    @ViewInject(R.id.ll_success)
    private LinearLayout ll_success;
    @ViewInject(R.id.iv_question)
    private ImageView iv_question;
    @ViewInject(R.id.bt_back)
    private Button bt_back;
    @ViewInject(R.id.bt_home)
    private Button bt_home;
    /**
     * Order id, used by both the payoff query and the application.
     */
    private String id;
    private String allmoney;
    private String orderMoney;
    /**
     * Payoff amount as returned by the server; null until the payoff request succeeds.
     */
    private String today;

    @Event(R.id.bt_back)
    private void back(View v) {
        finish();
    }

    @Event(R.id.bt_home)
    private void home(View v) {
        MainActivity.toThis(ctx, 0);
    }

    /**
     * The three values travel as intent extras; allMoney is only displayed, while orderMoney is
     * sent with the payoff query.
     */
    public static void start(Context context, String id, String orderMoney, String allMoney) {
        Intent intent = new Intent(context, P2PPrepaymentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("orderMoney", orderMoney);
        intent.putExtra("allmoney", allMoney);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("提前还款");
        id = getIntent().getStringExtra("id");
        orderMoney = getIntent().getStringExtra("orderMoney");
        allmoney = getIntent().getStringExtra("allmoney");
        tv_allmoney.setText(allmoney);
        showWait();
        // If this request fails or returns an error, today stays null and the prepay button is
        // left in its layout state.
        x.http().get(new P2PPrepaymentParams(id, orderMoney), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<P2PPrepaymentData> dataResp = GsonUtils.fromJson(result, new TypeToken<DataResp<P2PPrepaymentData>>() {
                }.getType());
                if (dataResp.isCorrect()) {
                    today = dataResp.data.s_total;
                    tv_todaymoney.setText(dataResp.data.s_total);
                    bt_prepay.setEnabled(true);
                }
            }
        });
        showWait();
        x.http().get(new RepayBankParams(), new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<RepayBankData> dataResp = GsonUtils.fromJson(result, new TypeToken<DataResp<RepayBankData>>() {
                }.getType());
                if (dataResp.isCorrect()) {
                    // Only the ximu part supplies the account fields. If it is null, the fields
                    // stay empty and the question icon gets no click listener.
                    if (dataResp.data.ximu != null) {
                        tv_bank.setText(dataResp.data.ximu.open_bank_name);
                        tv_name.setText(dataResp.data.ximu.bank_account_name);
                        tv_account.setText(dataResp.data.ximu.bank_card_id);
                        iv_question.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
                                builder.setTitle("还款说明").setPositive(ContextCompat.getColor(ctx, R.color.common_red), 0).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // The dialog text comes from the dianrong part, so when that part
                                // is null the dialog shows only its title and button.
                                if (dataResp.data.dianrong != null) {
                                    builder.setMessage(dataResp.data.dianrong.tips);
                                }
                                builder.create().show();
                            }
                        });
                    }
                }
            }
        });
    }

    @Event(R.id.bt_prepay)
    private void prepay(View v) {
        showWait();
        // Sends the amount captured from the payoff response, not the one passed in at launch.
        x.http().get(new P2PPrepayApplyParams(id, today), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp commonResp = GsonUtils.fromJson(result, CommonResp.class);
                // Only a correct response switches the screen; on an error the apply layout stays,
                // so the user can press the button again.
                if (commonResp.isCorrect()) {
                    showSuccess();
                }
            }
        });
    }

    /**
     * Swaps the apply layout for the success layout and shows the back and home buttons, which
     * close this screen or open the main screen.
     */
    public void showSuccess() {
        bt_prepay.setVisibility(View.GONE);
        ll_prepay_tips.setVisibility(View.GONE);
        bt_home.setVisibility(View.VISIBLE);
        bt_back.setVisibility(View.VISIBLE);
        ll_apply.setVisibility(View.GONE);
        ll_success.setVisibility(View.VISIBLE);
    }

    /**
     * Gson target for the data field of the payoff response. s_total is kept as text and shown
     * verbatim.
     */
    public static class P2PPrepaymentData {
        public String s_total;
    }
}
