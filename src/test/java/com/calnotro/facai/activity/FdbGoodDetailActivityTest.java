/*
 * Opens the good detail screen directly for account 13700000302 with an intent carrying sysno
 * 1006. It waits for the name the shop returns for that good and checks only the stock label's
 * prefix, so the stock figure may change without failing the test.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A good of the store's lists (a row of FdbAddGoodActivity or FdbManageGoodActivity) opens its
 * detail: name and stock of the good.
 */
@RunWith(RobolectricTestRunner.class)
public class FdbGoodDetailActivityTest {

    @Test
    public void showsTheGood() throws Exception {
        login("13700000302", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FdbGoodDetailActivity.class);
        intent.putExtra("sysno", 1006);
        FdbGoodDetailActivity detail = Robolectric.buildActivity(FdbGoodDetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.tv_goodname);
        // The name arrives asynchronously, so the stock label is read only after the detail has
        // loaded.
        assertTrue(idleUntil(() -> "羽丝绒枕芯（一对）".contentEquals(name.getText())));
        assertTrue(((TextView) detail.findViewById(R.id.tv_goodstock)).getText().toString().startsWith("库存："));
    }
}
