package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.EventGoodListAdapter;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * An activity's themed page, opened by the home page's link of type 3 (每周上新, whose activity has
 * a theme), lists the activity's goods a page of the theme's size (20) at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    @Test
    public void homeLinkOpensThePageOfTheActivitysGoods() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragmentTest.homePoster(main, HomeFragmentTest.POSTERS_QUALITY, 1).performClick();

        EventActivity event = ShopCarFragmentTest.open(EventActivity.class, ShopCarFragmentTest.next(main, EventActivity.class));
        RecyclerView goods = event.findViewById(R.id.rv_event);
        assertTrue(idleUntil(() -> goods.getAdapter() != null
                && FindGoodFragmentTest.shownTexts(goods, R.id.tv_name).size() == 20));
        assertEquals("卡通儿童爬行垫", FindGoodFragmentTest.shownTexts(goods, R.id.tv_name).get(0));
    }

    /**
     * A row that counted down a good's event price, reused for a good without a countdown, keeps
     * that good's price when the old countdown would have ended.
     */
    @Test
    public void reusedRowKeepsItsPriceWhenTheOldCountdownEnds() {
        long now = System.currentTimeMillis() / 1000;
        GoodItem timed = GsonUtils.fromJson("{\"Price\":10,\"OrgPrice\":\"99.00\",\"IsAtc\":1,\"StartTime\":\""
                + (now - 60) + "\",\"EndTime\":\"" + (now + 3) + "\"}", GoodItem.class);
        ArrayList<GoodItem> goods = new ArrayList<>();
        goods.add(timed);
        EventGoodListAdapter adapter = new EventGoodListAdapter(RuntimeEnvironment.getApplication(), goods, 2);
        adapter.setDisplayOptions(1, 1, 1);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        BaseViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindViewHolder(row, 0);

        goods.set(0, GsonUtils.fromJson("{\"Price\":20}", GoodItem.class));
        adapter.onBindViewHolder(row, 0);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(FormatUtils.formatYuan(20), ((TextView) row.getView(R.id.tv_price)).getText().toString());
    }
}
