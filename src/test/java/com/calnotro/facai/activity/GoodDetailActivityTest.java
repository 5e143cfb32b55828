/*
 * Opens GoodDetailActivity with the extras the goods lists use, after logging in a chosen account,
 * and waits for the name to load before interacting. The cart test reads the cart badge before and
 * after adding one SKU through the BuyView popup. The collect test only checks that the label
 * flips from whichever state it starts in, so repeated runs on the shared PHONE account keep
 * passing.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.PASSWORD;
import static com.calnotro.facai.ShopTestSupport.PHONE;
import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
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
 * The detail of a good: adding it to the cart through BuyView (whose rows show each SKU's stock),
 * collecting it.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodDetailActivityTest {

    /** The goods tests' own shopper (seed_goods.json): a cart no other area's test touches. */
    static final String SHOPPER = "13700000201";

    /** The detail of a good, opened as the goods lists open it for the user, once it is shown. */
    private GoodDetailActivity open(int goodId, String phone) throws Exception {
        login(phone, PASSWORD);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class)
                .putExtra("goodId", goodId).putExtra("activityType", 0);
        GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.tv_name);
        assertTrue(idleUntil(() -> name.getText().length() > 0));
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the previous one (login's)
        return detail;
    }

    /**
     * A badge that is not visible counts as 0, so an empty cart is never parsed; a visible "3"
     * gives 3.
     */
    private static int badge(GoodDetailActivity detail) {
        TextView num = detail.findViewById(R.id.cart_number_black);
        return num.getVisibility() == View.VISIBLE ? Integer.parseInt(num.getText().toString()) : 0;
    }

    @Test
    public void addingToCartRaisesTheCartCount() throws Exception {
        GoodDetailActivity detail = open(1005, SHOPPER); // 冰丝夏凉被
        TextView num = detail.findViewById(R.id.cart_number_black);
        // Waiting for the count text first keeps before from being read as 0 only because the
        // count has not arrived.
        assertTrue(idleUntil(() -> num.getText().length() > 0)); // the count has come
        int before = badge(detail);

        detail.findViewById(R.id.bt_addtocar).performClick();
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView skus = pop.getContentView().findViewById(R.id.lv_skus);
        View sku = skus.getAdapter().getView(1, null, skus); // 200x230cm
        assertEquals("剩余数：60", ((TextView) sku.findViewById(R.id.tv_stock)).getText().toString()); // its stock
        sku.findViewById(R.id.btn_2).performClick();
        pop.getContentView().findViewById(R.id.btn_add_car).performClick();

        assertTrue(idleUntil(() -> !pop.isShowing()));
        // Comparing with before + 1, not a fixed number, lets the test pass however many items
        // earlier runs left in the cart.
        assertTrue(idleUntil(() -> badge(detail) == before + 1));
    }

    @Test
    public void collectingTogglesTheCollectedState() throws Exception {
        GoodDetailActivity detail = open(1011, PHONE); // 花卉磨毛床单
        TextView state = detail.findViewById(R.id.tv_collect);
        String before = state.getText().toString();

        detail.findViewById(R.id.ll_collect).performClick();

        assertTrue(idleUntil(() -> !before.contentEquals(state.getText())));
        // The expected label comes from the starting one: 收藏 becomes 已收藏, and anything else
        // becomes 收藏.
        assertEquals(before.equals("收藏") ? "已收藏" : "收藏", state.getText().toString());
    }
}
