/*
 * Clicks the home page's second quality poster and opens the EventActivity it starts. The test
 * then waits until exactly one page of 20 goods is shown and checks the first good's name.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * An activity's themed page, opened by the home page's link of type 3 (每周上新, whose activity has
 * a theme), lists the activity's goods a page of the theme's size (20) at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    @Test
    public void homeLinkOpensThePageOfTheActivitysGoods() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the poster at index 1 of the quality row starts EventActivity.
        HomeFragmentTest.homePoster(main, HomeFragmentTest.POSTERS_QUALITY, 1).performClick();

        EventActivity event = ShopCarFragmentTest.open(EventActivity.class, ShopCarFragmentTest.next(main, EventActivity.class));
        RecyclerView goods = event.findViewById(R.id.rv_event);
        // The count must be exactly 20, one page. Fewer means the load is unfinished, and more
        // would mean another page was loaded.
        assertTrue(idleUntil(() -> goods.getAdapter() != null
                && FindGoodFragmentTest.shownTexts(goods, R.id.tv_name).size() == 20));
        // The first shown name fixes the order of the goods.
        assertEquals("卡通儿童爬行垫", FindGoodFragmentTest.shownTexts(goods, R.id.tv_name).get(0));
    }
}
