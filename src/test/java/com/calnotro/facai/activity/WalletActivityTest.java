/*
 * Logs in and opens the wallet, then waits for the log list and switches its filter row to income.
 * It then waits until every entry row shows a change starting with "+". The first entry is opened
 * from the intent its click records, and the detail must title its amount as incoming and show the
 * same text as the row.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * My wallet (me tab -> wallet): the "in" filter lists incoming entries only, and an entry opens
 * its detail with the same amount.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest {

    @Test
    public void incomeEntryOpensDetail() throws Exception {
        login();
        WalletActivity w = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ListView lv = w.findViewById(R.id.lv_wallet);
        // the user taps "in" on the filter row once the whole log is on screen (a tap before would
        // race with the whole log's load, whose late answer is shown whatever the filter)
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() > 3));
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.rb_in).performClick();
        assertTrue(idleUntil(() -> {
            // Entries start at position 2: position 1 is the filter row (rb_in is found there) and
            // position 0 comes before it. Returning false on the first entry without "+" keeps
            // idleUntil waiting while the old whole log is still shown.
            for (int i = 2; i < lv.getAdapter().getCount(); i++) {
                if (!change(lv, i).startsWith("+")) {
                    return false;
                }
            }
            // With only the two leading rows (count 2) the loop passes with nothing checked, so at
            // least one entry is required.
            return lv.getAdapter().getCount() > 2;
        }));
        View row = lv.getAdapter().getView(2, null, lv);
        String change = change(lv, 2);
        // getNextStartedActivity removes one recorded start per call and gives null when none are
        // left. Draining them here means the call after the row's click returns that click's
        // intent.
        while (Shadows.shadowOf(w).getNextStartedActivity() != null) {
            // only the row's start counts
        }
        row.performClick();

        WalletLogDetailActivity d = Robolectric.buildActivity(WalletLogDetailActivity.class,
                Shadows.shadowOf(w).getNextStartedActivity()).setup().get();
        TextView money = d.findViewById(R.id.tv_money);
        assertTrue(idleUntil(() -> money.getText().length() > 0 && ((ListView) d.findViewById(R.id.lv_logdetail)).getAdapter() != null));
        assertEquals("入账金额", ((TextView) d.findViewById(R.id.tv_money_title)).getText().toString());
        assertEquals(change, money.getText().toString());
    }

    private static String change(ListView lv, int position) {
        TextView t = lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_change);
        // A row without tv_change gives an empty string, which does not start with "+", so such a
        // row fails the income check.
        return t == null ? "" : t.getText().toString();
    }
}
