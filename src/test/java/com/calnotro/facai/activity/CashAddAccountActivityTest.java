package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Adding a withdrawal account (cash -> account -> add), confirmed with the SMS code: the account
 * manager then lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class CashAddAccountActivityTest {

    @Test
    public void addedAccountIsListed() throws Exception {
        login();
        String account = "u" + (int) (Math.random() * 100000) + "@example.com";
        CashAccountActivity accounts = Robolectric.buildActivity(CashAccountActivity.class).setup().get();
        CashAddAccountActivity a = Robolectric.buildActivity(CashAddAccountActivity.class,
                AccountTestSupport.clickStarts(accounts, R.id.iv_right)).setup().get();
        ((EditText) a.findViewById(R.id.et_account)).setText(account);
        ((EditText) a.findViewById(R.id.et_name)).setText("张小方");
        String before = AccountTestSupport.lastMessage(App.getUsername());
        AccountTestSupport.click(a.findViewById(R.id.bt_add));
        assertTrue(idleUntil(() -> {
            try {
                String now = AccountTestSupport.lastMessage(App.getUsername());
                return now != null && !now.equals(before);
            } catch (Exception e) {
                return false;
            }
        }));
        a.onReceiveMsg(AccountTestSupport.lastMessage(App.getUsername()));
        assertTrue(idleUntil(a::isFinishing));

        CashAccountActivity list = Robolectric.buildActivity(CashAccountActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_account);
        assertTrue(idleUntil(() -> {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                TextView tv = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_account);
                if (account.contentEquals(tv.getText())) {
                    return true;
                }
            }
            return false;
        }));
    }
}
