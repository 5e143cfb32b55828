/*
 * Final data-entry step. It records whether the applicant has a car and a driving licence, plus a
 * car number, a company code and a photo of a business licence, and submits them once the
 * agreement box is checked. The photo comes from the gallery or the camera through addImage;
 * onActivityResult compresses it into file, which commit then sends with the other choices. A
 * correct submit response shows a full-screen popup, and tapping it opens P2PApply8Activity.
 * onCreate builds the agreement text with three clickable links that each open a web page.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PExtraParams;
import com.calnotro.facai.http.P2PRegParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpanUtils;
import com.calnotro.facai.utils.ToastUtils;

import core.ApiUrls;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply7)
public class P2PApply7Activity extends BaseActivity {

    @ViewInject(R.id.tv_hascar)
    private TextView tv_hascar;
    @ViewInject(R.id.tv_licence)
    private TextView tv_licence;
    @ViewInject(R.id.tv_company)
    private TextView tv_company;

    @ViewInject(R.id.et_carno)
    private EditText et_carno;
    @ViewInject(R.id.et_companycode)
    private EditText et_companycode;

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;
    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;
    @ViewInject(R.id.cb_xieyi)
    private CheckBox cb_xieyi;

    @ViewInject(R.id.tv_xieyi)
    private TextView tv_xieyi;
    @ViewInject(R.id.iv_company)
    private ImageView iv_company;

    /**
     * Request codes that tell onActivityResult whether a result came from the gallery or the
     * camera.
     */
    private final int CHOOSE_IMG = 1;// 选择图片的参数
    private final int CAM_IMG = 2;// 拍照的参数

    /**
     * Photo to upload. Each result replaces it with a compressed copy.
     */
    private File file;
    /**
     * Capture target handed to the camera before launch.
     */
    private File camFile;
    /**
     * Link colour applied by every agreement span in updateDrawState.
     */
    private int blue = Color.parseColor("#007aff");

    public static final String[] PHOTO =
            {"手机相册", "照相机"};
    /**
     * The chosen index is what is submitted for hascar and licence: 0 for the first entry, 1 for
     * the second.
     */
    public static final String[] HAS =
            {"否", "是"};
    /**
     * -1 until a choice is made. commit does not require a choice, so -1 is submitted when nothing
     * was picked.
     */
    private int hascar = -1;
    private int licence = -1;

    /**
     * Row 0 opens the gallery and row 1 opens the camera; any other value does nothing.
     */
    private void addImage() {
        new AlertDialog.Builder(this)
                .setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {

                            selectImage();// 从相册中选择
                        } else if (1 == which) {
                            selectCam();// 拍照
                        }
                    }
                }).show();
    }

    @Event(R.id.bt_commit)
    private void commit(View view) {
        // The agreement checkbox gates everything below, including the registration request.
        if (!cb_xieyi.isChecked()) {
            ToastUtils.showShortToast("请先阅读并签署“信用咨询与管理服务条款”、“e签宝注册协议”、“e签宝隐私声明”后再提交");
            return;
        }

        // Sends a GET for P2PRegParams without waiting for it, alongside the submit; the response
        // body is not read here.
        x.http().get(new P2PRegParams(), new EmptyCallback(true) {
            @Override
            public void onSuccess(String s) {

            }
        });

        String carno = et_carno.getText().toString();
        String companycode = et_companycode.getText().toString();

        // file is passed as it stands, so it is null when no photo has been picked yet.
        P2PExtraParams params = new P2PExtraParams(hascar, carno, licence, companycode, file);
        showWait();
        // The wait indicator shown above is hidden in onFinished whatever the outcome. Only a
        // correct response shows the completion popup.
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                CommonResp resp = GsonUtils.fromJson(s, CommonResp.class);
                if (resp.isCorrect()) {
                    showDialog();
                }
            }
        });

    }

    @Event(R.id.ll_hascar)
    private void setHasCar(View view) {
        new AlertDialog.Builder(ctx)
                .setTitle("是否有车")
                .setSingleChoiceItems(HAS, hascar, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the tapped row so that reopening preselects it and commit sends
                        // it.
                        hascar = which;
                        tv_hascar.setText(HAS[hascar]);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Event(R.id.ll_licence)
    private void setLicence(View view) {
        new AlertDialog.Builder(ctx)
                .setTitle("是否有驾照")
                .setSingleChoiceItems(HAS, licence, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        licence = which;
                        tv_licence.setText(HAS[licence]);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Tapping the photo area opens the gallery-or-camera chooser.
     */
    @Event(R.id.fl_company)
    private void selectCompany(View view) {
        addImage();
    }

    /**
     * 从系统相册获取图片
     */

    private void selectImage() {
        // ACTION_PICK on the external images collection returns the picked item's content Uri
        // through data.getData().
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    /**
     * 调用相机
     */
    private void selectCam() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // camFile is set before the camera starts so the camera result can find the picture at this
        // path.
        camFile = new File(MediaFileUtils.createCacheFilePath());
        Uri uri = UriUtils.file2Uri(camFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // With EXTRA_OUTPUT set, the camera writes the picture to camFile, and the result is read
        // from that file rather than from the returned intent.
        startActivityForResult(intent, CAM_IMG);
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick or capture keeps the previous file and
     * preview. Both cases compress the photo to fit 900 by 900 as JPEG at quality 95 into a new
     * cache file, which replaces file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照、相册图片处理...
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_IMG:// 从相册中选择图片返回，压缩图片
                    Uri uri = data.getData();
                    file = ImageUtils.compressImageToFile(ctx, uri, 900.0F, 900.0F, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createCacheFilePath());

                    break;
                case CAM_IMG:// 通过相机返回，压缩图片
                    // Reads the photo back from camFile, the path chosen in selectCam before
                    // launch.
                    file = ImageUtils.compressImageToFile(ctx, UriUtils.file2Uri(camFile), 900.0F, 900.0F, Bitmap.CompressFormat.JPEG, 95, MediaFileUtils.createCacheFilePath());
                    break;
                default:
                    break;
            }

            // The preview and status label are updated after either case, using the freshly
            // compressed file.
            ImageLoader.loadFile(ctx,iv_company, file);
            tv_company.setText("成功上传营业执照照片");
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("基本信息");
        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);

        // LinkMovementMethod is needed for the ClickableSpan links to receive taps; without it the
        // text shows but clicking does nothing.
        tv_xieyi.setMovementMethod(LinkMovementMethod.getInstance());
        tv_xieyi.setText(new SpanUtils().append("请先阅读并签署“")
                .append("信用咨询与管理服务条款").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // The first link opens with a title; the two e-sign links pass an empty
                        // title.
                        WebViewActivity.toThis( ctx,"授权协议", ApiUrls.AgreementUrls.getAuthAgreementUrl());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Each link is drawn in the blue defined above, with its default underline
                        // turned off.
                        ds.setColor(blue);    //设置颜色
                        ds.setUnderlineText(false);      //设置下划线

                    }
                })
                .append("”、“").append("e签宝注册协议").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.toThis( ctx,"", ApiUrls.AgreementUrls.getESignRegisterUrl());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(blue);    //设置颜色
                        ds.setUnderlineText(false);      //设置下划线

                    }
                })
                .append("”、“").append("e签宝隐私声明").setClickSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        WebViewActivity.toThis( ctx,"", ApiUrls.AgreementUrls.getESignPrivacyUrl());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(blue);    //设置颜色
                        ds.setUnderlineText(false);      //设置下划线

                    }
                })
                .append("”后再提交")

                .create());

    }

    /**
     * Shows a full-screen popup that confirms submission. A background drawable is set so that
     * outside touches and back can dismiss it on older platform versions.
     */
    private void showDialog() {
        View view = View.inflate(ctx, R.layout.pop_p2p_commit, null);
        final PopupWindow popwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(0));
        popwindow.setAnimationStyle(R.style.PopupAnimation);
        popwindow.setTouchable(true);
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        // The view fills the whole screen, so a tap anywhere dismisses the popup and opens the
        // final step.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popwindow.dismiss();
                startActivity(new Intent(ctx, P2PApply8Activity.class));
            }
        });

        popwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
