/*
 * Two tests drive SettingActivity after ShopTestSupport.login and read the session through App's
 * static user model and login flag, so both need the login first. One flips the push checkbox and
 * clears the cache, then opens MainActivity to see the user's name still shown. The other confirms
 * logout in the dialog and waits for the settings screen to finish.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings, opened from the me tab: the push switch is kept, the cache is cleared (the user stays
 * logged in), and logging out (after the confirmation) ends the session.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void pushSwitchAndClearCache() throws Exception {
        login();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox push = a.findViewById(R.id.cb_push);
        // Read before the click, so the test holds whatever state SpUtils kept from earlier tests.
        boolean was = push.isChecked();
        push.performClick();
        // The default true applies only when nothing is stored; after the click the stored value
        // must be the flipped state.
        assertEquals(!was, SpUtils.get("push_switch", true));
        // Saved before clearing the cache so the me tab can be checked against the same name
        // afterwards.
        String name = App.getUserModel().UserName;
        AccountTestSupport.click(a.findViewById(R.id.ll_clearcache));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
        // still logged in: the me tab shows the user at once, before any answer of the server
        assertTrue(App.isLoggedIn());
        // The extra index 4 opens MainActivity on the tab whose tv_name is read next, with no wait
        // in between.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", 4)).setup().get();
        assertEquals(name, ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void logoutEndsSession() throws Exception {
        login();
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        AccountTestSupport.click(a.findViewById(R.id.bt_logout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // In this dialog it is negativeButton that goes on with the logout, as the asserts below
        // require.
        confirm.findViewById(R.id.negativeButton).performClick();
        // Polled because the screen finishes only after the logout has run; the login flag is
        // checked after that.
        assertTrue(idleUntil(a::isFinishing));
        assertFalse(App.isLoggedIn());
    }
}
