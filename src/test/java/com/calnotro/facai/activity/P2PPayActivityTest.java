/*
 * Starts P2PPayActivity as PayActivity would for order SO20261210P2P1, chooses the XiMu lender,
 * checks the interest shown, agrees to the terms and confirms. The confirm is expected to start
 * P2PContractActivity with the new loan's number. The test then looks for that number in the hub's
 * loan list through P2PEnterActivityTest.rowWithNumber and checks that the row's status reads as
 * waiting for the signature.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jsetime.android.R;

import core.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Paying user 1's order SO20261210P2P1 (seed_p2p.json) by a XiMu loan: the commit records the loan,
 * the contract screen opens for it and the hub's loan list shows it waiting for the signature.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PPayActivityTest {

    @Test
    public void committedLoanIsListed() throws Exception {
        login();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // As PayActivity opens it once the shop accepts a 纺贷宝 payment of the order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PPayActivity.class)
                .putExtra("order_id", "SO20261210P2P1").putExtra("use_wallet", false)
                .putExtra("money", "504.00").putExtra("rate", 0.18).putExtra("dianrongRate", 0.216)
                .putExtra("dianrongMin", 500.0).putExtra("dianrongDays", 31);
        P2PPayActivity pay = Robolectric.buildActivity(P2PPayActivity.class, intent).setup().get();
        ((RadioButton) pay.findViewById(R.id.rb_p2p_ximu)).setChecked(true);
        // 7.56 equals 504.00 × 0.18 / 12, one twelfth of the rate extra applied to the money
        // extra.
        assertEquals("7.56元", ((TextView) pay.findViewById(R.id.tv_interest)).getText().toString());
        ((CheckBox) pay.findViewById(R.id.cb_xieyi)).setChecked(true);
        ApiUrls.setCodeVerified(true); // the SMS code was confirmed earlier in this session
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the last one
        pay.findViewById(R.id.bt_comfirm).performClick();

        // The new loan is known only after the shop answers, so the test polls until a start is
        // queued.
        assertTrue(idleUntil(() -> Shadows.shadowOf(pay).peekNextStartedActivity() != null));
        Intent contract = Shadows.shadowOf(pay).getNextStartedActivity();
        assertEquals(P2PContractActivity.class.getName(), contract.getComponent().getClassName());
        int loan = contract.getIntExtra("loan", 0);
        // The 0 default makes a missing loan extra fail here.
        assertTrue(loan > 0);

        P2PEnterActivity enter = Robolectric.buildActivity(P2PEnterActivity.class,
                new Intent().putExtra("index", 3)).setup().get();
        // The loan number is matched as text, and the poll waits until the list has loaded the new
        // row.
        assertTrue(idleUntil(() -> P2PEnterActivityTest.rowWithNumber(enter, String.valueOf(loan)) != null));
        View row = P2PEnterActivityTest.rowWithNumber(enter, String.valueOf(loan));
        // The expected status text holds a line break between its two parts.
        assertEquals("待签\n合同", ((TextView) row.findViewById(R.id.tv_p2p_status)).getText().toString());
    }
}
