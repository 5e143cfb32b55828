/*
 * Shows a paged list of orders filtered by the type passed to newInstance. Pull-to-refresh
 * restarts at page 1 and load-more advances the page. loadData fetches one page, then replaces or
 * extends orderDatas and records whether more pages exist. After a failed non-refresh load it
 * steps page back, so the same page is requested next time. The adapter draws each order either as
 * a parent with nested child orders or as a single order; status, payment state and order type
 * decide which labels and buttons appear. A RefreshEvent delivered through Otto reloads the list
 * from the first page.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.OrderItem;
import com.calnotro.facai.bean.OrderListResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetOrderListParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.squareup.otto.Subscribe;

import com.chanven.lib.cptr.loadmore.LoadMoreListener;
import event.RefreshEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_orderlist)
public class OrderListFragment extends BaseFragment {

    @ViewInject(R.id.ptr_order)
    private PtrClassicFrameLayout ptr_order;
    @ViewInject(R.id.lv_order)
    private ListView lv_order;
    @ViewInject(R.id.ll_noorder)
    private LinearLayout ll_noorder;

    private OrderListAdapter adapter;

    /**
     * Shared by loadData and the adapter. It is created in onViewCreated before the first request,
     * and getCount treats it as empty until then.
     */
    private ArrayList<OrderItem> orderDatas;

    /**
     * Incremented before each load-more request and reset to 1 before each refresh, so it names
     * the page about to be requested.
     */
    int page = 1; // 第几页，从1开始
    /**
     * Read from the fragment arguments in onViewCreated and sent with every request;
     * OrderListActivity passes 0 to 4 in its tab order.
     */
    int type = 0;
    public static final int All = 0; // 所有订单
    public static final int HasNotPayOff = 1; // 待付款
    public static final int HasPayOff = 2; // 待发货
    public static final int HasDelivery = 3; // 待收货
    public static final int Canceled = 4; // 已取消订单

    private void loadData(final boolean isRefresh) {
        // Built from the current type and page at call time, so callers set page before calling.
        final GetOrderListParams params = new GetOrderListParams(type, page);
        x.http().get(params, new EmptyCallback(true) {

            // Held per request, since each call creates its own callback; onFinished reads it to
            // decide whether to roll page back.
            private boolean succeeded;

            @Override
            public void onSuccess(String result) {
                // Posts the request text and raw result onto App.bus before parsing.
                App.bus.post(new TestService.HttpReqInfo(params.toString(), result));
                OrderListResp resp = GsonUtils.fromJson(result, OrderListResp.class);
                if (resp.isCorrect()) {
                    succeeded = true;
                    // A refresh clears the old rows and resets the more-pages flag only after a
                    // correct response, so a failed refresh leaves the current list on screen.
                    if (isRefresh) {
                        orderDatas.clear();
                        setHasMore(true);
                    }
                    // An empty page ends paging: hasMore becomes false, and onFinished passes that
                    // on to the load-more footer.
                    if (resp.Items.size() > 0) {
                        orderDatas.addAll(resp.Items);
                        adapter.notifyDataSetChanged();
                    } else {
                        setHasMore(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {
                // A failed non-refresh load undoes the increment made in loadMore; if fetching
                // page 3 fails, page returns to 2 and the next load-more asks for 3 again. Both
                // indicators are stopped whatever the outcome.
                if (!succeeded && !isRefresh) page--;
                ptr_order.refreshComplete();
                ptr_order.loadMoreComplete(hasMore());
            }
        });
    }

    /**
     * @param type 1待付款 2待发货 3待收货
     */
    public static OrderListFragment newInstance(int type) {
        // The type travels in the arguments bundle, which Android keeps when it recreates the
        // fragment; onViewCreated reads it back.
        OrderListFragment frag = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        frag.setArguments(bundle);
        return frag;
    }

    @Event(R.id.ll_noorder)
    private void toHome(View view) {
        // ll_noorder is also the list's empty view, so tapping it while the list is empty calls
        // MainActivity.toThis with 0.
        MainActivity.toThis(ctx, 0);
    }

    @Subscribe
    public void freshData(RefreshEvent event) {
        // Resetting page before loadData(true) makes the refresh request page 1, and a correct
        // response replaces the current rows.
        page = 1;
        loadData(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh and load-more share loadData; its flag tells it whether to replace rows
        // or append them.
        ptr_order.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadData(true);
            }
        });
        ptr_order.setLoadMoreEnable(true);
        ptr_order.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                page++;
                loadData(false);
            }
        });

        // Created before setAdapter and the first loadData, because both the adapter and the
        // response handler use orderDatas.
        orderDatas = new ArrayList<>();
        // ListView shows ll_noorder whenever getCount is zero, including before the first page
        // arrives.
        lv_order.setEmptyView(ll_noorder);
        adapter = new OrderListAdapter();
        lv_order.setAdapter(adapter);
        // type must be set before the first loadData so the initial request uses this tab's
        // filter. That load passes false, so it appends to the empty list rather than clearing it.
        type = getArguments().getInt("type");
        loadData(false);
    }

    class OrderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return orderDatas == null ? 0 : orderDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return orderDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is never reused: every call inflates a fresh layout and a new holder. No
            // state from a previous row, such as added child views or changed visibilities,
            // carries over.
            final OrderItem item = orderDatas.get(position);
            // In parent rows the pay button appears only for OrderStatus 1 and pays the parent
            // order number. Each child order gets its own inflated row appended to ll_childorder.
            if (item.hasChildOrder()) { // 带有子订单
                convertView = View.inflate(ctx, R.layout.item_orderfather, null);
                ViewFather holder = new ViewFather();
                x.view().inject(holder, convertView);

                // bind data
                holder.tv_father_no.setText("总单号：" + item.OrderNo);
                holder.iv_nymtip.setOnClickListener(new TipClickListener());
                holder.tv_topay.setVisibility(item.OrderStatus == 1 ? View.VISIBLE : View.GONE);
                holder.tv_topay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayActivity.toPay(ctx, item.OrderNo);
                    }
                });
                // For each child, status 1 shows the deadline and status 2 shows a disabled "待发货"
                // label. Statuses 3 and 4 show the finished and cancelled icons, and any other
                // status hides the icon.
                for (int m = 0; m < item.SubOrderList.size(); ++m) {
                    View sub_convertView = View.inflate(ctx, R.layout.item_orderchild, null);
                    ViewChild sub_holder = new ViewChild();
                    x.view().inject(sub_holder, sub_convertView);
                    final OrderItem subItem = item.SubOrderList.get(m);
                    sub_holder.tv_order_id.setText("单号：" + subItem.OrderNo);
                    sub_holder.tv_nuo.setVisibility(subItem.isNym() ? View.VISIBLE : View.INVISIBLE);
                    sub_holder.tv_qty.setText(subItem.Quantity + "件");
                    sub_holder.tv_orderdate.setText(FormatUtils.formatTimestampString(subItem.CreateTime));
                    sub_holder.tv_order_price.setText("¥" + FormatUtils.formatPrice(subItem.PayAmount));
                    sub_holder.tv_order_state.setText("待发货");
                    sub_holder.tv_order_state.setEnabled(false);
                    sub_holder.tv_order_state.setVisibility(subItem.OrderStatus == 2 ? View.VISIBLE : View.GONE); // 2为待发货状态
                    sub_holder.tv_order_paytime.setText(subItem.ExpireTime + "前付款");
                    sub_holder.tv_order_paytime.setVisibility(subItem.OrderStatus == 1 ? View.VISIBLE : View.GONE); // 1为待付款状态，显示支付截止时间

                    sub_holder.order_icon.setVisibility(View.VISIBLE);
                    if (subItem.OrderStatus == 3) { // 已完成
                        sub_holder.order_icon.setBackgroundResource(R.drawable.end);
                    } else if (subItem.OrderStatus == 4) {
                        sub_holder.order_icon.setBackgroundResource(R.drawable.cancel);
                    } else {
                        sub_holder.order_icon.setVisibility(View.GONE);
                    }

                    sub_holder.ll_good.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Child rows open the detail screen with the extra false argument,
                            // while single orders use the two-argument call.
                            OrderDetailActivity.toOrderDetail(ctx, subItem.OrderNo, false);
                        }
                    });

                    // Only the first three items are drawn: the loop visits every item, but
                    // indexes above 2 match no branch. The second and third image views are made
                    // visible only when that item exists.
                    if (subItem.Items != null) {
                        // 商品图片
                        for (int i = 0; i < subItem.Items.size(); ++i) {
                            if (i == 0) {
                                ImageLoader.loadUrlSquare(ctx, sub_holder.iv_good1, subItem.Items.get(0));
                            } else if (i == 1) {
                                sub_holder.iv_good2.setVisibility(View.VISIBLE);
                                ImageLoader.loadUrlSquare(ctx, sub_holder.iv_good2, subItem.Items.get(1));
                            } else if (i == 2) {
                                sub_holder.iv_good3.setVisibility(View.VISIBLE);
                                ImageLoader.loadUrlSquare(ctx, sub_holder.iv_good3, subItem.Items.get(2));
                            }
                        }
                    }

                    // 增加子订单视图
                    holder.ll_childorder.addView(sub_convertView);
                }
            } else { // 无子订单
                convertView = View.inflate(ctx, R.layout.item_ordernochild, null);
                ViewChild holder = new ViewChild();
                x.view().inject(holder, convertView);

                // bind data
                holder.tv_order_id.setText("订单号：" + item.OrderNo);
                holder.tv_b2flabel.setVisibility(item.OrderType == 5 ? View.VISIBLE : View.GONE); // 5为定金订单，显示B2F标识
                holder.tv_orderdate.setText(FormatUtils.formatTimestampString(item.CreateTime));
                holder.tv_order_price.setText("¥" + FormatUtils.formatPrice(item.PayAmount));
                holder.tv_qty.setText(item.Quantity + "件");

                holder.order_icon.setVisibility(View.VISIBLE);
                // Finished (3) and cancelled (4) orders hide the divider, deadline and action
                // label and show only the icon. Any other status hides the icon and fills in the
                // action label below.
                if (item.OrderStatus == 3) { // 已完成
                    holder.order_icon.setBackgroundResource(R.drawable.end);
                    holder.view_div.setVisibility(View.GONE);
                    holder.tv_order_paytime.setVisibility(View.GONE);
                    holder.tv_order_state.setVisibility(View.GONE);
                } else if (item.OrderStatus == 4) {
                    holder.order_icon.setBackgroundResource(R.drawable.cancel);
                    holder.view_div.setVisibility(View.GONE);
                    holder.tv_order_paytime.setVisibility(View.GONE);
                    holder.tv_order_state.setVisibility(View.GONE);
                } else {
                    holder.order_icon.setVisibility(View.GONE);
                    holder.view_div.setVisibility(View.VISIBLE);

                    holder.tv_order_paytime.setVisibility(item.OrderStatus == 1 ? View.VISIBLE : View.GONE); // 1为待付款状态，显示支付截止时间
                    holder.tv_order_state.setVisibility(View.VISIBLE);

                    // Deposit orders choose the label from PayStatus and two flags. PayStatus 2
                    // with the deposit paid and the balance payable gives an enabled "支付余款". With
                    // the balance not yet payable it gives a disabled "待聚单结束". A state no branch
                    // matches, such as PayStatus 3, gives a disabled "待发货" with the deadline
                    // hidden.
                    if (item.OrderType == 5) { // 定金订单
                        if (item.PayStatus == 1 || (item.PayStatus == 2 && item.IsPaidDepositAmount == 0)) { // 未付款或者部分支付但未支付定金
                            holder.tv_order_state.setText("立即支付");
                            holder.tv_order_state.setEnabled(true);
                            holder.tv_order_paytime.setText("请于" + item.ExpireTime + "前支付，否则订单将被取消");
                        } else if (item.PayStatus == 2 && item.IsAblePayBalance == 1 && item.IsPaidDepositAmount == 1) { // 已支付定金，并且能够支付剩余款项
                            holder.tv_order_state.setText("支付余款");
                            holder.tv_order_state.setEnabled(true);
                            holder.tv_order_paytime.setText("请于" + item.ExpireTime + "前支付余款，否则订单将被取消，取消后定金不予退还");
                        } else if (item.PayStatus == 2 && item.IsAblePayBalance == 0 && item.IsPaidDepositAmount == 1) { // 已支付定金，但还不能支付剩余款项
                            holder.view_div.setVisibility(View.GONE);
                            holder.tv_order_paytime.setVisibility(View.GONE);
                            holder.tv_order_state.setText("待聚单结束");
                            holder.tv_order_state.setEnabled(false);
                        } else {
                            holder.view_div.setVisibility(View.GONE);
                            holder.tv_order_paytime.setVisibility(View.GONE);
                            holder.tv_order_state.setText("待发货");
                            holder.tv_order_state.setEnabled(false);
                        }
                    } else {
                        // Other orders are payable only at OrderStatus 1. The deadline text is set
                        // for every status, but the line above shows it only for status 1.
                        holder.tv_order_state.setText(item.OrderStatus == 1 ? "立即支付" : "待发货");
                        holder.tv_order_state.setEnabled(item.OrderStatus == 1);
                        holder.tv_order_paytime.setText("请于" + item.ExpireTime + "前支付，否则订单将被取消");
                    }
                }

                // The listener is attached in every state, but Android delivers no clicks to views
                // disabled above. Only the enabled "立即支付" and "支付余款" labels open PayActivity.
                holder.tv_order_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PayActivity.toPay(ctx, item.OrderNo);
                    }
                });
                holder.ll_good.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderDetailActivity.toOrderDetail(ctx, item.OrderNo);
                    }
                });

                if (item.Items != null) {
                    // 商品图片
                    for (int i = 0; i < item.Items.size(); ++i) {
                        if (i == 0) {
                            ImageLoader.loadUrlSquare(ctx, holder.iv_good1, item.Items.get(0));
                        } else if (i == 1) {
                            holder.iv_good2.setVisibility(View.VISIBLE);
                            ImageLoader.loadUrlSquare(ctx, holder.iv_good2, item.Items.get(1));
                        } else if (i == 2) {
                            holder.iv_good3.setVisibility(View.VISIBLE);
                            ImageLoader.loadUrlSquare(ctx, holder.iv_good3, item.Items.get(2));
                        }
                    }
                }
            }
            return convertView;
        }

        class ViewFather {
            @ViewInject(R.id.tv_father_no)
            private TextView tv_father_no;
            @ViewInject(R.id.iv_nymtip)
            private ImageView iv_nymtip;
            @ViewInject(R.id.tv_topay) // 立即付款
            private TextView tv_topay;
            @ViewInject(R.id.ll_childorder)
            private LinearLayout ll_childorder;
        }

        /**
         * Used for both the child-order row and the single-order row. Each binding path touches
         * only the fields it needs, such as tv_nuo for children and tv_b2flabel for single orders.
         */
        class ViewChild {
            @ViewInject(R.id.order_icon) // 已完成、已作废标志
            private View order_icon;
            @ViewInject(R.id.view_div) // 分割线
            private View view_div;
            @ViewInject(R.id.tv_order_id) // 订单号
            private TextView tv_order_id;
            @ViewInject(R.id.tv_b2flabel) // B2F标识
            private TextView tv_b2flabel;
            @ViewInject(R.id.tv_nuo) // 诺标志
            private TextView tv_nuo;
            @ViewInject(R.id.tv_orderdate) // 下单时间
            private TextView tv_orderdate;
            @ViewInject(R.id.tv_order_price) // 实付款
            private TextView tv_order_price;
            @ViewInject(R.id.tv_qty) // 件数
            private TextView tv_qty;
            @ViewInject(R.id.tv_order_paytime) // 支付截止时间
            private TextView tv_order_paytime;
            @ViewInject(R.id.tv_order_state) // 立即付款、待发货
            private TextView tv_order_state;
            @ViewInject(R.id.iv_good1) // 订单商品图片
            private ImageView iv_good1;
            @ViewInject(R.id.iv_good2) // 订单商品图片
            private ImageView iv_good2;
            @ViewInject(R.id.iv_good3) // 订单商品图片
            private ImageView iv_good3;
            @ViewInject(R.id.ll_good)
            private LinearLayout ll_good;
        }
    }

    // 诺点击提示
    class TipClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The positive button has no listener, so tapping it just closes the dialog.
            new AlertDialog.Builder(ctx)
                    .setMessage("为保证品质，我们对诺伊曼商品提供专属的打包方式及指定物流")
                    .setPositiveButton("我知道了", null)
                    .create().show();
        }
    }
}
