/*
 * Screen that lets the user pick an image from the gallery or the camera, compresses it into a
 * cache JPEG, previews it, and posts it as base64 to either ID-card or car recognition, showing
 * the parsed reply. Control runs from addImage to selectImage or selectCam, whose results come
 * back through onActivityResult; that method stores the compressed file in path, which both upload
 * handlers read. camPath is shared only between selectCam and the CAM_IMG branch of
 * onActivityResult, so a capture must start before its result is handled.
 */
package com.calnotro.facai.youtu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_youtu)
public class YoutuActivity extends BaseActivity {

    /**
     * The index order matters: the dialog handler treats index 0 as the gallery and 1 as the
     * camera.
     */
    public static final String[] PHOTO      = { "手机相册", "照相机" };
    /**
     * Request codes that tell onActivityResult which picker returned and where to read the image
     * from.
     */
    private final        int      CHOOSE_IMG = 1001;
    private final        int      CAM_IMG    = 1002;

    @ViewInject(R.id.tv_resp)
    private TextView  tv_resp;
    @ViewInject(R.id.iv_resp)
    private ImageView iv_resp;
    @ViewInject(R.id.iv_req)
    private ImageView iv_req;

    @ViewInject(R.id.tb_front)
    private ToggleButton tb_front;
    /**
     * Cache file of the last compressed image; both upload handlers do nothing while it is empty.
     */
    private String       path;
    /**
     * Output file of the pending camera capture; path is only replaced once the capture succeeds.
     */
    private String       camPath;

    @Event(R.id.rl_add)
    private void addImage(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择");
        builder.setItems(PHOTO, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // i is the index of the tapped entry in PHOTO.
                if (i == 0)
                    selectImage();
                else if (1 == i) {
                    selectCam();
                }
            }
        });
        builder.show();
    }

    private void selectCam() {
        Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full-size output to this file, so camPath must be set before the
        // intent starts, since onActivityResult reads it back for CAM_IMG.
        camPath = MediaFileUtils.createCacheFilePath();
        in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(camPath)));
        startActivityForResult(in, CAM_IMG);
    }

    private void selectImage() {
        // ACTION_PICK returns the chosen image as a content Uri in data.getData(), which the
        // CHOOSE_IMG branch reads.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                               CHOOSE_IMG);
    }

    @Event(R.id.btn_upload)
    private void upload(View v) {
        // With no image chosen yet the click is ignored silently, without showing the wait
        // indicator.
        if (!TextUtils.isEmpty(path)) {
            showWait();
            // The file is decoded to a Bitmap and re-encoded as base64 before the request is
            // built; the toggle's checked state is passed as the second argument.
            RequestParams params = YoutuRequests.buildIdCardParams(YoutuImageUtils.encodeFileToBase64(path),
                                                                   tb_front.isChecked());
            x.http().post(params, new EmptyCallback(true) {

                @Override
                public void onFinished() {
                    // Hiding the wait indicator here rather than in onSuccess closes it after a
                    // failed or cancelled request too.
                    hideWait();
                }

                @Override
                public void onSuccess(String res) {
                    // Keys missing from the JSON leave the matching fields null, which toString
                    // then skips or prints as "null".
                    IdCardResult r = GsonUtils.fromJson(res, IdCardResult.class);
                    tv_resp.setText(r.toString());
                    iv_resp.setVisibility(View.VISIBLE);
                    // The portrait image is preferred over the emblem image; when neither is
                    // present the view is made visible but keeps whatever bitmap it showed before.
                    if (!TextUtils.isEmpty(r.portraitImage))
                        iv_resp.setImageBitmap(YoutuImageUtils.decodeBase64Bitmap(r.portraitImage));
                    else if (!TextUtils.isEmpty(r.emblemImage))
                        iv_resp.setImageBitmap(YoutuImageUtils.decodeBase64Bitmap(r.emblemImage));
                }
            });
        }
    }

    @Event(R.id.btn_upload_car)
    private void uploadCar(View v) {
        if (!TextUtils.isEmpty(path)) {
            showWait();
            RequestParams params = YoutuRequests.buildCarParams(YoutuImageUtils.encodeFileToBase64(path));
            x.http().post(params, new EmptyCallback(true) {

                @Override
                public void onFinished() {
                    hideWait();
                }

                @Override
                public void onSuccess(String res) {
                    CandidateResult r = GsonUtils.fromJson(res, CandidateResult.class);
                    tv_resp.setText(r.toString());
                    // Car results carry no image, so the image view is hidden rather than left
                    // showing an earlier ID-card picture.
                    iv_resp.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves path and the preview unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // Each result gets a new cache path, so the file from an earlier pick is not
            // overwritten.
            String imgPath = MediaFileUtils.createCacheFilePath();
            switch (requestCode) {
                case CHOOSE_IMG:
                    // The screen width is passed as both size bounds, with JPEG quality 92.
                    ImageUtils.compressImageToFile(ctx, data.getData(), DisplayUtils.getScreenWidth(),
                                                   DisplayUtils.getScreenWidth(), Bitmap.CompressFormat.JPEG,
                                                   92, imgPath);
                    break;
                case CAM_IMG:
                    ImageUtils.compressImageToFile(ctx, Uri.fromFile(new File(camPath)),
                                                   DisplayUtils.getScreenWidth(), DisplayUtils.getScreenWidth(),
                                                   Bitmap.CompressFormat.JPEG, 92, imgPath);
                    break;
            }
            path = imgPath;
            // The preview is decoded from the compressed copy, the same file the upload will send.
            iv_req.setImageBitmap(BitmapFactory.decodeFile(imgPath));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("身份证识别");
    }

    public static class CandidateResult {
        public ArrayList<Candidate> candidates;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            // Only the first two candidates are shown: with five candidates the text is "\n可能1 …"
            // followed by "\n可能2 …", and with one candidate only the first line appears.
            int length = Math.min(2, candidates.size());
            for (int i = 0; i < length; i++) {
                sb.append("\n可能");
                sb.append(i + 1);
                sb.append(candidates.get(i).toString());
            }
            return sb.toString();
        }
    }

    public static class Candidate {
        public String text;
        public String category;
        public String subtype;
        public String score;

        @Override
        public String toString() {
            // Joins the four fields with single spaces; score is kept as the string Gson read.
            return text + " " + category + " " + subtype + " " + score;
        }
    }
}
