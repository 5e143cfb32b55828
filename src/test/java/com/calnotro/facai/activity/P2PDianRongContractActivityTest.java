/*
 * Opens the contract step for DianRong loan 9003 with the extras the loan list passes and waits
 * until the sign button becomes enabled. It then checks that tapping the button starts
 * P2PContractActivity with a url naming the loan.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A DianRong loan waiting for its contract (user 1's loan 9003 of seed_p2p.json): once the lender's
 * review answers with the contract, the sign button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PDianRongContractActivityTest {

    @Test
    public void reviewedLoanOpensContractToSign() throws Exception {
        login();
        // Clears starts left from login so the next started activity is the one the sign tap
        // starts.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // As the loan list's 签署合同 button opens it.
        Intent intent = new Intent().putExtra("load_no", 9003).putExtra("days", "1个月")
                .putExtra("money", "800.0元").putExtra("inte", "14.88元").putExtra("order", "SO20261015011");
        P2PDianRongContractActivity screen = Robolectric.buildActivity(P2PDianRongContractActivity.class, intent)
                .setup().get();
        View sign = screen.findViewById(R.id.tv_contract);
        // The button is expected to stay disabled until the lender's answer with the contract
        // arrives, so polling its enabled state waits for that answer.
        assertTrue(idleUntil(sign::isEnabled));
        sign.performClick();

        Intent contract = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(P2PContractActivity.class.getName(), contract.getComponent().getClassName());
        // Only the load_no query part of the url is checked.
        assertTrue(contract.getStringExtra("url").contains("load_no=9003"));
    }
}
