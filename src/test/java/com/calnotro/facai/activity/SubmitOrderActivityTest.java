package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.activity.ShopCarFragmentTest.next;
import static com.calnotro.facai.activity.ShopCarFragmentTest.open;
import static com.calnotro.facai.activity.ShopCarFragmentTest.putInCart;
import static com.calnotro.facai.activity.ShopCarFragmentTest.settleToSubmit;
import static com.calnotro.facai.activity.ShopCarFragmentTest.tap;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static com.calnotro.facai.activity.ShopCarFragmentTest.BUYER;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The submit screen with a coupon (UseTicketActivity) and points (UsePointActivity) taken off:
 * the order the shop places asks for the same amount the screen showed.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitOrderActivityTest {

    @Test
    public void couponAndPointsLowerTheOrderAmount() throws Throwable {
        freshLogin(BUYER);
        putInCart(1);
        SubmitOrderActivity submit = settleToSubmit();
        TextView total = submit.findViewById(R.id.tv_payprice);
        String full = total.getText().toString();

        tap(submit.findViewById(R.id.ll_ticket));
        UseTicketActivity tickets = open(UseTicketActivity.class, next(submit, UseTicketActivity.class));
        ListView list = tickets.findViewById(R.id.lv_ticket);
        list.getAdapter().getView(1, null, list).performClick(); // the 5 yuan coupon
        tap(tickets.findViewById(R.id.btn_commit));
        tap(submit.findViewById(R.id.ll_point));
        tap(open(UsePointActivity.class, next(submit, UsePointActivity.class))
                .findViewById(R.id.bt_commit)); // 100 of the 120 points: 1 yuan
        idleUntil(() -> !total.getText().toString().equals(full));

        double shown = Double.parseDouble(total.getText().toString().replaceAll("[^0-9.]", ""));
        assertEquals(Double.parseDouble(full.replaceAll("[^0-9.]", "")) - 6, shown, 0.001);
        tap(submit.findViewById(R.id.btn_submit));
        PayActivity pay = open(PayActivity.class, next(submit, PayActivity.class));
        TextView needPay = pay.findViewById(R.id.tv_needpay);
        idleUntil(() -> needPay.getText().length() > 0);
        assertEquals(shown, Double.parseDouble(needPay.getText().toString().replace("¥", "")), 0.001);
    }
}
