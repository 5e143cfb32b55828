/*
 * Checks daily sign-in on the points screen. The account starts with 0 signed and 20 available
 * points, and one sign-in raises these to 5 and 25. A second screen shows the same totals and no
 * active sign button, and the points list's first row is the +5 sign-in record. The points helper
 * waits for the server-filled text before any value is compared.
 */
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
 * My points, from the me tab: signing in adds the day's points once, to the points earned by
 * signing and to the points available; the points list shows the sign-in record.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPointActivityTest {

    /** The screen's points line once the sign-in answer has come. */
    private static String points(MyPointActivity a) throws Exception {
        // The text is read only once it starts with the 累计签到： prefix, so it is never compared
        // before the server's answer has filled it.
        TextView num = a.findViewById(R.id.tv_pointnum);
        assertTrue(idleUntil(() -> num.getText().toString().startsWith("累计签到：")));
        return num.getText().toString();
    }

    @Test
    public void signInAddsPointsOncePerDay() throws Exception {
        login("13900000000", "654321"); // 20 points, none of them from signing in
        MyPointActivity a = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        assertEquals("累计签到：0纺币 | 当前可用：20纺币", points(a));
        View sign = a.findViewById(R.id.iv_tosign);
        assertTrue(sign.hasOnClickListeners());
        sign.performClick();
        // The sign button loses its click listener once signing has been handled, which is the
        // signal to read the new totals.
        assertTrue(idleUntil(() -> !sign.hasOnClickListeners()));
        // Signing in adds 5 to both parts of the line: 0 + 5 = 5 signed and 20 + 5 = 25 available.
        assertEquals("累计签到：5纺币 | 当前可用：25纺币", points(a));

        // A fresh screen loads the state again. The totals stay at 5 and 25, and the button has no
        // listener, so the day's sign-in counts once.
        MyPointActivity again = Robolectric.buildActivity(MyPointActivity.class).setup().get();
        assertEquals("累计签到：5纺币 | 当前可用：25纺币", points(again));
        assertFalse(again.findViewById(R.id.iv_tosign).hasOnClickListeners());

        // tv_right on the points screen starts the list screen, which is built from that recorded
        // intent.
        PointListActivity list = Robolectric.buildActivity(PointListActivity.class,
                AccountTestSupport.clickStarts(again, R.id.tv_right)).setup().get();
        ListView lv = list.findViewById(R.id.lv_point);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() > 0));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("每日签到", ((TextView) row.findViewById(R.id.tv_memo)).getText().toString());
        assertEquals("+5", ((TextView) row.findViewById(R.id.tv_change)).getText().toString());
    }
}
