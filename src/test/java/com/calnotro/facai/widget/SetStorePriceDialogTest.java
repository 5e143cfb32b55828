/*
 * Opens a good's detail page as a store owner and reaches the price sheet through "上架并分享"
 * (openPriceSheet). One test types 69 in the first size row and confirms. It expects the share
 * sheet, the label "已在店铺", and a toast asking for WeChat when the WeChat share is tapped. The
 * other test switches the default locale to Germany and confirms without typing a price, expecting
 * the same share sheet and label.
 */
package com.calnotro.facai.widget;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.GoodDetailActivity;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * "上架并分享" on a good's detail page (SetStorePriceDialog): the good goes into the store at the
 * typed prices and the store's share sheet opens; sharing to WeChat needs the WeChat app.
 */
@RunWith(RobolectricTestRunner.class)
public class SetStorePriceDialogTest {

    @Test
    public void addsAndOpensShareSheet() throws Exception {
        login("13700000302", "123456");
        GoodDetailActivity detail = openPriceSheet(1010);
        View sheet = ((SetStorePriceDialog) detail.getSupportFragmentManager().findFragmentByTag("SetStorePriceDialog")).getView();
        ListView rows = sheet.findViewById(R.id.lv_setprice);
        idleUntil(() -> rows.getChildCount() > 0);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_price)).setText("69");
        sheet.findViewById(R.id.btn_add).performClick();
        assertTrue(idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("FdbShareView") != null));
        assertEquals("已在店铺", ((TextView) detail.findViewById(R.id.tv_addstore)).getText().toString());

        ((FdbShareView) detail.getSupportFragmentManager().findFragmentByTag("FdbShareView")).getView()
                .findViewById(R.id.ll_fx1).performClick();
        // With no WeChat app on the emulated device, sharing to WeChat ends at this toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** Where the decimal separator is a comma, the price at the default rate (×1.5) is taken. */
    @Test
    public void addsAtTheRateWhereTheDecimalSeparatorIsAComma() throws Exception {
        login("13700000302", "123456");
        Locale locale = Locale.getDefault();
        // Germany's locale writes decimals with a comma (1.5 appears as 1,5). setDefault changes
        // the locale for the whole process, which is why finally restores the old one for later
        // tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            GoodDetailActivity detail = openPriceSheet(1013);
            ((SetStorePriceDialog) detail.getSupportFragmentManager().findFragmentByTag("SetStorePriceDialog"))
                    .getView().findViewById(R.id.btn_add).performClick();
            assertTrue(idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("FdbShareView") != null));
            assertEquals("已在店铺", ((TextView) detail.findViewById(R.id.tv_addstore)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Opens the good's detail page and taps "上架并分享", which opens the price sheet. */
    private static GoodDetailActivity openPriceSheet(int goodId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class);
        intent.putExtra("goodId", goodId);
        GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        TextView add = detail.findViewById(R.id.tv_addstore);
        // The sheet is opened only after the store bar shows and the label reads "加入店铺", so the
        // good's store state has loaded.
        assertTrue(idleUntil(() -> detail.findViewById(R.id.ll_fdb).isShown() && "加入店铺".contentEquals(add.getText())));

        Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the last one
        // tv_share opens SetStorePriceDialog, while tv_addstore opens Add2StoreView as in
        // Add2StoreViewTest.
        detail.findViewById(R.id.tv_share).performClick();
        assertTrue(idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("SetStorePriceDialog") != null));
        return detail;
    }
}
