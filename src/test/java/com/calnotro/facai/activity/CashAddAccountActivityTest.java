/*
 * Tests withdrawal accounts. A new account is added from the accounts list's add screen and
 * confirmed with the latest SMS message. The accounts screen is then cycled back to the front so
 * it reloads, and its row for that account is picked. Confirming makes it the cash screen's
 * account. Screens are chained through the intents that clickStarts returns, and the cash screen's
 * account label is held from the start so the final check reads the same view.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Withdrawal accounts (cash -> account): an account added with the SMS code is listed, and the one
 * picked there becomes the cash screen's account.
 */
@RunWith(RobolectricTestRunner.class)
public class CashAddAccountActivityTest {

    /**
     * Builds each adapter row in turn and returns the first whose account text equals the given
     * one, or null if no row matches.
     */
    private static View rowOf(ListView lv, String account) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (account.contentEquals(((TextView) row.findViewById(R.id.tv_account)).getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void addedAccountIsListedAndPicked() throws Exception {
        login();
        // The random suffix makes it unlikely that a run adds an account already present from an
        // earlier run.
        String account = "u" + (int) (Math.random() * 100000) + "@example.com";
        CashActivity cash = Robolectric.buildActivity(CashActivity.class,
                new Intent().putExtra("available", 100.0)).setup().get();
        TextView chosen = cash.findViewById(R.id.tv_account);
        // Waits until the cash screen has filled in its current account.
        assertTrue(idleUntil(() -> chosen.getText().length() > 0));
        ActivityController<CashAccountActivity> accounts = Robolectric.buildActivity(CashAccountActivity.class,
                AccountTestSupport.clickStarts(cash, R.id.ll_set_account)).setup();
        CashAddAccountActivity a = Robolectric.buildActivity(CashAddAccountActivity.class,
                AccountTestSupport.clickStarts(accounts.get(), R.id.iv_right)).setup().get();
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_name)).setText("张小方");
        // The last message before sending is kept, so the wait below can tell when a new one has
        // arrived.
        String before = AccountTestSupport.lastMessage(App.getUsername());
        AccountTestSupport.click(a.findViewById(R.id.bt_add));
        // lastMessage may throw while nothing is available yet, and that counts as not yet.
        assertTrue(idleUntil(() -> {
            try {
                String now = AccountTestSupport.lastMessage(App.getUsername());
                return now != null && !now.equals(before);
            } catch (Exception e) {
                return false;
            }
        }));
        a.onReceiveMsg(AccountTestSupport.lastMessage(App.getUsername()));
        assertTrue(idleUntil(a::isFinishing));

        // Stops and restarts the accounts screen, as when returning to it from the add screen, so
        // the list reloads and includes the new account.
        accounts.stop().restart().start().resume();
        ListView lv = accounts.get().findViewById(R.id.lv_account);
        assertTrue(idleUntil(() -> rowOf(lv, account) != null));
        rowOf(lv, account).performClick();
        // Confirming writes the picked account onto the cash screen's label, which is checked
        // right after with no wait.
        AccountTestSupport.click(accounts.get().findViewById(R.id.bt_confirm));
        assertEquals(account, chosen.getText().toString());
    }
}
