/*
 * Checks the end of loan signing. The test opens the contract screen with the extras the pay
 * screen sends and calls signOver as the page would. It then expects the contract to close and
 * exactly one success screen to start, showing the amount. That screen's list link must start the
 * hub.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import org.robolectric.shadows.ShadowApplication;

/**
 * Signing a XiMu loan contract (the page calls window.android.signOver()): the contract screen
 * closes onto one success screen with the loan's terms, which leads to the 纺贷宝 hub.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PContractActivityTest {

    @Test
    public void signingShowsSuccessThenHub() throws Exception {
        login();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Cleared so that the intents read below come from the contract and success screens, not
        // from the login.
        app.clearNextStartedActivities();
        // As P2PPayActivity opens it after the commit.
        Intent intent = new Intent().putExtra("loan", 9001).putExtra("title", "签署合同")
                .putExtra("url", "about:blank").putExtra("days", "30天").putExtra("money", "504.00元")
                .putExtra("inte", "7.56元").putExtra("order", "SO20261210P2P1").putExtra("isXiMu", true);
        P2PContractActivity contract = Robolectric.buildActivity(P2PContractActivity.class, intent).setup().get();
        // signOver is called directly, as the page's script call would trigger it.
        contract.signOver();

        assertTrue(contract.isFinishing());
        Intent success = app.getNextStartedActivity();
        assertEquals(PayP2PSuccessActivity.class.getName(), success.getComponent().getClassName());
        // A second read returning null proves that only one success screen was started.
        assertNull(app.getNextStartedActivity());
        PayP2PSuccessActivity screen = Robolectric.buildActivity(PayP2PSuccessActivity.class, success).setup().get();
        // The money extra is shown with the 借款金额： label in front of it.
        assertEquals("借款金额：504.00元", ((TextView) screen.findViewById(R.id.tv_money)).getText().toString());
        screen.findViewById(R.id.tv_p2plist).performClick();
        // The tv_p2plist link of the success screen starts P2PEnterActivity.
        Intent hub = app.getNextStartedActivity();
        assertEquals(P2PEnterActivity.class.getName(), hub.getComponent().getClassName());
    }
}
