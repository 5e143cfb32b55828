/*
 * Shows one return order, fetched by its id, and lets the user submit courier details and photos
 * for it. onCreate reads the id and calls loadData, whose response goes to showData. showData sets
 * the status texts, the progress steps and the rejection rows, builds one row per returned item,
 * and picks read-only or editable courier fields. In editable mode, addImage,
 * selectCam/selectImage, onActivityResult and upload fill the parallel lists imgpath and imgs
 * through the shared file field, and AddPicAdapter shows them. addCarry then posts the courier
 * data with those picture addresses.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.UriUtils;
import com.calnotro.facai.adapter.PicGridAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.ReturnDetailResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.bean.ReturnResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnAddCarryParams;
import com.calnotro.facai.http.ReturnCancelParams;
import com.calnotro.facai.http.ReturnDetailParams;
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

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_returndetail)
public class ReturnDetailActivity extends BaseActivity {

    /**
     * Return order id from the "rid" extra set by toThis; it is used for the detail request and
     * the courier submission.
     */
    private String rid;

    @ViewInject(R.id.tv_return_no)
    private TextView tv_return_no;

    @ViewInject(R.id.ll_returnitems)
    private LinearLayout ll_returnitems;

    @ViewInject(R.id.tv_returnnum)
    private TextView tv_returnnum;

    @ViewInject(R.id.tv_returnmoney)
    private TextView tv_returnmoney;


    @ViewInject(R.id.bt_return)
    private Button bt_return;

    @ViewInject(R.id.ll_reject)
    private LinearLayout ll_reject;

    @ViewInject(R.id.tv_expressCompany)
    private TextView tv_expressCompany;

    @ViewInject(R.id.et_carryno)
    private TextView et_carryno;

    @ViewInject(R.id.et_carryfee)
    private TextView et_carryfee;

    @ViewInject(R.id.ll_addcarry)
    private LinearLayout ll_addcarry;

    @ViewInject(R.id.iv_big)
    private ImageView iv_big;

    /**
     * Remote addresses of uploaded courier photos, created only in editable mode; index i matches
     * imgpath index i, and addCarry sends it joined by commas.
     */
    private ArrayList<String> imgs;

    @ViewInject(R.id.iv_arrow)
    private ImageView iv_arrow;

    @ViewInject(R.id.tv_return_status)
    private TextView tv_return_status;

    /**
     * Recreated on every showDialog call, so hideDialog only acts on the most recent popup.
     */
    private PopupWindow popwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("退货单详情");
        setRightImage(R.drawable.return_address);
        // A missing extra gives null here, and that null is then passed to the detail request.
        this.rid = getIntent().getStringExtra("rid");
        tv_return_no.setText(rid);
        loadData();
    }

    @Override
    public void onRightClick(View v) {
        // The right-hand header image opens a popup with the return shipping address fetched from
        // the server.
        RequestParams params = new RequestParams(core.ApiUrls.ReturnUrls.getReturnAddressUrl());
        showWait();
        x.http().get(params, new EmptyCallback(true) {


            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                final ReturnResp resp = GsonUtils.fromJson(result, ReturnResp.class);
                // A response that cannot be parsed gives no popup; the wait indicator is still
                // hidden in onFinished.
                if (resp != null) {
                    showDialog(resp.showdata);
                }
            }
        });
    }

    private void hideDialog() {
        // The isShowing check lets the close button be tapped more than once without calling
        // dismiss on a popup that is already gone.
        if (popwindow.isShowing()) popwindow.dismiss();
    }

    private void showDialog(ReturnResp.ReturnData showdata) {
        View contentview = View.inflate(ctx, R.layout.pop_return_addr, null);
        // The popup fills the screen; the half-transparent black background (alpha 127 of 255)
        // dims the page under the address card.
        popwindow = new PopupWindow(contentview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(Color.argb(127, 0, 0, 0)));
        popwindow.setAnimationStyle(R.style.PopupAnimation);
        popwindow.setTouchable(true);
        // With a background drawable set, outside touching plus focus lets a tap outside the card
        // or the back key close the popup, as well as the close button.
        popwindow.setOutsideTouchable(true);
        popwindow.setFocusable(true);

        contentview.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        TextView tv_addr = (TextView) contentview.findViewById(R.id.tv_addr);
        tv_addr.setText(showdata.addr);
        TextView tv_phone = (TextView) contentview.findViewById(R.id.tv_phone);
        tv_phone.setText(showdata.tel);
        TextView tv_person = (TextView) contentview.findViewById(R.id.tv_person);
        tv_person.setText(showdata.receiver);
        // Gravity.BOTTOM together with the PopupAnimation style decides where the card enters
        // from.
        popwindow.showAtLocation(contentview, Gravity.BOTTOM, 0, 0);
    }

    private void loadData() {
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
                // Only a response that passes isCorrect reaches showData; in every case onFinished
                // hides the wait indicator.
                if (resp.isCorrect()) {
                    showData(resp);
                }
            }
        });
    }

    public static void setStep(BaseActivity ctx, int num) {
        ImageView iv_step1 = (ImageView) ctx.findViewById(R.id.iv_step1);
        ImageView iv_step2 = (ImageView) ctx.findViewById(R.id.iv_step2);
        ImageView iv_step3 = (ImageView) ctx.findViewById(R.id.iv_step3);
        ImageView iv_step4 = (ImageView) ctx.findViewById(R.id.iv_step4);
        ImageView iv_step5 = (ImageView) ctx.findViewById(R.id.iv_step5);
        TextView tv_step1 = (TextView) ctx.findViewById(R.id.tv_step1);
        TextView tv_step2 = (TextView) ctx.findViewById(R.id.tv_step2);
        TextView tv_step3 = (TextView) ctx.findViewById(R.id.tv_step3);
        TextView tv_step4 = (TextView) ctx.findViewById(R.id.tv_step4);
        TextView tv_step5 = (TextView) ctx.findViewById(R.id.tv_step5);

        View line_step12 = ctx.findViewById(R.id.line_step12);
        View line_step23 = ctx.findViewById(R.id.line_step23);
        View line_step34 = ctx.findViewById(R.id.line_step34);
        View line_step45 = ctx.findViewById(R.id.line_step45);


        int red = ctx.getResources().getColor(R.color.common_red);
        if (num > 0) {
            iv_step1.setImageResource(R.drawable.return_step_red);
            tv_step1.setTextColor(red);
        }
        if (num > 1) {
            iv_step2.setImageResource(R.drawable.return_step_red);
            tv_step2.setTextColor(red);
            line_step12.setBackgroundColor(red);
        }
        if (num > 2) {
            iv_step3.setImageResource(R.drawable.return_step_red);
            tv_step3.setTextColor(red);
            line_step23.setBackgroundColor(red);
        }
        if (num > 3) {
            iv_step4.setImageResource(R.drawable.return_step_red);
            tv_step4.setTextColor(red);
            line_step34.setBackgroundColor(red);
        }
        if (num > 4) {
            iv_step5.setImageResource(R.drawable.return_step_red);
            tv_step5.setTextColor(red);
            line_step45.setBackgroundColor(red);
        }
    }

    /**
     * Index of the chosen courier company in the choice dialog; -1 makes the dialog open with
     * nothing checked, and the last choice stays checked when it opens again.
     */
    private int carry = -1;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private final int CHOOSE_IMG = 1;
    private final int CAM_IMG = 2;
    private AddPicAdapter adapter;
    /**
     * Local paths of the added courier photos; AddPicAdapter draws one cell per entry, plus an add
     * cell.
     */
    private ArrayList<String> imgpath;
    /**
     * Shared between selectCam, onActivityResult and upload: first the camera's output file, then
     * the compressed copy that gets uploaded.
     */
    private File file;

    private void showData(ReturnDetailResp resp) {
        // Maps the server status to labels, button state and progress step: 0/1 step 4, 2/14 step
        // 2, 10 step 5, 12 step 3 with submission on, 13 step 1, 11 step 0. Other codes leave the
        // layout defaults.
        switch (resp.status) {
            case 0:
            case 1:
                tv_return_status.setText("待收货");
                bt_return.setText("待收货");
                setHeadTitle("待收货");
                bt_return.setEnabled(false);
                setStep(this, 4);
                break;
            case 2:
            case 14:
                tv_return_status.setText("待审核");
                bt_return.setText("待审核");
                bt_return.setEnabled(false);
                setHeadTitle("待审核");
                setStep(this, 2);
                break;
            case 10:
                tv_return_status.setText("已完成");
                bt_return.setText("已完成");
                setHeadTitle("已完成");
                bt_return.setEnabled(false);
                setStep(this, 5);
                break;
            case 12:
                tv_return_status.setText("待录物流");
                bt_return.setText("提交物流信息");
                setHeadTitle("待录物流");
                bt_return.setEnabled(true);
                // Only status 12 enables the button and wires it to addCarry; the other cases
                // disable it or leave it as the layout has it.
                bt_return.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addCarry();
                    }
                });
                setStep(this, 3);
                break;
            case 13:
                tv_return_status.setText("驳回待提交");
                // A rejected order opens the edit screen on top of this one straight away; the
                // button is left as the layout has it.
                ReturnEditActivity.toThis(ctx, resp.rid);
                setHeadTitle("驳回待提交");
                setStep(this, 1);
                break;
            case 11:
                tv_return_status.setText("已取消");
                bt_return.setText("已取消");
                setHeadTitle("已取消");
                bt_return.setEnabled(false);
                setStep(this, 0);
                break;
        }

        // Rejection rows are appended to ll_reject, not replacing what is already there.
        showReject(ctx, ll_reject, resp.rejected);

        //已录入物流信息 且 有快递单号
        if (!TextUtils.isEmpty(resp.express) && !TextUtils.isEmpty(resp.expressOddNumber)) {
            // Courier data already stored: the fields are disabled and the arrow hidden, so the
            // company chooser and the other fields are read-only here.
            tv_expressCompany.setEnabled(false);
            iv_arrow.setVisibility(View.INVISIBLE);
            et_carryno.setEnabled(false);
            et_carryfee.setEnabled(false);
            tv_expressCompany.setText(resp.express);
            et_carryno.setText(resp.expressOddNumber);
            et_carryfee.setText(FormatUtils.formatPrice(resp.freight));
            // The picture row is shown only when the server sent at least one courier photo; the
            // grid gets a read-only PicGridAdapter, not AddPicAdapter.
            if (resp.logistics_pic != null && resp.logistics_pic.size() != 0) {
                ll_pics.setVisibility(View.VISIBLE);
                PicGridAdapter adapter = new PicGridAdapter(ctx, resp.logistics_pic);
                gv_returnpics.setAdapter(adapter);
            } else {
                ll_pics.setVisibility(View.GONE);
            }
        } else {
            // Editable mode: fresh empty lists, so the grid starts with just the add cell
            // (getCount gives 1).
            adapter = new AddPicAdapter();
            imgpath = new ArrayList<String>();
            imgs = new ArrayList<>();
            gv_returnpics.setAdapter(adapter);
            // The company chooser is wired only when the server sent companies; with none, tapping
            // the field does nothing.
            if (resp.company != null && resp.company.size() > 0) {
                // The list is copied into a final array because the dialog listeners below read it
                // later and setSingleChoiceItems takes a String array.
                final String[] companys = new String[resp.company.size()];
                for (int i = 0; i < resp.company.size(); i++) {
                    companys[i] = resp.company.get(i);
                }

                tv_expressCompany.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(ctx)
                                .setTitle("请选择快递公司")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm button only closes the dialog; the choice
                                        // was already stored when the item was tapped.
                                        dialog.dismiss();
                                    }
                                })
                                .setSingleChoiceItems(companys, carry, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Stores the index so the next opening of the dialog shows
                                        // this item checked, and puts the company name into the
                                        // field addCarry reads.
                                        carry = which;
                                        tv_expressCompany.setText(companys[which]);
                                    }
                                }).create().show();
                    }
                });
            }
        }

        // The courier block is shown only for statuses 0, 1, 10 and 12, matching the cases that
        // reach step 3 or later.
        if (resp.status == 12 || resp.status == 0 || resp.status == 1 || resp.status == 10) {
            ll_addcarry.setVisibility(View.VISIBLE);
        } else {
            ll_addcarry.setVisibility(View.GONE);
        }
        int itemNum = 0;
        double totalMoney = 0.0f;

        String[] returnArray = getResources().getStringArray(R.array.array_return);

        if (resp.item != null && resp.item.size() > 0) {
            for (int i = 0; i < resp.item.size(); i++) {
                final ReturnEditItem item = resp.item.get(i);
                // The total is unit price times quantity per row, summed. For example, 3 × 19.9
                // and 1 × 50 give 109.7, and itemNum 4.
                totalMoney += item.unitPrice * item.returnAmount;
                itemNum += item.returnAmount;
                View v = View.inflate(ctx, R.layout.item_returndetail, null);
                ViewHolder holder = new ViewHolder();
                // Each row gets its own holder, filled by injection from its freshly inflated
                // view.
                x.view().inject(holder, v);
                ImageLoader.loadUrlSquare(ctx, holder.iv_returngood, item.img);
                holder.tv_returnname.setText(item.goodsName);
                holder.tv_return_num.setText("数量：" + item.returnAmount);
                holder.tv_returnsize.setText("尺寸：" + item.size);
                holder.tv_returnprice.setText(FormatUtils.formatYuan(item.unitPrice));
                // The discount line appears only above half a cent, so tiny floating-point
                // leftovers do not show as a discount.
                if (item.ApportionProAmount > 0.005) {
                    holder.iv_discount.setVisibility(View.VISIBLE);
                    holder.tv_discount.setVisibility(View.VISIBLE);
                    holder.tv_discount.setText("已减订单优惠：" + FormatUtils.formatYuan(item.ApportionProAmount) + "/件");
                } else {
                    holder.iv_discount.setVisibility(View.GONE);
                    holder.tv_discount.setVisibility(View.GONE);
                }
                // returnReason is 1-based into R.array.array_return: 1 picks element 0. A value of
                // 0 or below leaves the reason text as the layout has it.
                if (item.returnReason > 0)
                    holder.tv_return_reason.setText(returnArray[item.returnReason - 1]);
                holder.tv_return_remark.setText(item.remarks);
                PicGridAdapter adapter = new PicGridAdapter(ctx, item.imgs);
                holder.gv_returnpics.setAdapter(adapter);
                // Tapping a thumbnail shows that item's image in the full-screen iv_big overlay on
                // a 75% black background (191 of 255); tapping the overlay hides it again.
                holder.gv_returnpics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ImageLoader.loadUrl(ctx, iv_big, item.imgs.get(position));
                        iv_big.setBackgroundColor(Color.argb(191, 0, 0, 0));
                        iv_big.setVisibility(View.VISIBLE);
                        iv_big.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                iv_big.setVisibility(View.GONE);
                            }
                        });
                    }
                });
                ll_returnitems.addView(v);
            }
            // The count and total are set only when at least one item exists; otherwise both views
            // keep their layout text.
            tv_returnnum.setText(String.format("共%d件", itemNum));

            SpannableStringBuilder builder
                    = new SpannableStringBuilder("合计：¥" + FormatUtils.formatPrice(totalMoney));
            // The red colour starts at index 3, the yuan sign after the four-character prefix. The
            // size 15 span runs from index 4, the first digit, to two characters before the end.
            // For a formatted amount such as 12.50, "12." is enlarged and the last two digits are
            // not.
            SpanUtils2.setForegroundColor(builder, getResources().getColor(R.color.common_red), 3, builder.length());
            SpanUtils2.setAbsoluteSize(builder, 15, 4, builder.length() - 2);
            tv_returnmoney.setText(builder);
        }
    }

    /**
     * Entry point used by other screens; the rid extra put here is what onCreate reads.
     */
    public static void toThis(Context ctx, String rid) {
        Intent i = new Intent(ctx, ReturnDetailActivity.class);
        i.putExtra("rid", rid);
        ctx.startActivity(i);
    }

    @ViewInject(R.id.gv_returnpics)
    private GridView gv_returnpics;

    @ViewInject(R.id.ll_pics)
    private LinearLayout ll_pics;

    /**
     * Holds the views of one item row; x.view().inject fills the fields from the row's inflated
     * view.
     */
    class ViewHolder {
        @ViewInject(R.id.iv_returngood)
        private ImageView iv_returngood;
        @ViewInject(R.id.tv_returnname)
        private TextView tv_returnname;
        @ViewInject(R.id.tv_return_num)
        private TextView tv_return_num;
        @ViewInject(R.id.tv_returnsize)
        private TextView tv_returnsize;
        @ViewInject(R.id.tv_returnprice)
        private TextView tv_returnprice;
        @ViewInject(R.id.iv_discount)
        private ImageView iv_discount;
        @ViewInject(R.id.tv_discount)
        private TextView tv_discount;
        @ViewInject(R.id.tv_return_reason)
        private TextView tv_return_reason;
        @ViewInject(R.id.tv_return_remark)
        private TextView tv_return_remark;
        @ViewInject(R.id.gv_returnpics)
        private GridView gv_returnpics;
    }

    /**
     * Adds one row per rejection, in list order. Only the first row shows the label; later rows
     * use INVISIBLE, not GONE, so the label keeps its space and the time and reason columns stay
     * aligned.
     */
    public static void showReject
            (Context ctx, LinearLayout ll_suggest, ArrayList<ReturnDetailResp.RejectInfo> reject) {

        for (int i = 0; i < reject.size(); i++) {
            View v = View.inflate(ctx, R.layout.item_return_reject, null);
            ReturnDetailResp.RejectInfo data = reject.get(i);
            View tv_reject = v.findViewById(R.id.tv_reject);
            tv_reject.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
            TextView tv_rejecttime = (TextView) v.findViewById(R.id.tv_rejecttime);
            tv_rejecttime.setText(data.create_time);
            TextView tv_rejectreason = (TextView) v.findViewById(R.id.tv_rejectreason);
            tv_rejectreason.setText(data.msg);
            ll_suggest.addView(v);
        }
    }

    /**
     * Asks for confirmation, then posts the cancel request for rid; on success it shows a toast
     * and reloads the details through loadData.
     */
    private void cancel(final String rid) {

        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);

        builder.setMessage("确认取消此退货单？").setTitle("温馨提示").setPositive(Color.BLACK,
                R.drawable.bg_dialog_leftbutton).setNegative(Color.WHITE,
                R.drawable.bg_dialog_rightbutton).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog is closed before the request starts, so only the wait indicator is
                // shown while the request is in flight.
                dialog.dismiss();
                showWait();
                ReturnCancelParams params = new ReturnCancelParams(rid);
                x.http().post(params, new EmptyCallback(true) {
                    @Override
                    public void onFinished() {
                        hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {
                        CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                        if (resp.isCorrect()) {
                            ToastUtils.showShortToast("取消成功");
                            loadData();
                        }
                    }
                });
            }
        }).create().show();

    }

    /**
     * The options come from PHOTO, so index 0 opens the gallery and index 1 the camera.
     */
    private void addImage() {
        new AlertDialog.Builder(this).
                setTitle("请选择").setItems(PHOTO, new DialogInterface.OnClickListener() {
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
     * The camera writes into a new cache file whose handle is kept in the field file, because the
     * result intent for EXTRA_OUTPUT does not carry the image back.
     */
    private void selectCam() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String path = MediaFileUtils.createCacheFilePath();
        file = new File(path);
        Uri uri = UriUtils.file2Uri(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAM_IMG);
    }

    private void selectImage() {
        // Picks from external image storage; the chosen content uri comes back in the result
        // intent's data.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CHOOSE_IMG);
    }

    /**
     * Order matters: addImage maps index 0 to the gallery and 1 to the camera.
     */
    public static final String[] PHOTO = {"手机相册", "照相机"};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns at once, so no file is compressed or uploaded.
        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case CHOOSE_IMG:
                // Both branches compress into a new cache JPEG at quality 88, bounded by the
                // screen width in both dimensions. The returned file replaces the field before
                // upload reads it.
                file = ImageUtils.compressImageToFile(ctx, data.getData(), DisplayUtils.getScreenWidth(),
                        DisplayUtils.getScreenWidth(), Bitmap.CompressFormat.JPEG, 88, MediaFileUtils.createCacheFilePath());
                upload();
                break;
            case CAM_IMG:
                // The source here is the file selectCam stored before the camera started, so this
                // branch depends on that call having set it.
                file = ImageUtils.compressImageToFile(ctx, UriUtils.file2Uri(file), DisplayUtils.getScreenWidth(),
                        DisplayUtils.getScreenWidth(), Bitmap.CompressFormat.JPEG, 88, MediaFileUtils.createCacheFilePath());
                upload();
                break;
        }
    }

    private void upload() {
        // With no network, nothing is uploaded and both lists stay as they were.
        if (!checkNet()) return;
        if (file.exists() && file.isFile()) {
            MediaFileUtils.uploadFile(file);
            // The local path and the remote address are added together, which keeps index i of
            // imgpath and imgs on the same photo for the delete button.
            imgpath.add(file.getAbsolutePath());
            // The remote address is a fixed prefix plus the local file name, so it relies on the
            // uploaded file keeping that name on the server.
            imgs.add("http://appimages.example/" + file.getName());
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.showShortToast("图片不存在，请重试");
        }
    }


    /**
     * Shows the added photos followed by one add cell, up to five cells in all.
     */
    class AddPicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Cell count: null list gives 1, which is just the add cell. With five or more photos
            // it gives 5 and no add cell. Otherwise it gives photos plus one; for example, 2
            // photos give 3 cells, where positions 0 and 1 are photos and 2 is the add cell.
            if (imgpath == null) return 1;
            if (imgpath.size() >= 5) return 5;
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
            View convert = null;
            // Positions below the photo count are photo cells; the position just past them is the
            // add cell.
            if (position < imgpath.size()) {
                convert = LayoutInflater.from(ctx).inflate(R.layout.item_suggest_addedpic, null, false);
                ImageView iv_picpath = (ImageView) convert.findViewById(R.id.iv_suggestpic);
                ImageView iv_delpic = (ImageView) convert.findViewById(R.id.iv_delpic);
                ImageLoader.loadFile(ctx, iv_picpath, new File(imgpath.get(position)));
                iv_delpic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the same index from both parallel lists, then redraws so later
                        // cells shift down and the add cell comes back below five photos.
                        imgs.remove(position);
                        imgpath.remove(position);
                        notifyDataSetChanged();
                    }
                });
            } else {
                convert = LayoutInflater.from(ctx).inflate(R.layout.item_suggest_addpic, null, false);
                convert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addImage();
                    }
                });
            }
            // Five square cells share the screen width minus 40dp. For example, a 1080-pixel
            // screen at density 3 gives (1080 - 120) / 5 = 192 pixels per side.
            int w = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(40.0F)) / 5;
            convert.setLayoutParams(new AbsListView.LayoutParams(w, w));
            return convert;
        }
    }

    /**
     * Checks the company, tracking number and fee, then posts them with the uploaded photo
     * addresses; on success it closes this screen and opens the completion screen.
     */
    private void addCarry() {
        String company = tv_expressCompany.getText().toString();
        double freight = 0;
        try {
            // Text that does not parse leaves freight at 0, which then fails the check below with
            // the enter-fee prompt, not a crash.
            freight = Double.parseDouble(et_carryfee.getText().toString());
        } catch (Exception ex) {

        }
        String oddno = et_carryno.getText().toString();
        if (TextUtils.isEmpty(company)) {
            ToastUtils.showShortToast("请填写快递公司");
            return;
        }
        if (TextUtils.isEmpty(oddno)) {
            ToastUtils.showShortToast("请填写快递单号");
            return;
        }
        // Any fee up to one cent, including zero or a negative value, counts as not entered.
        if (freight <= 0.01) {
            ToastUtils.showShortToast("请输入运费");
            return;

        }
        StringBuilder builder = new StringBuilder();
        // Joins the addresses with commas and drops the trailing comma. For example, [a, b] gives
        // "a,b,", then "a,b"; an empty or null list sends an empty string.
        if (imgs != null && imgs.size() > 0) {
            for (int i = 0; i < imgs.size(); i++) {
                builder.append(imgs.get(i)).append(",");
            }
            builder.deleteCharAt(builder.length() - 1);
        }
        ReturnAddCarryParams params = new ReturnAddCarryParams(rid, company, 0, freight, oddno, builder.toString());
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
                    // This screen closes before the completion screen starts, so back from there
                    // does not return to this order.
                    finish();
                    ReturnCompleteActivity.toThis(ctx, true);
                }
            }
        });
    }
}
