/*
 * Lets a subclass get an image from the gallery or the camera, optionally cropped by the system
 * crop activity, and ends in takeSuccess with the image in getOutFile. getCrop is read when
 * picking starts; null means no crop. The file paths and crop settings are saved and restored so
 * the flow can finish after the activity is recreated.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.UriUtils;
import com.blankj.utilcode.util.PathUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.LogUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;
import java.util.List;

public abstract class AbsTakePhotoActivity extends BaseActivity {

    private static final String TAG = "com.calnotro.facai.activity.AbsTakePhotoActivity";

    /**
     * Distinct request codes that route each result in onActivityResult.
     */
    private final int CHOOSE_IMG = 9001;
    private final int CAM_IMG = 9002;
    private final int CUT_IMG = 9003;

    private File tempFile;//第一次要获取的照片
    /**
     * Final image handed to the subclass: the crop output, the camera file, or the file behind the
     * picked gallery URI.
     */
    private File outFile;
    private CropOptions crop;


    /**
     * return-data false makes the crop write its result to outUri instead of returning a bitmap in
     * the intent. The grant flags let the crop app read the input and write the output.
     */
    public void cutImg(Uri uri, Uri outUri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", crop.aspectX);
        intent.putExtra("aspectY", crop.aspectY);
        intent.putExtra("outputX", crop.outputX);
        intent.putExtra("outputY", crop.outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, CUT_IMG);
    }

    /**
     * Creates both cache files up front: tempFile receives the camera shot and outFile the later
     * crop output.
     */
    private void doSelectCam() {

        crop = getCrop();

        tempFile = new File(MediaFileUtils.createCacheFilePath());
        outFile = new File(MediaFileUtils.createCacheFilePath());

        Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        PathUtils.getExternalAppPicturesPath();

        // The file is created before its URI is handed to the camera app.
        FileUtils.createOrExistsFile(tempFile);
        Uri mPhotoUri = UriUtils.file2Uri(tempFile);

        cam.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        LogUtils.log("mPhotoUri=" + mPhotoUri.toString() + " tempFile="+tempFile.getAbsolutePath());
        startActivityForResult(cam, CAM_IMG);

    }

    public void doSelectImage() {
        // The crop settings are captured now, so onActivityResult knows whether to crop.
        crop = getCrop();
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    public File getOutFile(){
        return outFile;
    }

    /**
     * Keeps the paths and crop settings so a recreated activity can still finish the flow. The
     * crop is stored as an array in the order aspectX, aspectY, outputX, outputY.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (tempFile != null) {
            outState.putString("tempFile", tempFile.getAbsolutePath());
        }
        if (outFile != null) {
            outState.putString("outFile", outFile.getAbsolutePath());
        }
        if (crop != null) {
            outState.putIntArray("crop", new int[]{crop.aspectX, crop.aspectY, crop.outputX, crop.outputY});
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String temp = savedInstanceState.getString("tempFile");
        if (temp != null) {
            tempFile = new File(temp);
        }
        String out = savedInstanceState.getString("outFile");
        if (out != null) {
            outFile = new File(out);
        }
        int[] c = savedInstanceState.getIntArray("crop");
        // Reads the values in the same order onSaveInstanceState wrote them.
        if (c != null) {
            crop = new CropOptions();
            crop.aspectX = c[0];
            crop.aspectY = c[1];
            crop.outputX = c[2];
            crop.outputY = c[3];
        }
    }

    /**
     * Results other than RESULT_OK are ignored, so the subclass gets no callback on cancel.
     * CUT_IMG only needs takeSuccess, because the crop has already written to outFile.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // do not handle RESULT_CANCEL
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case CHOOSE_IMG:

                    if( crop != null ){
                        // The gallery path has no output file prepared, so a fresh cache path is
                        // made for the crop result.
                        outFile = new File(MediaFileUtils.createCacheFilePath());
                        cutImg(data.getData(), Uri.fromFile(outFile));
                    }else{
                        outFile = UriUtils.uri2File(data.getData());
                        takeSuccess();
                    }
                    break;

                case CAM_IMG:
                    if( crop != null ){
                        // The crop reads the camera shot from tempFile and writes into the outFile
                        // made in doSelectCam.
                        cutImg(UriUtils.file2Uri(tempFile), Uri.fromFile(outFile));
                    }else{
                        outFile = tempFile;
                        takeSuccess();
                    }
                    break;

                case CUT_IMG:
                    takeSuccess();
                    break;
            }

            
        }// 失败不处理

    }

    /**
     * The camera needs both camera and storage permission, and it opens only when every requested
     * permission is granted. Any denial shows a hint and opens the app's permission settings.
     */
    public void selectCam() {
        if (XXPermissions.isHasPermission(this,
                android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doSelectCam();
        } else {
            ToastUtils.showShortToast("请授权相机和存储权限");
            XXPermissions.with(this)
                    .permission(
                            android.Manifest.permission.CAMERA,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            if( isAll) {
                                doSelectCam();
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            ToastUtils.showShortToast("请授权相机和存储权限");
                            XXPermissions.gotoPermissionSettings(AbsTakePhotoActivity.this);
                        }
                    });
        }
    }

    public void selectImage() {
        if (XXPermissions.isHasPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doSelectImage();
        } else {
            ToastUtils.showShortToast("请授权存储读写权限");
            // On denial, the settings screen is opened only when quick is true.
            XXPermissions.with(this).permission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermission() {
                @Override
                public void hasPermission(List<String> granted, boolean isAll) {
                    doSelectImage();
                }

                @Override
                public void noPermission(List<String> denied, boolean quick) {
                    ToastUtils.showShortToast("未授权存储读写权限");
                    if( quick ) {
                        XXPermissions.gotoPermissionSettings(AbsTakePhotoActivity.this);
                    }
                }
            });
        }
    }

    public abstract CropOptions getCrop();

    public abstract void takeSuccess();

    /**
     * Defaults to a square 640 × 640 crop.
     */
    public static class CropOptions{
        public int aspectX = 1;
        public int aspectY = 1;
        public int outputX = 640;
        public int outputY = 640;
    }
}
