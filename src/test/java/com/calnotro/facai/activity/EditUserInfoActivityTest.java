package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The me tab's profile entry: the nickname typed on EditUserNameActivity comes back to
 * EditUserInfoActivity, is saved on leaving it and shows on the me tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {

    @Test
    public void newNicknameShowsOnMeTab() throws Exception {
        login("13900000000", "654321");
        String nick = "观光" + (int) (Math.random() * 10000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", 4)).setup().get();
        ActivityController<EditUserInfoActivity> info = Robolectric.buildActivity(EditUserInfoActivity.class,
                AccountTestSupport.clickStarts(main, R.id.iv_edituserinfo)).setup();
        Intent toName = AccountTestSupport.clickStarts(info.get(), R.id.et_settingd_name);

        EditUserNameActivity name = Robolectric.buildActivity(EditUserNameActivity.class, toName).setup().get();
        ((EditText) name.findViewById(R.id.et_name)).setText(nick);
        info.newIntent(AccountTestSupport.clickStarts(name, R.id.btn_ok));
        info.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(idleUntil(info.get()::isFinishing));

        assertTrue(idleUntil(() -> main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MeFragment && f.getView() != null)
                .anyMatch(f -> nick.contentEquals(((TextView) f.getView().findViewById(R.id.tv_name)).getText()))));
    }
}
