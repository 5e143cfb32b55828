/*
 * Checks that the logged-in user's collection list fills from the shop, hiding the empty label.
 * Tapping the favourite icon of the first item then removes exactly one entry and shows the
 * success toast.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * My collection (me tab -> "my favourites"): the collected goods are listed; one taken out of the
 * collection leaves the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionActivityTest {

    @Test
    public void listsCollectedGoods() throws Exception {
        login();
        MyCollectionActivity a = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.rv_collection);
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() > 0));
        assertTrue(((TextView) a.findViewById(R.id.tv_empty)).getVisibility() == View.GONE);

        // The count is saved before the tap, so the wait can expect exactly one item fewer.
        int before = rv.getAdapter().getItemCount();
        // A view holder exists only after the RecyclerView has laid out position 0. Waiting for it
        // avoids dereferencing null on the click below.
        assertTrue(idleUntil(() -> rv.findViewHolderForAdapterPosition(0) != null));
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_fav).performClick();
        assertTrue(idleUntil(() -> rv.getAdapter().getItemCount() == before - 1));
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
    }
}
