package com.calnotro.facai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.jsetime.android.R;

import com.calnotro.facai.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Logging in through LoginActivity against the stub shop server (started by .ci/run on the
 * address of the app's setting): the shop checks the account and the app moves on to the main
 * screen with the user saved.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static LoginActivity login(String phone, String password) throws InterruptedException {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.bt_login).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing() && !App.isLoggedIn(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void loginReachesMainScreen() throws Exception {
        LoginActivity activity = login("13800000000", "123456");

        assertTrue(App.isLoggedIn());
        assertEquals(1, App.getUserModel().SysNo);
        assertTrue(activity.isFinishing());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnLogin() throws Exception {
        LoginActivity activity = login("13800000000", "wrong");

        assertFalse(App.isLoggedIn());
        assertFalse(activity.isFinishing());
    }
}
