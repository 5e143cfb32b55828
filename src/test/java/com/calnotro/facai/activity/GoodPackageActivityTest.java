/*
 * Builds home tab rows straight from the home ListView's adapter and waits until its 17 rows
 * include the loaded package row. It then taps the first package and follows the started intent
 * into GoodPackageActivity. There, the same package's buy button opens BuyPackageView's popup, and
 * adding to the cart must close it and show the success toast. The SHOPPER account keeps this cart
 * change apart from user 1's cart.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.PASSWORD;
import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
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
import org.robolectric.shadows.ShadowToast;

/**
 * A package of the home tab opens the package screen, where BuyPackageView puts it in the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class GoodPackageActivityTest {

    @Test
    public void homePackageOpensAndGoesIntoTheCart() throws Exception {
        login(GoodDetailActivityTest.SHOPPER, PASSWORD); // not user 1: its cart's total is other areas' premise
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView home = main.findViewById(R.id.lv_home);
        ListAdapter adapter = home.getAdapter();
        // A one-element array lets the waiting lambda store the row it built for use after the
        // wait.
        View[] row = new View[1];
        // Row 13 is the packages (优惠套餐) once they have come.
        assertTrue(idleUntil(() -> adapter.getCount() == 17
                && (row[0] = adapter.getView(13, null, home)).findViewById(R.id.lv_homepack) != null));
        // The package list nested in the home row, built from its own adapter.
        ListView packs = row[0].findViewById(R.id.lv_homepack);
        View first = packs.getAdapter().getView(0, null, packs);
        String name = ((TextView) first.findViewById(R.id.tv_packname)).getText().toString();
        // The package name is kept to check that the package screen shows the same package first.
        first.performClick();

        // the package screen itself: login may already have started MainActivity
        assertTrue(idleUntil(() -> {
            // peek reads the head of the started-activity queue without removing it, so the get
            // call after the wait takes the same intent.
            Intent started = Shadows.shadowOf(main).peekNextStartedActivity();
            return started != null && GoodPackageActivity.class.getName().equals(started.getComponent().getClassName());
        }));
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        GoodPackageActivity screen = Robolectric.buildActivity(GoodPackageActivity.class, next).setup().get();
        ListView list = screen.findViewById(R.id.lv_package);
        // Item 0 is built straight from the adapter; its name must match the package tapped on the
        // home tab.
        View pack = list.getAdapter().getView(0, null, list);
        assertEquals(name, ((TextView) pack.findViewById(R.id.tv_packagename)).getText().toString());
        pack.findViewById(R.id.bt_buy).performClick();
        PopupWindow pop = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.btn_2).performClick();
        pop.getContentView().findViewById(R.id.btn_add_car).performClick();

        assertTrue(idleUntil(() -> !pop.isShowing()));
        // The success toast confirms the shop accepted the package into the cart, beyond the popup
        // merely closing.
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
    }
}
