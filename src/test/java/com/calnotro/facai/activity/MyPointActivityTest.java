package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * My points, from the me tab: signing in adds the day's points once; the points list shows the
 * sign-in record.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPointActivityTest {

    private static int total(MyPointActivity a) throws Exception {
        TextView num = a.findViewById(R.id.tv_pointnum);
        assertTrue(idleUntil(() -> num.getText().toString().startsWith("累计签到：")));
        String t = num.getText().toString();
        return Integer.parseInt(t.substring(5, t.indexOf("纺币")));
    }

    @Test
    public void signInAddsPointsOncePerDay() throws Exception {
        login("13900000000", "654321");
        MyPointActivity a = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        int before = total(a);
        View sign = a.findViewById(R.id.iv_tosign);
        assertTrue(sign.hasOnClickListeners());
        sign.performClick();
        assertTrue(idleUntil(() -> !sign.hasOnClickListeners()));
        assertEquals(before + 5, total(a));

        MyPointActivity again = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        assertEquals(before + 5, total(again));
        assertFalse(again.findViewById(R.id.iv_tosign).hasOnClickListeners());

        PointListActivity list = Robolectric.buildActivity(PointListActivity.class,
                AccountTestSupport.clickStarts(again, R.id.tv_right)).setup().get();
        ListView lv = list.findViewById(R.id.lv_point);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() > 0));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("每日签到", ((TextView) row.findViewById(R.id.tv_memo)).getText().toString());
        assertEquals("+5", ((TextView) row.findViewById(R.id.tv_change)).getText().toString());
    }
}
