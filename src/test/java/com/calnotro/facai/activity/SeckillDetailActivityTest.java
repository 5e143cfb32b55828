package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A good of the seckill list opens its seckill detail with the seckill price.
 */
@RunWith(RobolectricTestRunner.class)
public class SeckillDetailActivityTest {

    @Test
    public void listGoodOpensItsSeckillDetail() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeckillListActivity.class);
        SeckillListActivity seckill = Robolectric.buildActivity(SeckillListActivity.class, intent).setup().get();
        TextView count = seckill.findViewById(R.id.tv_goodnum);
        assertTrue(idleUntil(() -> count.getText().length() > 0));
        ListView list = seckill.findViewById(R.id.lv_seckill);
        View first = list.getAdapter().getView(0, null, list);
        String name = ((TextView) first.findViewById(R.id.tv_name)).getText().toString();
        first.performClick();

        Intent next = Shadows.shadowOf(seckill).getNextStartedActivity();
        SeckillDetailActivity detail = Robolectric.buildActivity(SeckillDetailActivity.class, next).setup().get();
        TextView title = detail.findViewById(R.id.tv_name);
        assertTrue(idleUntil(() -> title.getText().length() > 0));
        assertEquals(name, title.getText().toString());
        assertEquals("¥59.00", ((TextView) detail.findViewById(R.id.tv_secprice)).getText().toString());
    }
}
