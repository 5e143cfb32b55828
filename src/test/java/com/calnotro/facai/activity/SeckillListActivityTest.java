/*
 * One test opens SeckillListActivity directly with an explicit intent and checks that it lists the
 * session's three goods in order. It waits on the count label, then builds each row through the
 * adapter to read its name.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The flash sale (seckill) list, opened from the home tab's seckill row, shows the session's goods.
 */
@RunWith(RobolectricTestRunner.class)
public class SeckillListActivityTest {

    @Test
    public void listShowsTheSessionsGoods() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeckillListActivity.class);
        SeckillListActivity seckill = Robolectric.buildActivity(SeckillListActivity.class, intent).setup().get();
        ListView list = seckill.findViewById(R.id.lv_seckill);
        TextView count = seckill.findViewById(R.id.tv_goodnum);
        // The label is filled after the goods load; matching the whole text waits for exactly
        // three, so the loop below stays inside the adapter's range.
        assertTrue(idleUntil(() -> "共有3件商品".contentEquals(count.getText())));

        List<String> names = new ArrayList<>();
        // Rows are built from the adapter with no convertView, so every position is read whether
        // or not the ListView has laid it out.
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        assertEquals(Arrays.asList("天丝印花四件套", "羽丝绒枕芯（一对）", "硅藻泥吸水地垫"), names);
    }
}
