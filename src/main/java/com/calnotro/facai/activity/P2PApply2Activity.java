/*
 * Step two of the application collects the applicant's name, ID card number and photos of both
 * sides of the card, then uploads them and opens step three. Tapping either photo label sets
 * isFront and opens a chooser for the gallery or the camera. onActivityResult turns the result
 * into a compressed cache file and, going by isFront, stores it as frontFile or backFile and shows
 * it. upload checks each input in order and stops at the first failure with a toast.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PUploadIdcardParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.PhoneUtils2;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply2)
public class P2PApply2Activity extends BaseActivity {

	/**
	 * The phone number from step one travels under the extra key phone and is passed on to step
	 * three.
	 */
	public static void toThis(Context ctx, String phone) {
		Intent in = new Intent(ctx, P2PApply2Activity.class);
		in.putExtra("phone", phone);
		ctx.startActivity(in);
	}

	@ViewInject(R.id.et_idcardnum)
	private EditText et_idcardnum;

	@ViewInject(R.id.et_name)
	private EditText et_name;

	@ViewInject(R.id.iv_front)
	private ImageView iv_front;

	@ViewInject(R.id.iv_back)
	private ImageView iv_back;

	@ViewInject(R.id.tv_front)
	private TextView tv_front;

	@ViewInject(R.id.tv_back)
	private TextView tv_back;

	@ViewInject(R.id.cb_step2)
	private CheckBox cb_step2;

	@ViewInject(R.id.cb_step1)
	private CheckBox cb_step1;

	private File file;
	private String phone;

	private File backFile;
	private File frontFile;

	/**
	 * Set just before the chooser opens and read in onActivityResult to decide which side the
	 * returned image belongs to.
	 */
	private boolean isFront;

	private final int CHOOSE_IMG = 1;
	private final int CAM_IMG = 2;

	public static final String[] PHOTO = new String[] { "手机相册", "照相机" };


	private void addImage() {
		new AlertDialog.Builder(this).setTitle("请选择")
				.setItems(PHOTO,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the gallery and 1 the camera, matching the order of PHOTO.
						if(which == 0){
							selectImage();
						}else if(1 == which){
							selectCam();
						}
					}
				}).show();
	}

	@Event(value = R.id.tv_front)
	private void selectFront(View v) {
		isFront = true;
		addImage();
	}

	@Event(value = R.id.tv_back)
	private void selectBack(View v) {
		isFront = false;
		addImage();
	}

   private void selectCam(){
	   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	   // The camera writes its photo to this new cache path through EXTRA_OUTPUT, and
	   // onActivityResult reads the photo back from this field rather than from the result intent.
	   file = new File(MediaFileUtils.createCacheFilePath());
	   Uri uri = UriUtils.file2Uri(file);
	   intent.putExtra(MediaStore.EXTRA_OUTPUT,uri);
	   startActivityForResult(intent,CAM_IMG);
   }

   private void selectImage(){
	   Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	   startActivityForResult(intent,CHOOSE_IMG);
   }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		phone = getIntent().getStringExtra("phone");
		setHeadTitle("身份认证");
		cb_step1.setChecked(true);
		cb_step2.setChecked(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result leaves both sides unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode){
				case CAM_IMG:
					// Without a written photo the user is asked to retake it, and neither side
					// changes.
					if(file == null || !file.exists()){
						ToastUtils.showShortToast("请重新拍照");
						return;
					}
					// Both sources are compressed with the 900 limits to JPEG at quality 95 in a
					// fresh cache file, which replaces file and becomes the stored side.
					file = ImageUtils.compressImageToFile(ctx,UriUtils.file2Uri(file),900f,900f, Bitmap.CompressFormat.JPEG,95,MediaFileUtils.createCacheFilePath());
					break;
				case CHOOSE_IMG:
					// The gallery pick returns the image as a Uri inside the result intent.
					Uri uri = data.getData();
					file = ImageUtils.compressImageToFile(ctx,uri,900f,900f, Bitmap.CompressFormat.JPEG,95,MediaFileUtils.createCacheFilePath());
					break;
			}
			if (isFront) {
				frontFile = file;
				ImageLoader.loadFile(ctx, iv_front, file);
				tv_front.setText("成功上传您身份证正面照片");
			} else {
				backFile = file;
				ImageLoader.loadFile(ctx,iv_back,file);
				tv_back.setText("成功上传您身份证反面照片");
			}
		}
	}

	@Event(value = R.id.bt_comfirm)
	private void upload(View v) {
		String name = et_name.getText().toString();
		String id = et_idcardnum.getText().toString();
		if (TextUtils.isEmpty(name)) {
			ToastUtils.showShortToast("姓名不能为空");
			return;
		}
		// The number is accepted if either the 18-character or the 15-character check passes.
		if (!(PhoneUtils2.isValidIdCard18(id) || PhoneUtils2.isValidIdCard15(id))) {
			ToastUtils.showShortToast("身份证号不正确");
			return;
		}
		// Each photo must still exist on disk when the user submits; a missing one stops the
		// upload with its own message.
		if (frontFile == null || !frontFile.exists()) {
			ToastUtils.showShortToast("请上传身份证正面照片");
			return;
		}
		if (backFile == null || !backFile.exists()) {
			ToastUtils.showShortToast("请上传身份证反面照片");
			return;
		}
		P2PUploadIdcardParams params = new P2PUploadIdcardParams(name, id,
				frontFile, backFile);
		showWait();
		x.http().post(params, new EmptyCallback(true) {
			@Override
			public void onFinished() {
				hideWait();
			}

			@Override
			public void onSuccess(String result) {
				// Only a correct response moves on to step three; otherwise the screen stays as it
				// is and the user can submit again.
				CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
				if (resp.isCorrect()) {
					P2PApply3Activity.toThis(ctx, phone);
				}
			}
		});
	}
}
