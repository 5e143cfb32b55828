/*
 * Edits the signed-in user's name, gender, birthday and avatar, and saves them only when the
 * screen is left. Pending gender and avatar live in fields seeded from App.getUserModel in
 * onCreate, while name and birthday are read back from their labels. commit compares all four with
 * the stored model and either just finishes or sends ModifyUserInfoParams. The name is edited in
 * EditUserNameActivity, which returns it as the "name" extra that onNewIntent places in the label.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ModifyUserInfoParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;

import event.UserChangedEvent;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_edituserinfo)
public class EditUserInfoActivity extends AbsTakePhotoActivity {

	@ViewInject(R.id.iv_touxiang)
	private ImageView iv_touxiang;
	@ViewInject(R.id.et_settingd_name)
	private TextView et_settingd_name;
	@ViewInject(R.id.btn_settingd_sex)
	private TextView btn_settingd_sex;
	@ViewInject(R.id.btn_settingd_bir)
	private TextView btn_settingd_bir;

	/**
	 * 1 means male and 2 female, matching the SEX index plus one.
	 */
	private int Gender;
	private String UserName;
	private String BirthDay;
	/**
	 * File name of the avatar, appended to the image host to build its URL; upload replaces it
	 * with the new file's name.
	 */
	private String HeadPicture;

	public static final String[] SEX = { "男", "女" };
	public static final String[] PHOTO = { "手机相册", "照相机" };

	@Event(R.id.settingd_head)
	private void setHead(View view) {
		new AlertDialog.Builder(EditUserInfoActivity.this).setTitle("请选择").setItems(PHOTO, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					selectImage();
				} else if (1 == which) {
					selectCam();
				}
			}
		}).show();
	}

	@Event(R.id.btn_settingd_sex)
	private void setSex(View view) {
		// The preselected row is 1 only when Gender is 2, otherwise 0; choosing index 1 stores
		// Gender 2.
		new AlertDialog.Builder(ctx).setTitle("请选择性别").setSingleChoiceItems(SEX, Gender == 2 ? 1 : 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				btn_settingd_sex.setText(SEX[which]);
				Gender = which + 1;
				dialog.dismiss();
			}
		}).setNegativeButton("取消", null).create().show();
	}

	@Event(R.id.btn_settingd_bir)
	private void setBirthday(View view) {
		// The picker opens at 1 January 2000 and does not use the current birthday. Months arrive
		// zero-based, so year 1995, month 2 and day 7 become "1995-3-7" with no zero padding.
		new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				btn_settingd_bir.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
			}
		}, 2000, 0, 1).show();
	}

	@Event(R.id.et_settingd_name)
	private void setName(View view) {
		// Opens the name editor with the current label text; the edited name comes back through
		// onNewIntent.
		EditUserNameActivity.toThis(ctx, et_settingd_name.getText().toString());
	}

	public static void toThis(Context ctx, String name) {
		Intent intent = new Intent(ctx, EditUserInfoActivity.class);
		intent.putExtra("name", name);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("资料修改");
		setFoot(4);
		HeadPicture = App.getUserModel().HeadPicture;
		UserName = App.getUserModel().UserName;
		Gender = App.getUserModel().Gender;
		BirthDay = App.getUserModel().BirthDay;
		if (!TextUtils.isEmpty(HeadPicture)) {
			ImageLoader.loadCircle(ctx, iv_touxiang, "http://images.shop.example/" + HeadPicture, R.drawable.img_photo_disable, R.drawable.img_photo_disable);
		}
		if (!TextUtils.isEmpty(UserName)) {
			et_settingd_name.setText(UserName);
		}
		// Any Gender other than 1 shows the second label.
		btn_settingd_sex.setText(Gender == 1 ? "男" : "女");
		if (!TextUtils.isEmpty(BirthDay)) {
			btn_settingd_bir.setText(BirthDay);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through commit, which finishes the activity itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			commit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackClick(View view) {
		commit();
	}

	private void commit() {
		// The name is trimmed before it is compared and sent.
		final String name = et_settingd_name.getText().toString().trim();
		final String birthDay = btn_settingd_bir.getText().toString();
		// TextUtils.equals tolerates a null avatar name on either side. If nothing differs, the
		// screen closes without sending a request.
		if ((name.equals(App.getUserModel().UserName)) && (App.getUserModel().Gender == Gender) && (birthDay.equals(App.getUserModel().BirthDay)) && (TextUtils.equals(HeadPicture, App
				.getUserModel().HeadPicture))) {
			finish();
		} else {
			showWait();
			ModifyUserInfoParams params = new ModifyUserInfoParams(name, Gender, birthDay, HeadPicture);
			x.http().get(params, new EmptyCallback(true) {
				@Override
				public void onFinished() {
					hideWait();
					// Finishing in onFinished closes the screen whether or not the save succeeded.
					finish();
				}

				@Override
				public void onSuccess(String result) {
					CommonResp r = GsonUtils.fromJson(result, CommonResp.class);
					if (r.isCorrect()) {
						ToastUtils.showShortToast("保存成功");
						// The shared user is updated only after the server accepts, then listeners
						// are told through the bus. getUserModel reads a copy, so it is saved back.
						UserModel user = App.getUserModel();
						user.UserName = name;
						user.Gender = Gender;
						user.BirthDay = birthDay;
						user.HeadPicture = HeadPicture;
						App.saveUser(user);
						App.bus.post(new UserChangedEvent());
					}
				}
			});
		}
	}

	@Override
	public CropOptions getCrop() {
		// Asks for a 1:1 crop scaled to 640 by 640.
		CropOptions co = new CropOptions();
		co.aspectX = 1;
		co.aspectY = 1;
		co.outputX = 640;
		co.outputY = 640;
		return co;
	}

	@Override
	public void takeSuccess() {
		File file = getOutFile();
		upload(file);
	}

	public void upload(File file) {
		// The new avatar is shown and its name recorded even when offline; only the file upload
		// depends on checkNet.
		ImageLoader.loadCircleFile(ctx, iv_touxiang, file);
		HeadPicture = file.getName();
		if (checkNet()) {
			MediaFileUtils.uploadFile(file);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String name = intent.getStringExtra("name");
		// An empty or missing extra leaves the current name in place.
		if (!TextUtils.isEmpty(name)) {
			et_settingd_name.setText(name);
		}
	}

}
