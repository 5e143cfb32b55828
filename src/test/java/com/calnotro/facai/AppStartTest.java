/*
 * Walks the start path as a user would. It checks that the launcher is the guide, pages to the end
 * so the open button appears, and clicks it. The started main screen is then built from the
 * captured intent, because Robolectric does not start the next activity itself, and its tabs and
 * first fragment are inspected.
 */
package com.calnotro.facai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.GuideNewActivity;
import com.calnotro.facai.activity.HomeFragment;
import com.calnotro.facai.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The app starts as Android starts it: App, then the manifest's LAUNCHER, the guide, whose open
 * button (shown on the last page) leads to the main screen with its five tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherGuideOpensMainScreenWithFiveTabs() throws InterruptedException {
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Pins the launcher, so a manifest change that makes another screen the entry point fails
        // here.
        assertEquals(GuideNewActivity.class.getName(), launch.getComponent().getClassName());

        GuideNewActivity guide = Robolectric.buildActivity(GuideNewActivity.class, launch).setup().get();
        ViewPager pager = guide.findViewById(R.id.vp_guide);
        View open = guide.findViewById(R.id.tv_open);
        assertEquals(View.GONE, open.getVisibility());
        // Jumps straight to the last page; checking visibility before and after shows the button
        // depends on the page.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        assertEquals(View.VISIBLE, open.getVisibility());
        Thread.sleep(310); // xUtils' @Event drops a click within 300 ms of the previous one
        open.performClick();

        Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The guide must finish as it starts the main screen.
        assertTrue(guide.isFinishing());

        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] tabs = {R.id.rb_home, R.id.rb_find, R.id.rb_cheap, R.id.rb_cart, R.id.rb_me};
        for (int tab : tabs) {
            assertTrue(main.findViewById(tab) instanceof RadioButton);
        }
        // The container already holds the home fragment right after setup, so home is the tab
        // shown first.
        Fragment shown = ((MainActivity) main).getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull(shown);
        assertTrue(shown instanceof HomeFragment);
    }
}
