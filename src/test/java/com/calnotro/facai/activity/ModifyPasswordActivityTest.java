/*
 * Sets a new password twice through ModifyPasswordActivity: first from the login screen's forgot
 * link, then from the settings screen. After each change the new password is used to log in. The
 * shared setPassword helper requests an SMS code, reads it back from the stub, types it with the
 * password and waits for the screen to close.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import cn.jsetime.android.R;

import com.calnotro.facai.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A new password set with an SMS code: from the login screen's "forgot password" (phone typed)
 * and from the settings (the logged-in user's phone); the new password logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest {

    private static final String PHONE = "13900000000";

    /**
     * The phone is typed only when the field is enabled. When the screen comes from settings, the
     * field already holds the logged-in user's phone. The code button turning disabled marks the
     * request as sent, and only then is the code looked up.
     */
    private static void setPassword(Intent intent, String password) throws Exception {
        ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
        EditText phone = a.findViewById(R.id.et_phone);
        if (phone.isEnabled()) {
            phone.setText(PHONE);
        }
        AccountTestSupport.click(a.findViewById(R.id.bt_getmsg));
        assertTrue(idleUntil(() -> !a.findViewById(R.id.bt_getmsg).isEnabled()));
        ((EditText) a.findViewById(R.id.et_code)).setText(AccountTestSupport.lastCode(PHONE));
        ((EditText) a.findViewById(R.id.et_pwd)).setText(password);
        AccountTestSupport.click(a.findViewById(R.id.bt_commit));
        assertTrue(idleUntil(a::isFinishing));
    }

    @Test
    public void forgotThenChangeBack() throws Exception {
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot path sets the first password. The login that follows proves it took effect
        // before settings changes it again.
        setPassword(AccountTestSupport.clickStarts(loginScreen, R.id.tv_forget), "newpass9");
        login(PHONE, "newpass9");
        assertTrue(App.isLoggedIn());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setPassword(AccountTestSupport.clickStarts(settings, R.id.ll_modifypwd), "654321");
        // Logging out first makes the second login depend on the newly set password.
        App.logout();
        login(PHONE, "654321");
        assertTrue(App.isLoggedIn());
    }
}
