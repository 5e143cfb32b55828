/*
 * Walks a loan application from step one to step seven against the stub shop, then checks that the
 * hub shows it under review. A second test checks that a wrong SMS code is refused. The helpers
 * build on each other. click waits past the xUtils debounce. choose clicks and then answers the
 * latest alert dialog. pickPhoto answers the album intent with a generated PNG. start takes the
 * intent the previous step recorded, builds the next screen and waits for its requests. Each step
 * must be completed before start is called for the next one.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.idleUntilAnswered;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The XiMu loan application of applicant 13700000000 (seed_p2p.json): phone check with the code
 * the shop sends by SMS (the stub server writes it to its log), then each step's data to the
 * shop, ending in review.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PApply1ActivityTest {

    private static final String PHONE = "13700000000";

    @Test
    public void wrongVerifyCodeIsRefused() throws Exception {
        loginApplicant();
        P2PApply1Activity a1 = Robolectric.buildActivity(P2PApply1Activity.class).setup().get();
        sendCode(a1);
        ((EditText) a1.findViewById(R.id.et_code)).setText("000000".equals(smsCode()) ? "111111" : "000000");
        click(a1, R.id.bt_login);

        assertEquals("验证码不正确", ShadowToast.getTextOfLatestToast());
        // A refused code starts nothing, so no next step is recorded.
        assertNull(Shadows.shadowOf(a1).getNextStartedActivity());
    }

    @Test
    public void applicationStepsStoreDataAndGoToReview() throws Exception {
        loginApplicant();
        // AgreeActivity opens step 1 with a plain intent; the SMS arrives through the app's
        // auto-fill.
        P2PApply1Activity a1 = Robolectric.buildActivity(P2PApply1Activity.class).setup().get();
        sendCode(a1);
        // The message goes through onReceiveMsg, as the app's auto-fill would deliver it, so the
        // app fills the code field itself.
        a1.onReceiveMsg("【星河商城】您的纺贷宝验证码是" + smsCode() + "，10分钟内有效。");
        click(a1, R.id.bt_login);

        P2PApply2Activity a2 = start(P2PApply2Activity.class, a1);
        type(a2, R.id.et_name, "赵申请");
        type(a2, R.id.et_idcardnum, "11010519491231002X");
        pickPhoto(a2, R.id.tv_front);
        pickPhoto(a2, R.id.tv_back);
        click(a2, R.id.bt_comfirm);

        P2PApply3Activity a3 = start(P2PApply3Activity.class, a2);
        pickPhoto(a3, R.id.iv_idcard);
        click(a3, R.id.btn_upload);

        P2PApply4Activity a4 = start(P2PApply4Activity.class, a3);
        choose(a4, R.id.tv_marry, 0);
        type(a4, R.id.et_storename, "方方布行");
        choose(a4, R.id.tv_child, 1);
        choose(a4, R.id.tv_live, 2);
        click(a4, R.id.btn_commit);

        P2PApply5Activity a5 = start(P2PApply5Activity.class, a4);
        click(a5, R.id.tv_address);
        // The region picker is kept so that the wait after step seven can tell a newer popup from
        // it.
        PopupWindow picker = popup();
        picker.getContentView().findViewById(R.id.tv_confirm).performClick();
        type(a5, R.id.et_address, "柯桥轻纺城1号");
        type(a5, R.id.et_bankid, "6214830099887766");
        type(a5, R.id.et_backphone, "13700000000");
        choose(a5, R.id.tv_bank, 1);
        click(a5, R.id.btn_commit);

        P2PApply6Activity a6 = start(P2PApply6Activity.class, a5);
        type(a6, R.id.et_name1, "赵父");
        type(a6, R.id.et_phone1, "13600000001");
        choose(a6, R.id.ll_relative1, 1);
        type(a6, R.id.et_name2, "钱友");
        type(a6, R.id.et_phone2, "13600000002");
        choose(a6, R.id.ll_relative2, 5);
        click(a6, R.id.bt_commit);

        P2PApply7Activity a7 = start(P2PApply7Activity.class, a6);
        ((CheckBox) a7.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(a7, R.id.bt_commit);
        // Committing step seven shows a different popup. Tapping its content view leads on to step
        // eight, which start then checks.
        assertTrue(idleUntil(() -> popup() != picker));
        popup().getContentView().performClick();
        start(P2PApply8Activity.class, a7);

        // The 纺贷宝 home now shows the XiMu application under review.
        P2PEnterActivity hub = Robolectric.buildActivity(P2PEnterActivity.class,
                new Intent().putExtra("index", 0)).setup().get();
        // findViewById returns null until the hub has inflated the view with tv_disable, so the
        // wait checks for the view before its text is read.
        assertTrue(idleUntil(() -> hub.findViewById(R.id.tv_disable) != null));
        assertEquals("审核中", ((TextView) hub.findViewById(R.id.tv_disable)).getText().toString());
    }

    private static void loginApplicant() throws Exception {
        login(PHONE, "123456");
        // Started intents are read through the application's shadow here. Clearing them drops the
        // MainActivity intent the login left, so later reads see only the steps' own intents.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static void sendCode(P2PApply1Activity a1) throws Exception {
        type(a1, R.id.et_phone, PHONE);
        click(a1, R.id.bt_getcode);
        // The code button turns disabled once the request has gone out, and the log is read only
        // after that.
        assertTrue(idleUntil(() -> !a1.findViewById(R.id.bt_getcode).isEnabled()));
    }

    /** The last code the stub server "sent" to the applicant (its log is the SMS outbox). */
    private static String smsCode() throws Exception {
        // The path is relative to the directory the tests run in. Every line is scanned and the
        // last match is kept, so when the log holds several codes for the phone, the newest one is
        // returned. The pattern takes the first six-digit run after the SMS prefix.
        List<String> lines = Files.readAllLines(new File("target/stub-server.log").toPath());
        Pattern p = Pattern.compile("^SMS " + PHONE + ": .*?(\\d{6})");
        String code = null;
        for (String line : lines) {
            Matcher m = p.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        assertNotNull(code);
        return code;
    }

    private static <T extends Activity> T start(Class<T> screen, Activity from) throws Exception {
        // The latest toast is the failure message, so a step the shop refused reports why.
        assertTrue(ShadowToast.getTextOfLatestToast(), idleUntil(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null));
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        T step = Robolectric.buildActivity(screen, next).setup().get();
        // Tapped once loaded: step 5's region picker needs the region list it asks for here.
        assertTrue(idleUntilAnswered());
        return step;
    }

    private static PopupWindow popup() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Clicks a view bound with xUtils' @Event, which ignores a click within 300 ms of the last. */
    private static void click(Activity a, int id) throws InterruptedException {
        // 310 ms clears the 300 ms window even when the previous click came just before.
        Thread.sleep(310);
        a.findViewById(id).performClick();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void choose(Activity a, int id, int item) throws InterruptedException {
        click(a, id);
        // The item is picked on whichever alert dialog was shown last, which is the one the click
        // opened.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /** Taps the photo view, picks the album, and answers with a picture file. */
    private static void pickPhoto(Activity a, int id) throws Exception {
        // Item 0 opens the album. The screen then records a pick intent, which is answered with
        // RESULT_OK and the file Uri of a 40x30 PNG written to a temp file.
        choose(a, id, 0);
        File png = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = Shadows.shadowOf(a).getNextStartedActivity();
        Shadows.shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }
}

