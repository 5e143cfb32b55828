/*
 * Checks both outcomes of the shared login helper. The right account leaves a user stored in App,
 * finishes the activity and starts MainActivity. A wrong password leaves App logged out and the
 * login screen still open.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calnotro.facai.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Logging in through LoginActivity against the stub shop server: the shop checks the account and
 * the app moves on to the main screen with the user saved.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void loginReachesMainScreen() throws Exception {
        LoginActivity activity = login();

        assertTrue(App.isLoggedIn());
        // The stored user record of the default account carries SysNo 1.
        assertEquals(1, App.getUserModel().SysNo);
        assertTrue(activity.isFinishing());
        // Started activities are recorded rather than launched, so the next one is read back and
        // its target class compared.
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
