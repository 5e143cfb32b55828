/*
 * Opens an order's detail screen straight from an intent carrying the order number. It then checks
 * the goods rows' texts and that a delivered order shows the tracking button. openFor is also used
 * by the tracking test.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.activity.ShopCarFragmentTest.open;
import static com.calnotro.facai.activity.ShopCarFragmentTest.texts;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An order's detail, opened from a row of the order list (OrderDetailActivity.toOrderDetail):
 * its goods with sizes and quantities, and for a delivered order the tracking entry.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /**
     * Builds an explicit intent for the given screen with orderNo stored under key, then opens it
     * through the shared open helper.
     */
    static <T extends android.app.Activity> T openFor(Class<T> type, String key, String orderNo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra(key, orderNo);
        return open(type, intent);
    }

    @Test
    public void detailShowsTheOrdersGoods() throws Exception {
        freshLogin();
        OrderDetailActivity detail = openFor(OrderDetailActivity.class, "orderId", "SO20261120003");
        View goods = detail.findViewById(R.id.ll_goods);
        // The wait's result is not asserted. If the goods never load, the contains checks below
        // fail with the shown text as their message.
        idleUntil(() -> texts(goods).length() > 0);

        String shown = texts(goods);
        // The expected text holds the name, size, price and quantity in that order, one per line,
        // as texts joins them.
        assertTrue(shown, shown.contains("冰丝夏凉被\n150x200cm\n¥69.00\nx3"));
        assertTrue(shown, shown.contains("羽丝绒枕芯（一对）"));
        assertTrue(shown, shown.contains("硅藻泥吸水地垫"));
        // A delivered order's detail shows the tracking button.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_track).getVisibility());
    }
}
