/*
 * Opens the tracking screen for a delivered order and checks that its package events are shown.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static com.calnotro.facai.activity.OrderDetailActivityTest.openFor;
import static com.calnotro.facai.activity.ShopCarFragmentTest.texts;
import static com.calnotro.facai.activity.ShopCarFragmentTest.freshLogin;
import static org.junit.Assert.assertTrue;

import android.view.View;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The tracking of a delivered order (the detail's "订单跟踪"): its package with the events.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTrackingActivityTest {

    @Test
    public void trackingShowsThePackageEvents() throws Exception {
        freshLogin();
        View track = openFor(OrderTrackingActivity.class, "orderId", "SO20261120003").findViewById(R.id.ll_track);
        // The wait ends once the signed-for event appears. The first and last events are then both
        // checked in the joined text.
        idleUntil(() -> texts(track).contains("已签收"));

        String shown = texts(track);
        assertTrue(shown, shown.contains("快件已签收"));
        assertTrue(shown, shown.contains("订单已付款，等待仓库打包"));
    }
}
