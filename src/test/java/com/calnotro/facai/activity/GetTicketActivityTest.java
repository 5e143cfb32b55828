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
 * listed among my unused coupons; an expired one is listed under "expired".
 */
@RunWith(RobolectricTestRunner.class)
public class GetTicketActivityTest {

    static View rowWith(ListView lv, String info) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_info);
            if (tv != null && info.contentEquals(tv.getText())) {
                return (View) tv.getParent();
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
        // a coupon past its end date is listed under "expired"
        mine.findViewById(R.id.rb_timeout).performClick();
        assertTrue(idleUntil(() -> mine.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MyTicketFragment && f.isVisible() && f.getView() != null
                        && rowWith(f.getView().findViewById(R.id.lv_ticket), "满500元减20元") != null)));
    }
}
