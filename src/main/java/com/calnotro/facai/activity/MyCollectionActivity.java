/*
 * Shows the user's collected goods as a paged two-column grid. loadData fetches one page of
 * PAGE_SIZE: page 1 replaces the list, later pages are appended, and the loading flag drops any
 * call while a request is in flight. The counters total and loaded are shared by loadData, the
 * scroll listener and dropUncollected. Together they decide when another page is requested and
 * when the empty text shows. When a row is uncollected, dropUncollected removes it and lowers both
 * counters, so the page arithmetic follows the now shorter server list.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.GoodListRecyclerAdapter;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.bean.MyCollectionResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.MyCollectionParams;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的收藏: the collected goods in the two-column goods grid, paged. The grid's own collect
 * button (CollectClickListener) takes a good out of the collection and off the list; a pull
 * refresh reloads the list from the server. MeFragment and the home menu open it.
 */
@ContentView(R.layout.activity_mycollection)
public class MyCollectionActivity extends BaseActivity {

    /**
     * Used both as the request size and in the page arithmetic of the scroll listener and
     * loadData, so the two must stay in step.
     */
    private static final int PAGE_SIZE = 20;

    @ViewInject(R.id.srl_collection)
    private SwipeRefreshLayout srl_collection;
    @ViewInject(R.id.rv_collection)
    private RecyclerView rv_collection;
    @ViewInject(R.id.tv_empty)
    private TextView tv_empty;

    private GoodListRecyclerAdapter adapter;
    /**
     * Server's reported count, overwritten by every correct response, lowered on each removal, and
     * set to loaded once a page comes back empty.
     */
    private int total;
    /**
     * Number of goods the adapter currently holds; paging and the empty text are both driven from
     * it.
     */
    private int loaded;
    /**
     * Set when a request starts and cleared only in onFinished, so scroll and pull-to-refresh
     * cannot start overlapping requests.
     */
    private boolean loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("我的收藏");
        setRightText("找货", R.drawable.findgood);

        final GridLayoutManager layoutManager = new GridLayoutManager(ctx, 2);
        rv_collection.setLayoutManager(layoutManager);
        adapter = new GoodListRecyclerAdapter(ctx, new ArrayList<GoodItem>());
        rv_collection.setAdapter(adapter);
        // The collect button redraws its row once the server took the good out: the row leaves.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // Posting runs the removal after the current change notification has been
                // delivered, instead of changing the list from inside it.
                rv_collection.post(dropUncollected);
            }
        });
        rv_collection.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The next page is asked for when the last cell comes into view.
                if (dy > 0 && !loading && loaded < total
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    // Example: with 40 loaded, page 3 is requested. After 3 removals, 37 loaded
                    // gives 37 / 20 + 1 = 2, so page 2 is fetched again and its overlap is skipped
                    // in loadData.
                    loadData(loaded / PAGE_SIZE + 1);
                }
            }
        });
        srl_collection.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(1);
            }
        });
        // The wait dialog is shown only for the first load, but onFinished hides it after every
        // request.
        showWait();
        loadData(1);
    }

    private final Runnable dropUncollected = new Runnable() {
        @Override
        public void run() {
            List<GoodItem> data = adapter.getData();
            // Walking backwards means removing index i never shifts an index still to be visited.
            for (int i = data.size() - 1; i >= 0; i--) {
                if (!data.get(i).isCollect()) {
                    data.remove(i);
                    // Adapter positions include header rows, so the data index is shifted by the
                    // header count.
                    adapter.notifyItemRemoved(i + adapter.getHeaderLayoutCount());
                    total--;
                    loaded--;
                }
            }
            tv_empty.setVisibility(loaded == 0 ? View.VISIBLE : View.GONE);
        }
    };

    private void loadData(final int toPage) {
        if (loading) {
            return;
        }
        loading = true;
        x.http().get(new MyCollectionParams(toPage, PAGE_SIZE), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                loading = false;
                hideWait();
                srl_collection.setRefreshing(false);
            }

            @Override
            public void onSuccess(String result) {
                MyCollectionResp resp = GsonUtils.fromJson(result, MyCollectionResp.class);
                if (resp.isCorrect()) {
                    // A null item list is treated as an empty page.
                    ArrayList<GoodItem> items = resp.items == null ? new ArrayList<GoodItem>() : resp.items;
                    // Everything listed here is collected, whatever flag the server sent.
                    for (GoodItem item : items) {
                        item.setCollect(true);
                    }
                    total = resp.totalitems;
                    if (toPage == 1) {
                        loaded = items.size();
                        adapter.setNewData(items);
                    } else {
                        // Removals shift the server's pages: drop the goods the list already holds.
                        int skip = Math.min(loaded - (toPage - 1) * PAGE_SIZE, items.size());
                        items = new ArrayList<GoodItem>(items.subList(skip, items.size()));
                        loaded += items.size();
                        adapter.addData(items);
                    }
                    // An empty page ends the paging even if the total says otherwise.
                    if (items.isEmpty()) {
                        total = loaded;
                    }
                    tv_empty.setVisibility(loaded == 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    @Override
    public void onRightClick(View view) {
        // The "找货" button opens MainActivity with argument 2.
        MainActivity.toThis(ctx, 2);
    }
}
