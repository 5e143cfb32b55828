/*
 * A fresh user's address is added straight through the HTTP API. Deleting it from the address
 * list, by clicking its row's delete view and confirming the dialog, removes its row. Helpers from
 * other test classes log in, open the list, find a row by receiver name and accept the dialog.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.activity.AddAddressActivityTest.openList;
import static com.calnotro.facai.activity.ShopCarFragmentTest.confirmDialog;
import static com.calnotro.facai.activity.ShopCarFragmentTest.rowOf;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.http.AddAddressParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

/**
 * The address list ("我的" -> 地址管理): deleting an address after confirming removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressManageActivityTest {

    @Test
    public void deleteRemovesTheAddress() throws Throwable {
        // Logs in first, so the request below and the list both run as a logged-in user.
        freshLogin();
        AddressItem a = new AddressItem();
        a.ReceiverName = "周待删";
        a.ReceiverMobile = "13955556666";
        a.setPCDCode("310000-310100-310101");
        a.setPCDDescription("上海市-上海市-黄浦区");
        a.Address = "南京东路3号";
        // The address is added synchronously before the list opens, so the list's first load
        // already holds it.
        x.http().getSync(new AddAddressParams(a), String.class);
        ListView lv = openList().findViewById(R.id.lv_address);

        // The row index is found by receiver name. The delete view comes from a freshly built row
        // (convertView null), whose click handler is what gets exercised.
        lv.getAdapter().getView(rowOf(lv, "周待删"), null, lv).findViewById(R.id.tv_delete).performClick();
        confirmDialog();

        // rowOf gives a negative index once no row shows the name. idleUntil keeps the looper
        // running until then, which gives the delete and reload time to finish.
        assertTrue(idleUntil(() -> rowOf(lv, "周待删") < 0));
    }
}
