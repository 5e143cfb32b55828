/*
 * Changes the XiMu withholding card on P2PRepaymentModifyActivity by choosing bank item 5 and
 * typing a new account and phone. It then opens the XiMu repayment screen and checks that the
 * saved account and bank are shown there.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Changing the XiMu withholding card (the repayment tab's 修改): the repayment account then shows
 * the new bank and card.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PRepaymentModifyActivityTest {

    @Test
    public void newCardIsShownOnRepayment() throws Exception {
        login();
        P2PRepaymentModifyActivity modify = Robolectric.buildActivity(P2PRepaymentModifyActivity.class).setup().get();
        // Waiting until the current account is shown means the values typed below are set after
        // the screen's own data has arrived, so they are the values that get submitted.
        assertTrue(idleUntil(() -> ((TextView) modify.findViewById(R.id.tv_account)).length() > 0));
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the last one
        modify.findViewById(R.id.ll_bank).performClick();
        // Item 5 of the bank list is the bank the last assertion expects to see as 建设银行.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        ((TextView) modify.findViewById(R.id.tv_account)).setText("6227001234567890");
        ((TextView) modify.findViewById(R.id.tv_phone)).setText("13800000000");
        // Keeps the modify tap more than the 300 ms click window after the bank tap.
        Thread.sleep(310);
        modify.findViewById(R.id.tv_modify).performClick();
        assertTrue(idleUntil(modify::isFinishing));

        P2PRepaymentActivity repay = Robolectric.buildActivity(P2PRepaymentActivity.class,
                new Intent().putExtra("isXiMu", true)).setup().get();
        TextView account = repay.findViewById(R.id.tv_account);
        // The account is polled because the new repayment screen fills it in only after loading.
        assertTrue(idleUntil(() -> "6227001234567890".equals(account.getText().toString())));
        assertEquals("建设银行", ((TextView) repay.findViewById(R.id.tv_bank)).getText().toString());
    }
}
