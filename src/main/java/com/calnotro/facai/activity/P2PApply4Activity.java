/*
 * Collects basic personal details for the application: marital status, number of children,
 * housing, store name and, for married applicants, a photo of the spouse's ID card front. Each
 * choice is stored as an index into its array, with -1 meaning nothing chosen yet. Commit first
 * uploads the spouse photo when marital status is index 1 or 4, then toNext validates the
 * remaining fields, builds a P2PBasicInfo and hands it to P2PApply5Activity without posting it.
 * Photo picking shares the file field between the picker methods and onActivityResult in the same
 * way as the ID card step, with a smaller size bound.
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
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.P2PBasicInfo;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PCoupleParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply4)
public class P2PApply4Activity extends BaseActivity {

    private String phone;
    /**
     * -1 means unchosen and is also passed to setSingleChoiceItems, so no item is preselected the
     * first time a dialog opens.
     */
    private int marry = -1, child = -1, live = -1;

    /**
     * The selected index, not the text, is what toNext stores, so the order of each array defines
     * the numeric values sent later; for example, the third LIVE entry is stored as 2.
     */
    public static final String MARRY[] = new String[]{"未婚", "已婚", "离婚", "其他", "再婚"};
    public static final String CHILD[] = new String[]{"没有", "一个孩子", "两个孩子", "三个孩子", "三个及以上"};
    public static final String LIVE[] = new String[]{"自购无贷", "自购有贷", "租用", "按揭住房", "自有住房（宅基地）", "父母同住", "公司宿舍", "其他"};
    public static final String PHOTO[] = new String[]{"手机相册", "照相机"};

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;
    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;

    @ViewInject(R.id.tv_marry)
    private TextView tv_marry;
    @ViewInject(R.id.tv_front)
    private TextView tv_front;
    @ViewInject(R.id.tv_child)
    private TextView tv_child;
    @ViewInject(R.id.tv_live)
    private TextView tv_live;
    @ViewInject(R.id.ll_marry)
    private LinearLayout ll_marry;

    @ViewInject(R.id.et_storename)
    private EditText et_storename;
    @ViewInject(R.id.iv_front)
    private ImageView iv_front;

    private File file;
    private final int CHOOSE_IMG = 1;
    private final int CAM_IMG = 2;

    public static void toThis(Context context, String phone) {
        Intent intent = new Intent(context, P2PApply4Activity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    @Event(R.id.tv_marry)
    private void setMarry(View view) {
        new AlertDialog.Builder(ctx)
                .setTitle("婚姻状况")
                .setSingleChoiceItems(MARRY, marry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        marry = which;
                        tv_marry.setText(MARRY[marry]);
                        dialog.dismiss();
                        // The spouse section is shown only for indexes 1 and 4, the same values
                        // commit requires a photo for; picking another status hides it again but
                        // keeps any chosen file.
                        ll_marry.setVisibility(marry == 1 || marry == 4 ? View.VISIBLE : View.GONE);
                    }
                }).show();
    }

    @Event(R.id.tv_child)
    private void setChild(View view) {
        new AlertDialog.Builder(ctx)
                .setTitle("子女个数")
                .setSingleChoiceItems(CHILD, child, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        child = which;
                        tv_child.setText(CHILD[child]);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Event(R.id.tv_live)
    private void setLive(View view) {
        new AlertDialog.Builder(ctx)
                .setTitle("居住状况")
                .setSingleChoiceItems(LIVE, live, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        live = which;
                        tv_live.setText(LIVE[live]);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Event(R.id.iv_front)
    private void selectIdcard(View view) {
        addImage();
    }

    @Event(R.id.btn_commit)
    private void commit(View view) {
        // For indexes 1 and 4 the photo upload comes first, and toNext runs only after a correct
        // response, so its field checks are reached only once the upload succeeds. Other statuses
        // skip the upload entirely, and a previously chosen file is not sent.
        if (marry == 1 || marry == 4) {
            if (file == null || !file.exists()) {
                ToastUtils.showShortToast("请上传您配偶身份证正面照片");
                return;
            }
            P2PCoupleParams params = new P2PCoupleParams(file);
            showWait();
            x.http().post(params, new EmptyCallback(true) {
                @Override
                public void onFinished() {
                    hideWait();
                }

                @Override
                public void onSuccess(String json) {
                    CommonResp data = GsonUtils.fromJson(json, CommonResp.class);
                    if (data.isCorrect()) toNext();
                }
            });
        } else toNext();
    }

    /**
     * Checks marital status, store name, child count and housing in that order, showing a toast
     * for the first missing one and returning, so one message appears at a time. The filled object
     * travels to step 5 through the intent and is only posted there.
     */
    private void toNext() {
        P2PBasicInfo info = new P2PBasicInfo();
        info.cust_tel = phone;

        // Reached with -1 only on the path without upload, since indexes 1 and 4 already passed
        // the earlier branch.
        if (marry == -1) {
            ToastUtils.showShortToast("请选择婚姻状况");
            return;
        } else info.marry_state = marry;

        if (TextUtils.isEmpty(et_storename.getText().toString())) {
            ToastUtils.showShortToast("请填写店铺名称");
            return;
        } else info.busn_name = et_storename.getText().toString();

        if (child == -1) {
            ToastUtils.showShortToast("请选择子女个数");
            return;
        } else info.children_number = child;
        if (live == -1) {
            ToastUtils.showShortToast("请选择居住状况");
            return;
        } else info.resident_type = live;

        P2PApply5Activity.toThis(ctx, info);
    }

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
        // The camera writes into this new cache path; onActivityResult checks that it exists
        // before compressing.
        file = new File(MediaFileUtils.createCacheFilePath());
        Uri uri = UriUtils.file2Uri(file);
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(getImageByCamera, CAM_IMG);
    }

    /**
     * 打开手机相册
     */
    private void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing, including the label text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAM_IMG:
                    if (file == null || !file.exists()) {
                        ToastUtils.showShortToast("请重新拍照");
                        return;
                    }
                    // Same flow as the ID card step, but bounded by 900 by 900; file then points
                    // to the compressed copy that commit uploads.
                    file = ImageUtils.compressImageToFile(ctx, UriUtils.file2Uri(file), 900f, 900f,
                            Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createCacheFilePath());
                    break;
                case CHOOSE_IMG:
                    file = ImageUtils.compressImageToFile(ctx, data.getData(), 900f, 900f,
                            Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createCacheFilePath());
                    break;
            }
            ImageLoader.loadFile(ctx, iv_front, file);
            // Replaces the label with plain text, which drops the colour span applied in onCreate.
            tv_front.setText("成功上传您配偶身份证正面照片");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");
        setHeadTitle("基本信息");
        // marry is still -1 here, so the spouse section always starts hidden; setMarry reveals it.
        ll_marry.setVisibility(marry == 1 ? View.VISIBLE : View.GONE);

        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);

        // Colours the character range 6 to 9 of the label's initial layout text with the common
        // red colour.
        SpannableStringBuilder style = new SpannableStringBuilder(tv_front.getText().toString());
        SpanUtils2.setForegroundColor(style, ctx.getResources().getColor(R.color.common_red), 6, 9);
        tv_front.setText(style);
    }
}
