/*
 * Collects an account number, a real name and an account type chosen from a single-choice dialog.
 * Both text fields must be filled before an SMS-code dialog opens, and only a correct code
 * triggers the save request. The screen closes after a correct reply, and incoming SMS bodies can
 * fill the code automatically.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.http.CashAddAccountParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.InsertCodeView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cashaddaccount)
public class CashAddAccountActivity extends AbsReceiveSMSActivity {
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_account)
	private EditText et_account;
	@ViewInject(R.id.tv_way)
	private TextView tv_way;

	/**
	 * Index into PAYWAYS; it also preselects the dialog's choice and decides the flag sent in
	 * save.
	 */
	private int way = 0;
	private InsertCodeView insertView;

	public static final String[] PAYWAYS = new String[] {"支付宝", "微信"};

	@Event(R.id.tv_action)
	private void setWay(View v) {
		new AlertDialog.Builder(ctx).setTitle("选择账户类型")
				.setSingleChoiceItems(PAYWAYS, way, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The choice applies at once on tap; the positive button only closes the
						// dialog.
						way = which;
						tv_way.setText(PAYWAYS[way]);
					}
				}).setPositiveButton("确定", null).create().show();
	}


	@Event(R.id.bt_add)
	private void saveWithSms(View v) {
		final String account = et_account.getText().toString();
		final String name = et_name.getText().toString();

		// Validation stops at the first empty field, checking the account before the name.
		if (TextUtils.isEmpty(account)) {
			ToastUtils.showShortToast("请输入账号");
			return;
		}

		if (TextUtils.isEmpty(name)) {
			ToastUtils.showShortToast("请输入真实姓名");
			return;
		}

		// account and name are captured as finals, so the values saved are the ones present when
		// the button was pressed.
		insertView = new InsertCodeView(ctx, App.getUsername(), 12);
		insertView.setInsertListener(new InsertCodeView.InsertCodeListener() {

			@Override
			public void codeIsRight(String code) {
				save(account, name);
			}
		});
		insertView.show();
	}

	private void save(String account, String name) {
		// The boolean is true only for the first entry in PAYWAYS and false for any other choice.
		CashAddAccountParams params = new CashAddAccountParams(way == 0, account, name);
		showWait();
		x.http().post(params, new EmptyCallback(true) {

			@Override
			public void onFinished() {
				hideWait();
			}

			@Override
			public void onSuccess(String result) {
				CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
				// Only a correct reply closes the screen; a failed request leaves the typed values
				// for another try.
				if (resp.isCorrect()) {
					ToastUtils.showShortToast("保存成功");
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeadTitle("添加账户");
		setRightText("全部", R.drawable.all);

		tv_way.setText(PAYWAYS[way]);
	}

	@Override
	public void onRightClick(View v) {
		finish();
	}

	@Override
	public void onReceiveMsg(String msgbody) {
		// Ignored when no code is found or the SMS dialog has not been opened yet.
		String code = FormatUtils.extractFourDigitCode(msgbody);
		if (!TextUtils.isEmpty(code) && insertView != null) {
			insertView.autoComplete(code);
		}
	}
}
