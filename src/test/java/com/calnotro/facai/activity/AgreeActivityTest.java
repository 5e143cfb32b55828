/*
 * Tests the agreement screen. Its agree button starts disabled, and after the checkbox is ticked a
 * click starts P2PApply1Activity. The screen is built with the title and url extras a caller
 * passes.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The service agreement the XiMu row's 立即申请 opens: agreeing starts the application (step 1).
 */
@RunWith(RobolectricTestRunner.class)
public class AgreeActivityTest {

    @Test
    public void agreeingStartsApplication() throws Exception {
        login("13700000000", "123456");
        // Drops the starts queued by the login, so the start read at the end can only be the agree
        // click's.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        AgreeActivity agree = Robolectric.buildActivity(AgreeActivity.class, new Intent()
                .putExtra("title", "服务协议").putExtra("url", core.ApiUrls.AgreementUrls.getServiceAgreementUrl()))
                .setup().get();
        // This is the precondition being tested: the button stays disabled until the box is
        // ticked.
        assertFalse(agree.findViewById(R.id.bt_agree).isEnabled());
        ((CheckBox) agree.findViewById(R.id.cb_agree)).setChecked(true);
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the last one
        agree.findViewById(R.id.bt_agree).performClick();

        // peekNextStartedActivity only looks, and getNextStartedActivity below then takes the same
        // intent.
        assertTrue(idleUntil(() -> Shadows.shadowOf(agree).peekNextStartedActivity() != null));
        assertEquals(P2PApply1Activity.class.getName(),
                Shadows.shadowOf(agree).getNextStartedActivity().getComponent().getClassName());
    }
}
