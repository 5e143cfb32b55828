/*
 * Shows the user's past complaints as a paged list with pull-to-refresh and load-more. The first
 * display and both gestures go through loadData, which requests the current page of size entries.
 * A refresh sets page to 1 and replaces the list; the other paths append to it. Each request's
 * onFinished steps page back after a failed load-more, ends both loading states with the hasMore
 * flag computed from the server's total, and shows the empty view while the list is empty.
 * ComplainHistoryAdapter renders each item with optional handler and image sections and a coloured
 * status label.
 */
package com.calnotro.facai.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.LoadMoreListener;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.adapter.ImageGridAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SuggestionData;
import com.calnotro.facai.bean.SuggestionItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.ComplainHistoryParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_complainhistory)
public class ComplainHistoryActivity extends BaseActivity {

    @ViewInject(R.id.ptr_complain)
    private PtrClassicFrameLayout ptr_complain;
    @ViewInject(R.id.lv_complain)
    private ListView lv_complain;

    @ViewInject(R.id.ll_empty_complain)
    private LinearLayout ll_empty_complain;

    private ComplainHistoryAdapter adapter;
    /**
     * Items from every page loaded so far; the adapter reads this list directly.
     */
    private List<SuggestionItem> suggestions;
    /**
     * 1-based number of the most recently requested page.
     */
    private int page = 1;
    /**
     * Entries requested per page.
     */
    private final int size = 10;

    @Event(R.id.iv_back)
    private void toback(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("历史记录");
        setFoot(-1);
        suggestions = new ArrayList<>();
        ptr_complain.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh always restarts from the first page.
                page = 1;
                loadData(true);
            }
        });
        ptr_complain.setLoadMoreEnable(true);
        ptr_complain.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // The page number is advanced before the request and stepped back if it fails.
                page++;
                loadData(false);
            }
        });
        adapter = new ComplainHistoryAdapter();
        lv_complain.setAdapter(adapter);
        // The first load passes isRefresh false; the list is still empty, so appending page 1
        // fills it.
        loadData(false);
    }

    private void loadData(final boolean isRefresh) {
        // The params read page at call time, so callers must set page before calling.
        final ComplainHistoryParams params = new ComplainHistoryParams(page, size);
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            // Per-request flag that is set only when onSuccess accepts the response; onFinished
            // reads it afterwards.
            private boolean loaded;

            @Override
            public void onFinished() {
                // Steps back only for a failed load-more on page 2 or later. If page 2 fails, page
                // returns to 1 and the next load-more asks for page 2 again; a failed first load
                // or refresh stays at page 1.
                if (!loaded && !isRefresh && page > 1) {
                    page--;
                }
                hideWait();
                ptr_complain.refreshComplete();
                // loadMoreComplete receives the hasMore flag; after a failure it still holds the
                // value from the last accepted page.
                ptr_complain.loadMoreComplete(hasMore());
                // The empty view follows the list after every request, including failed ones.
                ll_empty_complain.setVisibility(suggestions.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onSuccess(String result) {
                TestService.sendInfo(params, result);
                DataResp<SuggestionData> r = GsonUtils.fromJson(result, new TypeToken<DataResp<SuggestionData>>() {
                }.getType());
                if (r.isCorrect()) {
                    loaded = true;
                    if (isRefresh) {
                        // The list is cleared only once the refresh response is accepted, so a
                        // failed refresh keeps the old rows.
                        suggestions.clear();
                    }
                    suggestions.addAll(r.data.items);
                    adapter.notifyDataSetChanged();
                    // More pages exist while fewer items are held than totalitems. With totalitems
                    // 23 this is true after pages 1 and 2 (10 and 20 items) and false after page 3
                    // (23 items).
                    setHasMore(suggestions.size() < r.data.totalitems);
                }
            }
        });

    }


    /**
     * Adapter over suggestions that uses the ViewHolder pattern so recycled rows skip the view
     * lookups.
     */
    class ComplainHistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return suggestions.size();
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
            // New rows inflate item_complain and cache their child views in the tag; reused rows
            // take the holder back from the tag.
            if (convertView == null) {
                convertView = View.inflate(ctx, R.layout.item_complain, null);
                holder = new ViewHolder();
                holder.gv_complainitem = (GridView) convertView.findViewById(R.id.gv_complainitem);
                holder.tv_complain_time = (TextView) convertView.findViewById(R.id.tv_complain_time);
                holder.tv_complain_state = (TextView) convertView.findViewById(R.id.tv_complain_state);
                holder.tv_complain_content = (TextView) convertView.findViewById(R.id.tv_complain_content);
                holder.tv_handle_name = (TextView) convertView.findViewById(R.id.tv_handle_name);
                holder.ll_handler = (LinearLayout) convertView.findViewById(R.id.ll_handler);
                holder.ll_imgs = (LinearLayout) convertView.findViewById(R.id.ll_imgs);
                holder.div_handler = convertView.findViewById(R.id.div_handler);
                holder.div_imgs = convertView.findViewById(R.id.div_imgs);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            final SuggestionItem item = suggestions.get(position);
            holder.tv_complain_time.setText(item.SuggestTime);
            holder.tv_complain_content.setText(item.Content);
            // Views hidden here are made visible again for an item that has the section, so a reused
            // row shows the handler or image section whenever the item has one.
            if (!TextUtils.isEmpty(item.HandlePerson)) {
                holder.tv_handle_name.setText(item.HandlePerson);
                holder.ll_handler.setVisibility(View.VISIBLE);
                holder.div_handler.setVisibility(View.VISIBLE);

            } else {
                holder.ll_handler.setVisibility(View.GONE);
                holder.div_handler.setVisibility(View.GONE);
            }
            // A fresh ImageGridAdapter is set on each bind so a recycled row shows this item's
            // images.
            if (item.Imgs != null && item.Imgs.size() > 0) {
                holder.gv_complainitem.setAdapter(new ImageGridAdapter(ctx, item.Imgs));
                holder.ll_imgs.setVisibility(View.VISIBLE);
                holder.div_imgs.setVisibility(View.VISIBLE);
            } else {
                holder.ll_imgs.setVisibility(View.GONE);
                holder.div_imgs.setVisibility(View.GONE);
            }

            // Status codes: 0 is pending in red, 1 is in progress in orange, 10 is handled in
            // green. Other values set no label.
            switch (item.Status) {
                case 0:
                    holder.tv_complain_state.setText("待处理");
                    holder.tv_complain_state.setTextColor(getResources().getColor(R.color.common_red));
                    break;
                case 1:
                    holder.tv_complain_state.setText("处理中");
                    holder.tv_complain_state.setTextColor(Color.parseColor("#f2a809"));
                    break;
                case 10:
                    holder.tv_complain_state.setText("已处理");
                    holder.tv_complain_state.setTextColor(Color.parseColor("#06bf04"));
                    break;
            }

            // The listener is replaced on every bind so it captures this item. The callback's
            // position is the index of the tapped image, and PhotoPageActivity opens at that
            // image.
            holder.gv_complainitem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    PhotoPageActivity.toThis(ctx, item.Imgs, position);

                }
            });
            return convertView;
        }

        /**
         * Cached child views of one row, stored as the row's tag.
         */
        class ViewHolder {
            TextView tv_complain_time;
            TextView tv_complain_state;
            TextView tv_complain_content;
            TextView tv_handle_name;
            GridView gv_complainitem;
            LinearLayout ll_handler;
            LinearLayout ll_imgs;
            View div_handler;
            View div_imgs;

        }
    }
}
