/*
 * Checks that each account entry on the me tab starts the matching screen. Each click's recorded
 * intent is compared with the expected activity class.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The me tab of the main screen: its entries open the account screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        login();
        // The index extra of 4 makes MainActivity open on the me tab, where the entries are.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", 4)).setup().get();
        int[] ids = {R.id.tv_myticket, R.id.tv_mypoint, R.id.tv_myfav, R.id.tv_setting, R.id.tv_wallet,
                R.id.iv_edituserinfo};
        Class<?>[] screens = {MyTicketActivity.class, MyPointActivity.class, MyCollectionActivity.class,
                SettingActivity.class, WalletActivity.class, EditUserInfoActivity.class};
        // ids and screens are parallel arrays: the i-th view must start the i-th activity. Both
        // arrays must keep the same order and length.
        for (int i = 0; i < ids.length; i++) {
            Intent next = AccountTestSupport.clickStarts(main, ids[i]);
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
    }
}
