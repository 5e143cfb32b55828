/*
 * Reads the 30-day amount owed from the XiMu repayment screen, prepays loan XM9001 with the extras
 * the loan list passes, then reads the amount again. The second reading must be lower by exactly
 * the allmoney figure. owedWithin30Days builds a new repayment screen on each call, so the second
 * reading reflects the state after the prepayment.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Paying user 1's XiMu loan XM9001 (seed_p2p.json, 1200 yuan, due in 20 days) off early: what the
 * repayment screen shows as owed within 30 days drops by the loan's principal and interest.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PPrepaymentActivityTest {

    @Test
    public void prepaymentLowersWhatIsOwed() throws Exception {
        login();
        double before = owedWithin30Days();

        // As the loan list's 提前还款 button opens it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PPrepaymentActivity.class)
                .putExtra("id", "XM9001").putExtra("orderMoney", "1200.00").putExtra("allmoney", "1218.00");
        P2PPrepaymentActivity prepay = Robolectric.buildActivity(P2PPrepaymentActivity.class, intent).setup().get();
        // Polling for the enabled button waits for the screen to finish loading before it is
        // clicked.
        assertTrue(idleUntil(() -> prepay.findViewById(R.id.bt_prepay).isEnabled()));
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the last one
        prepay.findViewById(R.id.bt_prepay).performClick();
        assertTrue(idleUntil(() -> prepay.findViewById(R.id.ll_success).getVisibility() == View.VISIBLE));

        // 1218.00 is the allmoney extra: the 1200.00 principal plus 18.00 interest. The 0.001
        // tolerance absorbs rounding of the parsed doubles.
        assertEquals(before - 1218.00, owedWithin30Days(), 0.001);
    }

    /** The 30-day amount of P2PRepaymentActivity for XiMu, as the loan list's 我要还款 opens it. */
    private static double owedWithin30Days() throws Exception {
        P2PRepaymentActivity repay = Robolectric.buildActivity(P2PRepaymentActivity.class,
                new Intent().putExtra("isXiMu", true)).setup().get();
        TextView thirty = repay.findViewById(R.id.tv_thirty);
        // A leading ¥ is taken as the sign that the amount has been filled in.
        assertTrue(idleUntil(() -> thirty.getText().toString().startsWith("¥")));
        // Everything except digits and dots is stripped, so a text such as ¥1,218.00 parses as
        // 1218.0.
        return Double.parseDouble(thirty.getText().toString().replaceAll("[^0-9.]", ""));
    }
}
