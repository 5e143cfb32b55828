/*
 * Edits the ximu repayment account. onCreate loads the current values and the bank name list with
 * the same RepayBankParams request the repayment fragment uses. The user picks a bank from a
 * single-choice dialog. modify checks the form fields, then posts the bank name, card number and
 * phone, and closes the screen on success.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.RepayBankData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.PrepaymentModifyParams;
import com.calnotro.facai.http.RepayBankParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils2;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2_prepayment_modify)
public class P2PRepaymentModifyActivity extends BaseActivity {

    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;

    @ViewInject(R.id.tv_name)
    private TextView tv_name;

    @ViewInject(R.id.tv_account)
    private TextView tv_account;

    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    /**
     * Index of the chosen bank in bankname_list. -1 leaves the dialog with nothing preselected,
     * and each pick is stored so the dialog reopens with that choice checked.
     */
    private int bank = -1;
    /**
     * Stays null until loadData succeeds. setBank refuses to open the dialog until then.
     */
    private String[] bankname_list;

    @Event(R.id.tv_modify)
    private void modify(View v) {
        // The checks run in order: card number, phone, then bank. The first one that fails shows a
        // toast and nothing is sent.
        if (TextUtils.isEmpty(tv_account.getText().toString())){
            ToastUtils.showShortToast("请填写银行卡号");
            return;
        }
        if (!PhoneUtils2.isPhoneNumber(tv_phone.getText().toString())){
            ToastUtils.showShortToast("请填写银行预留手机号");
            return;
        }
        // tv_bank is prefilled from the server, so this check only fails when the loaded record
        // has no bank.
        if (tv_bank.length() == 0) {
            ToastUtils.showShortToast("请填写银行开户行");
        } else {
            showWait();
            // The bank's display text is sent, not its index, and tv_name is not sent.
            x.http().post(new PrepaymentModifyParams(tv_bank.getText().toString(),tv_account.getText().toString()
            ,tv_phone.getText().toString()), new EmptyCallback(true) {
                @Override
                public void onSuccess(String result) {
                    CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                    if (resp.isCorrect()) {
                        ToastUtils.showShortToast("修改成功");
                        // Closing returns to the repayment fragment, whose onStart reloads the
                        // updated account.
                        finish();
                    }
                }

                @Override
                public void onFinished() {
                    hideWait();
                }
            });
        }

    }

    @Event(R.id.ll_bank)
    private void setBank(View v){
        if (bankname_list==null){
            ToastUtils.showShortToast("正在获取银行列表");
            return;
        }
        // Passing bank preselects the last choice in the dialog.
        new AlertDialog.Builder(ctx).setTitle("银行卡开户行").setSingleChoiceItems(bankname_list, bank
        , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                bank = which;
                tv_bank.setText(bankname_list[bank]);
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("一期个人代扣账户修改");
        loadData();
    }

    private void loadData() {
        showWait();
        x.http().get(new RepayBankParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                DataResp<RepayBankData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<RepayBankData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    // Only the ximu block of the response is read here.
                    bankname_list = resp.data.ximu.bankname_list;
                    tv_bank.setText(resp.data.ximu.open_bank_name);
                    // The account name goes in as a hint, not as text.
                    tv_name.setHint(resp.data.ximu.bank_account_name);
                    tv_account.setText(resp.data.ximu.bank_card_id);
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }
}
