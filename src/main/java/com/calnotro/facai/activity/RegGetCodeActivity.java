/*
 * Collects the fields for a new account, requests a registration code and posts the registration.
 * On success it stores the phone and password in preferences and hands over to the login screen.
 * sendCode starts a countdown on timerHandler that keeps the code button disabled until it reaches
 * zero, and onDestroy clears the pending ticks. region is set only by the city picker, and
 * register will not post until a region has been picked. An incoming SMS passed to onReceiveMsg
 * fills the code field with the four-digit code found in it.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.PcdItem;
import com.calnotro.facai.bean.SendCodeRespData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.RegParams;
import com.calnotro.facai.http.SendCodeParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils2;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;

import app.citypicker.CityPickerPopup;
import core.ApiUrls;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Registration: phone, SMS code (a "reg" code), password, region and an optional referrer. After
 * registering, the login screen signs in with the new account.
 */
@ContentView(R.layout.activity_reggetcode)
public class RegGetCodeActivity extends AbsReceiveSMSActivity {
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.et_sourceman)
    private EditText et_sourceman;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.cb_agree)
    private CheckBox cb_agree;
    @ViewInject(R.id.bt_getmsg)
    private Button bt_getmsg;

    /**
     * Province, city and district from the popup, in that order; it stays null until a pick with
     * at least three items.
     */
    private PcdItem[] region;
    /**
     * Countdown start in seconds; a retransmissionTime above zero from the server replaces it, and
     * the new value is kept for later sends too.
     */
    private int getSMSTime = 60;

    @Event(R.id.bt_getmsg)
    private void sendCode(View v) {
        String mobile = et_phone.getText().toString().trim();
        if (!PhoneUtils2.isMobileNumber(mobile)) {
            ToastUtils.showShortToast("请输入正确的手机号");
            return;
        }
        if (!checkNet()) return;
        showWait();
        x.http().get(new SendCodeParams(mobile, SendCodeParams.TYPE_REG), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<SendCodeRespData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<SendCodeRespData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("验证码已发送");
                    // A zero or missing retransmissionTime keeps the previous value, which is 60
                    // on the first send.
                    if (resp.data != null && resp.data.retransmissionTime > 0) {
                        getSMSTime = resp.data.retransmissionTime;
                    }
                    // The message's what field carries the seconds left, and handleMessage counts
                    // it down one per second.
                    timerHandler.sendEmptyMessage(getSMSTime);
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    @Event(R.id.ll_address)
    private void selectAddress(View v) {
        CityPickerPopup popup = new CityPickerPopup(ctx);
        popup.show();
        popup.setOnCityItemClickListener(new CityPickerPopup.OnCitySelectedListener() {
            @Override
            public void onSelected(PcdItem... items) {
                // A pick with fewer than three levels is ignored, so the previous region and text
                // stay in place.
                if (items != null && items.length >= 3) {
                    region = items;
                    tv_address.setText(items[0].name + "-" + items[1].name + "-" + items[2].name);
                }
            }
        });
    }

    @Event(R.id.tv_agreement)
    private void showAgreement(View v) {
        WebViewActivity.toThis(ctx, "用户协议", ApiUrls.AgreementUrls.getUserAgreementUrl());
    }

    @Event(R.id.bt_reg)
    private void register(View v) {
        final String mobile = et_phone.getText().toString().trim();
        final String code = et_code.getText().toString().trim();
        final String password = et_pwd.getText().toString().trim();
        String sourceMan = et_sourceman.getText().toString().trim();
        // The checks run in field order and stop at the first failure, so only one toast shows; a
        // code shorter than four characters or a password shorter than six is refused before any
        // request.
        if (!PhoneUtils2.isMobileNumber(mobile)) {
            ToastUtils.showShortToast("请输入正确的手机号");
            return;
        }
        if (code.length() < 4) {
            ToastUtils.showShortToast("请输入验证码");
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showShortToast("密码不能少于6位");
            return;
        }
        if (region == null) {
            ToastUtils.showShortToast("请选择所在地区");
            return;
        }
        if (!cb_agree.isChecked()) {
            ToastUtils.showShortToast("请先阅读并同意用户协议");
            return;
        }
        if (!checkNet()) return;
        showWait();
        // Region names go in picker order, the third argument is passed as null, and an empty
        // referrer is sent as the empty trimmed text.
        RegParams params = new RegParams(mobile, password, null, code,
                region[0].name, region[1].name, region[2].name, sourceMan);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("注册成功");
                    // Saved before the login screen is started, so they are in place when it
                    // receives the intent.
                    SpUtils.put("username", mobile);
                    SpUtils.put("password", password);
                    // The login screen's onNewIntent signs in with the stored account.
                    Intent intent = new Intent(ctx, LoginActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP, a LoginActivity already in the stack is
                    // reused and the screens above it are closed, instead of a second one being
                    // started.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("注册");
    }

    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what equals getSMSTime only on the first message of a countdown, so the button is
            // disabled once at the start. With 60: 60 disables it and shows 60, then 59 down to 1
            // follow a second apart, and 0 enables it again with the retry text.
            if (msg.what == getSMSTime) {
                bt_getmsg.setEnabled(false);
            }
            if (msg.what > 0) {
                bt_getmsg.setText(msg.what + "秒后重发");
                // Each tick posts the next one with one second less, so only one countdown message
                // is pending at a time.
                sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else {
                bt_getmsg.setEnabled(true);
                bt_getmsg.setText("重新获取");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Drops the pending tick so the handler never touches the button after the screen is gone.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onReceiveMsg(String msg) {
        // An empty result leaves the field as the user typed it.
        String cod = FormatUtils.extractFourDigitCode(msg);
        if (!TextUtils.isEmpty(cod)) {
            et_code.setText(cod);
        }
    }
}
