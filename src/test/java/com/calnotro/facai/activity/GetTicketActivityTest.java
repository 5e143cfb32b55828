/*
 * Claims a coupon on GetTicketActivity and then finds it in MyTicketActivity, both built directly.
 * rowWith and shownRow find a row by its tv_info text in two ways. rowWith inflates each adapter
 * item freshly, while shownRow only looks at the children the ListView has laid out, so only
 * shownRow shows the user can see the row. Native graphics mode gives measured text sizes, which
 * assertShown needs to judge clipping.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Receiving a coupon (my coupons -> "get coupons") by its button as the list shows it: the row
 * turns to "use now" and the coupon is listed among my unused coupons; an expired one is listed
 * under "expired".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real text sizes, so the rows are laid out as on a phone
public class GetTicketActivityTest {

    /**
     * Each item is built with a null convert view, so the row found is detached from the list and
     * says nothing about layout. It returns tv_info's direct parent, which is the row only when
     * tv_info sits directly in the item's root.
     */
    static View rowWith(ListView lv, String info) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_info);
            if (tv != null && info.contentEquals(tv.getText())) {
                return (View) tv.getParent();
            }
        }
        return null;
    }

    /** Checks that each view is drawn whole on the screen (not cut off by its row or the list). */
    static void assertShown(View row, int... ids) {
        for (int id : ids) {
            View v = row.findViewById(id);
            Rect r = new Rect();
            // getLocalVisibleRect is false for a fully clipped view; comparing the visible rect
            // with the view's size also rejects a partly clipped one, and a height above 0 rejects
            // a collapsed one.
            assertTrue(v.isShown() && v.getHeight() > 0 && v.getLocalVisibleRect(r)
                    && r.width() == v.getWidth() && r.height() == v.getHeight());
        }
    }

    /**
     * Taps the claim button (立即领取) of the coupon's row as the list lays it out, after checking
     * the user can see it and the row's texts; waits until the row turns to "use now".
     */
    static void claim(GetTicketActivity a, String info) throws InterruptedException {
        ListView lv = a.findViewById(R.id.lv_ticket);
        // Waits until the list has laid out the coupon's row, then fetches it again because the
        // lambda cannot hand the row out.
        assertTrue(idleUntil(() -> shownRow(lv, info) != null));
        View row = shownRow(lv, info);
        TextView oper = row.findViewById(R.id.tv_oper);
        assertEquals("立即领取", oper.getText().toString());
        assertShown(row, R.id.tv_amount, R.id.tv_info, R.id.tv_limit, R.id.tv_gettime, R.id.tv_oper);
        oper.performClick();
        // The row is looked up afresh on each check, as the list may rebind or replace its child
        // views after the claim.
        assertTrue(idleUntil(() -> shownRow(lv, info) != null && "立即使用".contentEquals(
                ((TextView) shownRow(lv, info).findViewById(R.id.tv_oper)).getText())));
    }

    /** The row of the coupon as the list lays it out on the screen, or null. */
    static View shownRow(ListView lv, String info) {
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView tv = lv.getChildAt(i).findViewById(R.id.tv_info);
            if (tv != null && info.contentEquals(tv.getText())) {
                return lv.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void receivedCouponMovesToMyCoupons() throws Exception {
        login();
        claim(Robolectric.buildActivity(GetTicketActivity.class).setup().get(), "满800元减30元");

        MyTicketActivity mine = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        // The ListView is looked up inside the wait because it may not exist until the screen's
        // content has loaded.
        assertTrue(idleUntil(() -> mine.findViewById(R.id.lv_ticket) != null
                && shownRow(mine.findViewById(R.id.lv_ticket), "满800元减30元") != null));
        assertShown(shownRow(mine.findViewById(R.id.lv_ticket), "满800元减30元"),
                R.id.tv_amount, R.id.tv_info, R.id.tv_limit, R.id.tv_time);
        // a coupon past its end date is listed under "expired"
        mine.findViewById(R.id.rb_timeout).performClick();
        // Each tab has its own MyTicketFragment, so the expired list is the one in the visible
        // fragment; rowWith is enough there, since only the coupon's presence is checked.
        assertTrue(idleUntil(() -> mine.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof MyTicketFragment && f.isVisible() && f.getView() != null
                        && rowWith(f.getView().findViewById(R.id.lv_ticket), "满500元减20元") != null)));
    }
}
