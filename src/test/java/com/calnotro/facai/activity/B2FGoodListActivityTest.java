/*
 * Walks the gathering flow from the home poster to the goods list, then to the first good's
 * detail, the quantity popup and the cart. Each step's started intent opens the next screen, and
 * idleUntil waits for each screen's asynchronous load before it is used. The last check reads the
 * cart row's joined texts, which carry the gathering price and the deposit.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.PASSWORD;
import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The gathering (presale, B2F) goods, opened by the home page's link of type 22: a running
 * gathering opens its detail, where BuyB2FView joins it with the minimum quantity; the cart shows
 * the line at the gathering price with its deposit.
 */
@RunWith(RobolectricTestRunner.class)
public class B2FGoodListActivityTest {

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void runningGatheringIsJoinedFromItsDetail() throws Exception {
        login(GoodDetailActivityTest.SHOPPER, PASSWORD); // not user 1: its cart's total is other areas' premise
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the poster at index 1 of the sales row starts B2FGoodListActivity. next reads
        // that started intent, and open builds the list from it.
        HomeFragmentTest.homePoster(main, HomeFragmentTest.POSTERS_SALES, 1).performClick(); // 聚单预售
        B2FGoodListActivity list = ShopCarFragmentTest.open(B2FGoodListActivity.class, ShopCarFragmentTest.next(main, B2FGoodListActivity.class));
        RecyclerView goods = list.findViewById(R.id.rv_b2fgood);
        // Waits until the loaded goods include the expected name, so the adapter has data before
        // row 0 is bound.
        assertTrue(idleUntil(() -> FindGoodFragmentTest.shownGoods(goods).contains("大豆纤维冬被")));
        RecyclerView.Adapter adapter = goods.getAdapter();
        // The holder for position 0 is created and bound by hand instead of by layout. Binding is
        // what attaches the row's click listener.
        RecyclerView.ViewHolder row = adapter.createViewHolder(goods, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        row.itemView.performClick();

        // The intent started by the row click is the one that opens the detail.
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        B2FGoodDetailActivity detail = Robolectric.buildActivity(B2FGoodDetailActivity.class, next).setup().get();
        Button join = detail.findViewById(R.id.bt_addtocar);
        // The join button is enabled and relabelled only after the detail has loaded.
        assertTrue(idleUntil(() -> join.isEnabled() && "立即参与".contentEquals(join.getText())));
        join.performClick();
        // The SKU popup is the latest popup the application has shown.
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView skus = pop.getContentView().findViewById(R.id.lv_skus);
        android.view.View sku = skus.getAdapter().getView(0, null, skus);
        // After btn_2 is clicked, the row's quantity must read 5 before the line is added to the
        // cart.
        sku.findViewById(R.id.btn_2).performClick();
        assertEquals("5", ((TextView) sku.findViewById(R.id.tv_num)).getText().toString());
        pop.getContentView().findViewById(R.id.btn_add_car).performClick();

        // The popup closes once the add request has answered, and then the success toast is
        // checked.
        assertTrue(idleUntil(() -> !pop.isShowing()));
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        ListView cart = ShopCarFragmentTest.openCart().findViewById(R.id.lv_car);
        // rows joins each row's texts with newlines: size, gathering price, then deposit.
        assertTrue(ShopCarFragmentTest.rows(cart).contains("200x230cm 3kg\n聚单价 ¥199.00\n定金 ¥20.00\n"));
    }
}
