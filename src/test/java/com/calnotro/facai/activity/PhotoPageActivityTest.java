/*
 * Opens the detail of good 1001, taps the first page of its banner pager and builds the
 * PhotoPageActivity that the tap starts. It then checks the indicator as the pager moves between
 * the good's two pictures.
 */
package com.calnotro.facai.activity;

import static com.calnotro.facai.ShopTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.jsetime.android.R;

import com.calnotro.facai.widget.BannerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * A picture of a good's banner opens the full-screen pager of its pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPageActivityTest {

    @Test
    public void bannerPictureOpensThePicturePager() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("goodId", 1001);
        GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
        BannerLayout banner = detail.findViewById(R.id.banner_good);
        // The banner's first child is cast to its ViewPager. Its pages exist only after the
        // pictures load, hence the poll.
        ViewPager bannerPages = (ViewPager) banner.getChildAt(0);
        assertTrue(idleUntil(() -> bannerPages.getChildCount() > 0));
        bannerPages.getChildAt(0).performClick();

        Intent next = Shadows.shadowOf(detail).getNextStartedActivity();
        PhotoPageActivity photos = Robolectric.buildActivity(PhotoPageActivity.class, next).setup().get();
        TextView indicator = photos.findViewById(R.id.indicator);
        int index = next.getIntExtra("index", -1);
        // The indicator is one-based: index 0 shows 1/2 and index 1 shows 2/2.
        assertEquals((index + 1) + "/2", indicator.getText().toString());
        ((ViewPager) photos.findViewById(R.id.pager)).setCurrentItem(1 - index);
        assertEquals((2 - index) + "/2", indicator.getText().toString());
    }
}
