/*
 * Step one of the application: the user enters a phone number, prefilled from the saved username,
 * requests an SMS code, and goes on only when the entered code matches. getCode validates the
 * number and calls sendCode. On a correct response sendCode stores the server's hashed code in
 * idCode and starts a countdown on timerHandler that keeps the button disabled. onReceiveMsg fills
 * the code box from an incoming SMS. toNext hashes the typed code and compares it with idCode
 * before opening step two with the phone.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SendCodeRespData;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PGetCodeParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.Md5Utils;
import com.calnotro.facai.utils.PhoneUtils2;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply1)
public class P2PApply1Activity extends AbsReceiveSMSActivity {

	@ViewInject(R.id.bt_getcode)
	private Button bt_getcode;

	@ViewInject(R.id.et_phone)
	private EditText et_phone;

	@ViewInject(R.id.et_code)
	private EditText et_code;

	@ViewInject(R.id.cb_step1)
	private CheckBox cb_step1;

	private String phone;
	private String idCode;

	/**
	 * Length of the resend countdown in seconds. It is replaced by the server's
	 * retransmissionTime, and the handler recognises the first message by matching this value.
	 */
	private int getSMSTime = 100;
	/**
	 * Each message's what is the number of seconds left. The value equal to getSMSTime disables
	 * the button; every positive value updates the label and schedules what - 1 one second later;
	 * 0 re-enables it. With 60, the label runs from (60) down to (1), then resets at 0.
	 */
	private final Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == getSMSTime) {
				bt_getcode.setEnabled(false);
				bt_getcode.setText("重新获取(" + msg.what + ")");
				this.sendEmptyMessageDelayed(msg.what - 1, 1000);
			} else if (msg.what > 0) {
				bt_getcode.setText("重新获取(" + msg.what + ")");
				this.sendEmptyMessageDelayed(msg.what - 1, 1000);
			} else if (msg.what == 0) {
				bt_getcode.setEnabled(true);
				bt_getcode.setText("获取验证码");
			}
		}
	};

	@Event(R.id.bt_getcode)
	private void getCode(View view) {
		phone = et_phone.getText().toString();
		if (PhoneUtils2.isValidPhone(phone)) {
			sendCode();
		} else {
			ToastUtils.showShortToast("手机号不正确");
		}
	}

	private void sendCode() {
		P2PGetCodeParams params = new P2PGetCodeParams(phone);
		showWait();
		x.http().post(params, new EmptyCallback(true) {
			@Override
			public void onSuccess(String result) {
				DataResp<SendCodeRespData> resp = GsonUtils.fromJson(result,
						new TypeToken<DataResp<SendCodeRespData>>() {
						}.getType());
				if (resp.isCorrect()) {
					getSMSTime = resp.data.retransmissionTime;
					timerHandler.sendEmptyMessage(getSMSTime);
					idCode = resp.data.identifyingCode;
				}
			}

			@Override
			public void onFinished() {
				hideWait();
			}
		});
	}

	@Override
	public void onReceiveMsg(String content) {
		// Only a six-digit code found in the message is written; other messages leave the field
		// untouched.
		String code = FormatUtils.extractSixDigitCode(content);
		if (!TextUtils.isEmpty(code)) {
			et_code.setText(code);
		}
	}

	@Event(R.id.bt_login)
	private void toNext(View view) {
		// The typed code is wrapped in the same string on both sides and MD5-hashed, and the
		// result must equal idCode ignoring case.
		String flag = Md5Utils.md5("YOUR_SMS_SALT"
				+ et_code.getText().toString() + "YOUR_SMS_SALT");
		// idCode stays null until a send succeeds, and equalsIgnoreCase(null) is false, so every
		// code is rejected before then.
		if (flag.equalsIgnoreCase(idCode)) {
			P2PApply2Activity.toThis(ctx, phone);
		} else {
			ToastUtils.showShortToast("验证码不正确");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("手机认证");
		cb_step1.setChecked(true);
		et_phone.setText((String) SpUtils.get("username", ""));
	}

	@Override
	protected void onDestroy() {
		// Drops the queued countdown messages so none of them touches the button after the
		// activity is gone.
		timerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
