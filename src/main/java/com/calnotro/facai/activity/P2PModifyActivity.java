/*
 * Collects up to two photos, a spouse ID front and a business license, and posts them. Tapping a
 * row sets isFront, then addImage offers gallery or camera. onActivityResult compresses the result
 * into a new cache file and stores it in frontFile or backFile, depending on isFront. The marry
 * extra decides whether the spouse row is shown and which photo upload requires. isFront and the
 * pending camera file are saved across recreation, because the camera result can reach a new
 * instance.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PModifyParams;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * P2P修改资料
 */
@ContentView(R.layout.activity_p2pmodify)
public class P2PModifyActivity extends BaseActivity {

    @ViewInject(R.id.ll_marry)
    private LinearLayout ll_marry;
    @ViewInject(R.id.iv_front)
    private ImageView iv_front;
    @ViewInject(R.id.tv_front)
    private TextView tv_front;
    @ViewInject(R.id.iv_company)
    private ImageView iv_company;
    @ViewInject(R.id.tv_company)
    private TextView tv_company;

    /**
     * Request codes that tell gallery results from camera results in onActivityResult.
     */
    private final int CHOOSE_IMG = 1;
    private final int CAM_IMG = 2;
    /**
     * Selects which slot the next picture result fills; it is set before the dialog opens.
     */
    private boolean isFront;
    /**
     * Holds the camera target path while capture runs, then the compressed result file.
     */
    private File file;
    private File frontFile;
    private File backFile;
    private boolean marry;

    /**
     * The order matters: addImage treats index 0 as gallery and 1 as camera.
     */
    public static final String[] PHOTO = new String[]{"手机相册", "照相机"};

    public static void toThis(Context ctx, boolean marry) {
        Intent intent = new Intent(ctx, P2PModifyActivity.class);
        intent.putExtra("marry", marry);
        ctx.startActivity(intent);
    }

    private void addImage() {
        new AlertDialog.Builder(P2PModifyActivity.this)
                .setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing the dialog without choosing starts nothing.
                        if (which == 0)
                            selectImage();
                        else if (1 == which)
                            selectCam();
                    }
                })
                .show();
    }

    @Event(R.id.tr_front)
    private void selectFront(View v) {
        isFront = true;
        addImage();
    }

    @Event(R.id.tr_company)
    private void selectBack(View v) {
        isFront = false;
        addImage();
    }

    private void selectImage() {
        Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentFromGallery, CHOOSE_IMG);
    }

    private void selectCam() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to this path, so it must be assigned before capture and
        // survive recreation through onSaveInstanceState.
        file = new File(MediaFileUtils.createCacheFilePath());
        Uri u = UriUtils.file2Uri(file);
        intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, u);
        startActivityForResult(intentFromCapture, CAM_IMG);
    }

    @Event(R.id.btn_upload)
    private void upload(View v) {
        // Married users must supply only frontFile, and others only backFile; the other file is
        // passed to P2PModifyParams as it is, possibly null.
        if (marry) {
            if (frontFile == null || !frontFile.exists()) {
                ToastUtils.showShortToast("请上传配偶身份证照片");
                return;
            }
        } else {
            if (backFile == null || !backFile.exists()) {
                ToastUtils.showShortToast("请上传营业执照照片");
                return;
            }
        }
        P2PModifyParams params = new P2PModifyParams(frontFile, backFile);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                // Only a correct response closes the screen; otherwise the chosen photos stay for
                // another try.
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("上传成功");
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture keeps the previously chosen files.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_IMG:
                    file = ImageUtils.compressImageToFile(ctx, data.getData(), 1000f, 1000f, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createCacheFilePath());
                    break;
                case CAM_IMG:
                    // Reads the image the camera wrote to the path set in selectCam or restored in
                    // onCreate, and compresses it into a new cache file.
                    file = ImageUtils.compressImageToFile(ctx, UriUtils.file2Uri(file), 1000f, 1000f, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createCacheFilePath());
                    break;
            }

            if (isFront) {
                frontFile = file;
                ImageLoader.loadFile(ctx, iv_front, frontFile);
                tv_front.setText("成功上传您配偶身份证正面照片");
            } else {
                backFile = file;
                ImageLoader.loadFile(ctx, iv_company, backFile);
                tv_company.setText("成功上传营业执照照片");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFront", isFront);
        // Only isFront and the pending file are saved; frontFile and backFile are not restored
        // after recreation.
        if (file != null) outState.putString("file", file.getAbsolutePath());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring before any result arrives lets a camera result reach the slot that was chosen
        // in the old instance.
        if (savedInstanceState != null) {
            isFront = savedInstanceState.getBoolean("isFront");
            String path = savedInstanceState.getString("file");
            if (path != null) file = new File(path);
        }
        setHeadTitle("身份认证");
        // A missing extra counts as false, which hides the spouse row and makes upload require the
        // license photo.
        marry = getIntent().getBooleanExtra("marry", false);
        if (!marry) {
            ll_marry.setVisibility(View.GONE);
        }
    }
}
