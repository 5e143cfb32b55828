/*
 * Logs in as a store owner and opens good 1003's detail, waiting for the store bar and the "加入店铺"
 * label before clicking it to open Add2StoreView. Every size row gets the price 109, "暂不上架" is
 * chosen and the sheet is confirmed. The label must turn to "已在店铺" on this page and on a newly
 * built one. Finally the store's goods management list must hold good 1003 with status 6002.
 */
package com.calnotro.facai.widget;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.FdbManageGoodActivity;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.adapter.WeiShopSaleGoodAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A store owner's "加入店铺" on a good's detail page (Add2StoreView): with a store price for each
 * size the good goes into the store, and its page says so, also when opened again; with "暂不上架"
 * the store lists it off sale.
 */
@RunWith(RobolectricTestRunner.class)
public class Add2StoreViewTest {

    /**
     * Builds a fresh detail screen for good 1003 with activityType 0, so each call reads the
     * good's state again rather than reusing an older page.
     */
    private GoodDetailActivity detail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class);
        intent.putExtra("goodId", 1003);
        intent.putExtra("activityType", 0);
        return Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
    }

    @Test
    public void goodAddedNotForSaleIsInStoreOffSale() throws Exception {
        login("13700000302", "123456");
        GoodDetailActivity detail = detail();
        TextView add = detail.findViewById(R.id.tv_addstore);
        assertTrue(idleUntil(() -> detail.findViewById(R.id.ll_fdb).isShown() && "加入店铺".contentEquals(add.getText())));

        Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the last one
        add.performClick();
        // The sheet is a fragment found by its tag, and it is looked up only once idleUntil sees
        // it added after the click.
        assertTrue(idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("Add2StoreView") != null));
        Add2StoreView dialog = (Add2StoreView) detail.getSupportFragmentManager().findFragmentByTag("Add2StoreView");
        View sheet = dialog.getView();
        // The sheet's window must be exactly as wide as the detail screen's decor view, that is,
        // full width.
        assertEquals(detail.getWindow().getDecorView().getWidth(), dialog.getDialog().getWindow().getDecorView().getWidth());
        LinearLayout rows = sheet.findViewById(R.id.ll_addstore);
        // Fills every row the sheet built, one per size, so no size is left without a store price.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_price)).setText("109");
        }
        sheet.findViewById(R.id.ll_outsale).performClick();
        sheet.findViewById(R.id.btn_add).performClick();
        assertTrue(idleUntil(() -> "已在店铺".contentEquals(add.getText())));

        TextView again = detail().findViewById(R.id.tv_addstore);
        assertTrue(idleUntil(() -> "已在店铺".contentEquals(again.getText())));

        // "暂不上架": the store lists the good off sale.
        FdbManageGoodActivity manage = Robolectric.buildActivity(FdbManageGoodActivity.class).setup().get();
        WeiShopSaleGoodAdapter sale = (WeiShopSaleGoodAdapter) ((RecyclerView) manage.findViewById(R.id.rv_list)).getAdapter();
        // The store list fills in asynchronously, so the test waits for good 1003 to appear before
        // reading its status.
        assertTrue(idleUntil(() -> sale.getData().stream().anyMatch(g -> g.goods_id == 1003)));
        assertEquals(6002, sale.getData().stream().filter(g -> g.goods_id == 1003).findFirst().get().getStatus());
    }
}
