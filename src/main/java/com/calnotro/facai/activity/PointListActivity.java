/*
 * Shows the user's points changes in a list that pulls to refresh and keeps loading as it scrolls,
 * fetching pages of PAGE_SIZE rows through loadData. The refresh listener and the scroll listener
 * both lead into loadData, and the loading flag lets only one request run at a time. A reply for
 * page 1 replaces the rows, and a reply for any later page appends to them. The shared items list
 * is both the adapter's data and the count compared with the server's total to decide whether more
 * pages exist.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.PointItem;
import com.calnotro.facai.bean.QueryPointData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetPointParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 纺币明细: every points change of the user, newest first, paged. MyPointActivity opens it from
 * its head button. The request is the same points_detail call MyPointActivity makes for its
 * sign-in calendar (ChangeType 1), here page by page.
 */
@ContentView(R.layout.activity_pointlist)
public class PointListActivity extends BaseActivity {

    /**
     * Rows asked for per request; if the server sends full pages, a total of 45 fills the list in
     * three requests of 20, 20 and 5.
     */
    private static final int PAGE_SIZE = 20;
    private static final int CHANGE_TYPE = 1;

    @ViewInject(R.id.srl_point)
    private SwipeRefreshLayout srl_point;
    @ViewInject(R.id.lv_point)
    private ListView lv_point;
    @ViewInject(R.id.tv_pointnum)
    private TextView tv_pointnum;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    private final ArrayList<PointItem> items = new ArrayList<>();
    private PointAdapter adapter;
    /**
     * Last page that loaded successfully; the scroll listener asks for page + 1.
     */
    private int page = 1;
    /**
     * Server's totalitems from the last reply; it is 0 until then, so hasMore stays false and
     * scrolling fetches nothing before the first page arrives.
     */
    private int total;
    /**
     * True from the moment a request is sent until its onFinished, whether the request succeeded
     * or failed.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("纺币明细");
        adapter = new PointAdapter();
        lv_point.setAdapter(adapter);
        srl_point.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }
        });
        lv_point.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last row shows and the server has more.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && hasMore()) {
                    loadData(page + 1);
                }
            }
        });
        // The wait dialog shows only for this first load; pull-to-refresh uses the refresh spinner
        // instead, and onFinished hides both either way.
        showWait();
        loadData(1);
    }

    private boolean hasMore() {
        // Example: with 40 rows loaded and totalitems 45 this gives true; at 45 of 45, or while a
        // request is running, it gives false.
        return !loading && items.size() < total;
    }

    private void loadData(final int toPage) {
        // A refresh pulled while a next-page request is running is dropped here, and that running
        // request's onFinished still stops the spinner.
        if (loading) {
            return;
        }
        loading = true;
        x.http().get(new GetPointParams(toPage, PAGE_SIZE, CHANGE_TYPE), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                loading = false;
                hideWait();
                srl_point.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                DataResp<QueryPointData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<QueryPointData>>() {
                }.getType());
                // A failed reply leaves the rows, page and total as they were.
                if (resp.isCorrect() && resp.data != null) {
                    tv_pointnum.setText(String.valueOf(resp.data.PointNub));
                    // Clearing only once the reply has arrived keeps the old rows visible during a
                    // refresh.
                    if (toPage == 1) {
                        items.clear();
                    }
                    if (resp.data.PageData != null) {
                        total = resp.data.PageData.totalitems;
                        if (resp.data.PageData.items != null) {
                            items.addAll(resp.data.PageData.items);
                        }
                    } else {
                        // Without PageData, total is pinned to the rows already held, which makes
                        // hasMore false and stops further paging.
                        total = items.size();
                    }
                    // Set only on success, so a failed next page is asked for again on the next
                    // scroll that reaches the end.
                    page = toPage;
                    adapter.notifyDataSetChanged();
                    // The placeholder changes only after a successful reply, so a failed first
                    // load shows neither rows nor placeholder.
                    tv_empty.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    private class PointAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The ListView recycles rows, so every field below is set on each call, not only
                // when a row is first inflated.
                convertView = View.inflate(ctx, R.layout.item_point, null);
            }
            PointItem item = items.get(position);
            TextView tv_memo = convertView.findViewById(R.id.tv_memo);
            TextView tv_time = convertView.findViewById(R.id.tv_time);
            TextView tv_change = convertView.findViewById(R.id.tv_change);
            TextView tv_balance = convertView.findViewById(R.id.tv_balance);
            // Falls back from SourceDetail to Memo to Remark and takes the first non-empty one; if
            // all three are empty or null the row shows blank.
            String memo = !TextUtils.isEmpty(item.SourceDetail) ? item.SourceDetail
                    : (!TextUtils.isEmpty(item.Memo) ? item.Memo : item.Remark);
            tv_memo.setText(memo == null ? "" : memo);
            // OpDateTime comes as epoch seconds (MyPointActivity reads it the same way); a bad value shows blank.
            tv_time.setText(FormatUtils.formatTimestampString(item.OpDateTime));
            // ChangeType 0 is a gain, 1 a spend.
            boolean gain = item.ChangeType == 0;
            // Math.abs lets the sign come from ChangeType alone, so a spend of 50 shows "-50"
            // whether the server sends 50 or -50.
            tv_change.setText((gain ? "+" : "-") + Math.abs(item.ChangeValue));
            tv_change.setTextColor(gain ? 0xfffe3c3c : 0xff333333);
            tv_balance.setText("余额 " + item.NewValue);
            return convertView;
        }
    }
}
