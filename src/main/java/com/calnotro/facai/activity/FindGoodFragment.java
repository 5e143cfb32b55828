/*
 * Shows a two-pane category browser: first-level categories on the left, and on the right,
 * depending on the selected name, its child categories, a fixed price panel or a fixed style
 * panel. onViewCreated sizes the two panels, wires the left list and loads the categories. fresh
 * reloads only when the last successful load is over a minute old. The public static index lets
 * other code pick which first-level category is selected on the next load or fresh, after which it
 * resets to 0.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.CategoryAdapter;
import com.calnotro.facai.adapter.FirstLevelCategoryAdapter;
import com.calnotro.facai.bean.CategoryItem;
import com.calnotro.facai.bean.FindGoodResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FindGoodParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_findgood)
public class FindGoodFragment extends BaseFragment {

    public static final String TAG = "FindGoodFragment";
    /**
     * Consumed and reset to 0 by each successful load and by each fresh that does not reload.
     */
    public static int index = 0;
    @ViewInject(R.id.lv_category1)
    private ListView lv_category1;
    @ViewInject(R.id.lv_category23)
    private ListView lv_category23;
    @ViewInject(R.id.ll_price)
    private LinearLayout ll_price;
    @ViewInject(R.id.ll_style)
    private LinearLayout ll_style;
    private FirstLevelCategoryAdapter adapter;
    private CategoryAdapter adapter23;
    /**
     * First-level categories from the last correct response, in the same order as adapter's rows.
     */
    protected ArrayList<CategoryItem> datas;

    /**
     * Selects a first-level row and picks the right pane: ll_price if the name contains "价格",
     * ll_style if it contains "风格", otherwise the child list. Out-of-range positions, such as a
     * stale index after the list shrank, are ignored.
     */
    private void categoryClick(int position) {
        if (position < 0 || position >= adapter.getCount()) return;
        adapter.setSelectedIndex(position);
        String cateName = datas.get(position).Name;
        lv_category23.setVisibility((cateName.contains("风格") || cateName.contains("价格")) ? View.GONE : View.VISIBLE);
        ll_price.setVisibility(cateName.contains("价格") ? View.VISIBLE : View.GONE);
        ll_style.setVisibility(cateName.contains("风格") ? View.VISIBLE : View.GONE);
        if (adapter23 != null) {
            // Replaces the child list and scrolls it back to the top.
            adapter23.setCategories(datas.get(position).getChild());
            lv_category23.setSelection(0);
        }
    }

    private void loadData() {
        showWait();
        FindGoodParams parmas = new FindGoodParams();
        x.http().get(parmas, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                // Hands the request description and raw reply to TestService before parsing.
                TestService.sendInfo(parmas.toString(), result);
                FindGoodResp resp = GsonUtils.fromJson(result, FindGoodResp.class);
                if (resp.isCorrect()) {
                    datas = resp.items;
                    StringBuffer noCates = new StringBuffer();
                    for (CategoryItem item : datas) {
                        noCates.append(item.SysNo + ",");
                    }
                    adapter = new FirstLevelCategoryAdapter(ctx, resp.items);
                    lv_category1.setAdapter(adapter);
                    adapter23 = new CategoryAdapter(ctx);
                    lv_category23.setAdapter(adapter23);
                    // Runs after both adapters exist, since categoryClick reads adapter and
                    // adapter23.
                    categoryClick(index);
                    index = 0;
                    // Stores the time of this successful load; fresh measures its one-minute
                    // window from it.
                    SpUtils.put(TAG, System.currentTimeMillis());
                }
            }
        });
    }

    /**
     * Each of the six price cells opens GoodListActivity with its label and a code from 1 to 6 in
     * cell order.
     */
    @Event(value = {R.id.ll_price1, R.id.ll_price2, R.id.ll_price3, R.id.ll_price4, R.id.ll_price5, R.id.ll_price6})
    private void toPrice(View view) {
        switch (view.getId()) {
            case R.id.ll_price1:
                GoodListActivity.toPrice(ctx, "1~50元", 1);
                break;
            case R.id.ll_price2:
                GoodListActivity.toPrice(ctx, "50~100元", 2);
                break;
            case R.id.ll_price3:
                GoodListActivity.toPrice(ctx, "100~200元", 3);
                break;
            case R.id.ll_price4:
                GoodListActivity.toPrice(ctx, "200~300元", 4);
                break;
            case R.id.ll_price5:
                GoodListActivity.toPrice(ctx, "300~500元", 5);
                break;
            case R.id.ll_price6:
                GoodListActivity.toPrice(ctx, "500元以上", 6);
                break;
        }
    }

    /**
     * Each of the six style cells opens GoodListActivity with its label and a code from 1 to 6 in
     * cell order.
     */
    @Event(value = {R.id.ll_style1, R.id.ll_style2, R.id.ll_style3, R.id.ll_style4, R.id.ll_style5, R.id.ll_style6})
    private void toStyle(View view) {
        switch (view.getId()) {
            case R.id.ll_style1:
                GoodListActivity.toStyle(ctx, "奢华", 1);
                break;
            case R.id.ll_style2:
                GoodListActivity.toStyle(ctx, "花卉", 2);
                break;
            case R.id.ll_style3:
                GoodListActivity.toStyle(ctx, "条格", 3);
                break;
            case R.id.ll_style4:
                GoodListActivity.toStyle(ctx, "卡通", 4);
                break;
            case R.id.ll_style5:
                GoodListActivity.toStyle(ctx, "素色", 5);
                break;
            case R.id.ll_style6:
                GoodListActivity.toStyle(ctx, "喜庆", 6);
                break;
        }
    }

    @Override
    public void fresh() {
        // Defaults to 0, so with no stored time the gap is large and the data loads.
        long time = (Long) SpUtils.get(TAG, 0L);
        // The threshold is 60 000 ms; inside it only the pending index is applied.
        if (System.currentTimeMillis() - time > 1000 * 60)
            loadData();
        else {
            categoryClick(index);
            index = 0;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The two price columns share three quarters of the screen less 60dp. For example, at 1080
        // px and density 3: (810 - 60 - 120) / 2 = 315, the item height is 219 * 315 / 231 = 298,
        // and the panel is 312 + 298 = 610 px.
        int itemWidth = (int) ((DisplayUtils.getScreenWidth() * 3 / 4) - DisplayUtils.dpToPx(20) - DisplayUtils.dpToPx(40));
        itemWidth = itemWidth / 2;
        int itemHeight = 3 * 73 * itemWidth / 231;
        int height = DisplayUtils.dpToPx(104) + itemHeight;
        ll_price.getLayoutParams().height = height;
        // Two rows of thirds of three quarters of the screen less 38dp, plus 124dp; at 1080 px and
        // density 3, (810 - 114) / 3 = 232, and 2 * 232 + 372 = 836 px.
        int h = (DisplayUtils.getScreenWidth() * 3 / 4 - DisplayUtils.dpToPx(38)) / 3;
        h = 2 * h + DisplayUtils.dpToPx(124);
        ll_style.getLayoutParams().height = h;
        lv_category1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                categoryClick(position);
            }
        });
        // The first load runs here; later fresh calls choose between reloading and reselecting.
        loadData();
    }
}
