/*
 * Logs in as applicant 13700000401, opens the hub as the me tab does and follows its 补充资料 button
 * to P2PModifyActivity. There the test supplies a picture for the company field through the picker
 * result and uploads it. It then reopens the hub, which must now show tv_disable reading 审核中 where
 * tv_enable read 补充资料 before the upload.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Data the reviewer asks for (P2PModifyActivity): applicant 13700000401 (seed_p2p.json), whose
 * XiMu application waits for more data, opens it from the hub's "补充资料"; the business licence
 * sent, the application is back under review.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PModifyActivityTest {

    @Test
    public void askedDataFromHubGoesBackToReview() throws Exception {
        login("13700000401", "123456");
        P2PEnterActivity hub = Robolectric.buildActivity(P2PEnterActivity.class,
                P2PEnterActivityTest.tapMeTabHub()).setup().get();
        // The view is looked up again on each poll because it exists only after the hub has loaded
        // the applicant's state.
        assertTrue(idleUntil(() -> hub.findViewById(R.id.tv_enable) != null));
        TextView supply = hub.findViewById(R.id.tv_enable);
        assertEquals("补充资料", supply.getText().toString());

        supply.performClick();
        Intent toModify = Shadows.shadowOf(hub).getNextStartedActivity();
        assertEquals(P2PModifyActivity.class.getName(), toModify.getComponent().getClassName());
        P2PModifyActivity modify = Robolectric.buildActivity(P2PModifyActivity.class, toModify).setup().get();
        Thread.sleep(310);
        modify.findViewById(R.id.tr_company).performClick();
        // Item 0 of the company dialog starts the picker whose intent is answered below.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The PNG only has to exist before receiveResult; a 40 by 30 bitmap is what the upload is
        // given.
        File png = File.createTempFile("licence", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = Shadows.shadowOf(modify).getNextStartedActivity();
        // Answers the picker with the file's Uri, as if a picture had been chosen, which hands it
        // to the modify screen's result handling.
        Shadows.shadowOf(modify).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Thread.sleep(310);
        modify.findViewById(R.id.btn_upload).performClick();
        assertTrue(idleUntil(modify::isFinishing));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // A new hub is built after the upload, so its application state is read anew.
        P2PEnterActivity again = Robolectric.buildActivity(P2PEnterActivity.class,
                new Intent().putExtra("index", 0)).setup().get();
        assertTrue(idleUntil(() -> again.findViewById(R.id.tv_disable) != null));
        assertEquals("审核中", ((TextView) again.findViewById(R.id.tv_disable)).getText().toString());
    }
}
