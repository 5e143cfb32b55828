/*
 * Drives the loan detail screen for loan 9002 with isXiMu false. It waits for the loaded status
 * and checks the principal shown. It then taps the repay date and checks that the repayment
 * account screen is started with the same isXiMu flag.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A row of the loan list opens the loan's detail (user 1's paid-out DianRong loan 9002 of
 * seed_p2p.json); its repay date leads to the repayment account.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PDetailActivityTest {

    @Test
    public void detailShowsLoanAndLeadsToRepayment() throws Exception {
        login();
        // Starts left over from login are dropped, so getNextStartedActivity below returns the one
        // the repay tap starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        P2PDetailActivity detail = Robolectric.buildActivity(P2PDetailActivity.class,
                new Intent().putExtra("load_no", 9002).putExtra("isXiMu", false)).setup().get();
        TextView status = detail.findViewById(R.id.tv_status);
        // The status text arrives only after the loan has loaded, so it is polled rather than read
        // once.
        assertTrue(idleUntil(() -> "已放款".equals(status.getText().toString())));
        assertEquals("2500.00", ((TextView) detail.findViewById(R.id.tv_paycapital)).getText().toString());

        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the last one
        detail.findViewById(R.id.tv_repay).performClick();
        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(P2PRepaymentActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes a missing extra fail, so this checks that false is passed on
        // rather than simply absent.
        assertFalse(next.getBooleanExtra("isXiMu", true));
    }
}
