/*
 * Opens the packing list for one order by its orderId extra. It checks that the invoice number and
 * the box count are shown, then clicks the first box and reads the goods listed in
 * BinningPackageActivity. Rows are read as newline-joined texts through rows, which also serves as
 * each assertion's message.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.activity.OrderDetailActivityTest.openFor;
import static com.calnotro.facai.activity.ShopCarFragmentTest.next;
import static com.calnotro.facai.activity.ShopCarFragmentTest.open;
import static com.calnotro.facai.activity.ShopCarFragmentTest.rows;
import static com.calnotro.facai.activity.ShopCarFragmentTest.texts;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The packing list of a delivered order (the detail's "装箱清单"): its invoice with the boxes; a
 * box opens BinningPackageActivity with the goods packed in it.
 */
@RunWith(RobolectricTestRunner.class)
public class BinningListActivityTest {

    @Test
    public void boxOpensItsGoods() throws Exception {
        freshLogin();
        // openFor starts the activity with extra "orderId" set to the given order.
        BinningListActivity list = openFor(BinningListActivity.class, "orderId", "SO20261120003");
        ListView lv = list.findViewById(R.id.lv_binning);
        // Waits for the list to get its adapter. The assertion after it carries the shown rows as
        // its message, so a failure shows what was listed.
        idleUntil(() -> lv.getAdapter() != null);
        assertTrue(rows(lv), rows(lv).contains("发货单号FH20261120003"));

        // The first invoice row holds a grid with one cell per box.
        GridView boxes = lv.getAdapter().getView(0, null, lv).findViewById(R.id.gv_binningpack);
        assertTrue(rows(boxes), rows(boxes).contains("共6件"));
        // Clicking a box cell starts BinningPackageActivity, which is opened from that intent.
        boxes.getAdapter().getView(0, null, boxes).performClick();
        BinningPackageActivity box = open(BinningPackageActivity.class, next(list, BinningPackageActivity.class));

        String shown = rows((ListView) box.findViewById(R.id.lv_packageinfo));
        // One packed good reads as its name, code, size and count, each on its own line.
        assertTrue(shown, shown.contains("冰丝夏凉被\n100501\n150x200cm\n3"));
    }
}
