/*
 * Two tests drive SearchActivity through its two ways of searching and read the resulting goods
 * grid with FindGoodFragmentTest.shownGoods. Each test builds a fresh activity, waits past the
 * click debounce and starts the search. It then polls with idleUntil until the grid exists and
 * holds the expected number of goods, because results arrive asynchronously and gv_good may not be
 * found until they have loaded.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Searching goods by a keyword lists the goods that match it; a picture from the gallery lists
 * the good the shop matches to it (the stub shop matches its best seller, 羽丝绒枕芯).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void keywordListsMatchingGoods() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and click
        // handlers exist before the keyword is typed.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.ed_searchavalue)).setText("枕芯");
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the previous one
        search.findViewById(R.id.tv_search).performClick();

        // Both checks sit in one poll: gv_good may still be missing, and waiting for exactly two
        // goods keeps the test from asserting on an early empty or partial list.
        assertTrue(idleUntil(() -> search.findViewById(R.id.gv_good) != null
                && FindGoodFragmentTest.shownGoods(search.findViewById(R.id.gv_good)).size() == 2));
        RecyclerView goods = search.findViewById(R.id.gv_good);
        assertEquals(Arrays.asList("荞麦壳枕芯", "羽丝绒枕芯（一对）"), FindGoodFragmentTest.shownGoods(goods));
        // The count label comes from the same result as the grid, so it must agree with the two
        // names above.
        assertEquals("共有2件商品", ((TextView) search.findViewById(R.id.tv_goodnum)).getText().toString());
    }

    @Test
    public void galleryPictureListsTheMatchedGood() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Granted on the application's shadow before the click, so the photo button's handler
        // already finds the permission held when it runs.
        Shadows.shadowOf(search.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the previous one
        search.findViewById(R.id.bt_photo).performClick();
        // Item 0 of the chooser that the button opened starts an activity for result, which the
        // next line picks up.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 手机相册

        // The request is taken from the shadow so the answer below can be delivered against the
        // same intent and request code.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(search).getNextStartedActivityForResult();
        File picture = new File(search.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A real 40x30 PNG is written to the cache dir, so code that decodes the picked Uri
            // gets a readable image; its pixels are left as created.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // RESULT_OK with a file Uri as the data stands in for the gallery's answer and reaches
        // SearchActivity's onActivityResult.
        Shadows.shadowOf(search).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The poll waits for exactly one good, and the next line checks which good it is.
        assertTrue(idleUntil(() -> search.findViewById(R.id.gv_good) != null
                && FindGoodFragmentTest.shownGoods(search.findViewById(R.id.gv_good)).size() == 1));
        assertEquals(Arrays.asList("羽丝绒枕芯（一对）"), FindGoodFragmentTest.shownGoods(search.findViewById(R.id.gv_good)));
    }
}
