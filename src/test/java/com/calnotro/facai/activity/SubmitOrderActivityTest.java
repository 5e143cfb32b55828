/*
 * One test chains helpers from GetTicketActivityTest and ShopCarFragmentTest: BUYER claims two
 * coupons, puts three units in the cart and settles to the submit screen. It then picks the 10
 * yuan coupon on UseTicketActivity and confirms the points on UsePointActivity, opening each
 * screen from the intent the submit screen started. After the submit screen's total changes, the
 * test checks the amount on PayActivity, the unused coupons on MyTicketActivity and the first row
 * of PointListActivity, all for the same logged-in BUYER.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.activity.GetTicketActivityTest.claim;
import static com.calnotro.facai.activity.GetTicketActivityTest.rowWith;
import static com.calnotro.facai.activity.ShopCarFragmentTest.next;
import static com.calnotro.facai.activity.ShopCarFragmentTest.open;
import static com.calnotro.facai.activity.ShopCarFragmentTest.putInCart;
import static com.calnotro.facai.activity.ShopCarFragmentTest.rowOf;
import static com.calnotro.facai.activity.ShopCarFragmentTest.settleToSubmit;
import static com.calnotro.facai.activity.ShopCarFragmentTest.tap;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static com.calnotro.facai.activity.ShopCarFragmentTest.BUYER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The submit screen with a coupon claimed on GetTicketActivity (chosen on UseTicketActivity) and
 * points (UsePointActivity) taken off: the order the shop places asks for the same amount the
 * screen showed, the coupon leaves my unused coupons and the points list shows the points spent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the claim buttons are checked as laid out on a phone
public class SubmitOrderActivityTest {

    @Test
    public void couponAndPointsLowerTheOrderAmount() throws Throwable {
        freshLogin(BUYER);
        GetTicketActivity center = Robolectric.buildActivity(GetTicketActivity.class).setup().get();
        // Claims the coupon whose row shows this text, through GetTicketActivityTest's helper.
        claim(center, "满200元减10元");
        claim(center, "满800元减30元");
        putInCart(3); // 3 x 89 yuan: over the 200 yuan the claimed 10 yuan coupon asks for
        SubmitOrderActivity submit = settleToSubmit();
        TextView total = submit.findViewById(R.id.tv_payprice);
        // Kept as the whole text, prefix included, both to see when the total changes and to work
        // out the expected amount.
        String full = total.getText().toString();

        tap(submit.findViewById(R.id.ll_ticket));
        UseTicketActivity tickets = open(UseTicketActivity.class, next(submit, UseTicketActivity.class));
        ListView list = tickets.findViewById(R.id.lv_ticket);
        // Only checked to be offered; it is not chosen, since 3 x 89 = 267 yuan is below its 800
        // yuan threshold.
        assertTrue(rowOf(list, "满800元减30元") >= 0); // both claimed coupons are offered
        list.getAdapter().getView(rowOf(list, "满200元减10元"), null, list).performClick();
        tap(tickets.findViewById(R.id.btn_commit));
        tap(submit.findViewById(R.id.ll_point));
        tap(open(UsePointActivity.class, next(submit, UsePointActivity.class))
                .findViewById(R.id.bt_commit)); // 100 of the 120 points: 1 yuan
        // The wait ends at the first change, so both the coupon and the points must be in the
        // total the assertion reads.
        idleUntil(() -> !total.getText().toString().equals(full));

        // Removing every character but digits and dots turns a text such as 合计：¥100.00 into
        // 100.00.
        double shown = Double.parseDouble(total.getText().toString().replaceAll("[^0-9.]", ""));
        // 11 = the 10 yuan coupon plus 1 yuan for 100 points; for example a full total of 267.00
        // must become 256.00, with 0.001 allowing for double rounding.
        assertEquals(Double.parseDouble(full.replaceAll("[^0-9.]", "")) - 11, shown, 0.001);
        tap(submit.findViewById(R.id.btn_submit));
        PayActivity pay = open(PayActivity.class, next(submit, PayActivity.class));
        TextView needPay = pay.findViewById(R.id.tv_needpay);
        idleUntil(() -> needPay.getText().length() > 0);
        // The pay screen shows the amount with a ¥ prefix; without it, the number must equal the
        // discounted total.
        assertEquals(shown, Double.parseDouble(needPay.getText().toString().replace("¥", "")), 0.001);

        // the coupon is used: my unused coupons keep only the other one claimed
        MyTicketActivity mine = Robolectric.buildActivity(MyTicketActivity.class).setup().get();
        // The wait is for the coupon that must remain, so the list has loaded before the absence
        // of the used coupon is checked.
        assertTrue(idleUntil(() -> mine.findViewById(R.id.lv_ticket) != null
                && rowWith(mine.findViewById(R.id.lv_ticket), "满800元减30元") != null));
        assertNull(rowWith(mine.findViewById(R.id.lv_ticket), "满200元减10元"));
        ListView points = Robolectric.buildActivity(PointListActivity.class).setup().get()
                .findViewById(R.id.lv_point);
        assertTrue(idleUntil(() -> points.getAdapter().getCount() > 0));
        // Row 0 must be the points this order spent, shown as -100.
        assertEquals("-100", ((TextView) points.getAdapter().getView(0, null, points)
                .findViewById(R.id.tv_change)).getText().toString());
    }
}
