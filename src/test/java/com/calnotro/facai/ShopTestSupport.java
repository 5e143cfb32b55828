/*
 * Both waits drive Robolectric's main looper between short real sleeps, so answers from xUtils'
 * background HTTP threads get posted and run. login builds LoginActivity, fills its fields, clicks
 * login, and waits on the app's logged-in state rather than on the screen.
 */
package com.calnotro.facai;

import android.widget.EditText;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.http.HttpTask;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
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
        // 200 rounds of 25 ms make up the five seconds. The condition is tested before each round,
        // so a condition already true returns without sleeping.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        // One last idle runs anything posted during the final sleep before the condition is read
        // for the result.
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /**
     * Runs the main looper until every call the app made through x.http() is answered and its
     * callback has run (a user waiting for the screen to finish loading); returns whether that
     * happened within about five seconds.
     */
    public static boolean idleUntilAnswered() throws Exception {
        // Reads xUtils' private static HTTP_EXECUTOR field by reflection. If the library renames
        // it, getDeclaredField throws.
        Field pool = HttpTask.class.getDeclaredField("HTTP_EXECUTOR");
        pool.setAccessible(true);
        ThreadPoolExecutor calls = ((PriorityExecutor) pool.get(null)).getThreadPoolExecutor();
        // Quiet twice in a row: a worker that has just taken a call is neither queued nor active.
        int[] quiet = {0};
        // Example: quiet then quiet gives true on the second round. Quiet then busy resets the
        // count to 0, and the assignment then compares 0 > 0, so the lambda yields false.
        return idleUntil(() -> calls.getActiveCount() == 0 && calls.getQueue().isEmpty()
                ? ++quiet[0] >= 2 : (quiet[0] = 0) > 0);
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
        long clicked = System.currentTimeMillis();
        activity.findViewById(R.id.bt_login).performClick();
        // Waits on the stored user's mobile as well as on logged-in, so a different user left by
        // an earlier test does not count.
        idleUntil(() -> App.isLoggedIn() && phone.equals(App.getUserModel().mobile));
        // Nor is the caller's first click dropped when this returns at once (the user was logged in).
        Thread.sleep(Math.max(0, clicked + 310 - System.currentTimeMillis()));
        return activity;
    }

    public static LoginActivity login() throws InterruptedException {
        return login(PHONE, PASSWORD);
    }
}
