package com.calnotro.facai;

import android.widget.EditText;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * What the job tests share: waiting for the app's calls to the stub shop server (which .ci/run
 * starts on the address of the app's setting) and logging in through the app's own login screen.
 */
public final class ShopTestSupport {

    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    private ShopTestSupport() {
    }

    /**
     * Runs the main looper until the condition holds or about five seconds pass; returns whether
     * it holds.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /**
     * Types the account into LoginActivity and presses login; returns the screen once that user is
     * logged in (or the wait ran out). The screen finishes at once when an earlier test's user is
     * still logged in, so its finishing does not tell that this login is done.
     */
    public static LoginActivity login(String phone, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the previous one
        activity.findViewById(R.id.bt_login).performClick();
        idleUntil(() -> App.isLoggedIn() && phone.equals(App.getUserModel().mobile));
        return activity;
    }

    public static LoginActivity login() throws InterruptedException {
        return login(PHONE, PASSWORD);
    }
}
