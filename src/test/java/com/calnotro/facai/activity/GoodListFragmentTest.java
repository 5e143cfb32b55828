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
 * The weekly-new tab of the main screen lists the goods of the weekly-new activity (4).
 */
@RunWith(RobolectricTestRunner.class)
public class GoodListFragmentTest {

    @Test
    public void weeklyNewTabListsTheWeeksGoods() throws Exception {
        Intent toWeekly = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toWeekly).setup().get();

        assertTrue(idleUntil(() -> main.findViewById(R.id.gv_good) != null
                && FindGoodFragmentTest.shownGoods(main.findViewById(R.id.gv_good)).size() == 5));
        RecyclerView goods = main.findViewById(R.id.gv_good);
        assertEquals(Arrays.asList("硅藻泥吸水地垫", "纯棉加厚浴巾", "冰丝夏凉被", "卡通儿童床单三件套", "纯棉简约条纹四件套"),
                FindGoodFragmentTest.shownGoods(goods));
    }
}
