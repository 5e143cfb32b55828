/*
 * Registers a new account. fill opens the registration screen, types the phone and password,
 * confirms the address picker and requests an SMS code, which AccountTestSupport.lastCode then
 * reads. A wrong code must be refused with a toast while the screen stays open. The right code
 * must close the screen and start LoginActivity, after which login with the same phone and
 * password must succeed.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.PopupWindow;

import cn.jsetime.android.R;

import com.calnotro.facai.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration from the login screen's "register" link: the shop sends an SMS code, a wrong code
 * is refused, the right one creates the account, which can then log in.
 */
@RunWith(RobolectricTestRunner.class)
public class RegGetCodeActivityTest {

    private static RegGetCodeActivity fill(String phone, String password) throws Exception {
        RegGetCodeActivity a = Robolectric.buildActivity(RegGetCodeActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.et_pwd)).setText(password);
        AccountTestSupport.click(a.findViewById(R.id.ll_address));
        PopupWindow picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The picker is confirmed with whatever it shows first; the test does not choose an
        // address.
        picker.getContentView().findViewById(R.id.tv_confirm).performClick();
        AccountTestSupport.click(a.findViewById(R.id.bt_getmsg));
        // The code button turning disabled is taken as the sign that the code request went
        // through.
        assertTrue(idleUntil(() -> !a.findViewById(R.id.bt_getmsg).isEnabled()));
        return a;
    }

    @Test
    public void registerThenLogin() throws Exception {
        // The added part lies between 10000000 and 99999998, always eight digits, so the phone has
        // eleven. The random number keeps reruns from hitting an existing account.
        String phone = "137" + (10000000 + (int) (Math.random() * 89999999));
        RegGetCodeActivity a = fill(phone, "pass1234");
        String code = AccountTestSupport.lastCode(phone);
        assertNotNull(code);

        // Chosen so that it can never equal the real code.
        String wrong = code.equals("0000") ? "1111" : "0000";
        ((EditText) a.findViewById(R.id.et_code)).setText(wrong);
        AccountTestSupport.click(a.findViewById(R.id.bt_reg));
        assertTrue(idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.et_code)).setText(code);
        AccountTestSupport.click(a.findViewById(R.id.bt_reg));
        assertTrue(idleUntil(a::isFinishing));
        assertEquals(LoginActivity.class.getName(),
                Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        login(phone, "pass1234");
        assertTrue(App.isLoggedIn());
        assertEquals(phone, App.getUserModel().mobile);
    }
}
