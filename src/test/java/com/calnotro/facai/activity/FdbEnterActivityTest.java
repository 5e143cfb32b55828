/*
 * Follows account 13700000301, which has no store, from the enter screen through store creation.
 * The enter button starts the settings screen, the name editor's result is fed back by hand, and
 * saving starts FdbOpenActivity. A fresh enter screen then shows the no-goods state, and its
 * button adds a first good through FdbAddGoodActivityTest.addFirstGood. Two lifecycle cycles of
 * that same screen then show first the review status and then the open store, so the order of the
 * two resumes matters.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Opening a store from the Me tab's "微店管理" (FdbEnterActivity): "免费开通" leads to the store
 * settings; once saved the new store asks for its first goods (FdbOpenActivity). With a good
 * added the store is under review, and on the next visit it is open.
 */
@RunWith(RobolectricTestRunner.class)
public class FdbEnterActivityTest {

    @Test
    public void openedStoreIsReviewedThenEntered() throws Exception {
        login("13700000301", "123456");
        // Clears screens queued during login so the enter button's intent is the next one read.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        FdbEnterActivity enter = Robolectric.buildActivity(FdbEnterActivity.class).setup().get();
        TextView tvEnter = enter.findViewById(R.id.tv_enter);
        // The 免费开通 label is what the screen shows while this account has no store yet.
        assertTrue(idleUntil(() -> "免费开通".contentEquals(tvEnter.getText())));
        assertTrue(tvEnter.isShown());

        tvEnter.performClick();
        Intent toEdit = Shadows.shadowOf(enter).getNextStartedActivity();
        FdbEditActivity edit = Robolectric.buildActivity(FdbEditActivity.class, toEdit).setup().get();
        Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the last one
        edit.findViewById(R.id.ll_editname).performClick();
        Intent toItem = Shadows.shadowOf(edit).getNextStartedActivity();
        FdbEditItemActivity item = Robolectric.buildActivity(FdbEditItemActivity.class, toItem).setup().get();
        ((EditText) item.findViewById(R.id.et_edit)).setText("小新家纺");
        item.findViewById(R.id.tv_right).performClick();
        Shadows.shadowOf(edit).receiveResult(toItem, Activity.RESULT_OK, Shadows.shadowOf(item).getResultIntent());
        Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the last one
        edit.findViewById(R.id.bt_saveshop).performClick();
        // For a new store, saving both finishes the settings screen and starts FdbOpenActivity,
        // unlike saving an existing store.
        assertTrue(idleUntil(edit::isFinishing));
        assertEquals(FdbOpenActivity.class.getName(),
                Shadows.shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // A second enter screen is built so it loads the newly created store from the start.
        ActivityController<FdbEnterActivity> screen = Robolectric.buildActivity(FdbEnterActivity.class).setup();
        FdbEnterActivity again = screen.get();
        TextView status = again.findViewById(R.id.tv_status);
        TextView addGoods = again.findViewById(R.id.tv_enter);
        // With a store but no goods, the status text and the button's label both change; the same
        // tv_enter button now leads to adding goods.
        assertTrue(idleUntil(() -> "店铺还没有添加商品".contentEquals(status.getText())));
        assertEquals("马上添加", addGoods.getText().toString());
        assertTrue(addGoods.isShown());

        // The first good puts the store under review; the back office approves it by the next visit.
        addGoods.performClick();
        Intent toAdd = Shadows.shadowOf(again).getNextStartedActivity();
        FdbAddGoodActivity add = Robolectric.buildActivity(FdbAddGoodActivity.class, toAdd).setup().get();
        // The lambda answers 99 for every index the helper asks about.
        FdbAddGoodActivityTest.addFirstGood(add, i -> "99");

        // The first resume after the good is added shows the review status; the next one shows the
        // approved store.
        screen.pause().stop().restart().start().resume();
        assertTrue(idleUntil(() -> status.getText().toString().startsWith("店铺审核中")));
        assertTrue(status.isShown());
        screen.pause().stop().restart().start().resume();
        TextView store = again.findViewById(R.id.tv_store);
        assertTrue(idleUntil(() -> "小新家纺".contentEquals(store.getText())));
        assertTrue(store.isShown());
        // Once the store is open, the add-goods button is hidden and the store name is shown
        // instead.
        assertFalse(addGoods.isShown());
    }
}
