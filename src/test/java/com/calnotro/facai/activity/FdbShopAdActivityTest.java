/*
 * Opens the QR code poster screen directly for account 13700000303 and waits for that store's
 * name. The QR image is only checked to be set, not its content.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The store's QR code poster (FdbShopAdActivity, the store home's "店铺推广" icon and the share
 * sheet's "生成二维码"): the store's name with the QR code the shop sends.
 */
@RunWith(RobolectricTestRunner.class)
public class FdbShopAdActivityTest {

    @Test
    public void showsStoreNameAndQrCode() throws Exception {
        login("13700000303", "123456");
        FdbShopAdActivity ad = Robolectric.buildActivity(FdbShopAdActivity.class).setup().get();
        TextView store = ad.findViewById(R.id.tv_store);
        // The name loads asynchronously; the QR drawable is checked only after the name has
        // arrived.
        assertTrue(idleUntil(() -> "何家小铺".contentEquals(store.getText())));
        assertTrue(((ImageView) ad.findViewById(R.id.iv_qrcode)).getDrawable() != null);
    }
}
