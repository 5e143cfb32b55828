/*
 * Shows one status of the user's tickets in a pull-to-refresh list that loads more pages.
 * newInstance stores the status in the arguments, and onViewCreated reads it. Refresh reloads page
 * 1 and clears the list, load-more fetches the next page, and the first load starts at once.
 * loadData sends status, page and size and appends the returned items to tickets, clearing it
 * first on refresh. It posts the reply's Dics to the app bus, and in onFinished it undoes a page
 * step that failed and updates the empty view. TicketAdapter draws cards from tickets at a size
 * taken from the screen width.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.LoadMoreListener;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.TicketAllDataItem;
import com.calnotro.facai.bean.TicketUserData;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetMyTicketDataParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.widget.TicketDetailDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的纺券 fragment
 */

@ContentView(R.layout.fragment_myticket)
public class MyTicketFragment extends BaseFragment {

    public static final int UNUSED = 0;
    public static final int USED = 1;
    public static final int TIMEOUT = 2;
    /**
     * The 1-based page last requested. Load-more raises it before the request, and a failed
     * load-more lowers it again.
     */
    private int page = 1;
    private int size = 10;
    @ViewInject(R.id.lv_ticket)
    private ListView lv_ticket;
    @ViewInject(R.id.ptr_ticket)
    private PtrClassicFrameLayout ptr_ticket;
    @ViewInject(R.id.ll_ticket_none)
    private LinearLayout ll_ticket_none;
    /**
     * 0, 1 or 2 as UNUSED, USED or TIMEOUT, read from the arguments; it picks the request and the
     * card style.
     */
    private int state;
    private TicketAdapter adapter;
    /**
     * Created in onViewCreated before the first load; the adapter and the callbacks read and
     * change this same list.
     */
    private List<TicketAllDataItem> tickets;
    private int width;

    /**
     * isclear is true only for pull-to-refresh, where the list is replaced instead of extended.
     */
    private void loadData(final boolean isclear) {
        showWait();
        GetMyTicketDataParams params = new GetMyTicketDataParams(state, page, size);
        x.http().get(params, new EmptyCallback(true) {
            // Belongs to this request alone and becomes true only when the reply is correct.
            private boolean loaded;

            @Override
            public void onFinished() {
                // Rolls back a failed load-more: if page 3 fails, page returns to 2 and the next
                // load-more asks for 3 again. A refresh or page 1 is left alone.
                if (!loaded && !isclear && page > 1) {
                    page--;
                }
                hideWait();
                ptr_ticket.refreshComplete();
                ptr_ticket.loadMoreComplete(hasMore());
                // Runs after failures too, so an empty list always shows the empty view.
                ll_ticket_none.setVisibility(tickets.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                TicketUserData ticketAllData = GsonUtils.fromJson(result, TicketUserData.class);
                if (ticketAllData.isCorrect()) {
                    loaded = true;
                    // Dics is posted to App.bus for any subscriber before the list is updated.
                    App.bus.post(ticketAllData.Dics);
                    if (isclear) {
                        tickets.clear();
                    }
                    tickets.addAll(ticketAllData.items);
                    adapter.notifyDataSetChanged();
                    // More pages are assumed whenever this page had any items, so a full last page
                    // is followed by one empty request that ends paging.
                    setHasMore(ticketAllData.items.size() > 0);
                }
            }
        });
    }

    @Event(R.id.btn_get_ticket)
    private void getTicket(View view) {
        //领取纺券
        startActivity(new Intent(ctx, GetTicketActivity.class));
    }

    /**
     * 0:未使用
     * 1：已使用
     * 2:已失效
     */
    public static MyTicketFragment newInstance(int state) {
        MyTicketFragment fragment = new MyTicketFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("state", state);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tickets = new ArrayList<>();
        ptr_ticket.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resets to page 1, and loadData(true) clears the old items when the reply
                // arrives.
                page = 1;
                loadData(true);
            }
        });

        ptr_ticket.setLoadMoreEnable(true);
        ptr_ticket.setOnLoadMoreListener(new LoadMoreListener() {

            @Override
            public void loadMore() {
                // Raised before the request; loadData lowers it again on failure.
                page++;
                loadData(false);
            }
        });

        adapter = new TicketAdapter();
        lv_ticket.setAdapter(adapter);
        // Read before the first load below, which sends it in the request.
        state = getArguments().getInt("state");
        width = DisplayUtils.getScreenWidth();
        loadData(false);
    }

    class TicketAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The null check covers calls made before onViewCreated has created the list.
            return tickets == null ? 0 : tickets.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each row view is inflated and sized once and then reused with its cached holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.item_ticket, null, false);
                holder = new ViewHolder();
                holder.total = (View) convertView.findViewById(R.id.ll_total);
                // The card is the screen width minus 10 dp on each side, with height at 214:701 of
                // that width. At 1080 px, if dpToPx(10) is 30, the card is 1020 wide and 311 high.
                int targetwidth = width - DisplayUtils.dpToPx(10.0F) * 2;
                int targetHeight = targetwidth * 214 / 701;
                holder.total.setLayoutParams(new AbsListView.LayoutParams(targetwidth, targetHeight));
                holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
                holder.type = (TextView) convertView.findViewById(R.id.tv_type);
                holder.info = (TextView) convertView.findViewById(R.id.tv_info);
                holder.limit = (TextView) convertView.findViewById(R.id.tv_limit);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.rmb = (TextView) convertView.findViewById(R.id.tv_rmb);
                holder.num = (TextView) convertView.findViewById(R.id.tv_ticket_num);
                holder.iv_use = (ImageView) convertView.findViewById(R.id.iv_use);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TicketAllDataItem item = tickets.get(position);

            // A null or non-numeric Price throws here. 9.5 shows 10 and 9.49 shows 9.
            double amount = Double.parseDouble(item.Price);
            // rounded to the nearest whole amount
            holder.amount.setText("" + (int) (amount + 0.5));

            holder.info.setText(item.CouponInfo);
            // An empty range shows blank text instead of a bare label.
            holder.limit.setText(TextUtils.isEmpty(item.RangeOfUse) ? "" : "使用范围:" + item.RangeOfUse);
            holder.time.setText("有效期:" + item.TimeFrame);
            holder.type.setText(item.CouponType.Value);

            // The count badge appears only for more than one copy and is hidden otherwise, so a
            // reused row never shows a stale count.
            if (item.HaveCount > 1) {
                holder.num.setVisibility(View.VISIBLE);
                holder.num.setText(item.HaveCount + "");
            } else {
                holder.num.setVisibility(View.GONE);
            }

            // Unused tickets get background 1 and no stamp; used and expired tickets get
            // background 2 and a stamp with a different image each.
            holder.total.setBackgroundResource(state == UNUSED ? R.drawable.voucher_bg1 : R.drawable.voucher_bg2);
            holder.iv_use.setVisibility(state == UNUSED ? View.GONE : View.VISIBLE);
            if (state == USED) {
                holder.iv_use.setImageResource(R.drawable.coupon_3);
            } else if (state == TIMEOUT) {
                holder.iv_use.setImageResource(R.drawable.coupon_4);
            }

            // Bound again on each getView; the final item is captured, so a recycled row opens the
            // dialog for its current ticket.
            holder.total.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击查看优惠券详情
                    TicketDetailDialog.newInstance(ctx, item.SysNo);
                }
            });

            return convertView;
        }

        /**
         * Caches the row's child views so findViewById runs only when the row is first inflated.
         */
        class ViewHolder {
            public View total;
            public TextView amount;//面值
            public TextView type;
            public TextView info;
            public TextView limit;
            public TextView time;
            public TextView rmb;
            public TextView num;
            public ImageView iv_use;

        }
    }
}
