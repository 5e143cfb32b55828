/*
 * Runs the withdrawal screen. The cap on what can be withdrawn is the wallet balance minus a
 * non-withdrawable part, both passed in the intent. A text watcher on the amount field enables the
 * submit button only while the amount plus any fee fits under that cap. The fee rate and its
 * threshold start as defaults and are replaced when the rate request started in onCreate succeeds.
 * Submitting needs a selected account, which comes from the account list or from setAccount.
 * Submit opens a confirmation popup, then an SMS-code dialog whose success posts the withdrawal,
 * and incoming SMS bodies can fill that dialog's code automatically.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.AccountItem;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.http.AccountListParams;
import com.calnotro.facai.http.CashParams;
import com.calnotro.facai.http.CashRateParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.InsertCodeView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cash)
public class CashActivity extends AbsReceiveSMSActivity {
    @ViewInject(R.id.tv_account)
    private TextView tv_account;
    @ViewInject(R.id.tv_cashmoney)
    private TextView tv_cashmoney;
    @ViewInject(R.id.tv_cashall)
    private TextView tv_cashall;
    @ViewInject(R.id.et_money)
    private EditText et_money;
    @ViewInject(R.id.bt_cash)
    private Button bt_cash;
    @ViewInject(R.id.todial)
    private TextView todial;
    @ViewInject(R.id.ll_set_account)
    private LinearLayout ll_set_account;
    @ViewInject(R.id.ll_add_account)
    private LinearLayout ll_add_account;

    /**
     * Last parsed amount, written by both the text watcher and toCash; unparsable or empty input
     * becomes 0.
     */
    private double money;
    private double available = 0;
    /**
     * Withdrawal cap, computed once in onCreate from the intent extras and clamped so it is never
     * negative.
     */
    private double cash_amount;
    private double non_present_amount;
    private AccountItem checkedItem;
    private View popview;
    private PopupWindow popwindow;
    private InsertCodeView insertView;

    /**
     * Defaults used until loadCate succeeds. A fee applies only when the amount is at least
     * cashRateMin; for example 2000 * 0.006 gives a fee of 12.
     */
    private int cashRateMin = 1000;
    private double cashRate = 0.006;


    @Event(R.id.bt_cash)
    private void toCash(View view) {
        try {
            money = Double.parseDouble(et_money.getText().toString());
        } catch (Exception e) {
            money = 0;
        }

        // Only the bare amount is compared with the cap here; the fee-inclusive check lives in the
        // text watcher, which keeps the button disabled when amount plus fee exceeds the cap.
        if (money > cash_amount) {
            ToastUtils.showShortToast("输入金额超出可提现金额，请重新输入");
            et_money.setText("");
            return;
        }

        // An account is needed because cash() reads checkedItem.account_id without a null check.
        if (checkedItem == null) {
            ToastUtils.showShortToast("请选择提现账户");
            return;
        }


        KeyboardUtils.hideSoftInput(et_money, ctx);
        showPop();
    }

    @Event(R.id.tv_cashall)
    private void cashAll(View view) {
        // Fills the field with the cap minus the fee charged on the whole cap. For example, a cap
        // of 2000 gives a fee of 12 and writes 1988.00.
        double fees = 0;
        if (cash_amount >= cashRateMin) {
            fees = cash_amount * cashRate;
        }

        // setText fires the text watcher synchronously, which recalculates the fee on the new
        // value and sets the label. The fee message below then replaces that label, reporting the
        // fee computed on the whole cap.
        et_money.setText(FormatUtils.formatPrice(cash_amount - fees));
        if (fees > 0) {
            tv_cashmoney.setText(String.format("额外扣除¥%.2f手续费（费率%.1f%%）", fees, cashRate * 100));
        }
    }

    @Event(R.id.todial)
    private void todial(View view) {
    }

    @Event(R.id.ll_add_account)
    private void add_cash(View view) {
        startActivity(new Intent(ctx, CashAddAccountActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("我要提现");
        setRightText("明细", R.drawable.mingxi);

        // Asynchronous; until the rate reply arrives, the fee checks use the field defaults.
        loadCate();
        available = getIntent().getDoubleExtra("available", 0);
        non_present_amount = getIntent().getDoubleExtra("non_present_amount", 0);
        // Rounds to two decimals via format and parse, so later comparisons work in cents.
        // Example: 100.456 - 0.3 becomes 100.16. The format uses Locale.US so the decimal
        // separator is always ".", which parseDouble expects.
        cash_amount = Double.parseDouble(String.format(Locale.US, "%.2f", (available - non_present_amount)));
        if (cash_amount < 0) {
            cash_amount = 0;
        }
        tv_cashmoney.setText(String.format("钱包余额%.2f元，当前可提现金额：%.2f元", available, cash_amount));
        // The rules text is formatted from the rate values held at this moment, which are the
        // defaults unless the rate reply has already arrived.
        todial.setText(String.format("1.提现申请处理后，预计3-5个工作日（节假日顺延）到账;\n" +
                "2.退货结算费、退货运费、退货补贴费仅可用于消费,不可提现;\n" +
                "3.提现金额大于或等于%d元，收取%.1f%%的手续费，手续费从提现金额中直接扣除;\n" +
                "4.所有提现从支付时的使用的渠道原路退回，与发起的提现申请的账户无关;\n" +
                "5.系统监测到异常提现的，账户将冻结30天，冻结期间账户余额暂无法使用。异常情况如：大金额充值后连续多次申请提现，或者示例商城监测到其他可能影响账户安全的情况。", cashRateMin, cashRate * 100));
        // Stays disabled until the watcher sees an amount of at least one cent that fits under the
        // cap with its fee.
        bt_cash.setEnabled(false);

        et_money.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                try {
                    money = Double.parseDouble(s.toString());
                } catch (Exception e) {
                    money = 0;
                }

                // Covers empty, unparsable and sub-cent input, since all of them leave money below
                // 0.01; the label returns to the balance message.
                if (money < 0.01) {
                    tv_cashmoney.setTextColor(ContextCompat.getColor(ctx, R.color.myfont8));
                    tv_cashmoney.setText(String.format("钱包余额%.2f元，当前可提现%.2f元", available, cash_amount));
                    tv_cashall.setVisibility(View.VISIBLE);
                    bt_cash.setEnabled(false);
                    return;
                }

                // Example with a cap of 1600: an amount of 1500 costs a fee of 9, and 1509 fits,
                // so the button is enabled; 999 costs no fee, so the whole cap is usable below the
                // threshold.
                double fees = 0;
                if (money >= cashRateMin) {
                    fees = money * cashRate;
                }

                if (money + fees <= cash_amount) {
                    bt_cash.setEnabled(true);
                    tv_cashmoney.setTextColor(ContextCompat.getColor(ctx, R.color.myfont8));

                    if (fees > 0) {
                        tv_cashmoney.setText(String.format("额外扣除¥%.2f手续费（费率%.1f%%）", fees, cashRate * 100));
                        tv_cashall.setVisibility(View.INVISIBLE);
                    } else {
                        tv_cashmoney.setText(String.format("钱包余额%.2f元，当前可提现%.2f元", available, cash_amount));
                        tv_cashall.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The over-limit state shows a red warning and hides the withdraw-all link
                    // until the amount is lowered.
                    tv_cashmoney.setTextColor(ContextCompat.getColor(ctx, R.color.common_red));
                    tv_cashmoney.setText("输入金额超过可提现金额");
                    tv_cashall.setVisibility(View.INVISIBLE);
                    bt_cash.setEnabled(false);
                }
            }
        });

        loadData();
        KeyboardUtils.showSoftInput(et_money, ctx);
    }


    @Override
    public void onRightClick(View view) {
        startActivity(new Intent(ctx, CashLogActivity.class));
    }

    private void loadData() {
        AccountListParams params = new AccountListParams();
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<AccountItem>> resp = GsonUtils.fromJsonType(result, new TypeToken<DataResp<ArrayList<AccountItem>>>() {
                }.getType());
                // The first returned account becomes the selection and the set-account row
                // replaces the add-account row; an empty or failed reply leaves the layout as
                // inflated.
                if (resp.isCorrect() && resp.data != null && resp.data.size() > 0) {
                    setAccount(resp.data.get(0));
                    ll_set_account.setVisibility(View.VISIBLE);
                    ll_add_account.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onRestart() {
        // Reloads only while no account is selected, so returning from the add-account screen can
        // pick up a newly created account.
        if (checkedItem == null) {
            loadData();
        }
        super.onRestart();
    }

    @Subscribe
    public void setAccount(AccountItem item) {
        checkedItem = item;
        tv_account.setText(item.account);
    }

    @Event(R.id.ll_set_account)
    private void setAccount(View v) {
        // Passes the current selection, which may still be null, to the account picker.
        CashAccountActivity.start(ctx, checkedItem);
    }


    private void showPop() {
        // The popup is rebuilt whenever it is not showing, so its amount label shows the current
        // money value.
        if (popwindow == null || !popwindow.isShowing()) {
            initPop();
        }

        if (!popwindow.isShowing()) {
            popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
        }
    }

    private void hidePop() {
        // Reached only from the popup's cancel button, so popwindow has already been created by
        // initPop.
        if (popwindow.isShowing()) {
            popwindow.dismiss();
        }
    }


    private void initPop() {
        // A fresh view is inflated on each call, so listeners and labels always bind to the
        // current money value.
        popview = LayoutInflater.from(ctx).inflate(R.layout.pop_cash, null);
        popwindow = new PopupWindow(popview, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(0x00000000));//点击外部popwindow消失
        popwindow.setAnimationStyle(R.style.PopupAnimation);    //设置动画
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        // Focusable lets the popup take key and touch focus while it is showing.
        popwindow.setFocusable(true);

        TextView tv = (TextView) popview.findViewById(R.id.tv_cashmoney);
        tv.setText("提现金额:" + FormatUtils.formatPrice(money) + "元");
        if (money > 1000) {
            tv.append(String.format(",额外扣除%.1f%%手续费", cashRate * 100));
        }

        popview.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup stays open here; the SMS dialog opens on top of it.
                cashWithSms();
            }
        });
        popview.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePop();
            }
        });
    }

    @Override
    protected void onStop() {
        // Hides the keyboard before the activity stops, since onCreate opened it on the amount
        // field.
        KeyboardUtils.hideSoftInput(et_money, ctx);
        super.onStop();
    }

    /**
     * Rate reply: loadCate stores poundage as the fraction applied to an amount and min_balance as
     * the amount at which the fee starts.
     */
    public static class CateResp extends CommonResp {
        public double poundage;
        public int min_balance;
    }

    private void loadCate() {
        // On failure or an incorrect reply, the defaults stay in force; no wait dialog is shown
        // for this request.
        x.http().get(new CashRateParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                CateResp resp = GsonUtils.fromJson(result, CateResp.class);
                if (resp.isCorrect()) {
                    cashRate = resp.poundage;
                    cashRateMin = resp.min_balance;
                }
            }
        });
    }


    public static void toThis(Context context, double available, double non_present_amount) {
        // A balance under half a cent, for example 0.004, counts as empty; the toast is shown and
        // the screen is never started.
        if (available < 0.005) {
            ToastUtils.showShortToast("可用余额不足");
            return;
        }

        Intent i = new Intent(context, CashActivity.class);
        i.putExtra("available", available);
        i.putExtra("non_present_amount", non_present_amount);
        context.startActivity(i);
    }


    public void cashWithSms() {
        // A new dialog is built on each confirmation and kept in insertView so onReceiveMsg can
        // fill its code.
        insertView = new InsertCodeView(ctx, App.getUsername(), 12);
        insertView.setInsertListener(new InsertCodeView.InsertCodeListener() {

            @Override
            public void codeIsRight(String code) {
                cash();
            }
        });
        insertView.show();
    }

    public void cash() {
        // The amount is sent as the formatted string of money, and the same string is later shown
        // on the result screen.
        CashParams params = new CashParams(checkedItem.account_id, FormatUtils.formatPrice(money));
        showWait();
        x.http().post(params, new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                // Only a correct reply moves on to the result screen and closes this one;
                // otherwise the screen stays open so the user can retry.
                if (resp.isCorrect()) {
                    WalletRechargeResultActivity.toCash(ctx, params.amount, checkedItem.account);
                    finish();
                }
            }
        });
    }

    @Override
    public void onReceiveMsg(String msgbody) {
        String code = FormatUtils.extractFourDigitCode(msgbody);
        // Messages with no code, or arriving before any SMS dialog was opened, are ignored.
        if (!TextUtils.isEmpty(code) && insertView != null) {
            insertView.autoComplete(code);
        }
    }

}
