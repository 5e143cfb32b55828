/*
 * Drives the group-buy form end to end against the stub shop. The test logs in, opens the main
 * screen and taps the home poster that leads to the form. It then picks a region from the popup,
 * types a need and submits. Login comes first so that the form has a user whose phone it can
 * prefill.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.ShopTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The group-buy form (GroupBuyActivity, the home page's "我要团购" link, of type 11): with name and phone
 * prefilled from the user, a picked region and a need typed in, the shop accepts it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyActivityTest {

    @Test
    public void filledFormIsAccepted() throws Exception {
        // Without a logged-in user the phone field would have nothing to prefill, and the phone
        // assertion below would fail.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragmentTest.homePoster(main, HomeFragmentTest.POSTERS_HOME, 1).performClick(); // 我要团购
        // The intent the main screen recorded is checked to target GroupBuyActivity and is then
        // turned into a live form.
        GroupBuyActivity form = ShopCarFragmentTest.open(GroupBuyActivity.class, ShopCarFragmentTest.next(main, GroupBuyActivity.class));
        assertEquals("13800000000", ((EditText) form.findViewById(R.id.et_phone)).getText().toString());
        Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the last one
        form.findViewById(R.id.ll_inputaddress).performClick();
        // The region picker is a popup window. Confirming it with its default selection fills
        // tv_address, which the next assertion expects to be non-empty.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        assertTrue(((TextView) form.findViewById(R.id.tv_address)).getText().length() > 0);
        ((EditText) form.findViewById(R.id.et_want)).setText("婚庆四件套 50 套");
        Thread.sleep(350); // xUtils drops an @Event click within 300 ms of the last one
        form.findViewById(R.id.bt_commit).performClick();
        // Submission answers asynchronously, so the test waits for the form to finish itself
        // before it reads the toast.
        assertTrue(idleUntil(form::isFinishing));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }
}
