/*
 * Reads the balance from a fresh wallet screen, then tries a recharge of 50 through Alipay. It
 * waits for the toast that ends the attempt and reads the balance again from a new wallet screen,
 * and the two texts must match.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A wallet recharge by Alipay: the payment does not happen (the stand-in answers unpaid), so the
 * balance stays as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletRechargeActivityTest {

    /**
     * Each call builds a new wallet screen, so the second reading cannot reuse the text of the
     * first screen.
     */
    private static String balance() throws Exception {
        WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
        return ((TextView) CashActivityTest.walletHeader(w).findViewById(R.id.tv_balance)).getText().toString();
    }

    @Test
    public void unpaidRechargeLeavesBalance() throws Exception {
        login();
        String before = balance();
        WalletRechargeActivity a = Robolectric.buildActivity(WalletRechargeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_money)).setText("50");
        // Clears earlier toasts so the wait below ends on this attempt's toast, not a leftover
        // one.
        ShadowToast.reset();
        AccountTestSupport.click(a.findViewById(R.id.tv_ali));
        assertTrue(idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals(before, balance());
    }
}
