/*
 * Adds the first good from FdbAddGoodActivity through its price sheet, setting one price per size,
 * and waits until the good leaves the list of goods to add. FdbManageGoodActivity must then list a
 * good whose goods_id equals the added SysNo, with one SKU per size at the prices set in order.
 * addFirstGood is static so other tests can add a good the same way.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.WeiShopGoodAdapter;
import com.calnotro.facai.adapter.WeiShopSaleGoodAdapter;
import com.calnotro.facai.bean.WeiShopGoodItem;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData.WeiShopSaleGood;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.IntFunction;

/**
 * Adding a good to the store (FdbAddGoodActivity, the "+" of the goods management): "加入店铺" with
 * a price for each size takes the good off the list, and the management lists it at those prices.
 */
@RunWith(RobolectricTestRunner.class)
public class FdbAddGoodActivityTest {

    @Test
    public void addedGoodIsListedInManageAtItsPrices() throws Exception {
        // Logs in as a store owner, since both screens read that user's store.
        login("13700000303", "123456");
        FdbAddGoodActivity add = Robolectric.buildActivity(FdbAddGoodActivity.class).setup().get();
        // Size row i is priced at 300 + i, so row 0 is 300 and row 1 is 301.
        WeiShopGoodItem good = addFirstGood(add, i -> String.valueOf(300 + i));

        FdbManageGoodActivity manage = Robolectric.buildActivity(FdbManageGoodActivity.class).setup().get();
        WeiShopSaleGoodAdapter sale = (WeiShopSaleGoodAdapter) ((RecyclerView) manage.findViewById(R.id.rv_list)).getAdapter();
        // The managed good is matched by its goods_id against the added good's SysNo.
        assertTrue(idleUntil(() -> sale.getData().stream().anyMatch(g -> g.goods_id == good.SysNo)));
        WeiShopSaleGood listed = sale.getData().stream().filter(g -> g.goods_id == good.SysNo).findFirst().get();
        // Each size keeps its order, so listed SKU i carries price 300 + i.
        assertEquals(good.sku.size(), listed.skus.size());
        for (int i = 0; i < listed.skus.size(); i++) {
            // A 0.001 delta absorbs the double representation of the price.
            assertEquals(300 + i, listed.skus.get(i).price, 0.001);
        }
    }

    /**
     * Adds the list's first good through its price sheet, each size row at price(its index);
     * returns the good once it has left the list of goods to add.
     */
    static WeiShopGoodItem addFirstGood(FdbAddGoodActivity add, IntFunction<String> price) throws InterruptedException {
        // The good to add is data item 0, but it sits at adapter position 1 (see get(0) below).
        RecyclerView list = add.findViewById(R.id.rv_list);
        WeiShopGoodAdapter goods = (WeiShopGoodAdapter) list.getAdapter();
        assertTrue(idleUntil(() -> goods.getData().size() > 0));
        // The list scrolls until position 1's holder is laid out, since
        // findViewHolderForAdapterPosition returns null for rows that are not shown.
        list.scrollToPosition(1);
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null));
        // The item is held before clicking, so its removal can be checked by equality.
        WeiShopGoodItem good = goods.getData().get(0);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_add).performClick();
        // The price sheet is a DialogFragment found by its tag once it has been added.
        assertTrue(idleUntil(() -> add.getSupportFragmentManager().findFragmentByTag("SetWeiShopPriceDialog") != null));
        View sheet = ((DialogFragment) add.getSupportFragmentManager().findFragmentByTag("SetWeiShopPriceDialog")).getView();
        LinearLayout rows = sheet.findViewById(R.id.ll_skus);
        // The sheet has one child row per size, and each gets price.apply of its index.
        for (int i = 0; i < rows.getChildCount(); i++) {
            ((EditText) rows.getChildAt(i).findViewById(R.id.et_price)).setText(price.apply(i));
        }
        sheet.findViewById(R.id.btn_ok).performClick();
        // Leaving the adapter's data is the sign that the add request succeeded.
        assertTrue(idleUntil(() -> !goods.getData().contains(good)));
        return good;
    }
}
