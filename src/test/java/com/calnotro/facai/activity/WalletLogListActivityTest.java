/*
 * Opens the transaction list from the wallet's right title button. Every data change of the list's
 * adapter is counted from before the activity starts. Once two loads have come and the first item
 * is not an income entry, the test taps the income filter and waits until every item has
 * active_type 1.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.widget.ListView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.WalletLogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The wallet's transaction list (wallet -> "details"): the "in" filter lists incoming entries
 * only.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletLogListActivityTest {

    @Test
    public void inFilterListsIncomeOnly() throws Exception {
        login();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // Only create() runs at first, so the adapter exists and the observer is in place before
        // start() and resume(); no change notified from then on is missed.
        ActivityController<WalletLogListActivity> c = Robolectric.buildActivity(
                WalletLogListActivity.class, AccountTestSupport.clickStarts(wallet, R.id.tv_right)).create();
        ListView lv = c.get().findViewById(R.id.lv_walletlog);
        // A one-element array lets the anonymous observer raise the count, since it can only
        // capture effectively final locals.
        int[] loads = {0};
        lv.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loads[0]++;
            }
        });
        WalletLogListActivity a = c.start().postCreate(null).resume().visible().get();
        // the first page builds the type popup, whose preset "全部" loads the whole log again:
        // the user taps "in" once both have come (a late whole log would replace the filtered one)
        assertTrue(idleUntil(() -> loads[0] >= 2
                && ((WalletLogItem) lv.getAdapter().getItem(0)).active_type != 1));
        a.findViewById(R.id.rb_in).performClick();
        assertTrue(idleUntil(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (((WalletLogItem) lv.getAdapter().getItem(i)).active_type != 1) {
                    return false;
                }
            }
            // At least one item is required, since an empty list would pass the loop with nothing
            // checked.
            return lv.getAdapter().getCount() > 0;
        }));
    }
}
