package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.idleUntilAnswered;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The 纺贷宝 item of the me tab opens the P2P hub; with both lenders open for user 1 it shows the
 * loan list, where user 1's loans are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class P2PEnterActivityTest {

    @Test
    public void meTabItemOpensHubOnLoanList() throws Exception {
        login();
        Intent hub = tapMeTabHub();
        assertEquals(P2PEnterActivity.class.getName(), hub.getComponent().getClassName());
        assertEquals(3, hub.getIntExtra("index", -1));

        P2PEnterActivity enter = Robolectric.buildActivity(P2PEnterActivity.class, hub).setup().get();
        assertTrue(idleUntil(() -> rowWithNumber(enter, "9001") != null));
    }

    /** Moving from the loan list to the 纺贷宝 introduction tab hides the list. */
    @Test
    public void anotherTabHidesTheLoanList() throws Exception {
        P2PEnterActivity enter = openOnLoanList();
        enter.findViewById(R.id.rb_p2p_tab2).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : enter.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.container) {
                assertEquals(f.getClass().getSimpleName(), f instanceof P2PIntroduceFragment, !f.isHidden());
            }
        }
    }

    /** The home tab, opened from the loan list, stays when its status (both lenders open) arrives. */
    @Test
    public void homeTabStaysWhenItsStatusArrives() throws Exception {
        P2PEnterActivity enter = openOnLoanList();
        enter.findViewById(R.id.rb_p2p_tab1).performClick();
        assertTrue(idleUntilAnswered());
        assertTrue(((RadioButton) enter.findViewById(R.id.rb_p2p_tab1)).isChecked());
    }

    /** Logs user 1 in and opens the hub on its loan list, loaded. */
    static P2PEnterActivity openOnLoanList() throws InterruptedException {
        login();
        P2PEnterActivity enter = Robolectric.buildActivity(P2PEnterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), P2PEnterActivity.class).putExtra("index", 3))
                .setup().get();
        assertTrue(idleUntil(() -> rowWithNumber(enter, "9001") != null));
        return enter;
    }

    /** Taps the me tab's P2P item (tv_myshared); returns the screen it starts. */
    static Intent tapMeTabHub() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("index", 4)).setup().get();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the last one
        main.findViewById(R.id.tv_myshared).performClick();
        assertTrue(idleUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null));
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** The loan row of the list tab whose number ends with the loan's number, or null. */
    static View rowWithNumber(P2PEnterActivity enter, String loanNo) {
        ListView list = enter.findViewById(R.id.lv_p2plist);
        ListAdapter adapter = list == null ? null : list.getAdapter();
        for (int i = 2; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView no = row.findViewById(R.id.tv_p2p_no);
            if (no != null && no.getText().toString().endsWith(loanNo)) {
                return row;
            }
        }
        return null;
    }
}
