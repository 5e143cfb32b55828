/*
 * Exercises the goods management screen of two seeded stores. The open helper builds a fresh
 * activity, passes its RecyclerView adapter back through a one-element array, and waits until the
 * first row is bound. Each test then reaches rows and the adapter's data list. Actions go through
 * a row's PopupWindow menu or the sync sheet, and through DialogFragments found by their tags. The
 * clearing test runs under account 13700000303, apart from the two tests on account 13700000302.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.WeiShopSaleGoodAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Goods management of the store (FdbManageGoodActivity, the store home's "商品管理"): a good's
 * price is changed from its row's menu; "一键清除" empties the store.
 */
@RunWith(RobolectricTestRunner.class)
public class FdbManageGoodActivityTest {

    /**
     * The array serves as an out-parameter: the adapter is captured before data arrives, and its
     * data list is read later as the shop answers. Waiting for a view holder at position 0
     * requires at least one good, so an empty store fails here.
     */
    private FdbManageGoodActivity open(WeiShopSaleGoodAdapter[] adapter) throws Exception {
        FdbManageGoodActivity manage = Robolectric.buildActivity(FdbManageGoodActivity.class).setup().get();
        RecyclerView list = manage.findViewById(R.id.rv_list);
        adapter[0] = (WeiShopSaleGoodAdapter) list.getAdapter();
        assertTrue(idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null));
        return manage;
    }

    @Test
    public void changedPriceIsKeptByTheStore() throws Exception {
        login("13700000302", "123456");
        WeiShopSaleGoodAdapter[] sale = new WeiShopSaleGoodAdapter[1];
        FdbManageGoodActivity manage = open(sale);
        RecyclerView list = manage.findViewById(R.id.rv_list);
        // Keeps the first good's id so the reopened list can be checked to hold the same good
        // first, making the price comparison about one good.
        int goodsId = sale[0].getData().get(0).goods_id;

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_oper).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The ll_oper4 menu entry opens the price dialog, which is committed as a fragment tagged
        // ModifyWeiShopPriceDialog.
        menu.getContentView().findViewById(R.id.ll_oper4).performClick();
        // The fragment commit is asynchronous, so the lookup by tag is repeated until the dialog
        // exists.
        idleUntil(() -> manage.getSupportFragmentManager().findFragmentByTag("ModifyWeiShopPriceDialog") != null);
        View sheet = ((DialogFragment) manage.getSupportFragmentManager().findFragmentByTag("ModifyWeiShopPriceDialog")).getView();
        LinearLayout rows = sheet.findViewById(R.id.ll_skus);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_price)).setText("166.5");
        sheet.findViewById(R.id.btn_ok).performClick();
        // An exact == check works here because the adapter's price is expected to come from the
        // same decimal 166.5.
        assertTrue(idleUntil(() -> sale[0].getData().get(0).skus.get(0).price == 166.5));

        // A new activity loads the list from the shop again, so 166.5 there shows the store kept
        // the price, not just the old adapter.
        FdbManageGoodActivity again = open(sale);
        assertEquals(goodsId, sale[0].getData().get(0).goods_id);
        assertEquals(166.5, sale[0].getData().get(0).skus.get(0).price, 0.001);
    }

    @Test
    public void sharingAGoodNeedsWeChat() throws Exception {
        login("13700000302", "123456");
        WeiShopSaleGoodAdapter[] sale = new WeiShopSaleGoodAdapter[1];
        FdbManageGoodActivity manage = open(sale);
        RecyclerView list = manage.findViewById(R.id.rv_list);

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_oper).performClick();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_oper6).performClick();
        assertTrue(idleUntil(() -> manage.getSupportFragmentManager().findFragmentByTag("FdbGoodShareView") != null));
        View sheet = ((DialogFragment) manage.getSupportFragmentManager().findFragmentByTag("FdbGoodShareView")).getView();
        sheet.findViewById(R.id.ll_sharefriend).performClick();
        // The Robolectric environment has no WeChat installed, so sharing to friends stops at this
        // toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingEmptiesTheStore() throws Exception {
        login("13700000303", "123456");
        WeiShopSaleGoodAdapter[] sale = new WeiShopSaleGoodAdapter[1];
        FdbManageGoodActivity manage = open(sale);

        Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the last one
        // tv_sync opens a popup sheet holding the one-key delete entry.
        manage.findViewById(R.id.tv_sync).performClick();
        PopupWindow sheet = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.tv_onekeydel).performClick();
        // The wait needs both the adapter's list emptied and the sheet dismissed before it passes.
        assertTrue(idleUntil(() -> sale[0].getData().isEmpty() && !sheet.isShowing()));
    }
}
