package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Searching goods by a keyword lists the goods that match it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void keywordListsMatchingGoods() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.ed_searchavalue)).setText("枕芯");
        search.findViewById(R.id.tv_search).performClick();

        assertTrue(idleUntil(() -> search.findViewById(R.id.gv_good) != null
                && FindGoodFragmentTest.shownGoods(search.findViewById(R.id.gv_good)).size() == 2));
        RecyclerView goods = search.findViewById(R.id.gv_good);
        assertEquals(Arrays.asList("荞麦壳枕芯", "羽丝绒枕芯（一对）"), FindGoodFragmentTest.shownGoods(goods));
        assertEquals("共有2件商品", ((TextView) search.findViewById(R.id.tv_goodnum)).getText().toString());
    }
}
