package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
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
 * Receiving a coupon (my coupons -> "get coupons"): the row turns to "use now" and the coupon is
 * listed among my unused coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class GetTicketActivityTest {

    static View rowWith(ListView lv, String info) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (info.contentEquals(((TextView) row.findViewById(R.id.tv_info)).getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void receivedCouponMovesToMyCoupons() throws Exception {
        login();
        GetTicketActivity a = Robolectric.buildActivity(GetTicketActivity.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_ticket);
        assertTrue(idleUntil(() -> rowWith(lv, "满800元减30元") != null));
        TextView oper = rowWith(lv, "满800元减30元").findViewById(R.id.tv_oper);
        assertEquals("立即领取", oper.getText().toString());
        oper.performClick();
        assertTrue(idleUntil(() -> "立即使用".contentEquals(
                ((TextView) rowWith(lv, "满800元减30元").findViewById(R.id.tv_oper)).getText())));

        MyTicketActivity mine = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        assertTrue(idleUntil(() -> mine.findViewById(R.id.lv_ticket) != null
                && rowWith(mine.findViewById(R.id.lv_ticket), "满800元减30元") != null));
    }
}
