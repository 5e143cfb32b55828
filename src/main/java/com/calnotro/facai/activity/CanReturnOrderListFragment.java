/*
 * Shows the user's orders of one type as a paged list with pull-to-refresh and load-more, and
 * opens an order's detail when a row is tapped. Each request goes through loadData, which uses the
 * shared page counter and merges the reply into orderDatas before telling the adapter to redraw. A
 * refresh resets page to 1 and replaces the list, and load-more advances page and appends. The
 * list, the adapter and type are set in onViewCreated before the first request, because the
 * request callbacks depend on them.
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
public class CanReturnOrderListFragment extends BaseFragment {

    /**
     * Builds a fresh row view on every call, with no view recycling, so the hidden second and
     * third image views start from the layout's defaults each time.
     */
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
            final OrderItem item = orderDatas.get(position);
            // Because each row is inflated anew, only iv_good2 and iv_good3 need to be made
            // visible here; nothing ever has to hide them again.
            convertView = View.inflate(ctx, R.layout.item_ordercanreturn, null);
            ViewChild vc = new ViewChild();
            x.view().inject(vc, convertView);
            vc.tv_order_id.setText("订单号：" + item.OrderNo);
            vc.tv_orderdate.setText(FormatUtils.formatTimestampString(item.CreateTime));
            vc.tv_order_price.setText("¥" + FormatUtils.formatPrice(item.PayAmount));
            vc.tv_qty.setText(item.Quantity + "件");

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderDetailActivity.toOrderDetail(ctx, item.OrderNo);
                }
            });

            // Only the first three entries of item.Items are shown, one per image view, and any
            // entries after the third are skipped. A null list leaves only the layout's first
            // image view.
            if (item.Items != null) {
                for (int i = 0; i < item.Items.size(); i++) {
                    if (i == 0)
                        ImageLoader.loadUrlSquare(ctx, vc.iv_good1, item.Items.get(0));
                    else if (i == 1) {
                        vc.iv_good2.setVisibility(View.VISIBLE);
                        ImageLoader.loadUrlSquare(ctx, vc.iv_good2, item.Items.get(1));

                    } else if (i == 2) {
                        vc.iv_good3.setVisibility(View.VISIBLE);
                        ImageLoader.loadUrlSquare(ctx, vc.iv_good3, item.Items.get(2));
                    }
                }
            }

            return convertView;
        }

        class ViewChild {
            @ViewInject(R.id.tv_order_id)
            private TextView tv_order_id;

            @ViewInject(R.id.tv_order_price)
            private TextView tv_order_price;

            @ViewInject(R.id.tv_orderdate)
            private TextView tv_orderdate;

            @ViewInject(R.id.tv_qty)
            private TextView tv_qty;

            @ViewInject(R.id.ll_good)
            private LinearLayout ll_good;

            @ViewInject(R.id.iv_good1)
            private ImageView iv_good1;

            @ViewInject(R.id.iv_good2)
            private ImageView iv_good2;

            @ViewInject(R.id.iv_good3)
            private ImageView iv_good3;
        }
    }

    /**
     * The 1-based page index of the last page requested; it is shared by refresh, load-more and
     * the rollback in loadData.
     */
    int page = 1;
    /**
     * The order type sent with every request; it is overwritten from the "type" argument in
     * onViewCreated before the first load.
     */
    int type = 0;
    public final static int HasDelivery = 3;

    @ViewInject(R.id.ptr_order)
    private PtrClassicFrameLayout ptr_order;

    @ViewInject(R.id.ll_noorder)
    private LinearLayout ll_noorder;

    @ViewInject(R.id.lv_order)
    private ListView lv_order;

    private ArrayList<OrderItem> orderDatas;
    private OrderListAdapter adapter;

    /**
     * Shows a dialog with a fixed message and one button; the button has a null listener, so it
     * only dismisses the dialog.
     */
    class TipClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(ctx).setMessage("为保证品质，我们对诺伊曼商品提供专属的打包方式及指定物流")
                    .setPositiveButton("我知道了", null).create().show();

        }
    }

    /**
     * Stores type in the arguments bundle under "type", which onViewCreated reads back.
     */
    public static CanReturnOrderListFragment newInstance(int type) {
        CanReturnOrderListFragment f = new CanReturnOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        f.setArguments(bundle);
        return f;
    }

    @Event(value = {R.id.bt_gohome})
    private void toHome(View v) {
        MainActivity.toThis(ctx, 0);
    }

    /**
     * A true rebuild clears orderDatas when a good reply arrives, and false appends to it. A
     * failed or rejected reply leaves the list unchanged.
     */
    private void loadData(final boolean rebuild) {
        // Records which page this request was for, so onFinished can tell whether page has changed
        // since the request was sent.
        final int requested = page;
        final GetOrderListParams rp = new GetOrderListParams(type, page);
        x.http().get(rp, new EmptyCallback(true) {
            private boolean loaded;

            @Override
            public void onSuccess(String result) {

                // Publishes the request and its raw reply on the app bus before parsing.
                App.bus.post(new TestService.HttpReqInfo(rp.toString(), result));
                OrderListResp resp = GsonUtils.fromJson(result, OrderListResp.class);
                if (resp.isCorrect()) {
                    loaded = true;
                    if (rebuild) {
                        orderDatas.clear();
                    }
                    // An empty page ends paging; the adapter is notified either way, so a
                    // rebuild that returns nothing redraws the cleared list.
                    if (resp.Items.size() > 0) {
                        orderDatas.addAll(resp.Items);
                    } else setHasMore(false);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                // Undoes a failed load-more. For example, if page 3 is requested and fails while
                // page is still 3, page falls back to 2. If a refresh has reset page to 1
                // meanwhile, page no longer equals requested, and the counter is left alone. Page
                // 1 is never rolled back.
                if (!loaded && !rebuild && requested > 1 && page == requested) {
                    page--;
                }
                // Both indicators are ended on success and on failure, so a spinner never stays up
                // after a request ends.
                ptr_order.refreshComplete();
                ptr_order.loadMoreComplete(hasMore());
            }
        });
    }

    /**
     * Runs when the bus delivers a RefreshEvent and reloads from page 1, replacing the current
     * rows.
     */
    @Subscribe
    public void freshData(RefreshEvent event) {
        page = 1;
        loadData(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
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
                // The page is advanced before the request and is rolled back if it fails, so a
                // retry asks for the same page.
                page++;
                loadData(false);
            }
        });
        // Created before the first loadData, because the success callback clears and fills this
        // list.
        orderDatas = new ArrayList<>();
        // The no-orders view appears whenever the adapter reports zero rows.
        lv_order.setEmptyView(ll_noorder);
        adapter = new OrderListAdapter();
        lv_order.setAdapter(adapter);
        type = getArguments().getInt("type");
        // The first load uses page 1 without a rebuild. orderDatas is empty at this point, so
        // appending has the same effect.
        loadData(false);
    }
}
