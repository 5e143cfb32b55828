/*
 * Tests withdrawing from the wallet. The amount that may be withdrawn is read from the intent the
 * wallet's cash button starts, and an amount above it disables the button and shows the refusal
 * text. A withdrawal of 10, confirmed and then fed the latest SMS message, finishes the screen.
 * After that the cash log shows -10.00元 and the wallet balance is 10 lower. A second test runs
 * under a comma-decimal locale and checks the limit after rounding to cents.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.idleUntilAnswered;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.utils.FormatUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;

/**
 * A withdrawal from the wallet's "cash" button: an amount above what may be withdrawn is refused;
 * one within it, confirmed with the SMS code, lowers the balance and is listed in the cash log.
 */
@RunWith(RobolectricTestRunner.class)
public class CashActivityTest {

    /**
     * Returns the wallet list's first row, a new view for each call. It waits until that row's
     * cash button has a click listener, which shows the wallet data is bound.
     */
    static View walletHeader(WalletActivity w) throws Exception {
        ListView lv = w.findViewById(R.id.lv_wallet);
        assertTrue(idleUntil(() -> lv.getAdapter().getView(0, null, lv).findViewById(R.id.bt_cash).hasOnClickListeners()));
        return lv.getAdapter().getView(0, null, lv);
    }

    @Test
    public void cashAboveRefusedWithinLowersBalance() throws Exception {
        login();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        View header = walletHeader(wallet);
        String before = ((TextView) header.findViewById(R.id.tv_balance)).getText().toString();
        View cashButton = header.findViewById(R.id.bt_cash);
        // getNextStartedActivity removes each intent it returns, so this loop empties the queue of
        // earlier starts.
        while (Shadows.shadowOf(wallet).getNextStartedActivity() != null) {
            // only the cash button's start counts
        }
        cashButton.performClick();
        Intent toCash = Shadows.shadowOf(wallet).getNextStartedActivity();
        // Cashable is the available amount minus the amount that cannot be withdrawn yet. For
        // example, 100 available and 30 not present gives 70.
        double cashable = toCash.getDoubleExtra("available", 0) - toCash.getDoubleExtra("non_present_amount", 0);

        CashActivity a = Robolectric.buildActivity(CashActivity.class, toCash).setup().get();
        assertTrue(idleUntil(() -> ((TextView) a.findViewById(R.id.tv_account)).getText().length() > 0));
        EditText money = a.findViewById(R.id.et_money);
        // One above the limit, e.g. 71 when cashable is 70, must be refused.
        money.setText(String.valueOf(cashable + 1));
        assertFalse(a.findViewById(R.id.bt_cash).isEnabled());
        assertEquals("输入金额超过可提现金额", ((TextView) a.findViewById(R.id.tv_cashmoney)).getText().toString());

        // 10 is within the limit in this flow.
        money.setText("10");
        AccountTestSupport.click(a.findViewById(R.id.bt_cash));
        PopupWindow confirm = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        confirm.getContentView().findViewById(R.id.tv_comfirm).performClick();
        // Waits until a popup newer than the confirmation has been shown.
        assertTrue(idleUntil(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != confirm));
        // The user's latest message is handed to the screen as if it had just been received.
        a.onReceiveMsg(AccountTestSupport.lastMessage(App.getUsername()));
        assertTrue(idleUntil(a::isFinishing));
        assertEquals(WalletRechargeResultActivity.class.getName(),
                Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        // A new CashLogActivity is built so the log is loaded after the withdrawal.
        CashLogActivity log = Robolectric.buildActivity(CashLogActivity.class).setup().get();
        ListView months = log.findViewById(R.id.lv_cashlog);
        assertTrue(idleUntilAnswered()); // the list counts its load-more footer before the months come
        assertTrue(idleUntil(() -> months.getAdapter().getCount() > 0));
        // The first month's first entry is the newest withdrawal.
        View lastCash = ((ViewGroup) months.getAdapter().getView(0, null, months).findViewById(R.id.ll_cashlog)).getChildAt(0);
        assertEquals("-10.00元", ((TextView) lastCash.findViewById(R.id.tv_amount)).getText().toString());

        WalletActivity after = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The old balance text may contain thousands separators, which are removed before parsing.
        // For example, "1,234.50" becomes 1234.5, then 1224.5, formatted the same way as the
        // screen.
        assertEquals(FormatUtils.formatPrice(Double.parseDouble(before.replace(",", "")) - 10),
                ((TextView) walletHeader(after).findViewById(R.id.tv_balance)).getText().toString());
    }

    /** Where the decimal separator is a comma, the screen still opens and rounds to cents. */
    @Test
    public void opensWhereTheDecimalSeparatorIsAComma() throws Exception {
        login();
        // The default locale is saved and restored in finally, so later tests in the same JVM keep
        // it.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // 100.456 minus 0.3 is 100.156, which rounds to 100.16 (rounding each amount first
            // gives 100.46 - 0.30, also 100.16). So 100.17 is over the limit, and the refusal
            // shows the amount was parsed despite the comma separator.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashActivity.class)
                    .putExtra("available", 100.456).putExtra("non_present_amount", 0.3);
            CashActivity a = Robolectric.buildActivity(CashActivity.class, intent).setup().get();
            assertTrue(idleUntilAnswered());
            ((EditText) a.findViewById(R.id.et_money)).setText("100.17");
            assertEquals("输入金额超过可提现金额", ((TextView) a.findViewById(R.id.tv_cashmoney)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
