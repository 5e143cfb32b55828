/*
 * Opens the order's detail screen and shows the return popup for a line built by hand with 3
 * bought. Two taps on the add button raise the quantity, the first reason is picked from the
 * reason dialog and a note is typed, then the return is confirmed. The refusal must arrive as a
 * toast starting with the item's name, and the popup must still be attached to its window.
 */
package com.calnotro.facai.widget;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.OrderDetailActivity;
import com.calnotro.facai.activity.ReturnListActivityTest;
import com.calnotro.facai.bean.OrderSkuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The popup offers up to the bought quantity; the shop refuses more than is left after what was
 * already returned (seed_returns.json returns 2 of the 3 bought).
 */
@RunWith(RobolectricTestRunner.class)
public class Add2ReturnViewTest {

    @Test
    public void moreThanLeftToReturnIsRefused() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("orderId", ReturnListActivityTest.ORDER);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // The line carries the order's SKU and a bought quantity of 3, which is the most the popup
        // offers.
        OrderSkuItem item = new OrderSkuItem();
        item.Name = "冰丝夏凉被";
        item.SkuSysno = "100501";
        item.SpuId = "1005";
        item.Qty = 3;
        new Add2ReturnView(detail, ReturnListActivityTest.ORDER, item).show();
        View pop = ReturnListActivityTest.lastWindow(detail);
        // Two taps raise the quantity by two from where the popup starts it. That passes the 1
        // still left (3 bought minus 2 already returned).
        pop.findViewById(R.id.bt_return_add).performClick();
        pop.findViewById(R.id.bt_return_add).performClick();
        pop.findViewById(R.id.sp_return_reason).performClick();
        // Clicking position 0 of the latest dialog's list picks the first reason offered.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ((EditText) pop.findViewById(R.id.et_return_reason)).setText("做工差");
        pop.findViewById(R.id.bt_return_comfirm).performClick();
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("冰丝夏凉被最多还可退")));
        assertTrue(pop.isAttachedToWindow()); // the popup stays open
    }
}
