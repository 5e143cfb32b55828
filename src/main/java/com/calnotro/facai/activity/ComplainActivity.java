/*
 * Collects a complaint or suggestion with a contact phone number and up to eight photos, and
 * offers dial and SMS shortcuts to the customer-manager and after-sale numbers held in the current
 * user model. Photos come from the album or the camera through the AbsTakePhotoActivity flow:
 * takeSuccess compresses the result, and upload sends the file and appends its path and name to
 * two parallel lists. AddPicAdapter draws the grid from the path list, while toSuggest submits the
 * name list. A successful submit clears the form and both lists.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.ComplainParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.PhoneUtils2;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_complain)
public class ComplainActivity extends AbsTakePhotoActivity {

    private AddPicAdapter adapter;
    /**
     * Absolute paths of added photos, used only to draw thumbnails. Index i always matches
     * pics_name at index i, because every add, remove and clear touches both lists at the same
     * position.
     */
    private ArrayList<String> pics_path;
    /**
     * File names of the uploaded photos, sent to the server with the complaint.
     */
    private ArrayList<String> pics_name;
    @ViewInject(R.id.ll_sendsms)
    private LinearLayout ll_sendsms;
    @ViewInject(R.id.et_suggest)
    private EditText et_suggest;
    @ViewInject(R.id.et_contactway)
    private EditText et_contactway;
    @ViewInject(R.id.gv_pic)
    private GridView gv_pic;
    /**
     * Compressed image from the latest capture; takeSuccess sets it just before upload reads it.
     */
    private File file;
    @ViewInject(R.id.tv_presale)
    private TextView tv_presale;
    @ViewInject(R.id.tv_tel)
    private TextView tv_tel;
    /**
     * Dialog choices: index 0 opens the album and index 1 the camera, as mapped in addImage.
     */
    public static final String[] PHOTO = {"手机相册", "照相机"};


    @Event(R.id.ll_after_sale)
    private void callaftersale(View view) {
        PhoneUtils.dialPhone(ctx, App.getUserModel().AfterSale);
    }

    @Event(R.id.ll_actphone)
    private void callCusMan(View view) {
        PhoneUtils.dialPhone(ctx, App.getUserModel().CusMgPhoneNo);
    }

    @Event(R.id.ll_sendsms)
    private void callsms(View view) {
        if (App.getUserModel() != null) {
            PhoneUtils.sendSms(ctx, App.getUserModel().CusMgPhoneNo);
        }
    }

    @Event(R.id.ll_smsaftersale)
    private void smsaftersale(View view) {
        PhoneUtils.sendSms(ctx, App.getUserModel().AfterSale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle(getIntent().getStringExtra("title"));
        setFoot(-1);
        // The two number labels are filled only when a user model exists and both numbers are
        // non-empty; otherwise both keep their layout text.
        if (App.getUserModel() != null && !TextUtils.isEmpty(App
                .getUserModel().CusMgPhoneNo) && !TextUtils.isEmpty(App.getUserModel().AfterSale)) {
            tv_presale.setText(App.getUserModel().CusMgPhoneNo);
            tv_tel.setText(App.getUserModel().AfterSale);
        }
        // The lists are created before the adapter is attached, because getView indexes pics_path
        // directly.
        pics_path = new ArrayList<>();
        pics_name = new ArrayList<>();
        adapter = new AddPicAdapter();
        gv_pic.setAdapter(adapter);
        // The contact field starts with the saved username from SpUtils, defaulting to an empty
        // string, and it must still pass the phone check on submit.
        et_contactway.setText((String) SpUtils.get("username",""));
    }

    @Event(R.id.ll_history)
    private void toHistory(View view) {
        Intent intent = new Intent(ctx, ComplainHistoryActivity.class);
        startActivity(intent);
    }

    @Event(R.id.tv_suggest)
    private void toSuggest(View view) {
        // Checks run in order: empty content first, then the contact number through
        // PhoneUtils2.isValidPhone. Either failure shows a toast and sends nothing.
        String sug = et_suggest.getText().toString();
        String contactway = et_contactway.getText().toString();
        if (TextUtils.isEmpty(sug)) {
            ToastUtils.showShortToast("建议内容不能为空");
            return;
        }
        if (!PhoneUtils2.isValidPhone(contactway)) {
            ToastUtils.showShortToast("请输入正确的手机号");
            return;
        }
        showWait();
        // The request carries the file names from pics_name rather than the local paths.
        ComplainParams params = new ComplainParams(sug, contactway,
                pics_name);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                // Hides the wait indicator whatever the outcome of the request.
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                TestService.sendInfo(params, result);
                CommonResp r = GsonUtils.fromJson(result,
                        CommonResp.class);
                // Only an accepted response resets the form; on rejection the text and photos stay
                // for another try. The contact field is cleared as well, so the prefilled username
                // is not restored.
                if (r.isCorrect()) {
                    ToastUtils.showShortToast("提交成功");
                    et_suggest.setText("");
                    et_contactway.setText("");
                    pics_path.clear();
                    pics_name.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Starts this screen with the header title passed as the "title" extra that onCreate reads.
     */
    public static void toThis(Context ctx, String title) {
        Intent intent = new Intent(ctx, ComplainActivity.class);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    /**
     * Grid of square cells: positions below pics_path.size() are thumbnails with a delete button,
     * and the position after them is the add cell. With 3 photos getCount is 4, so positions 0-2
     * are thumbnails and 3 is the add cell; with 8 photos getCount is 8 and no add cell remains.
     */
    class AddPicAdapter extends BaseAdapter {

        // One extra cell for the "add" button, up to 8 cells in total
        @Override
        public int getCount() {
            if (pics_path == null) {
                return 1;
            } else if (pics_path.size() >= 8) {
                return 8;
            } else {
                return pics_path.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View result;
            // Rows are inflated fresh on every call; convertView is not reused.
            if (position < pics_path.size()) {
                result = LayoutInflater.from(ctx).inflate(
                        R.layout.item_suggest_addedpic, null, false);
                ImageView iv_pic = (ImageView) result.findViewById(R.id.iv_suggestpic);
                ImageView iv_del = (ImageView) result.
                        findViewById(R.id.iv_delpic);
                ImageLoader.loadFile(ctx, iv_pic, new File(pics_path.get(position)));
                iv_del.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // position is fixed when the row is bound, so notifyDataSetChanged must
                        // rebind every cell to give the remaining thumbnails their new indices
                        // before another delete.
                        pics_path.remove(position);
                        pics_name.remove(position);
                        adapter.notifyDataSetChanged();

                    }
                });
            } else {
                result = LayoutInflater.from(ctx).inflate(
                        R.layout.item_suggest_addpic, null, false);
                result.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        addImage();
                    }
                });
            }
            // Four cells per row: the screen width minus a 36 dip margin, split four ways. If
            // dip2px(36) gives 108 on a 1080-pixel-wide screen, each cell is (1080 - 108) / 4 =
            // 243 pixels square.
            int wid = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(36.0F)) / 4;
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(wid, wid);

            result.setLayoutParams(param);
            return result;
        }

    }

    /**
     * Shows the PHOTO choices; dismissing the dialog without a choice does nothing.
     */
    private void addImage() {
        new AlertDialog.Builder(ComplainActivity.this).setTitle("请选择").setItems(PHOTO, new DialogInterface.OnClickListener() {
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

    @Override
    public CropOptions getCrop() {
        return null;
    }

    @Override
    public void takeSuccess() {
        // Compresses the captured or picked image to JPEG at quality 88, bounded by the screen
        // width in both dimensions, into a new cache file.
        file = ImageUtils.compressImageToFile(ctx, UriUtils.file2Uri(getOutFile()), DisplayUtils.getScreenWidth(), DisplayUtils.getScreenWidth(), Bitmap.CompressFormat.JPEG, 88, MediaFileUtils.createCacheFilePath());
        upload();
    }

    private void upload() {
        // With no network, nothing is uploaded or added to the grid.
        if (checkNet()) {
            if (file.exists() && file.isFile()) {
                MediaFileUtils.uploadFile(file);
                // Appending to both lists together keeps their indices matched for later removal.
                pics_path.add(file.getAbsolutePath());
                pics_name.add(file.getName());
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils.showShortToast("图片不存在，请重试");
            }

        }
    }
}
