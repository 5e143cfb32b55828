/*
 * Pays unpaid orders of seed_order.json on PayActivity through three channels and checks the
 * result on the order detail. openPay starts the screen with an orderId and waits for its amount
 * and notify url, balance parses the wallet line, and status opens OrderDetailActivity and reads
 * its status. popup returns the latest popup window, which here is the password keypad. Only the
 * wallet payment changes the order; the Alipay and WeChat paths leave it at 待付款.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.activity.ShopCarFragmentTest.next;
import static com.calnotro.facai.activity.ShopCarFragmentTest.open;
import static com.calnotro.facai.activity.ShopCarFragmentTest.tap;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.ShopTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import core.ApiUrls;

/**
 * Paying an unpaid order (seed_order.json) on PayActivity, opened as PayActivity.toPay does from
 * the submit screen, the order list and the order detail.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private static PayActivity openPay(String orderNo) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra("orderId", orderNo);
        PayActivity pay = open(PayActivity.class, intent);
        TextView needPay = pay.findViewById(R.id.tv_needpay);
        // The wait needs both the amount shown and the notify url set. The result of idleUntil is
        // not asserted, so a timeout shows up only in the checks that follow.
        idleUntil(() -> needPay.getText().length() > 0 && !ApiUrls.AliNotifyUrl.orderNotifyUrl.isEmpty());
        return pay;
    }

    private static double balance(PayActivity pay) {
        String text = ((TextView) pay.findViewById(R.id.tv_walletpay)).getText().toString();
        // The regex keeps just the number after 可用余额:, so a line ending in 可用余额:250.50 yields
        // 250.5. Without that label, replaceAll leaves the text unchanged and parseDouble throws.
        return Double.parseDouble(text.replaceAll(".*可用余额:([0-9.]+).*", "$1"));
    }

    private static String status(String orderNo) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("orderId", orderNo);
        TextView status = open(OrderDetailActivity.class, intent).findViewById(R.id.tv_status);
        idleUntil(() -> status.getText().length() > 0);
        // Read from a new detail screen on each call, so the status reflects the order after any
        // payment.
        return status.getText().toString();
    }

    static PopupWindow popup() {
        // Returns null until some popup window has been shown in the application.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void walletBalancePaysTheOrder() throws Exception {
        freshLogin();
        PayActivity pay = openPay("SO20261213801");
        double before = balance(pay);

        tap(pay.findViewById(R.id.ll_walletpay));
        tap(pay.findViewById(R.id.bt_comfirm));
        // The keypad is a popup window, so it is found through the application rather than through
        // the activity.
        idleUntil(() -> popup() != null && popup().isShowing());
        View keys = popup().getContentView();
        int[] digits = {R.id.key0, R.id.key1, R.id.key2, R.id.key3, R.id.key4, R.id.key5, R.id.key6,
                R.id.key7, R.id.key8, R.id.key9};
        // Each digit of the code taps its key: c - '0' turns '7' into 7, which picks R.id.key7
        // from the array.
        for (char c : AccountTestSupport.lastCode(ShopTestSupport.PHONE).toCharArray()) { // the SMS code
            keys.findViewById(digits[c - '0']).performClick();
        }
        // The result view appears only after the payment completes, hence the poll for its
        // existence.
        idleUntil(() -> pay.findViewById(R.id.tv_payresult) != null);

        assertEquals("金额：¥138.00元", ((TextView) pay.findViewById(R.id.tv_payresult)).getText().toString());
        assertEquals("已付款", status("SO20261213801"));
        // Reopening the pay screen reads the balance after payment, which must be 138 lower, the
        // amount the result shows.
        assertEquals(before - 138, balance(openPay("SO20261213801")), 0.001);
    }

    @Test
    public void alipayLeavesTheOrderUnpaid() throws Exception {
        freshLogin();
        PayActivity pay = openPay("SO20261213802");

        tap(pay.findViewById(R.id.ll_alipay));
        tap(pay.findViewById(R.id.bt_comfirm));
        assertTrue(idleUntil(() -> "支付宝支付不可用，订单未支付".equals(ShadowToast.getTextOfLatestToast())));

        assertFalse(pay.isFinishing());
        assertEquals("待付款", status("SO20261213802"));
    }

    @Test
    public void weChatOpensTheOutsidePayPageAndLeavesTheOrderUnpaid() throws Exception {
        freshLogin();
        PayActivity pay = openPay("SO20261213802");

        tap(pay.findViewById(R.id.ll_wxpay));
        tap(pay.findViewById(R.id.bt_comfirm));
        Intent web = next(pay, WebViewActivity.class);

        assertTrue(web.getStringExtra("url").contains("/api/order/yee_pay_page"));
        assertEquals("待付款", status("SO20261213802"));
    }
}
