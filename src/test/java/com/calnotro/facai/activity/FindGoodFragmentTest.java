/*
 * Opens MainActivity on tab index 2, picks the first top category and its first subcategory, and
 * follows the started intent into GoodListActivity. The price popup's ascending entry must then
 * reorder that list's three goods cheapest first. shownGoods and shownTexts are reused by other
 * tests: they read every row of a RecyclerView by binding fresh view holders through its adapter,
 * so rows off the screen count too.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The find tab: a category of the tree opens its goods list, which the price sort orders.
 */
@RunWith(RobolectricTestRunner.class)
public class FindGoodFragmentTest {

    /** Names of the goods the list shows, top to bottom (each row bound as scrolling binds it). */
    @SuppressWarnings({"rawtypes", "unchecked"})
    static List<String> shownGoods(RecyclerView list) {
        return shownTexts(list, R.id.tv_goodname);
    }

    /** The texts of the view textId in each row of the list, top to bottom. */
    static List<String> shownTexts(RecyclerView list, int textId) {
        List<String> names = new ArrayList<>();
        // The raw adapter type lets any adapter's holders be created and bound without knowing
        // their holder class.
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of that position's view type is created and bound for each index, so
            // the result does not depend on which rows the layout has attached.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView name = row.itemView.findViewById(textId);
            // Rows without the textId view, such as a footer type, are skipped, so the list can be
            // shorter than getItemCount.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    @Test
    public void categoryOpensItsListSortedByPrice() throws Exception {
        Intent toFind = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toFind).setup().get();
        ListView tops = main.findViewById(R.id.lv_category1);
        ListView subs = main.findViewById(R.id.lv_category23);
        assertTrue(idleUntil(() -> tops.getAdapter() != null && tops.getAdapter().getCount() > 0));
        tops.performItemClick(null, 0, 0); // 床品套件
        // The subcategory row is built straight from the adapter, so its label can be checked
        // without waiting for layout.
        View sub = subs.getAdapter().getView(0, null, subs);
        assertEquals("四件套", ((TextView) sub.findViewById(R.id.tv_categoryname)).getText().toString());
        // The click goes to the category name view rather than the row, and it starts
        // GoodListActivity.
        sub.findViewById(R.id.tv_categoryname).performClick();

        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        GoodListActivity list = Robolectric.buildActivity(GoodListActivity.class, next).setup().get();
        RecyclerView goods = list.findViewById(R.id.gv_good);
        // The 四件套 subcategory holds three goods; waiting for all three ensures the list has loaded
        // before sorting.
        assertTrue(idleUntil(() -> shownGoods(goods).size() == 3));
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the previous one
        list.findViewById(R.id.ll_price).performClick();
        PopupWindow sort = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The ascending price entry of the sort popup.
        sort.getContentView().findViewById(R.id.ll_pricesort_aesc).performClick();

        List<String> cheapFirst = Arrays.asList("纯棉简约条纹四件套", "天丝印花四件套", "喜庆大红婚庆四件套");
        // Expected order for ascending price; the wait lets the re-sorted data arrive and be
        // rebound.
        assertTrue(idleUntil(() -> shownGoods(goods).equals(cheapFirst)));
    }
}
