/*
 * Builds the order confirmation from the goods, address and logistics option passed in, asks the
 * server once for the promotion figures, and submits the order. showMoney recomputes the money
 * shown from shared state: the goods list, the promotion reply, the chosen tickets and pointNum.
 * The bus subscribers update that state as the coupon and points screens report back. The submit
 * button stays disabled while the promotion request runs and while an order is being posted.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SubmitResp;
import com.calnotro.facai.bean.TicketPointResp;
import com.calnotro.facai.bean.TicketUseItem;
import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetTicketPointParams;
import com.calnotro.facai.http.SubmitParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.squareup.otto.Subscribe;

import event.CartChangedEvent;
import event.CommitEvent;
import event.PointUsedEvent;
import event.TicketSelectedEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 提交订单: last step of the order flow (cart -> SelectAddressActivity -> SelectTrackActivity ->
 * here -> PayActivity). Extras from SelectTrackActivity: "goods" (the checked CartItems), "address"
 * (AddressItem) and, when a logistics option was chosen, "track" (TrackItem with isReceiverPay).
 * It asks the server for the promotion info of these goods (points balance, coupons, freight,
 * deposit, tips), lets the user pick coupons (UseTicketActivity) and points (UsePointActivity),
 * then submits the order (order_bill) and opens PayActivity with the new order number. A
 * CommitEvent then closes the address and logistics screens and this one.
 */
@ContentView(R.layout.activity_submitorder)
public class SubmitOrderActivity extends BaseActivity {

    @ViewInject(R.id.tv_receiver)
    private TextView tv_receiver;
    @ViewInject(R.id.tv_mobile)
    private TextView tv_mobile;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.tv_track)
    private TextView tv_track;
    @ViewInject(R.id.ll_goods)
    private LinearLayout ll_goods;
    @ViewInject(R.id.tv_goodsnum)
    private TextView tv_goodsnum;
    @ViewInject(R.id.tv_ticket)
    private TextView tv_ticket;
    @ViewInject(R.id.tv_point)
    private TextView tv_point;
    @ViewInject(R.id.et_message)
    private EditText et_message;
    @ViewInject(R.id.tv_goodsprice)
    private TextView tv_goodsprice;
    @ViewInject(R.id.tv_freight)
    private TextView tv_freight;
    @ViewInject(R.id.tv_ticketprice)
    private TextView tv_ticketprice;
    @ViewInject(R.id.tv_pointprice)
    private TextView tv_pointprice;
    @ViewInject(R.id.tv_deposit)
    private TextView tv_deposit;
    @ViewInject(R.id.ll_deposit)
    private LinearLayout ll_deposit;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.tv_payprice)
    private TextView tv_payprice;
    @ViewInject(R.id.btn_submit)
    private TextView btn_submit;

    /**
     * Never null after onCreate; a missing extra becomes an empty list, which submit refuses.
     */
    private ArrayList<CartItem> goods;
    private AddressItem address;
    private TrackItem track;

    /**
     * Null until loadPromotion succeeds; until then freight is zero, and the points balance,
     * coupons and deposit count as none.
     */
    private TicketPointResp promotion;
    /**
     * Replaced as a whole by each TicketSelectedEvent; starts empty.
     */
    private ArrayList<TicketUseItem> tickets = new ArrayList<>();
    /**
     * Hundreds of points to spend, which is also the yuan taken off (PointUsedEvent.num).
     */
    private int pointNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("提交订单");
        goods = (ArrayList<CartItem>) getIntent().getSerializableExtra("goods");
        address = (AddressItem) getIntent().getSerializableExtra("address");
        track = (TrackItem) getIntent().getSerializableExtra("track");
        if (goods == null) {
            goods = new ArrayList<>();
        }
        initView();
        loadPromotion();
    }

    private void initView() {
        if (address != null) {
            tv_receiver.setText("收货人：" + address.ReceiverName);
            tv_mobile.setText(address.ReceiverMobile);
            // An empty PCDDescription falls back to the address object's toString; otherwise
            // dashes are stripped, so a description "A-B-C" shows as "ABC", followed by the street
            // address.
            String pcd = !TextUtils.isEmpty(address.PCDDescription) ? address.PCDDescription.replace("-", "") : address.toString();
            tv_address.setText("收货地址：" + pcd + (address.Address == null ? "" : address.Address));
        }
        if (track != null) {
            // isReceiverPay picks the suffix; without a track the default text is shown and
            // loadPromotion sends a null code.
            tv_track.setText(track.toString() + (track.isReceiverPay ? "（到付）" : "（寄付）"));
        } else {
            tv_track.setText("默认物流");
        }

        ll_goods.removeAllViews();
        int count = 0;
        for (CartItem item : goods) {
            View view = View.inflate(ctx, R.layout.item_submit_good, null);
            ImageView iv_good = view.findViewById(R.id.iv_good);
            TextView tv_name = view.findViewById(R.id.tv_name);
            TextView tv_size = view.findViewById(R.id.tv_size);
            TextView tv_price = view.findViewById(R.id.tv_price);
            TextView tv_num = view.findViewById(R.id.tv_num);
            ImageLoader.loadUrlSquare(ctx, iv_good, item.ImgUrl);
            // A pack line shows its pack name, pack price and pack count; a plain line shows its
            // own name, getPrice and Qty.
            if (item.isPackGood()) {
                tv_name.setText(item.PackageName);
                tv_size.setText(item.Name + " " + (item.SizeName == null ? "" : item.SizeName));
                tv_price.setText(FormatUtils.formatYuan(item.PackagePrice));
                tv_num.setText("x" + item.PackageQuantity);
            } else {
                tv_name.setText(item.Name);
                tv_size.setText(item.SizeName == null ? "" : item.SizeName);
                tv_price.setText(FormatUtils.formatYuan(item.getPrice()));
                tv_num.setText("x" + item.Qty);
            }
            // The count sums Qty over all lines, pack lines included.
            count += item.Qty;
            ll_goods.addView(view);
        }
        tv_goodsnum.setText("共" + count + "件商品");
        // promotion is still null at this point, so the first figures show zero freight and no
        // points until loadPromotion answers.
        showMoney();
    }

    /**
     * SKU ids of the lines, in cart order.
     */
    private ArrayList<String> getSkus() {
        // Walks goods in the same order as getCartIds, so the two lists pair up by index in the
        // requests.
        ArrayList<String> skus = new ArrayList<>();
        for (CartItem item : goods) {
            skus.add(item.SkuId);
        }
        return skus;
    }

    /**
     * Cart line ids (SysId, the key the cart requests use).
     */
    private ArrayList<Integer> getCartIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (CartItem item : goods) {
            ids.add(item.SysId);
        }
        return ids;
    }

    /**
     * Goods total as the cart shows it: a pack line counts its pack price times the packs, a
     * plain line its (step) price times the quantity.
     */
    private double getGoodsPrice() {
        // Example: a pack line at 30.00 with 2 packs plus a plain line at 12.50 with 3 gives 60.00
        // + 37.50 = 97.50.
        double sum = 0;
        for (CartItem item : goods) {
            if (item.isPackGood()) {
                sum += item.PackagePrice * item.PackageQuantity;
            } else {
                sum += item.getPrice() * item.Qty;
            }
        }
        return sum;
    }

    private double getTicketPrice() {
        // Sum of the chosen coupons' Price texts; a value that does not parse adds nothing, so
        // tickets of "10" and "abc" give 10.0.
        double sum = 0;
        for (TicketUseItem ticket : tickets) {
            try {
                sum += Double.parseDouble(ticket.Price);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sum;
    }

    private double getFreight() {
        // Zero until the promotion reply arrives.
        if (promotion != null) {
            return promotion.LogisticPrice;
        }
        return 0;
    }

    private void showMoney() {
        double goodsPrice = getGoodsPrice();
        double freight = getFreight();
        double ticketPrice = getTicketPrice();
        tv_goodsprice.setText(FormatUtils.formatYuan(goodsPrice));
        tv_freight.setText("+" + FormatUtils.formatYuan(freight));
        tv_ticketprice.setText("-" + FormatUtils.formatYuan(ticketPrice));
        // pointNum already counts in yuan, so it is formatted directly: 3 means 300 points and 3
        // yuan off.
        tv_pointprice.setText("-" + FormatUtils.formatYuan(pointNum));
        // With no ticket chosen, the text only says whether any are on offer; otherwise it gives
        // the number chosen and their total.
        tv_ticket.setText(tickets.isEmpty() ? (hasTickets() ? "有可用纺券" : "无可用纺券") : "已选" + tickets.size() + "张，抵扣" + FormatUtils.formatYuan(ticketPrice));
        int points = promotion == null ? 0 : promotion.PointNum;
        tv_point.setText(pointNum > 0 ? "使用" + (pointNum * 100) + "纺币，抵扣" + FormatUtils.formatYuan(pointNum) : "可用纺币" + points);
        // Deposits under 0.005 count as none; the deposit is shown on its own line and is not part
        // of the total below.
        if (promotion != null && promotion.DepositAmount > 0.005) {
            ll_deposit.setVisibility(View.VISIBLE);
            tv_deposit.setText(FormatUtils.formatYuan(promotion.DepositAmount));
        } else {
            ll_deposit.setVisibility(View.GONE);
        }
        // Example: goods 97.50 + freight 8.00 - tickets 10.00 - 3 from points = 92.50; a result
        // below zero shows 0.00.
        double pay = goodsPrice + freight - ticketPrice - pointNum;
        if (pay < 0) {
            pay = 0;
        }
        // The server computes the amount that is really due; PayActivity shows that one.
        tv_payprice.setText("合计：" + FormatUtils.formatYuan(pay));
    }

    private boolean hasTickets() {
        return promotion != null && promotion.CouponData != null && promotion.CouponData.items != null
                && promotion.CouponData.items.size() > 0;
    }

    private void loadPromotion() {
        showWait();
        btn_submit.setEnabled(false);
        // Without an address an empty region code is sent.
        String pcd = address == null ? "" : address.PCDCode;
        GetTicketPointParams params = new GetTicketPointParams(getSkus(), getCartIds(), pcd,
                track == null ? null : track.code, null);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
                btn_submit.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                DataResp<TicketPointResp> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<TicketPointResp>>() {
                }.getType());
                // A failed reply leaves promotion null, so the coupon and points rows refuse to
                // open.
                if (resp.isCorrect() && resp.data != null) {
                    promotion = resp.data;
                    // The tips join the package message, the conditions text and an unpaid-debt
                    // line, one per line and skipping empty ones; with none of them the view is
                    // hidden.
                    StringBuilder tips = new StringBuilder();
                    if (!TextUtils.isEmpty(promotion.PackageMsg)) {
                        tips.append(promotion.PackageMsg);
                    }
                    if (!TextUtils.isEmpty(promotion.ConTips)) {
                        if (tips.length() > 0) tips.append('\n');
                        tips.append(promotion.ConTips);
                    }
                    if (promotion.getDebt() > 0.005) {
                        if (tips.length() > 0) tips.append('\n');
                        tips.append("您有未结清的账期欠款" + FormatUtils.formatYuan(promotion.getDebt()) + "元");
                    }
                    tv_tips.setText(tips);
                    tv_tips.setVisibility(tips.length() > 0 ? View.VISIBLE : View.GONE);
                    showMoney();
                }
            }
        });
    }

    @Event(R.id.ll_ticket)
    private void toTicket(View v) {
        if (!hasTickets()) {
            ToastUtils.showShortToast("暂无可用纺券");
            return;
        }
        Intent intent = new Intent(ctx, UseTicketActivity.class);
        // UseTicketActivity receives the goods total without freight, the coupon data as JSON and
        // the tickets chosen so far.
        intent.putExtra("price", getGoodsPrice());
        intent.putExtra("data", GsonUtils.toJson(promotion.CouponData));
        intent.putExtra("useticket", tickets);
        startActivity(intent);
    }

    @Event(R.id.ll_point)
    private void toPoint(View v) {
        // Fewer than 100 points cannot make one unit of pointNum, which counts in hundreds.
        if (promotion == null || promotion.PointNum < 100) {
            ToastUtils.showShortToast("可用纺币不足");
            return;
        }
        Intent intent = new Intent(ctx, UsePointActivity.class);
        intent.putExtra("PointNum", promotion.PointNum);
        // Points may cover what is left after the coupons.
        intent.putExtra("price", Math.max(0, getGoodsPrice() - getTicketPrice()));
        startActivity(intent);
    }

    @Subscribe
    public void onTicketSelected(TicketSelectedEvent event) {
        tickets = event.tickets;
        // A new coupon choice may leave less to pay by points.
        double left = getGoodsPrice() - getTicketPrice();
        // Example: goods 50, tickets now worth 47.5 and pointNum 5 leaves 2.5, so pointNum drops
        // to 2 after the int cast; a negative remainder gives 0.
        if (pointNum > left) {
            pointNum = (int) Math.max(0, left);
        }
        showMoney();
    }

    @Subscribe
    public void onPointUsed(PointUsedEvent event) {
        // Stored as sent, in hundreds of points; only a later coupon change caps it against the
        // price here.
        pointNum = event.num;
        showMoney();
    }

    @Subscribe
    public void commitComplete(CommitEvent ce) {
        finish();
    }

    @Event(R.id.btn_submit)
    private void submit(View v) {
        if (goods.isEmpty()) {
            ToastUtils.showShortToast("请选择商品");
            return;
        }
        if (address == null) {
            ToastUtils.showShortToast("请选择收货地址");
            return;
        }
        String message = et_message.getText().toString().trim();
        SubmitParams params = new SubmitParams(getSkus(), getCartIds(), message);
        params.setDelivery(address.SysNo, 0);
        ArrayList<String> codes = new ArrayList<>();
        for (TicketUseItem ticket : tickets) {
            // A coupon without a CouponCode is sent by its SysNo instead.
            codes.add(TextUtils.isEmpty(ticket.CouponCode) ? String.valueOf(ticket.SysNo) : ticket.CouponCode);
        }
        // pointNum counts hundreds, so the server receives the raw points: 3 sends 300.
        params.setDiscount(codes, pointNum * 100);
        params.setTrack(track, null);

        showWait();
        // Kept disabled until onFinished, so a second tap cannot post the order twice.
        btn_submit.setEnabled(false);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
                btn_submit.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                SubmitResp resp = GsonUtils.fromJson(result, SubmitResp.class);
                if (resp.isCorrect()) {
                    // The lines are gone from the cart now.
                    App.bus.post(new CartChangedEvent());
                    // order_no is preferred, and an empty one falls back to order_id.
                    String orderNo = !TextUtils.isEmpty(resp.order_no) ? resp.order_no : resp.order_id;
                    PayActivity.toPay(ctx, orderNo);
                    // Closes the address and logistics screens and this one.
                    App.bus.post(new CommitEvent());
                }
            }
        });
    }
}
