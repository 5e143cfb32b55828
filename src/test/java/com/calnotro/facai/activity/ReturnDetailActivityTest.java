/*
 * Opens return THS0002 as user 1, picks the first carrier, types a tracking number and freight,
 * and submits. The screen must close and start ReturnCompleteActivity with isCarry true. Building
 * the detail again from the same intent must then show 待收货 and the saved tracking number, which
 * shows the entries were stored.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.idleUntilAnswered;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A return the shop agreed to (seed_returns.json's THS0002, listed under "to do"): its detail takes
 * the carrier, tracking number and freight, and the return then waits for the goods.
 */
@RunWith(RobolectricTestRunner.class)
public class ReturnDetailActivityTest {

    @Test
    public void carrierEnteredReturnWaitsForGoods() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReturnDetailActivity.class)
                .putExtra("rid", "THS0002");
        ReturnDetailActivity detail = Robolectric.buildActivity(ReturnDetailActivity.class, intent).setup().get();
        // Waiting for the answer first keeps the enabled-button poll below from passing too early.
        assertTrue(idleUntilAnswered()); // the button is enabled before the return is shown
        assertTrue(idleUntil(() -> detail.findViewById(R.id.bt_return).isEnabled()));
        detail.findViewById(R.id.tv_expressCompany).performClick();
        // Position 0 of the carrier dialog's list is clicked directly on its ListView.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ((TextView) detail.findViewById(R.id.et_carryno)).setText("SF1234567890");
        ((TextView) detail.findViewById(R.id.et_carryfee)).setText("12");
        detail.findViewById(R.id.bt_return).performClick();
        assertTrue(idleUntil(detail::isFinishing));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReturnCompleteActivity.class.getName(), next.getComponent().getClassName());
        // The false default makes a missing extra fail.
        assertTrue(next.getBooleanExtra("isCarry", false));

        // Reuses the first intent, so the same return id is loaded anew.
        ReturnDetailActivity again = Robolectric.buildActivity(ReturnDetailActivity.class, intent).setup().get();
        TextView status = again.findViewById(R.id.tv_return_status);
        // contentEquals compares the CharSequence directly, without a toString call.
        assertTrue(idleUntil(() -> "待收货".contentEquals(status.getText())));
        assertEquals("SF1234567890", ((TextView) again.findViewById(R.id.et_carryno)).getText().toString());
    }
}
