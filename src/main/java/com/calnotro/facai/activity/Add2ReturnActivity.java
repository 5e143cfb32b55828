/*
 * Collects a return request for one order line item (quantity, reason, description and up to five
 * photos) and posts it as a return-cart entry. onCreate reads the extras written by toThis, builds
 * AddReturnParams from the item and fills the views. The quantity steppers, the reason dialog and
 * the photo grid then change params and the imgpath/imgs lists. Photos come through the inherited
 * take-photo flow: takeSuccess compresses the image, and upload sends it and records its local
 * path and remote name. The click handler validates the form, joins the image names, and compares
 * days since delivery with two thresholds to post directly, refuse, or show a prompt first.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.OrderSkuItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.AddReturnParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CenterImageSpan;
import com.calnotro.facai.widget.TipsDialog;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import core.ApiUrls;

@ContentView(R.layout.activity_add_return)
public class Add2ReturnActivity extends AbsTakePhotoActivity {
    /**
     * Dialog item order matters: addImage treats index 0 as the gallery and index 1 as the camera.
     */
    public static final String[] PHOTO = new String[]{"手机相册", "照相机"};
    private OrderSkuItem item;
    private String order;
    private AddReturnParams params;
    private File file;
    /**
     * imgpath holds local file paths for the thumbnails, and imgs holds the remote names sent in
     * params.pic. upload appends to both together and the delete button removes the same index
     * from both, so position i refers to the same photo in each list.
     */
    private ArrayList<String> imgpath, imgs;
    private AddPicAdapter adapter;
    private ArrayList<String> returnPrompt;
    private String[] reason_array;
    /**
     * Day thresholds read in onCreate (defaults 15 and 120). At or below the start value the
     * request posts without a prompt; above the end value it is refused.
     */
    private int returnPromptEnd;
    private int returnPromptStrat;

    /**
     * The extra keys must match the ones onCreate reads; item is read back with
     * getSerializableExtra and cast to OrderSkuItem.
     */
    public static void toThis(Context context, String order, OrderSkuItem item, int returnPromptStrat, int returnPromptEnd, ArrayList<String> returnPrompt) {
        Intent intent = new Intent(context, Add2ReturnActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("item", item);
        intent.putExtra("returnPromptStrat", returnPromptStrat);
        intent.putExtra("returnPromptEnd", returnPromptEnd);
        intent.putExtra("returnPrompt", returnPrompt);
        context.startActivity(intent);
    }

    @Event(R.id.asrin_cancel)
    private void cancel(View view) {
        finish();
    }

    @ViewInject(R.id.et_return_reason)
    private EditText et_return_reason;
    @ViewInject(R.id.gv_returnpics)
    private GridView gv_returnpics;
    @ViewInject(R.id.tv_goodname)
    private TextView tv_goodname;
    @ViewInject(R.id.tv_size)
    private TextView tv_size;
    @ViewInject(R.id.tv_num)
    private TextView tv_num;
    @ViewInject(R.id.tv_sunhao)
    private TextView tv_sunhao;
    @ViewInject(R.id.tv_return_num)
    private TextView tv_return_num;
    @ViewInject(R.id.bt_return_cut)
    private Button bt_return_cut;
    @ViewInject(R.id.bt_return_add)
    private Button bt_return_add;
    @ViewInject(R.id.iv_discount)
    private ImageView iv_discount;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_discount)
    private TextView tv_discount;
    @ViewInject(R.id.tv_return_max)
    private TextView tv_return_max;
    @ViewInject(R.id.sp_return_reason)
    private TextView reason;
    @ViewInject(R.id.tv_addpic)
    private TextView tv_addpic;
    @ViewInject(R.id.iv_good)
    private ImageView iv_good;
    @Event(R.id.asrin_submit)
    private void commit(View view) {
        // Remarks are stored before validation, so a description made only of whitespace counts as
        // empty in the check below.
        params.remarks = FormatUtils.removeWhitespace(et_return_reason.getText().toString());
        // setReason stores which + 1, so any value below 1 means no reason has been picked yet.
        if (params.returnReason < 1) {
            ToastUtils.showShortToast("请选择退货原因");
        } else if (TextUtils.isEmpty(params.remarks)) {
            ToastUtils.showShortToast("请填写退货描述");
        } else if (imgs == null || imgs.size() == 0) {
            ToastUtils.showShortToast("请上传问题描述图片");
        } else {
            // Joins remote names with commas, e.g. ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg".
            // Removing the last character is only reached with a non-empty list, because the
            // previous branch rejects an empty one.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < imgs.size(); i++) {
                builder.append(imgs.get(i)).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
            params.pic = builder.toString();
            // One builder serves both the refusal and the prompt branches; its negative button
            // only closes the dialog and posts nothing.
            TipsDialog.Builder builder2 = new TipsDialog.Builder(ctx);
            builder2.setTitle("温馨提示")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Whole days since delivery, with delivery_time compared against epoch seconds. For
            // example, a difference of 1,382,400 s gives 1382400 / 3600 / 24 = 16. Integer
            // division truncates, so 15.9 days counts as 15.
            int interval = (int) (System.currentTimeMillis() / 1000 - item.delivery_time) / 3600 / 24;
            // With the defaults 15 and 120: day 15 posts at once, day 121 is refused, and days 16
            // to 120 get the prompt.
            if (interval <= returnPromptStrat) {
                commit();
            } else if (interval > returnPromptEnd) {
                // Refusal message ending in a clickable policy link (uncoloured). Its positive
                // button only dismisses, so nothing is posted.
                builder2.setMessage(new SpannableStringBuilder(String.format("当前订单距发货日已超过%d天，无法进行退货。", returnPromptEnd)).append(getClickString("《退换货政策》", false)))
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                SpannableStringBuilder message = new SpannableStringBuilder();
                // The prompt is built from up to three server lines: a plain first line, a
                // coloured clickable second line, and a plain third line. Only an empty or null
                // list skips the prompt and posts directly.
                if (returnPrompt != null && returnPrompt.size() > 0) {
                    message.append(returnPrompt.get(0) + "\n");
                    if (returnPrompt.size() > 1)
                        message.append(getClickString(returnPrompt.get(1), true));
                    if (returnPrompt.size() > 2)
                        message.append("\n" + returnPrompt.get(2));
                    builder2.setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // In the middle range the request is posted only after the user
                            // confirms.
                            commit();
                        }
                    }).create().show();
                } else
                    commit();
            }
        }
    }

    /**
     * 加入退货车成功弹窗
     */
    private void commitSuccess() {
        TipsDialog.Builder builder = new TipsDialog.Builder(ctx);
        // "yes" occupies characters 0 to 3 so the image span can replace it. The colour starts at
        // index 4, which skips the space and tints only the text after it.
        SpannableStringBuilder titleSpan = new SpannableStringBuilder("yes 成功加入退货车");
        Drawable drawable = ContextCompat.getDrawable(ctx, R.drawable.return_addsuccess);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        CenterImageSpan span = new CenterImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        titleSpan.setSpan(span, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        //设置文字颜色
        SpanUtils2.setForegroundColor(titleSpan, Color.parseColor("#6ab804"), 4, titleSpan.length());
        builder.setTitle(titleSpan)
                .setMessage(item.Name + "已成功加入退货车，请去退货车中确认提交");
        builder.setNegativeButton("继续退货", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both buttons close this screen; only the positive one then opens
                // ReturnEditActivity.
                finish();
            }
        }).setPositiveButton("查看退货车", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                startActivity(new Intent(ctx, ReturnEditActivity.class));
            }
        }).create().show();
    }

    @Event(R.id.asrin_choose)
    private void setReason(View view) {
        // The checked row is returnReason - 1, so with no reason yet (0) it is -1 and no row
        // starts checked.
        new AlertDialog.Builder(ctx).setTitle("请选择退货原因").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setSingleChoiceItems(reason_array, params.returnReason - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reason.setText(reason_array[which]);
                // The 1-based code is stored as soon as a row is tapped; the OK button only closes
                // the dialog.
                params.returnReason = (which + 1);
            }
        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("加入退货车");
        // The order of this resource array defines the reason codes: row i is sent as i + 1.
        reason_array = ctx.getResources().getStringArray(R.array.array_return);
        order = getIntent().getStringExtra("order");
        returnPromptStrat = getIntent().getIntExtra("returnPromptStrat", 15);
        returnPromptEnd = getIntent().getIntExtra("returnPromptEnd", 120);
        returnPrompt = getIntent().getStringArrayListExtra("returnPrompt");
        item = (OrderSkuItem) getIntent().getSerializableExtra("item");
        // Params are built from the item first and then given the order id from the extras.
        params = new AddReturnParams(item);
        params.idOrder = order;
        ImageLoader.loadRounded(ctx, iv_good, item.ImgUrl, R.drawable.img_load_1_1, R.drawable.img_disable_1_1, DensityUtil.dip2px(1));
        tv_goodname.setText(item.Name);
        tv_size.setText("尺寸：" + item.SizeName);
        tv_num.setText("数量：" + item.Qty);
        tv_sunhao.setText(item.consumables + "元/件");
        // Starts at 1 when at least one unit is returnable, otherwise 0. With ReQty 0 both
        // steppers end up disabled.
        int num = item.ReQty >= 1 ? 1 : 0;
        params.returnAmount = num;
        tv_return_num.setText(String.valueOf(num));
        // Minus is enabled only above 1 and plus only below ReQty, so clicks keep the amount
        // between 1 and ReQty. For example, with ReQty 3: 1, plus gives 2, plus gives 3, and plus
        // is then disabled.
        bt_return_cut.setEnabled(params.returnAmount > 1);
        bt_return_add.setEnabled(params.returnAmount < item.ReQty);
        bt_return_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_return_num.setText(String.valueOf(--params.returnAmount));
                bt_return_cut.setEnabled(params.returnAmount > 1);
                bt_return_add.setEnabled(params.returnAmount < item.ReQty);
            }
        });
        bt_return_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_return_num.setText(String.valueOf(++params.returnAmount));
                bt_return_cut.setEnabled(params.returnAmount > 1);
                bt_return_add.setEnabled(params.returnAmount < item.ReQty);
            }
        });
        // Amounts below 0.005 are treated as no discount. Both branches render the price the same
        // way; only the discount row visibility differs.
        if (item.pro_apportion_amount > 0.005) {
            SpannableStringBuilder builder = new SpannableStringBuilder(FormatUtils.formatYuan(item.Price));
            // Applies size 13 from index 1 up to two characters before the end, leaving the first
            // and last two characters of the formatted price unchanged.
            tv_price.setText(SpanUtils2.setAbsoluteSize(builder, 13, 1, builder.length() - 2));
            tv_discount.setText("已减订单优惠：" + FormatUtils.formatYuan(item.ApportionProAmount) + "/件");
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(FormatUtils.formatYuan(item.Price));
            tv_price.setText(SpanUtils2.setAbsoluteSize(builder, 13, 1, builder.length() - 2));
            tv_discount.setVisibility(View.GONE);
            iv_discount.setVisibility(View.GONE);
        }
        tv_return_max.setText("可退货" + item.ReQty + "件");
        // The adapter exists before the lists are created, which is why getCount handles a null
        // imgpath.
        adapter = new AddPicAdapter();
        imgpath = new ArrayList<>();
        imgs = new ArrayList<>();
        gv_returnpics.setAdapter(adapter);
    }

    /**
     * Grid of one thumbnail per uploaded photo plus an add tile, capped at five cells.
     */
    class AddPicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Cell count examples: 0 photos gives 1 (the add tile alone), 3 give 4, and 5 give 5
            // with no add tile, since every position is then below imgpath.size().
            if (imgpath == null)
                return 1;
            else if (imgpath.size() >= 5)
                return 5;
            else
                return imgpath.size() + 1;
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
            View root;
            // Positions below imgpath.size() are thumbnails; the position equal to the size is the
            // add tile.
            if (position < imgpath.size()) {
                root = LayoutInflater.from(ctx).inflate(R.layout.item_suggest_addedpic, null, false);
                ImageView img = (ImageView) root.findViewById(R.id.iv_suggestpic);
                View del = (ImageView) root.findViewById(R.id.iv_delpic);
                ImageLoader.loadFile(ctx, img, new File(imgpath.get(position)));
                del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the same index from both lists to keep them aligned, then
                        // redraws the grid.
                        imgs.remove(position);
                        imgpath.remove(position);
                        notifyDataSetChanged();
                        // The hint stays visible only while the grid holds just the add tile.
                        if (getCount() > 1)
                            tv_addpic.setVisibility(View.GONE);
                        else
                            tv_addpic.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                root = LayoutInflater.from(ctx).inflate(R.layout.item_suggest_addpic, null, false);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addImage();
                    }
                });
            }
            // Square cells five across: screen width minus 40dp, divided by 5. For example, 1080
            // px wide at density 3 gives (1080 - 120) / 5 = 192 px.
            int wid = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(40)) / 5;
            root.setLayoutParams(new AbsListView.LayoutParams(wid, wid));
            return root;
        }
    }

    @Override
    public void takeSuccess() {
        // Runs after a photo is taken or picked. It compresses the image at getOutFile into a new
        // cache file as JPEG quality 88, bounded by the screen width, then calls upload.
        file = ImageUtils.compressImageToFile(ctx, UriUtils.file2Uri(getOutFile()), DisplayUtils.getScreenWidth(), DisplayUtils.getScreenWidth(), Bitmap.CompressFormat.JPEG, 88, MediaFileUtils.createCacheFilePath());
        upload();
    }

    @Override
    public CropOptions getCrop() {
        return null;
    }

    private void addImage() {
        new AlertDialog.Builder(this).setTitle("请选择").setItems(PHOTO, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which == 0)
                    selectImage();
                else if (1 == which)
                    selectCam();
            }
        }).show();
    }

    private void upload() {
        // When checkNet fails, nothing is uploaded and the photo is not added to the lists.
        if (checkNet()) {
            if (file.exists() && file.isFile()) {
                MediaFileUtils.uploadFile(file);
            } else {
                ToastUtils.showShortToast("图片不存在，请重试");
                return;
            }
            // Records the local path for the thumbnail and the remote name for params.pic. commit
            // relies on the remote name being the file name.
            imgpath.add(file.getAbsolutePath());
            imgs.add("http://appimages.example/" + file.getName());
            adapter.notifyDataSetChanged();
            // Same hint rule as the delete handler: hidden once at least one photo is in the grid.
            if (adapter.getCount() > 1)
                tv_addpic.setVisibility(View.GONE);
            else
                tv_addpic.setVisibility(View.VISIBLE);
        }
    }

    //提交
    private void commit() {
        ((BaseActivity) ctx).showWait();
        // The wait indicator is hidden in onFinished, whatever the result of the request.
        x.http().post(this.params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String content) {
                CommonResp resp = GsonUtils.fromJson(content, CommonResp.class);
                // The success dialog appears only when the response reports success; otherwise the
                // screen stays open.
                if (resp.isCorrect()) {
                    commitSuccess();
                }
            }
        });
    }

    /**
     * Wraps the whole text in one clickable span that opens the return terms page. The flag only
     * decides whether link colour is applied; underline is always removed.
     */
    public CharSequence getClickString(String content, boolean color) {
        SpannableString string = new SpannableString(content);
        string.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ReturnAgreeActivity.toThis(ctx, "退货条款", ApiUrls.AgreementUrls.getReturnTermsUrl(), false);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                if (color)
                    ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        }, 0, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return string;
    }
}
