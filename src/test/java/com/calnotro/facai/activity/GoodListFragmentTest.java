/*
 * Opens MainActivity on tab index 1 and checks the paged weekly-new list through
 * FindGoodFragmentTest.shownGoods: 20 named rows at first, then 21 after the footer is tapped. The
 * footer is the adapter's last item, bound by hand and cast to a TextView, because its item view
 * is the text itself.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weekly-new tab of the main screen lists the goods of the weekly-new activity (4), newest
 * first, a page of 20 at a time: tapping the list's footer loads the next page.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodListFragmentTest {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void weeklyNewTabLoadsTheSecondPage() throws Exception {
        Intent toWeekly = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toWeekly).setup().get();

        // gv_good is looked up inside the wait because the fragment's view may not exist yet;
        // shownGoods counts only rows with a name view, so the footer stays out of the 20.
        assertTrue(idleUntil(() -> main.findViewById(R.id.gv_good) != null
                && FindGoodFragmentTest.shownGoods(main.findViewById(R.id.gv_good)).size() == 20));
        RecyclerView goods = main.findViewById(R.id.gv_good);
        assertEquals("卡通儿童爬行垫", FindGoodFragmentTest.shownGoods(goods).get(0));
        RecyclerView.Adapter adapter = goods.getAdapter();
        // The footer sits after the goods, so with 20 goods it is at index 20.
        int last = adapter.getItemCount() - 1;
        RecyclerView.ViewHolder footer = adapter.createViewHolder(goods, adapter.getItemViewType(last));
        adapter.bindViewHolder(footer, last);
        assertEquals("点击加载更多", ((TextView) footer.itemView).getText().toString());
        footer.itemView.performClick();

        assertTrue(idleUntil(() -> FindGoodFragmentTest.shownGoods(goods).size() == 21));
        List<String> shown = FindGoodFragmentTest.shownGoods(goods);
        // Index 20 is the first row of the second page, the only good that page brings.
        assertEquals("纯棉简约条纹四件套", shown.get(20)); // the oldest weekly-new good
    }
}
