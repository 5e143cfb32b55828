package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.WalletLogItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        WalletLogListActivity a = Robolectric.buildActivity(WalletLogListActivity.class,
                AccountTestSupport.clickStarts(wallet, R.id.tv_right)).setup().get();
        ListView lv = a.findViewById(R.id.lv_walletlog);
        assertTrue(idleUntil(() -> lv.getAdapter().getCount() > 0
                && ((WalletLogItem) lv.getAdapter().getItem(0)).active_type != 1));
        a.findViewById(R.id.rb_in).performClick();
        assertTrue(idleUntil(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                if (((WalletLogItem) lv.getAdapter().getItem(i)).active_type != 1) {
                    return false;
                }
            }
            return lv.getAdapter().getCount() > 0;
        }));
    }
}
