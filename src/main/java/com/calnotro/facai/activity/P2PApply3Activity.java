/*
 * Runs the hand-held ID card photo step of the application flow. Tapping the image offers the
 * gallery or the camera, the result is compressed into a cache file and previewed, and the upload
 * button posts that file. The field file is shared by the picker methods, onActivityResult and
 * upload, so a photo must be taken or chosen before upload sends anything. The needModify extra
 * selects the mode: when it is set, the step header is hidden and a successful upload just closes
 * the screen; otherwise the first two step boxes are checked and success opens P2PApply4Activity
 * with the phone number.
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PUploadHandImgParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply3)
public class P2PApply3Activity extends BaseActivity {

    /**
     * Taken from the "phone" extra and only passed on to the next step; null when the screen is
     * opened through the boolean entry point.
     */
    private String phone;
    /**
     * Set only by the boolean toThis overload; decides whether a successful upload closes this
     * screen or moves on to step 4.
     */
    private boolean needModify;

    @ViewInject(R.id.ll_p2p_head)
    private LinearLayout ll_p2p_head;

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;

    @ViewInject(R.id.iv_idcard)
    private ImageView iv_idcard;
    /**
     * Current photo; set to an empty cache path before the camera starts, then replaced by the
     * compressed copy in onActivityResult.
     */
    private File file;
    /**
     * Request codes that tell the two picker results apart in onActivityResult.
     */
    private final int CHOOSE_IMG = 1;
    private final int CAM_IMG = 2;

    /**
     * Dialog items; addImage maps index 0 to the gallery and index 1 to the camera.
     */
    public static final String PHOTO[] = new String[]{"手机相册", "照相机"};

    private void addImage() {
        new AlertDialog.Builder(this)
                .setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {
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

    /**
     * 开启摄像机
     */
    private void selectCam() {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // A fresh cache path is assigned before launch because the camera writes its output there,
        // and onActivityResult later checks that this file exists.
        file = new File(MediaFileUtils.createCacheFilePath());
        Uri uri = UriUtils.file2Uri(file);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(getImageByCamera, CAM_IMG);
    }

    @Event(R.id.iv_idcard)
    private void selectIdcard(View view) {
        addImage();
    }

    /**
     * 打开手机相册
     */
    private void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    /**
     * Each overload sets only one extra, so onCreate falls back to null for phone or false for
     * needModify.
     */
    public static void toThis(Context context, String phone) {
        Intent intent = new Intent(context, P2PApply3Activity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    public static void toThis(Context context, boolean needModify) {
        Intent intent = new Intent(context, P2PApply3Activity.class);
        intent.putExtra("needModify", needModify);
        context.startActivity(intent);
    }

    @Event(R.id.btn_upload)
    private void upload(View view) {
        // Nothing is sent until a photo exists on disk; a camera path that was assigned but never
        // written also fails this check.
        if (file != null && file.exists()) {
            showWait();
            P2PUploadHandImgParams params = new P2PUploadHandImgParams(file);
            x.http().post(params, new EmptyCallback(true) {
                @Override
                public void onFinished() {
                    // Runs after both success and failure, so the wait indicator is always
                    // cleared.
                    hideWait();
                }

                @Override
                public void onSuccess(String json) {
                    CommonResp data = GsonUtils.fromJson(json, CommonResp.class);
                    // Only a response that CommonResp reports as correct moves on; any other reply
                    // leaves the user on this screen.
                    if (data.isCorrect()) {
                        if (needModify) {
                            ToastUtils.showShortToast("上传成功");
                            finish();
                        } else
                            P2PApply4Activity.toThis(ctx, phone);
                    }
                }
            });
        } else ToastUtils.showShortToast("请上传手持身份证照片");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves file and the preview unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAM_IMG:
                    // The camera can return OK without writing the file, so the pre-assigned path
                    // is checked before compressing.
                    if (file == null || !file.exists()) {
                        ToastUtils.showShortToast("请重新拍照");
                        return;
                    }
                    // Both branches write a new JPEG at quality 95 bounded by 1000 by 1000, and
                    // file now points to that copy, which is what upload sends.
                    file = ImageUtils.compressImageToFile(ctx, UriUtils.file2Uri(file), 1000f, 1000f,
                            Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createCacheFilePath());
                    break;
                case CHOOSE_IMG:
                    file = ImageUtils.compressImageToFile(ctx, data.getData(), 1000f,
                            1000f, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createCacheFilePath());
                    break;
            }
            ImageLoader.loadFile(ctx, iv_idcard, file);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        needModify = getIntent().getBooleanExtra("needModify", false);
        // Modify mode hides the step header; the normal flow instead marks steps 1 and 2 as done.
        if (needModify) ll_p2p_head.setVisibility(View.GONE);
        else {
            cb_step1.setChecked(true);
            cb_step2.setChecked(true);
        }
        setHeadTitle("身份认证");
    }
}
