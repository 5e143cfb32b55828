/*
 * Edits a pending return order: it loads the items to return, draws one row per item with a
 * quantity stepper, a reason picker, a remark and a photo grid, and posts the list to the server.
 * Items come from the order named by rid when rid is set, and otherwise from the return cart. The
 * row listeners change the ReturnEditItem objects in datas in place (returnAmount, returnReason,
 * imgs and imgpath), and commit sends those same objects. To add a photo, the grid's add tile
 * opens a gallery-or-camera choice and saves the row in index; onActivityResult compresses the
 * image, and upload appends it to that row and refreshes the matching entry in adapters. A
 * successful delete reloads and rebuilds every row through loadData.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import core.ApiUrls;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.ReturnDetailResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.http.ReturnCommitParams;
import com.calnotro.facai.http.ReturnDetailParams;
import com.calnotro.facai.http.ReturnGoodDeleteParams;
import com.calnotro.facai.http.ReturnReapplyParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ImageUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 退货去申请
 */
@ContentView(R.layout.activity_returnedit)
public class ReturnEditActivity extends BaseActivity {
    @ViewInject(R.id.tv_returnmoney)
    private TextView tv_returnmoney;
    @ViewInject(R.id.tv_returnnum)
    private TextView tv_returnnum;
    @ViewInject(R.id.cb_toagree)
    private CheckBox cb_toagree;
    @ViewInject(R.id.bt_commit)
    private Button bt_commit;
    @ViewInject(R.id.ll_returnitems)
    private LinearLayout ll_returnitems;
    @ViewInject(R.id.tv_rid)
    private TextView tv_rid;
    @ViewInject(R.id.ll_reject)
    private LinearLayout ll_reject;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;

    /**
     * An empty or null value means the items come from the return cart rather than an existing
     * order.
     */
    public String rid;
    /**
     * Replaced as a whole on each load; the row listeners and upload change these item objects
     * directly.
     */
    public ArrayList<ReturnEditItem> datas;
    /**
     * Holds the camera target before capture, then the compressed output that upload sends.
     */
    private File file;
    /**
     * The row that the next picked or captured photo belongs to; set in addImage and read in
     * upload.
     */
    private int index;
    private final int CHOOSE_IMG = 1, CAM_IMG = 2;
    /**
     * item.returnReason holds a 1-based index into this array, and 0 means no reason chosen yet.
     */
    public String[] reason_array;
    public static final String[] PHOTO = {"手机相册", "照相机"};
    /**
     * Kept parallel to datas by position so upload can refresh the grid of row index.
     */
    public ArrayList<AddPicAdapter> adapters;

    /**
     * Grid adapter for one row: the row's photos followed by an add tile. postion is the row index
     * handed to addImage.
     */
    class AddPicAdapter extends BaseAdapter {
        int postion;
        ReturnEditItem returnItem;

        public AddPicAdapter(int postion, ReturnEditItem returnItem) {
            this.postion = postion;
            this.returnItem = returnItem;
        }

        /**
         * Returns the photo count plus one add tile, capped at 5 cells. With 3 photos it returns 4
         * (three photos and the add tile); with 4 photos it returns 5; with 5 or more it returns
         * 5, so the add tile disappears.
         */
        @Override
        public int getCount() {
            if (null == returnItem.imgpath) {
                return 1;
            } else {
                if (returnItem.imgpath.size() >= 5) {
                    return 5;
                } else {
                    return returnItem.imgpath.size() + 1;
                }
            }
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Positions below the imgpath size are photos, and the position after them is the add
         * tile. Each call inflates a new view and ignores the recycled one.
         */
        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            if (pos < returnItem.imgpath.size()) {
                //已添加的图
                View convertView = LayoutInflater.from(ctx).inflate(R.layout.item_suggest_addedpic, null, false);
                ImageView iv_pic = convertView.findViewById(R.id.iv_suggestpic);
                ImageView iv_del = convertView.findViewById(R.id.iv_delpic);
                String path = returnItem.imgpath.get(pos);
                // Paths starting with "http" are server images copied in by initView; other paths
                // are local files added by upload.
                if (path.startsWith("http")) {
                    ImageLoader.loadUrl(ctx, iv_pic, path);
                } else {
                    ImageLoader.loadFile(ctx, iv_pic, new File(path));
                }
                iv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same position is removed from both lists, so imgs (sent on commit)
                        // stays aligned with imgpath (displayed).
                        returnItem.imgs.remove(pos);
                        returnItem.imgpath.remove(pos);
                        notifyDataSetChanged();
                    }
                });
                view = convertView;
            } else {
                view = LayoutInflater.from(ctx).inflate(R.layout.item_suggest_addpic, null, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addImage(postion);
                    }
                });
            }
            // Cells are square, one fifth of the screen width less 40dp. For example, a 1080px
            // screen at density 3 gives (1080 − 120) / 5 = 192px.
            int w = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(40.0F)) / 5;
            view.setLayoutParams(new AbsListView.LayoutParams(w, w));
            return view;
        }
    }

    /**
     * Saves pos in index for onActivityResult. Setting it after the picker starts is enough,
     * because the result arrives in a later callback.
     */
    private void addImage(final int pos) {
        new AlertDialog.Builder(ReturnEditActivity.this)
                .setTitle("请选择")
                .setItems(PHOTO, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == 0) {
                            selectImage();
                            index = pos;
                        } else if (1 == i) {
                            selectCam();
                            index = pos;
                        }
                    }
                })
                .show();
    }

    /**
     * Fields are filled by x.view().inject against one inflated item_returnedit row.
     */
    class ViewHolder {
        @ViewInject(R.id.tv_returnname)
        private TextView tv_returnname;
        @ViewInject(R.id.iv_returngood)
        private ImageView iv_returngood;
        @ViewInject(R.id.tv_returnsize)
        private TextView tv_returnsize;
        @ViewInject(R.id.tv_return_max)
        private TextView tv_return_max;
        @ViewInject(R.id.tv_discount)
        private TextView tv_discount;
        @ViewInject(R.id.iv_discount)
        private ImageView iv_discount;
        @ViewInject(R.id.tv_returnprice)
        private TextView tv_returnprice;
        @ViewInject(R.id.bt_return_add)
        private Button bt_return_add;
        @ViewInject(R.id.bt_return_cut)
        private Button bt_return_cut;
        @ViewInject(R.id.tv_return_num)
        private TextView tv_return_num;
        @ViewInject(R.id.sp_return_reason)
        private TextView sp_return_reason;
        @ViewInject(R.id.et_return_reason)
        private EditText et_return_reason;
        @ViewInject(R.id.gv_returnpics)
        private GridView gv_returnpics;
        @ViewInject(R.id.tv_return_delete)
        private TextView tv_return_delete;
    }

    /**
     * Response type for the cart request, whose list arrives under data rather than
     * ReturnDetailResp.item.
     */
    private static class ReturnCarResp extends CommonResp {
        public ArrayList<ReturnEditItem> data;
    }

    /**
     * Checks run in order: the list is non-empty, every item has at least one image, then the
     * terms box is ticked. The first failure shows a toast and stops. Only a response reported
     * correct leads to commitOver.
     */
    @Event(R.id.bt_commit)
    private void commit(View view) {
        if (null == datas || datas.size() == 0) {
            ToastUtils.showShortToast("无退货商品");
            return;
        }
        for (ReturnEditItem data : datas) {
            if (null == data.imgs || data.imgs.size() == 0) {
                ToastUtils.showShortToast("请给" + data.goodsName + "至少上传1张图片");
                return;
            }
        }
        if (!cb_toagree.isChecked()) {
            ToastUtils.showShortToast("请阅读并同意退货条款");
            return;
        }
        ReturnCommitParams params = new ReturnCommitParams(datas, rid);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    commitOver();
                }
            }
        });
    }

    /**
     * Closes the editor and opens the confirmation screen in mailing mode (isCarry false), which
     * shows the return address.
     */
    private void commitOver() {
        finish();
        ReturnCompleteActivity.toThis(ctx, false);
    }

    /**
     * Asks for confirmation first. On the positive button it sends the delete by item id, and on a
     * correct response it reloads the whole list rather than removing the row locally.
     */
    private void deleteGood(final int id) {
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        builder.setMessage("您确定要删除此商品吗？");
        builder.setTitle("删除提示");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ReturnGoodDeleteParams params = new ReturnGoodDeleteParams(id);
                showWait();
                x.http().get(params, new EmptyCallback(true) {
                    @Override
                    public void onFinished() {
                        hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {
                        CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                        if (resp.isCorrect()) {
                            ToastUtils.showShortToast("删除成功");
                            loadData();
                        }
                    }
                });
            }
        });
        builder.create().show();
    }

    /**
     * Adds up returnAmount × unitPrice and the piece count over datas. For example, 2 × 49.50 plus
     * 1 × 30 gives 129.00 and "共3件". A null or empty list shows 0.
     */
    private double freshAllMoney() {
        double money = 0;
        int num = 0;
        if (null != datas && datas.size() > 0) {
            for (ReturnEditItem data : datas) {
                money += data.returnAmount * data.unitPrice;
                num += data.returnAmount;
            }
        }
        tv_returnnum.setText(String.format("共%d件", num));
        //核算
        SpannableStringBuilder moneySpan = new SpannableStringBuilder("合计：¥" + FormatUtils.formatPrice(money));
        // Colours from index 3, right after the three characters of "合计：", so the "¥" and the
        // amount turn red.
        SpanUtils2.setForegroundColor(moneySpan, getResources().getColor(R.color.common_red), 3, moneySpan.length());
        // Enlarges from index 4, just after "¥", up to two characters before the end, leaving the
        // last two characters at their normal size.
        SpanUtils2.setAbsoluteSize(moneySpan, 15, 4, moneySpan.length() - 2);
        tv_returnmoney.setText(moneySpan);
        return money;
    }

    /**
     * Rebuilds every row from datas and starts a new adapters list, so adapter positions match
     * data positions again after each load.
     */
    private void initView() {
        adapters = new ArrayList<>();
        ll_returnitems.removeAllViews();
        if (null == datas) return;
        for (int i = 0; i < datas.size(); i++) {
            ViewGroup view = (LinearLayout) View.inflate(ctx, R.layout.item_returnedit, null);
            final ViewHolder holder = new ViewHolder();
            x.view().inject(holder, view);
            final ReturnEditItem item = datas.get(i);
            // imgpath starts as a copy of imgs so both lists have the same length and order, which
            // the delete click relies on. When imgs is null, both get empty lists, which getView
            // and commit rely on.
            if (item.imgs != null) {
                item.imgpath = new ArrayList<>();
                item.imgpath.addAll(item.imgs);
            } else {
                item.imgs = new ArrayList<>();
                item.imgpath = new ArrayList<>();
            }
            //上传
            final AddPicAdapter adapter = new AddPicAdapter(i, item);
            ImageLoader.loadUrl(ctx, holder.iv_returngood, item.img);
            holder.tv_returnname.setText(item.goodsName);
            holder.tv_returnsize.setText("尺寸:" + item.size);
            holder.tv_return_max.setText("可退货" + item.ReQty + "件");
            //分摊的订单优惠
            if (item.ApportionProAmount > 0.005) {
                holder.tv_returnprice.setText(FormatUtils.formatYuan(item.unitPrice));
                holder.iv_discount.setVisibility(View.VISIBLE);
                holder.tv_discount.setVisibility(View.VISIBLE);
                holder.tv_discount.setText("已减订单优惠" + FormatUtils.formatYuan(item.ApportionProAmount) + "/件");
            } else {
                holder.tv_returnprice.setText(FormatUtils.formatYuan(item.unitPrice));
                holder.iv_discount.setVisibility(View.GONE);
                holder.tv_discount.setVisibility(View.GONE);
            }
            holder.et_return_reason.setText(item.remarks);
            //init num
            holder.bt_return_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.returnAmount ++;
                    holder.tv_return_num.setText(""+item.returnAmount);
                    holder.bt_return_add.setEnabled(item.returnAmount<item.ReQty);
                    holder.bt_return_cut.setEnabled(item.returnAmount > 1);
                    freshAllMoney();
                }
            });
            holder.bt_return_cut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    item.returnAmount --;
                    holder.tv_return_num.setText(""+item.returnAmount);
                    holder.bt_return_add.setEnabled(item.returnAmount<item.ReQty);
                    holder.bt_return_cut.setEnabled(item.returnAmount > 1);
                    freshAllMoney();
                }
            });
            // Sets the starting count and button states with the same rule as the stepper clicks.
            holder.tv_return_num.setText(""+item.returnAmount);
            holder.bt_return_add.setEnabled(item.returnAmount<item.ReQty);
            holder.bt_return_cut.setEnabled(item.returnAmount > 1);
            holder.sp_return_reason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(ctx)
                            .setTitle("请选择退货原因")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setSingleChoiceItems(reason_array, item.returnReason - 1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    holder.sp_return_reason.setText(reason_array[i]);
                                    item.returnReason = i + 1;
                                }
                            })
                            .create().show();
                }
            });
            // Restores the label of a reason already saved on the item, for example one loaded
            // from the server.
            if (item.returnReason > 0) {
                holder.sp_return_reason.setText(reason_array[item.returnReason - 1]);
            }
            holder.gv_returnpics.setAdapter(adapter);
            adapters.add(adapter);
            //删除
            holder.tv_return_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteGood(item.id);
                }
            });
            // The last row drops its final child, the divider, so no line appears after the last
            // item.
            if (i == datas.size()-1) {
                //最后一项删除分割线
                view.removeViewAt(view.getChildCount()-1);
            }
            ll_returnitems.addView(view);
        }
    }

    /**
     * Both branches replace datas, update the total and rebuild the rows, but only when the
     * response is correct. Otherwise the current rows stay as they are. With a rid, the rejection
     * info is also shown in ll_reject.
     */
    private void loadData() {
        //获取待提交商品
        if (!TextUtils.isEmpty(rid)) {
            ReturnDetailParams params = new ReturnDetailParams(rid);
            showWait();
            x.http().get(params, new EmptyCallback(true) {
                @Override
                public void onFinished() {
                    hideWait();
                }

                @Override
                public void onSuccess(String result) {
                    ReturnDetailResp resp = GsonUtils.fromJson(result, ReturnDetailResp.class);
                    if (resp.isCorrect()) {
                        datas = resp.item;
                        ReturnDetailActivity.showReject(ctx, ll_reject, resp.rejected);
                        freshAllMoney();
                        initView();
                    }
                }
            });
        } else {
            ReturnCarParams params = new ReturnCarParams();
            showWait();
            x.http().get(params, new EmptyCallback(true) {
                @Override
                public void onFinished() {
                    hideWait();
                }

                @Override
                public void onSuccess(String result) {
                    ReturnCarResp resp = GsonUtils.fromJson(result, ReturnCarResp.class);
                    if (resp.isCorrect()) {
                        datas = resp.data;
                        freshAllMoney();
                        initView();
                    }
                }
            });
        }
    }

    private void reapply(String rid) {
        showWait();
        ReturnReapplyParams params = new ReturnReapplyParams(rid);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    commitOver();
                }
            }
        });
    }

    /**
     * Ticks the checkbox before opening the terms page, so opening the terms counts as agreeing.
     */
    @Event(R.id.tv_toagree)
    private void toAgree(View view) {
        cb_toagree.setChecked(true);
        ReturnAgreeActivity.toThis(ctx, "退货条款", ApiUrls.AgreementUrls.getReturnAgreementUrl(), true);
    }

    /**
     * A null or empty rid opens the editor on the return cart.
     */
    public static void toThis(Context ctx, String rid) {
        Intent intent = new Intent(ctx, ReturnEditActivity.class);
        intent.putExtra("rid", rid);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // reason_array has to be loaded before loadData, because initView reads it to label the
        // saved reasons.
        super.onCreate(savedInstanceState);
        setHeadTitle("待提交退货单");
        rid = getIntent().getStringExtra("rid");
        if (!TextUtils.isEmpty(rid)) {
            tv_rid.setText(rid);
        }
        reason_array = getResources().getStringArray(R.array.array_return);
        ReturnDetailActivity.setStep(this, 1);
        loadData();
    }

    //相册选择图片
    private void selectImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    /**
     * The camera writes to file through EXTRA_OUTPUT; the field keeps that file so
     * onActivityResult can compress it.
     */
    private void selectCam() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        file = new File(MediaFileUtils.createCacheFilePath());
        Uri uri = UriUtils.file2Uri(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAM_IMG);
    }

    //文件上传
    private void upload() {
        if (!checkNet()) return;
        if (file.exists() && file.isFile()) {
            MediaFileUtils.uploadFile(file);
            datas.get(index).imgpath.add(file.getAbsolutePath());
            datas.get(index).imgs.add("http://pics.example/" + file.getName());
            adapters.get(index).notifyDataSetChanged();
        } else {
            ToastUtils.showShortToast("图片不存在，请重试");
        }
    }

    /**
     * Cancelled or failed picks are ignored. Both paths compress to JPEG at quality 88, bounded by
     * the screen width in both directions, into a new cache file that replaces file before upload.
     * For the camera, the source is the file it just wrote.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case CHOOSE_IMG:
                //选择图片先压缩
                file = ImageUtils.compressImageToFile(ctx, data.getData(),
                        DisplayUtils.getScreenWidth(), DisplayUtils.getScreenWidth(),
                        Bitmap.CompressFormat.JPEG, 88,
                        MediaFileUtils.createCacheFilePath());
                upload();
                break;
            case CAM_IMG:
                //拍照后先压缩
                file = ImageUtils.compressImageToFile(ctx, UriUtils.file2Uri(file),
                        DisplayUtils.getScreenWidth(), DisplayUtils.getScreenWidth(),
                        Bitmap.CompressFormat.JPEG, 88,
                        MediaFileUtils.createCacheFilePath());
                upload();
                break;
        }
    }

}
