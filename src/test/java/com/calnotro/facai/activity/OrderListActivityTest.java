/*
 * Opens the order list screen directly from intents, once on the unpaid tab and once with no tab.
 * The first test reads all rows as text to check which orders appear, then scrolls one order to
 * the top and taps its goods to reach the detail. The second test counts the fragments shown in
 * the container and checks that each footer tab reopens MainActivity with that tab selected.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.activity.ShopCarFragmentTest.next;
import static com.calnotro.facai.activity.ShopCarFragmentTest.open;
import static com.calnotro.facai.activity.ShopCarFragmentTest.rowOf;
import static com.calnotro.facai.activity.ShopCarFragmentTest.rows;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * "我的订单" opened on the unpaid tab (MeFragment's "待付款", OrderListActivity.toThis(ctx, 1)):
 * only unpaid orders are listed, each offering to pay; tapping an order's goods opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    @Test
    public void unpaidTabListsOnlyUnpaidOrders() throws Exception {
        freshLogin();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class);
        // The index extra of 1 selects the unpaid tab.
        intent.putExtra("index", 1);
        OrderListActivity list = open(OrderListActivity.class, intent);
        ListView lv = list.findViewById(R.id.lv_order);
        idleUntil(() -> rows(lv).contains("订单号"));

        String shown = rows(lv);
        assertTrue(shown, shown.contains("订单号：SO20261213802"));
        // A shipped order and any awaiting-shipment status must both be absent from the unpaid
        // tab.
        assertFalse(shown, shown.contains("订单号：SO20261120003")); // shipped
        assertFalse(shown, shown.contains("待发货"));

        int row = rowOf(lv, "订单号：SO20261213802");
        // setSelection scrolls the order's row to the top. Once the first visible position
        // matches, child 0 of the list is that row, and a non-zero height confirms it is laid out
        // before the tap.
        lv.setSelection(row);
        assertTrue(idleUntil(() -> lv.getFirstVisiblePosition() == row));
        View goods = lv.getChildAt(0).findViewById(R.id.ll_good);
        assertTrue(goods.getHeight() > 0);
        goods.performClick();
        // The detail screen must receive the tapped order's number under the orderId extra.
        assertEquals("SO20261213802", next(list, OrderDetailActivity.class).getStringExtra("orderId"));
    }

    /**
     * Opened on all orders (MeFragment's "全部订单"), one list shows; the footer's 每周上新 and 找货
     * open the main screen on those tabs.
     */
    @Test
    public void allOrdersShowOneListAndFooterOpensItsTabs() throws Exception {
        freshLogin();
        OrderListActivity list = open(OrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        idleUntil(() -> rows(list.findViewById(R.id.lv_order)).contains("订单号"));
        // Only fragments placed in the container that are not hidden are counted, and exactly one
        // must show when no index is given.
        int shown = 0;
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.container && !f.isHidden()) {
                shown++;
            }
        }
        assertEquals(1, shown);

        // Each footer tab starts MainActivity. The same id is looked up on the main screen, where
        // that radio button must be checked.
        for (int tab : new int[] {R.id.rb_cheap, R.id.rb_find}) {
            list.findViewById(tab).performClick();
            MainActivity main = open(MainActivity.class, next(list, MainActivity.class));
            assertTrue(((RadioButton) main.findViewById(tab)).isChecked());
        }
    }
}
