package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An activity's themed page (opened by a home link of type 3 whose activity has a theme) lists the
 * activity's goods.
 */
@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {

    @Test
    public void themedPageListsTheActivitysGoods() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventActivity.class)
                .putExtra("activityType", "4").putExtra("title", "每周上新");
        EventActivity event = Robolectric.buildActivity(EventActivity.class, intent).setup().get();
        RecyclerView goods = event.findViewById(R.id.rv_event);

        assertTrue(idleUntil(() -> goods.getAdapter() != null
                && FindGoodFragmentTest.shownTexts(goods, R.id.tv_name).size() == 5));
        assertEquals(Arrays.asList("硅藻泥吸水地垫", "纯棉加厚浴巾", "冰丝夏凉被", "卡通儿童床单三件套", "纯棉简约条纹四件套"),
                FindGoodFragmentTest.shownTexts(goods, R.id.tv_name));
    }
}
