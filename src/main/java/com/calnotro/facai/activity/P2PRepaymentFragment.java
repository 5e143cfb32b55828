/*
 * Shows the repayment account and unpaid amounts for one of two sources, dianrong or ximu, both
 * taken from one RepayBankParams response. initView runs first, from onViewCreated: it builds the
 * shared explanation dialog builder and decides which source is active, from the host
 * P2PEnterActivity's state or else from the isXiMu argument. Checking either radio button sets the
 * shared isXiMu flag and calls loadData, and onStart calls loadData again. loadData reads isXiMu
 * to pick which response block fills the views and which sections are visible. The question icons
 * reuse the builder to show each source's tips.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.RepayBankData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.RepayBankParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.widget.CustomDialog;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_p2prepayment)
public class P2PRepaymentFragment extends BaseFragment {

    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_account)
    private TextView tv_account;
    @ViewInject(R.id.tv_seven)
    private TextView tv_seven;
    @ViewInject(R.id.tv_thirty)
    private TextView tv_thirty;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.ll_tip)
    private LinearLayout ll_tip;
    @ViewInject(R.id.rb_p2p_dianrong)
    private RadioButton rb_p2p_dianrong;
    @ViewInject(R.id.rb_p2p_ximu)
    private RadioButton rb_p2p_ximu;
    @ViewInject(R.id.rg_p2prepay)
    private RadioGroup rg_p2prepay;
    @ViewInject(R.id.iv_question)
    private ImageView iv_question;
    @ViewInject(R.id.iv_question_ximu)
    private ImageView iv_question_ximu;
    @ViewInject(R.id.ll_ximu_title)
    private LinearLayout ll_ximu_title;
    @ViewInject(R.id.ll_ximu_transfer)
    private LinearLayout ll_ximu_transfer;

    @ViewInject(R.id.tv_transfer_bank)
    private TextView tv_transfer_bank;

    @ViewInject(R.id.tv_transfer_name)
    private TextView tv_transfer_name;

    @ViewInject(R.id.tv_transfer_account)
    private TextView tv_transfer_account;

    @ViewInject(R.id.tv_ximu_withhold_tip)
    private TextView tv_ximu_withhold_tip;

    @ViewInject(R.id.ll_ximu_transfer_tuijian)
    private LinearLayout ll_ximu_transfer_tuijian;
    @ViewInject(R.id.iv_withhold_tuijian)
    private ImageView iv_withhold_tuijian;

    @ViewInject(R.id.tv_transfer_bank_tuijian)
    private TextView tv_transfer_bank_tuijian;

    @ViewInject(R.id.tv_transfer_name_tuijian)
    private TextView tv_transfer_name_tuijian;

    @ViewInject(R.id.tv_transfer_account_tuijian)
    private TextView tv_transfer_account_tuijian;

    @ViewInject(R.id.tv_withhold_unable)
    private TextView tv_withhold_unable;

    private CustomDialog.Builder builder;

    /**
     * Chooses which response block loadData shows. Only the radio listeners change it, so the
     * initial setChecked calls in initView decide its first value.
     */
    private boolean isXiMu = false;

    /**
     * The flag is read back in initView only when the host is not a P2PEnterActivity.
     */
    public static P2PRepaymentFragment newInstance(boolean isXiMu) {
        P2PRepaymentFragment fragment = new P2PRepaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isXiMu", isXiMu);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * The cast needs the host context to be a BaseActivity.
     */
    @Event(R.id.rl_back)
    private void back(View v) {
        ((BaseActivity) ctx).finish();
    }

    @Event(R.id.rl_right)
    private void right(View v) {
        MainActivity.toThis(ctx, 0);
    }

    @Event(R.id.tv_modify)
    private void modify(View v) {
        // Opens the edit screen. When the user returns, onStart reloads, so saved changes appear
        // here.
        startActivity(new Intent(ctx, P2PRepaymentModifyActivity.class));
    }

    @Event(R.id.iv_close)
    private void close(View v) {
        // The banner stays hidden only until the next successful load, which makes it visible
        // again.
        ll_tip.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads each time the fragment starts, not only on first display.
        loadData();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    private void initView() {
        // Built once and reused. Each tap on a question icon sets a new message and creates a
        // fresh dialog from it.
        builder = new CustomDialog.Builder(ctx);
        builder.setTitle("还款说明").setPositive(ContextCompat.getColor(ctx, R.color.common_red), Gravity.NO_GRAVITY)
                .setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        rb_p2p_dianrong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A switch checks one button and unchecks the other. Only the checked side passes
                // this test, so one switch sends one request.
                if (b) {
                    isXiMu = false;
                    loadData();
                }
            }
        });
        rb_p2p_ximu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isXiMu = true;
                    loadData();
                }
            }
        });

        // The host's state picks the mode. Only "all" shows the radio group so the user can
        // switch, and every other state shows a fixed title instead.
        if (ctx instanceof P2PEnterActivity) {
            String state = ((P2PEnterActivity) ctx).getState();
            if ("all".equals(state)) {
                rg_p2prepay.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                rb_p2p_dianrong.setChecked(true);
            } else {
                rg_p2prepay.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                // Any state other than "all" or "dianrong" falls through to the ximu branch.
                if ("dianrong".equals(((P2PEnterActivity) ctx).getState())) {
                    rb_p2p_dianrong.setChecked(true);
                    tv_title.setText("二期代扣账户");
                } else {
                    rb_p2p_ximu.setChecked(true);
                    tv_title.setText("一期还款账户");
                }
            }
        } else {
            rg_p2prepay.setVisibility(View.GONE);
            tv_title.setVisibility(View.VISIBLE);
            // getArguments is only filled when the fragment was made through newInstance.
            if (getArguments().getBoolean("isXiMu")) {
                rb_p2p_ximu.setChecked(true);
                tv_title.setText("一期还款账户");
            } else {
                rb_p2p_dianrong.setChecked(true);
                tv_title.setText("二期代扣账户");
            }
        }
    }

    private void loadData() {
        // The wait indicator is hidden in onFinished, which runs after both success and failure.
        showWait();
        x.http().get(new RepayBankParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                DataResp<RepayBankData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<RepayBankData>>() {
                }.getType());
                // When the response is not correct, every view keeps what the previous load put
                // there.
                if (resp.isCorrect()) {
                    tv_tips.setText(resp.data.msg);
                    ll_tip.setVisibility(View.VISIBLE);
                    // The listeners are bound again on each load, so they show the tips from the
                    // latest response.
                    iv_question.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (resp.data.dianrong != null) {
                                builder.setMessage(resp.data.dianrong.tips).create().show();
                            }
                        }
                    });

                    iv_question_ximu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.setMessage(resp.data.ximu.tips).create().show();
                        }
                    });

                    // The ximu layout needs both the flag and a ximu block. For example, with
                    // isXiMu true, a null ximu and a non-null dianrong, control reaches the
                    // dianrong branch and dianrong data is shown.
                    if (isXiMu && resp.data.ximu != null) {
                        //是否代扣  1是 0不扣
                        if (resp.data.ximu.iswithhold == 1) {
                            // iswithhold equal to 1 shows the plain transfer section with the
                            // capital* account and hides the recommended section and the unable
                            // notice.
                            ll_ximu_title.setVisibility(View.VISIBLE);
                            ll_ximu_transfer.setVisibility(View.VISIBLE);
                            ll_ximu_transfer_tuijian.setVisibility(View.GONE);
                            tv_withhold_unable.setVisibility(View.GONE);
                            tv_transfer_bank.setText(resp.data.ximu.capitalOpenBank);
                            tv_transfer_name.setText(resp.data.ximu.capitalBankName);
                            tv_transfer_account.setText(resp.data.ximu.capitalBankNo);


                        } else {
                            // Any iswithhold value other than 1 lands here, not just 0. The
                            // capital* account goes into the recommended section instead, with its
                            // icon hidden and the unable notice shown.
                            ll_ximu_title.setVisibility(View.VISIBLE);
                            tv_ximu_withhold_tip.setVisibility(View.GONE);
                            ll_ximu_transfer_tuijian.setVisibility(View.VISIBLE);
                            iv_withhold_tuijian.setVisibility(View.GONE);
                            tv_withhold_unable.setVisibility(View.VISIBLE);
                            tv_transfer_bank_tuijian.setText(resp.data.ximu.capitalOpenBank);
                            tv_transfer_name_tuijian.setText(resp.data.ximu.capitalBankName);
                            tv_transfer_account_tuijian.setText(resp.data.ximu.capitalBankNo);
                        }
                        // The top fields show the user's own card fields from the ximu block. The
                        // capital* fields went to the transfer section above.
                        tv_bank.setText(resp.data.ximu.open_bank_name);
                        tv_name.setText(resp.data.ximu.bank_account_name);
                        tv_account.setText(resp.data.ximu.bank_card_id);
                        // Both unpaid amounts pass through FormatUtils.formatYuan before display.
                        tv_seven.setText(FormatUtils.formatYuan(resp.data.ximu.seven_day_unpaid));
                        tv_thirty.setText(FormatUtils.formatYuan(resp.data.ximu.thirty_day_unpaid));
                    } else if (resp.data.dianrong != null) {
                        // The dianrong view hides every ximu section, so switching back from ximu
                        // leaves none of them showing.
                        ll_ximu_title.setVisibility(View.GONE);
                        ll_ximu_transfer.setVisibility(View.GONE);
                        ll_ximu_transfer_tuijian.setVisibility(View.GONE);
                        tv_withhold_unable.setVisibility(View.GONE);
                        // For dianrong, the top fields come from the capital* fields.
                        tv_bank.setText(resp.data.dianrong.capitalOpenBank);
                        tv_name.setText(resp.data.dianrong.capitalBankName);
                        tv_account.setText(resp.data.dianrong.capitalBankNo);
                        tv_seven.setText(FormatUtils.formatYuan(resp.data.dianrong.seven_day_unpaid));
                        tv_thirty.setText(FormatUtils.formatYuan(resp.data.dianrong.thirty_day_unpaid));
                        tv_tips.setText(resp.data.msg);
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }
}
