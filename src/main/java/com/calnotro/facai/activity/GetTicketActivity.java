/*
 * Shows a paged list of coupons to claim, with pull-to-refresh and load-more. initView wires the
 * refresh layout so that a pull resets to page 1 and load-more moves to the next page, and both go
 * through loadData. loadData either replaces or appends to the list shared with the adapter, then
 * works out whether more pages remain. userGetTicket posts a claim for one item and marks it as
 * picked up on success.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.chanven.lib.cptr.loadmore.LoadMoreListener;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.adapter.TicketListAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.TicketAllData;
import com.calnotro.facai.bean.TicketAllDataItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetTicketDataParams;
import com.calnotro.facai.http.GetTicketParams;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_getticket)
public class GetTicketActivity extends BaseActivity {
    @ViewInject(R.id.lv_ticket)
    private ListView lv_ticket;
    @ViewInject(R.id.ll_ticket_none)
    private LinearLayout ll_ticket_none;
    @ViewInject(R.id.ptr_getticket)
    private PtrClassicFrameLayout ptr_getticket;
    /**
     * Shared with the adapter and changed in place, followed by notifyDataSetChanged, so the
     * adapter always sees this same list.
     */
    private List<TicketAllDataItem> tickets;
    private TicketListAdapter adapter;

    /**
     * Page numbers start at 1, and each request asks for pagesize (20) items.
     */
    private int page = 1;
    private int pagesize = 20;

    private void initView() {
        setHeadTitle("领取纺券");
        setFoot(0);

        ptr_getticket.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Resetting before loadData(true) makes the first page replace the list instead of
                // being appended.
                page = 1;
                loadData(true);
            }
        });
        ptr_getticket.setLoadMoreEnable(true);
        ptr_getticket.setOnLoadMoreListener(new LoadMoreListener() {

            @Override
            public void loadMore() {
                // The page moves forward before the request, and onFinished moves it back if the
                // load fails.
                page++;
                loadData(false);
            }
        });

        tickets = new ArrayList<>();
        adapter = new TicketListAdapter(ctx, tickets);
        lv_ticket.setAdapter(adapter);
    }

    private void loadData(final boolean isfresh) {
        showWait();
        GetTicketDataParams params = new GetTicketDataParams(page, pagesize);
        x.http().get(params, new EmptyCallback(true) {
            // Per-request flag, set only when the response is correct, so onFinished can tell a
            // failed load-more from a good one.
            private boolean loaded;

            @Override
            public void onSuccess(String result) {
                DataResp<TicketAllData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<TicketAllData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    loaded = true;
                    // 数据列表
                    if (isfresh) { // 下拉刷新
                        // 清空列表
                        tickets.clear();
                    }
                    tickets.addAll(resp.data.items);
                    adapter.notifyDataSetChanged();
                    // 设定是否加载更多
                    setHasMore(tickets.size() < resp.data.totalitems);
                }
            }

            @Override
            public void onFinished() {
                // Rolls back the page increment after a failed load-more so the next attempt asks
                // for the same page; page 3 failing returns to 2. Refreshes and page 1 are never
                // changed here.
                if (!loaded && !isfresh && page > 1) {
                    page--;
                }
                hideWait();
                ptr_getticket.refreshComplete();
                ptr_getticket.loadMoreComplete(hasMore());
                // The empty placeholder follows the list size after every request, whether it
                // succeeded or not.
                ll_ticket_none.setVisibility(tickets.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Event(R.id.tv_home)
    private void toHome(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // The first load passes false, but page is 1 and the list is empty, so the result matches
        // a refresh.
        loadData(false);
    }

    public void userGetTicket(final TicketAllDataItem item) {
        showWait();
        GetTicketParams params = new GetTicketParams(item.SysNo);
        x.http().post(params, new EmptyCallback(true) {

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    //领取成功
                    item.IsPickUp = true;
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }
}
