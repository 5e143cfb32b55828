/*
 * Drives the store settings flow of an existing store under Robolectric. The store home's grid
 * starts the settings screen, and the settings screen starts the name editor and a picture
 * chooser. Robolectric does not run started activities, so each child's result is handed back by
 * hand with receiveResult. After saving, the home is put through a lifecycle cycle to show the new
 * name. A second settings screen and a direct WeishopInfoParams request then confirm what the shop
 * stored for account 13700000302.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.http.WeishopInfoParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.xutils.x;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The store settings of an open store, reached from the store home's "我的店铺" icon: a new name
 * saved there shows on the store home when the user comes back; a shop picture saved there is
 * the one the shop answers when the settings are opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class FdbEditActivityTest {

    @Test
    public void savedNameShowsOnStoreHome() throws Throwable {
        login("13700000302", "123456");
        // Drops any screen queued during login, so the next getNextStartedActivity call yields the
        // intent from the grid click.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ActivityController<FdbEnterActivity> home = Robolectric.buildActivity(FdbEnterActivity.class).setup();
        TextView store = home.get().findViewById(R.id.tv_store);
        // The store name loads asynchronously, so a non-empty name means the home has its shop
        // data before the grid is clicked.
        assertTrue(idleUntil(() -> store.getText().length() > 0));
        GridView grid = home.get().findViewById(R.id.gv_fdbhome);
        // The grid cell at position 1 (id 1) is the one the class comment calls 我的店铺; no item view
        // is passed, only the position and id.
        grid.performItemClick(null, 1, 1);
        Intent toEdit = Shadows.shadowOf(home.get()).getNextStartedActivity();
        FdbEditActivity edit = Robolectric.buildActivity(FdbEditActivity.class, toEdit).setup().get();
        TextView name = edit.findViewById(R.id.tv_shopname);
        // The settings screen fetches the shop on its own; matching the home's name shows that
        // load has finished before editing starts.
        assertTrue(idleUntil(() -> store.getText().toString().contentEquals(name.getText())));

        Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the last one
        edit.findViewById(R.id.ll_editname).performClick();
        Intent toItem = Shadows.shadowOf(edit).getNextStartedActivity();
        FdbEditItemActivity item = Robolectric.buildActivity(FdbEditItemActivity.class, toItem).setup().get();
        ((EditText) item.findViewById(R.id.et_edit)).setText("方家纺旗舰店");
        item.findViewById(R.id.tv_right).performClick();
        // Delivers the editor's result intent as if the editor had finished normally, which is how
        // the settings screen receives the new name.
        Shadows.shadowOf(edit).receiveResult(toItem, Activity.RESULT_OK, Shadows.shadowOf(item).getResultIntent());
        // a shop picture from the gallery
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Thread.sleep(350);
        edit.findViewById(R.id.ll_editpic).performClick();
        // Item 0 of the chooser dialog is the gallery choice; the intent it starts is then
        // answered with a file Uri of the shared test photo.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        File photo = ReturnListActivityTest.photo();
        Shadows.shadowOf(edit).receiveResult(Shadows.shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the last one
        edit.findViewById(R.id.bt_saveshop).performClick();
        // For an existing store, saving finishes the screen without starting another one, which
        // the null check below confirms.
        assertTrue(idleUntil(edit::isFinishing));
        assertNull(Shadows.shadowOf(edit).getNextStartedActivity());

        // The same home controller is cycled back to resumed, and the test expects that to show
        // the new name; store is the TextView found earlier, so it must be updated in place.
        home.pause().stop().restart().start().resume();
        assertTrue(idleUntil(() -> "方家纺旗舰店".contentEquals(store.getText())));

        // The settings opened again show the uploaded shop picture at the address the shop answers.
        grid.performItemClick(null, 1, 1);
        // The grid click's intent is read straight away here, because the settings screen is built
        // from it.
        FdbEditActivity again = Robolectric.buildActivity(FdbEditActivity.class,
                Shadows.shadowOf(home.get()).getNextStartedActivity()).setup().get();
        assertTrue(idleUntil(() -> "方家纺旗舰店".contentEquals(((TextView) again.findViewById(R.id.tv_shopname)).getText())));
        // A synchronous xUtils request reads the banner address the shop now holds, apart from
        // anything any screen displays.
        String banner = new JSONObject(x.http().getSync(new WeishopInfoParams(), String.class))
                .getJSONObject("data").getString("shopbanner");
        try (InputStream in = new URL(banner).openStream()) {
            // Byte-for-byte equality shows the banner the shop serves is the very photo picked
            // from the gallery.
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }
}
