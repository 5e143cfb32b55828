/*
 * Loads one order by id and renders it. loadData fetches the detail and keeps it in resp, and
 * showDetail fills the header, goods rows, amount rows, return tips and bottom buttons from it.
 * resp stays null until the first correct response; the buttons and return actions that read it
 * only become visible in showDetail. The order is reloaded on CommitEvent. The return-cart button
 * is refreshed on every resume and whenever loadReturnCar is called from outside. For navigation,
 * the OrderId inside the response is preferred over the intent's id whenever it is non-empty.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.OrderDetailResp;
import com.calnotro.facai.bean.OrderSkuItem;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetOrderDetailParams;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.widget.Add2ReturnView;
import com.squareup.otto.Subscribe;

import event.CommitEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 订单详情: one order (order_detail), with its state, receiver, goods and amounts. From here an
 * unpaid order is paid (PayActivity), a shipped one is tracked (OrderTrackingActivity), and goods
 * of an order that allows returns (isDone 1) are put into the return cart: through
 * Add2ReturnActivity when the order carries return prompts to show, else through the quick
 * Add2ReturnView popup, which calls loadReturnCar back. The return-cart button shows while the
 * return cart holds goods and opens ReturnEditActivity. A paid order also shows its packing list
 * (BinningListActivity).
 * The "canPay" extra is false for a sub-order of a split order, which is paid as a whole from the
 * parent order.
 */
@ContentView(R.layout.activity_orderdetail)
public class OrderDetailActivity extends BaseActivity {

    @ViewInject(R.id.tv_orderid)
    private TextView tv_orderid;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;
    @ViewInject(R.id.tv_createtime)
    private TextView tv_createtime;
    @ViewInject(R.id.tv_expire)
    private TextView tv_expire;
    @ViewInject(R.id.tv_receiver)
    private TextView tv_receiver;
    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.ll_goods)
    private LinearLayout ll_goods;
    @ViewInject(R.id.ll_amounts)
    private LinearLayout ll_amounts;
    @ViewInject(R.id.tv_returntips)
    private TextView tv_returntips;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout ll_bottom;
    @ViewInject(R.id.bt_track)
    private TextView bt_track;
    @ViewInject(R.id.bt_pay)
    private TextView bt_pay;
    @ViewInject(R.id.bt_binning)
    private TextView bt_binning;
    @ViewInject(R.id.iv_toreturnedit)
    private ImageView iv_toreturnedit;

    /**
     * Taken from the intent and possibly null; used as the request id and as the fallback id when
     * the response carries none.
     */
    private String orderId;
    /**
     * Defaults to true when the extra is absent, and is one of the three conditions for showing
     * the pay button.
     */
    private boolean canPay;
    /**
     * Last correct detail; null until the first one arrives. The pay, track, binning and return
     * handlers read it, and they can only be reached after showDetail ran.
     */
    private OrderDetailResp resp;

    /**
     * Same as the three-argument form with payment allowed.
     */
    public static void toOrderDetail(Context ctx, String orderId) {
        toOrderDetail(ctx, orderId, true);
    }

    public static void toOrderDetail(Context ctx, String orderId, boolean canPay) {
        Intent intent = new Intent(ctx, OrderDetailActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("canPay", canPay);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("订单详情");
        orderId = getIntent().getStringExtra("orderId");
        canPay = getIntent().getBooleanExtra("canPay", true);
        // Shows the intent's id at once; showDetail replaces it with the server's id when that is
        // non-empty.
        tv_orderid.setText("订单号：" + (orderId == null ? "" : orderId));
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from Add2ReturnActivity or the return cart may have changed it.
        loadReturnCar();
    }

    /**
     * After a payment the order is shown again with its new state.
     */
    @Subscribe
    public void onCommit(CommitEvent event) {
        // A reload rebuilds every section, so the new state, amounts and button visibility all
        // follow the payment.
        loadData();
    }

    private void loadData() {
        showWait();
        x.http().get(new GetOrderDetailParams(orderId), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                OrderDetailResp detail = GsonUtils.fromJson(result, OrderDetailResp.class);
                // Only a correct response replaces resp, so a failed reload leaves the previous
                // view and data in place.
                if (detail.isCorrect()) {
                    resp = detail;
                    showDetail();
                }
            }
        });
    }

    /**
     * Cancellation wins over PayStatus. PayStatus 0 gives "已过期" when TimeOut is 1, else "待付款".
     * Codes 1–6 map as listed, and any other code gives empty text. Example: is_cancel 0,
     * PayStatus 0, TimeOut 1 gives "已过期".
     */
    private static String getStatusText(OrderDetailResp resp) {
        if (resp.is_cancel == 1) {
            return "已取消";
        }
        switch (resp.PayStatus) {
            case 0:
                return resp.TimeOut == 1 ? "已过期" : "待付款";
            case 1:
                return "已取消";
            case 2:
                return "已付款";
            case 3:
                return "已签收";
            case 4:
                return "已评价";
            case 5:
                return "已退款";
            case 6:
                return "全部退货";
            default:
                return "";
        }
    }

    private void showDetail() {
        if (!TextUtils.isEmpty(resp.OrderId)) {
            tv_orderid.setText("订单号：" + resp.OrderId);
        }
        tv_status.setText(getStatusText(resp));
        tv_createtime.setText("下单时间：" + FormatUtils.formatTimestampString(resp.CreateTime));
        // All three must hold: not paid, not cancelled, not timed out. The same flag gates the
        // deadline line and the pay button.
        boolean unpaid = resp.PayStatus == 0 && resp.is_cancel == 0 && resp.TimeOut == 0;
        if (unpaid && !TextUtils.isEmpty(resp.ExpireTime)) {
            tv_expire.setVisibility(View.VISIBLE);
            tv_expire.setText("请于" + resp.ExpireTime + "前支付，否则订单将被取消");
        } else {
            tv_expire.setVisibility(View.GONE);
        }
        tv_receiver.setText("收货人：" + (resp.ReceiverName == null ? "" : resp.ReceiverName));
        tv_mobile.setText(resp.ReceiverMobile == null ? "" : resp.ReceiverMobile);
        // Dashes are stripped from PCD before Address is appended; for example "A-B-C" and "X"
        // give "ABCX". Null parts become empty text.
        tv_address.setText("收货地址：" + (resp.PCD == null ? "" : resp.PCD.replace("-", "")) + (resp.Address == null ? "" : resp.Address));

        showGoods();
        showAmounts();

        if (!TextUtils.isEmpty(resp.ConTips)) {
            tv_returntips.setVisibility(View.VISIBLE);
            tv_returntips.setText(resp.ConTips);
        } else {
            tv_returntips.setVisibility(View.GONE);
        }

        // Paying: only the order that is paid as a whole, still open and not timed out.
        boolean showPay = canPay && unpaid && resp.canPay();
        bt_pay.setVisibility(showPay ? View.VISIBLE : View.GONE);
        // Tracking: once paid (signed, rated or partly returned too), never for a cancelled order.
        boolean showTrack = resp.is_cancel == 0 && resp.PayStatus >= 2;
        bt_track.setVisibility(showTrack ? View.VISIBLE : View.GONE);
        // The packing list exists from the same point on as the tracking.
        bt_binning.setVisibility(showTrack ? View.VISIBLE : View.GONE);
        // The bottom bar hides only when neither pay nor track shows; the packing-list button
        // always follows track, so it needs no term of its own.
        ll_bottom.setVisibility(showPay || showTrack ? View.VISIBLE : View.GONE);
    }

    private void showGoods() {
        // Cleared first, so a reload after CommitEvent does not duplicate rows.
        ll_goods.removeAllViews();
        if (resp.Sku == null) {
            return;
        }
        for (final OrderSkuItem item : resp.Sku) {
            View view = View.inflate(ctx, R.layout.item_order_good, null);
            ImageView iv_good = view.findViewById(R.id.iv_good);
            TextView tv_name = view.findViewById(R.id.tv_name);
            TextView tv_size = view.findViewById(R.id.tv_size);
            TextView tv_price = view.findViewById(R.id.tv_price);
            TextView tv_num = view.findViewById(R.id.tv_num);
            TextView tv_return = view.findViewById(R.id.tv_return);
            ImageLoader.loadUrlSquare(ctx, iv_good, item.ImgUrl);
            // A Type 1 item with a package name gets that name prefixed in 【】; otherwise only its
            // own name shows.
            if (item.Type == 1 && !TextUtils.isEmpty(item.PackageName)) {
                tv_name.setText("【" + item.PackageName + "】" + item.Name);
            } else {
                tv_name.setText(item.Name);
            }
            tv_size.setText(item.SizeName == null ? "" : item.SizeName);
            tv_price.setText(FormatUtils.formatYuan(item.Price));
            tv_num.setText("x" + item.Qty);

            // The disabled label shows the returned count when tuihuoQuantity is positive, for
            // example "已退货2件"; otherwise it shows "已申请退货".
            if (item.tuihuo == 1 || item.ReQty == 0) {
                // All its pieces are in returns (ReQty is what is left to return): no request.
                tv_return.setVisibility(View.VISIBLE);
                tv_return.setEnabled(false);
                tv_return.setText(item.tuihuoQuantity > 0 ? "已退货" + item.tuihuoQuantity + "件" : "已申请退货");
            } else if (resp.canReturn()) {
                tv_return.setVisibility(View.VISIBLE);
                tv_return.setEnabled(true);
                tv_return.setText("申请退货");
                tv_return.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toReturn(item);
                    }
                });
            } else {
                tv_return.setVisibility(View.GONE);
            }

            // The whole row opens the good's detail by SpuId; the return label has its own click
            // listener set above.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(ctx, item.SpuId);
                }
            });
            ll_goods.addView(view);
        }
    }

    private void toReturn(OrderSkuItem item) {
        // The server's OrderId is preferred and the intent's id is the fallback, as for the other
        // actions.
        String id = !TextUtils.isEmpty(resp.OrderId) ? resp.OrderId : orderId;
        // A non-empty prompt list picks the full screen, which gets the start text, end text and
        // prompts. A null or empty list picks the popup.
        if (resp.returnPrompt != null && resp.returnPrompt.size() > 0) {
            Add2ReturnActivity.toThis(ctx, id, item, resp.returnPromptStrat, resp.returnPromptEnd, resp.returnPrompt);
        } else {
            new Add2ReturnView(ctx, id, item).show();
        }
    }

    /**
     * Builds one amount row. The name gets weight 1 and fills the free width, which pushes the
     * value to the right edge. Padding is 12 dp on the sides and 6 dp at top and bottom. Only the
     * final total is drawn in red.
     */
    private void addAmount(String name, String value, boolean red) {
        LinearLayout row = new LinearLayout(ctx);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(DisplayUtils.dp2px(12), DisplayUtils.dp2px(6), DisplayUtils.dp2px(12), DisplayUtils.dp2px(6));
        TextView tv_name = new TextView(ctx);
        tv_name.setText(name);
        tv_name.setTextColor(0xff666666);
        tv_name.setTextSize(14);
        row.addView(tv_name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView tv_value = new TextView(ctx);
        tv_value.setText(value);
        tv_value.setGravity(Gravity.RIGHT);
        tv_value.setTextColor(red ? 0xfffe3c3c : 0xff333333);
        tv_value.setTextSize(14);
        row.addView(tv_value, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ll_amounts.addView(row);
    }

    /**
     * Amount rows; deductions and fees show only when present.
     */
    private void showAmounts() {
        // Cleared first, so each showDetail rebuilds the rows rather than appending to old ones.
        ll_amounts.removeAllViews();
        addAmount("商品金额", FormatUtils.formatYuan(resp.OrderAmount), false);
        addAmount("运费", "+" + FormatUtils.formatYuan(resp.Freight), false);
        // The 0.005 threshold treats amounts below half of one hundredth as absent, so floating
        // residue such as 0.001 adds no row. The same test gates every optional row below.
        if (resp.CouponProAmount > 0.005) addAmount("纺券抵扣", "-" + FormatUtils.formatYuan(resp.CouponProAmount), false);
        if (resp.IntegralProAmount > 0.005) addAmount("纺币抵扣", "-" + FormatUtils.formatYuan(resp.IntegralProAmount), false);
        if (resp.HAmount > 0.005) addAmount("乐币抵扣", "-" + FormatUtils.formatYuan(resp.HAmount), false);
        if (resp.OtherProAmount > 0.005) addAmount("其他优惠", "-" + FormatUtils.formatYuan(resp.OtherProAmount), false);
        if (resp.ChargeRate > 0.005) addAmount("手续费", "+" + FormatUtils.formatYuan(resp.ChargeRate), false);
        if (resp.DepositAmount > 0.005) {
            // The deposit label gains "（已付）" when isPaidDepositAmount is 1.
            addAmount("账期定金" + (resp.isPaidDepositAmount == 1 ? "（已付）" : ""), FormatUtils.formatYuan(resp.DepositAmount), false);
        }
        if (resp.getDebt() > 0.005) addAmount("账期欠款", FormatUtils.formatYuan(resp.getDebt()), false);
        if (resp.PaidAmount > 0.005) addAmount("已付金额", FormatUtils.formatYuan(resp.PaidAmount), false);
        // Always shown. The label is "应付金额" while PayStatus is 0 and "实付金额" for any other status,
        // and the value is in red.
        addAmount(resp.PayStatus == 0 ? "应付金额" : "实付金额", FormatUtils.formatYuan(resp.PayAmount), true);
    }

    /**
     * Shows the return-cart button while the return cart holds goods. Add2ReturnView calls this
     * after a good was added.
     */
    public void loadReturnCar() {
        // Runs without the wait dialog, so the refresh on every resume is silent.
        x.http().get(new ReturnCarParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<ReturnEditItem>> cart = GsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<ReturnEditItem>>>() {
                }.getType());
                if (cart.isCorrect()) {
                    // Hidden when the cart data is null or empty; an error response leaves the
                    // current visibility unchanged.
                    iv_toreturnedit.setVisibility(cart.data != null && cart.data.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Event(R.id.iv_toreturnedit)
    private void toReturnedit(View view) {
        startActivity(new Intent(ctx, ReturnEditActivity.class));
    }

    @Event(R.id.bt_pay)
    private void toPay(View view) {
        // resp is non-null here, because the pay button only becomes visible in showDetail.
        PayActivity.toPay(ctx, !TextUtils.isEmpty(resp.OrderId) ? resp.OrderId : orderId);
    }

    @Event(R.id.bt_binning)
    private void toBinning(View view) {
        BinningListActivity.toThis(ctx, !TextUtils.isEmpty(resp.OrderId) ? resp.OrderId : orderId);
    }

    @Event(R.id.bt_track)
    private void toTrack(View view) {
        OrderTrackingActivity.toThis(ctx, !TextUtils.isEmpty(resp.OrderId) ? resp.OrderId : orderId);
    }
}
