/*
 * Logs in a seeded account and shows the coupon dialog over the cart screen, then taps "receive
 * all". The tap must toast "领取完成" and remove the dialog. A second, fresh dialog's tap must then
 * toast that no coupon is left to receive.
 */
package com.calnotro.facai.widget;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertTrue;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.ShopCarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart's coupon dialog: "receive all" takes every open coupon and closes the dialog; a second
 * try finds none left to receive.
 */
@RunWith(RobolectricTestRunner.class)
public class GetTicketDialogTest {

    @Test
    public void receiveAllTakesOpenCoupons() throws Exception {
        login("13900000000", "654321");
        ShopCarActivity cart = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
        GetTicketDialog dialog = new GetTicketDialog();
        dialog.setCtx(cart);
        dialog.show(cart.getSupportFragmentManager());
        // getDialog() stays null until the fragment manager has carried out show(), so the click
        // waits for it.
        assertTrue(idleUntil(() -> dialog.getDialog() != null));
        dialog.getDialog().findViewById(R.id.btn_get_onekey).performClick();
        assertTrue(idleUntil(() -> "领取完成".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(idleUntil(() -> !dialog.isAdded()));

        // A new dialog instance is needed, because the first one has been dismissed and removed
        // from the fragment manager.
        GetTicketDialog again = new GetTicketDialog();
        again.setCtx(cart);
        again.show(cart.getSupportFragmentManager());
        assertTrue(idleUntil(() -> again.getDialog() != null));
        again.getDialog().findViewById(R.id.btn_get_onekey).performClick();
        assertTrue(idleUntil(() -> "暂无可领取的纺券".equals(ShadowToast.getTextOfLatestToast())));
    }
}
