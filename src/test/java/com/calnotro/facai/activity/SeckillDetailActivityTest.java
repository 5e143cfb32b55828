/*
 * One end-to-end test goes from the first row of SeckillListActivity to SeckillDetailActivity,
 * checks the detail's price, sold count and video and picture tabs, then puts a SKU in the cart
 * through the buy popup. The intent the list started is kept and reused to build a second detail
 * screen, so the raised sold count is read from a fresh load rather than from the first screen.
 * The cart is checked last with ShopCarFragmentTest.openCart and rows, which read the cart of the
 * same logged-in shopper.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.PASSWORD;
import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A good of the seckill list opens its seckill detail with the seckill price and its video; put
 * in the cart there, it counts as sold and the cart prices it at the seckill price.
 */
@RunWith(RobolectricTestRunner.class)
public class SeckillDetailActivityTest {

    @Test
    public void listGoodGoesIntoTheCartAtItsSeckillPrice() throws Exception {
        login(GoodDetailActivityTest.SHOPPER, PASSWORD); // not user 1: its cart's total is other areas' premise
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeckillListActivity.class);
        SeckillListActivity seckill = Robolectric.buildActivity(SeckillListActivity.class, intent).setup().get();
        TextView count = seckill.findViewById(R.id.tv_goodnum);
        // The count label is filled only once the list has loaded, so non-empty text means the
        // adapter is ready for getView(0).
        assertTrue(idleUntil(() -> count.getText().length() > 0));
        ListView list = seckill.findViewById(R.id.lv_seckill);
        // getView with a null convertView inflates a new row for position 0; the row is not
        // attached to the list, so only a click listener set on the row itself reacts to
        // performClick.
        View first = list.getAdapter().getView(0, null, list);
        String name = ((TextView) first.findViewById(R.id.tv_name)).getText().toString();
        first.performClick();

        // Kept in next so that a second detail screen can be built from the same intent further
        // down.
        Intent next = Shadows.shadowOf(seckill).getNextStartedActivity();
        SeckillDetailActivity detail = Robolectric.buildActivity(SeckillDetailActivity.class, next).setup().get();
        TextView title = detail.findViewById(R.id.tv_name);
        assertTrue(idleUntil(() -> title.getText().length() > 0));
        assertEquals(name, title.getText().toString());
        // 59.00 is also the price that the cart line must show at the end.
        assertEquals("¥59.00", ((TextView) detail.findViewById(R.id.tv_secprice)).getText().toString());
        assertEquals("已售18件", ((TextView) detail.findViewById(R.id.tv_sale)).getText().toString());
        View video = detail.findViewById(R.id.sf_video);
        View play = detail.findViewById(R.id.iv_play);
        // the good's video plays (through the player) in the video tab; the picture tab shows the pictures
        assertTrue(idleUntil(() -> video.getVisibility() == View.VISIBLE && play.getVisibility() == View.GONE));
        // The assertion follows the click at once, without idleUntil, so the tab switch hides the
        // video synchronously.
        detail.findViewById(R.id.tv_image).performClick();
        assertEquals(View.GONE, video.getVisibility());

        detail.findViewById(R.id.bt_addtocar).performClick();
        // The add button opens a PopupWindow rather than a dialog, so the popup is found through
        // the application shadow.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView skus = pop.getContentView().findViewById(R.id.lv_skus);
        View sku = skus.getAdapter().getView(0, null, skus);
        // The stock line shows the per-person limit of 3 and 32 remaining.
        assertEquals("每人限购3件，剩余数：32", ((TextView) sku.findViewById(R.id.tv_stock)).getText().toString());
        sku.findViewById(R.id.btn_2).performClick();
        pop.getContentView().findViewById(R.id.btn_add_car).performClick();
        // The closing of the popup is taken as the sign that the add has finished.
        assertTrue(idleUntil(() -> !pop.isShowing()));

        // Built from the same intent, so it loads the same good again; its sold count must go from
        // 18 to 19 after the add.
        SeckillDetailActivity again = Robolectric.buildActivity(SeckillDetailActivity.class, next).setup().get();
        TextView sold = again.findViewById(R.id.tv_sale);
        assertTrue(idleUntil(() -> "已售19件".contentEquals(sold.getText())));
        ListView cart = ShopCarFragmentTest.openCart().findViewById(R.id.lv_car);
        // ShopCarFragmentTest.texts joins a row's texts one per line, so this is the size line and
        // then the price line, each ending in a newline.
        assertTrue(ShopCarFragmentTest.rows(cart).contains("1.8m床\n进货价 ¥59.00\n"));
    }
}
