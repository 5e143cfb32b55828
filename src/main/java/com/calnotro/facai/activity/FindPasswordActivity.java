/*
 * Resets the signed-in user's password with an SMS code. onCreate reads the stored username as the
 * phone number and shows it. sendCode asks the server for a code and starts a countdown on the
 * resend button through timerHandler. commit sends the phone, new password and code, then saves
 * the new password locally and closes the screen on success. onReceiveMsg gets incoming SMS text
 * from the parent activity and fills in the code, and onDestroy drops any countdown ticks still
 * waiting.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

@ContentView(R.layout.activity_findpassword)
public class FindPasswordActivity extends AbsReceiveSMSActivity {
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.bt_getmsg)
    private Button bt_getmsg;

    /**
     * Phone number used by both requests, read once in onCreate from the stored "username" value
     * with an empty-string default; the user cannot edit it on this screen.
     */
    private String mobile;

    @Event(R.id.bt_commit)
    private void commit(View v) {
        final String code = et_code.getText().toString().trim();
        final String password = et_pwd.getText().toString().trim();

        // Only the trimmed lengths are checked: the code needs at least 4 characters and the
        // password at least 6, so "123" or "abc12" stops here with a toast.
        if (code.length() < 4) {
            ToastUtils.showShortToast("请输入验证码");
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showShortToast("密码不能少于6位");
            return;
        }

        showWait();
        ModifyPasswordParams params = new ModifyPasswordParams(mobile, password, code);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                // On a correct response the new password replaces the stored one, so saved
                // credentials stay in step with the server; an incorrect response shows nothing
                // from this method.
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("密码修改成功");
                    SpUtils.put("password", password);
                    finish();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }

    @Event(R.id.bt_getmsg)
    private void sendCode(View v) {
        if (!checkNet())
            return;
        // Validates the stored number rather than any typed input, so an empty or malformed saved
        // username blocks sending a code.
        if (!PhoneUtils2.isMobileNumber(mobile)) {
            ToastUtils.showShortToast("请输入正确的手机号");
            return;
        }
        showWait();
        SendCodeParams params = new SendCodeParams(mobile, 3);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<SendCodeRespData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<SendCodeRespData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    // The server's retransmission time overwrites getSMSTime before being posted,
                    // so the first message matches the handler's first branch and starts the
                    // countdown.
                    getSMSTime = resp.data.retransmissionTime;
                    timerHandler.sendEmptyMessage(getSMSTime);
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
        setHeadTitle("密码修改");
        setFoot(4);

        mobile = (String) SpUtils.get("username", "");
        tv_phone.setText(mobile);
    }

    /**
     * Countdown start value shared with timerHandler; the handler uses it to tell the first tick
     * from later ones.
     */
    private int getSMSTime = 100;
    /**
     * Each message's what value is the number of seconds left. A value equal to getSMSTime
     * disables the button; positive values update the label and post what-1 one second later; 0
     * re-enables it. For example, with getSMSTime 60 the ticks run 60, 59, …, 1, 0, about one per
     * second, and negative values are ignored.
     */
    final Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == getSMSTime) {
                bt_getmsg.setEnabled(false);
                bt_getmsg.setText(getSMSTime + "秒后重发");
                sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else if (msg.what > 0) {
                bt_getmsg.setText(msg.what + "秒后重发");
                sendEmptyMessageDelayed(msg.what - 1, 1000);
            } else if (msg.what == 0) {
                bt_getmsg.setEnabled(true);
                bt_getmsg.setText("重新获取");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Clears the pending delayed ticks so the countdown stops touching the button once the
        // activity is gone.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onReceiveMsg(String msg) {
        // Pulls a four-digit code out of the SMS body; an empty result leaves whatever the user
        // typed unchanged.
        String cod = FormatUtils.extractFourDigitCode(msg);
        if (!TextUtils.isEmpty(cod)) {
            et_code.setText(cod);
        }
    }
}
