/*
 * Lets the user set a new password by proving ownership of a phone with an SMS code. sendCode
 * checks the number, asks the server to send a code and then runs a one-second countdown on
 * timerHandler that keeps the send button disabled. commit checks phone, code and password and
 * submits all three in one request; on success it stores the new credentials and closes the
 * screen. onCreate has to run first, because it reads the forget flag that picks both the code
 * type and the title. Codes arriving by SMS reach onReceiveMsg, which fills in the code field.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SendCodeRespData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ModifyPasswordParams;
import com.calnotro.facai.http.SendCodeParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils2;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Sets a new password with an SMS code. Opened from the login screen (forget true, no phone: the
 * phone is typed and a "find" code is sent) or for the logged-in user (the phone is given and
 * fixed, a "modify" code is sent).
 */
@ContentView(R.layout.activity_modifypassword)
public class ModifyPasswordActivity extends AbsReceiveSMSActivity {
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.bt_getmsg)
    private Button bt_getmsg;

    /**
     * Read once in onCreate and false when the extra is absent; it picks TYPE_FIND or TYPE_MODIFY
     * for the code request and the screen title.
     */
    private boolean forget;
    /**
     * Countdown length in seconds: 60 unless a successful send returns a positive
     * retransmissionTime. timerHandler compares msg.what against it to spot the first tick.
     */
    private int getSMSTime = 60;

    /**
     * phone may be null or empty, and then the phone field stays editable; forget is passed on
     * unchanged to onCreate.
     */
    public static void toThis(Context ctx, String phone, boolean forget) {
        Intent intent = new Intent(ctx, ModifyPasswordActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("forget", forget);
        ctx.startActivity(intent);
    }

    @Event(R.id.bt_getmsg)
    private void sendCode(View v) {
        final String mobile = et_phone.getText().toString().trim();
        // Checked before any network call, so a malformed number never reaches the server and the
        // button is not locked.
        if (!PhoneUtils2.isMobileNumber(mobile)) {
            ToastUtils.showShortToast("请输入正确的手机号");
            return;
        }
        // Returns before showWait, so the wait dialog is only shown when a request really starts
        // and onFinished will hide it.
        if (!checkNet()) return;
        showWait();
        SendCodeParams params = new SendCodeParams(mobile, forget ? SendCodeParams.TYPE_FIND : SendCodeParams.TYPE_MODIFY);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<SendCodeRespData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<SendCodeRespData>>() {
                }.getType());
                // Only a correct response starts the countdown; on an error response the button
                // stays enabled for another try.
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("验证码已发送");
                    if (resp.data != null && resp.data.retransmissionTime > 0) {
                        getSMSTime = resp.data.retransmissionTime;
                    }
                    // Sending getSMSTime as the message code makes the first tick match the
                    // equality test and disable the button. With 60 the label shows "60秒后重发", then
                    // 59 a second later, and so on down to 0.
                    timerHandler.sendEmptyMessage(getSMSTime);
                }
            }

            @Override
            public void onFinished() {
                // onFinished runs after both success and failure, so the wait dialog always
                // closes.
                hideWait();
            }
        });
    }

    @Event(R.id.bt_commit)
    private void commit(View v) {
        final String mobile = et_phone.getText().toString().trim();
        final String code = et_code.getText().toString().trim();
        final String password = et_pwd.getText().toString().trim();
        if (!PhoneUtils2.isMobileNumber(mobile)) {
            ToastUtils.showShortToast("请输入正确的手机号");
            return;
        }
        // Only a minimum of four characters is checked here; whether the code is right is left to
        // the server.
        if (code.length() < 4) {
            ToastUtils.showShortToast("请输入验证码");
            return;
        }
        // The length is counted after trim, and the trimmed value is what is sent, so leading or
        // trailing spaces do not count toward the six.
        if (password.length() < 6) {
            ToastUtils.showShortToast("密码不能少于6位");
            return;
        }
        if (!checkNet()) return;
        showWait();
        x.http().get(new ModifyPasswordParams(mobile, password, code), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("密码修改成功");
                    // The login screen signs in with these on its next start.
                    SpUtils.put("username", mobile);
                    SpUtils.put("password", password);
                    // Closing only on success keeps the entered values on screen for a retry after
                    // an error response.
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
        forget = getIntent().getBooleanExtra("forget", false);
        String phone = getIntent().getStringExtra("phone");
        setHeadTitle(forget ? "找回密码" : "修改密码");
        // A phone passed in is locked, so both the code and the change go to that number and
        // cannot be retargeted.
        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone);
            et_phone.setEnabled(false);
        }
    }

    /**
     * The value equal to getSMSTime starts the countdown, each positive value schedules the next
     * one a second later, and 0 turns the button back on.
     */
    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the tick whose value equals getSMSTime disables the button; later ticks just
            // relabel it.
            if (msg.what == getSMSTime) {
                bt_getmsg.setEnabled(false);
            }
            if (msg.what > 0) {
                bt_getmsg.setText(msg.what + "秒后重发");
                // Each positive tick reposts itself one lower after 1000 ms, so the chain ends by
                // itself when it reaches 0 and the else branch re-enables the button.
                sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else {
                bt_getmsg.setEnabled(true);
                bt_getmsg.setText("重新获取");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clearing the pending ticks stops the self-reposting chain from touching the button after
        // the screen is gone.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onReceiveMsg(String msg) {
        // Only a non-empty result overwrites the field, so an SMS with no four-digit code leaves
        // whatever the user typed.
        String cod = FormatUtils.extractFourDigitCode(msg);
        if (!TextUtils.isEmpty(cod)) {
            et_code.setText(cod);
        }
    }
}
