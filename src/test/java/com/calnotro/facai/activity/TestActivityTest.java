/*
 * Checks the debug overlay end to end. A click on the debug screen's button records a service
 * start, which the test turns into a TestService with buildService. A MainActivity opened on tab 2
 * then makes a network call, and the call's name and its answer must both show up in the overlay's
 * info text. A touch on the close button must make the service stop itself, and the controller
 * then destroys it.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.jsetime.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * The debug screen's overlay (TestActivity's service button starts TestService): it shows the
 * request and answer of a call the app makes while it runs, and its close button ends it cleanly.
 */
@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void overlayShowsACallAndCloses() throws Exception {
        TestActivity screen = Robolectric.buildActivity(TestActivity.class).setup().get();
        AccountTestSupport.click(screen.findViewById(R.id.tv_toservice));
        // The click only records the start request in Robolectric, and no service exists until
        // buildService below creates one from this intent.
        Intent start = Shadows.shadowOf(screen).getNextStartedService();
        ServiceController<TestService> overlay = Robolectric.buildService(TestService.class, start).create();
        TextView info = overlay.get().mFloatLayout.findViewById(R.id.tv_info);

        // the find tab asks for the category tree
        Intent toFind = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("index", 2);
        Robolectric.buildActivity(MainActivity.class, toFind).setup();
        assertTrue(idleUntil(() -> info.getText().toString().contains("goods_category_list")));
        assertTrue(info.getText().toString().contains("响应:{\"error\": 0"));

        long now = SystemClock.uptimeMillis();
        // The event goes through dispatchTouchEvent, so any touch listener on the button receives
        // it, and no ACTION_UP follows.
        overlay.get().mFloatLayout.findViewById(R.id.btn_window_close)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(Shadows.shadowOf(overlay.get()).isStoppedBySelf());
        overlay.destroy();
    }
}
