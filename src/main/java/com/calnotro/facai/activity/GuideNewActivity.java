/*
 * Shows a swipeable guide of four full-screen images in a ViewPager, with a dot indicator that
 * uses the worm animation, and leaves for MainActivity when the skip or open text is tapped.
 * onCreate builds one ImageView per drawable in IMGS, gives the list to the shared banner adapter,
 * binds the indicator to the pager, and shows the open button only while the last page is
 * selected. Both click handlers go through toLogin, which finishes this activity so that back does
 * not return to the guide.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.common.BaseActivity;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 新手引导
 */

@ContentView(R.layout.activity_guide_new)
public class GuideNewActivity extends BaseActivity {
    @ViewInject(R.id.vp_guide)
    private ViewPager vp_guide;

    @ViewInject(R.id.vp_indicator)
    private PageIndicatorView vp_indicator;

    @ViewInject(R.id.tv_open)
    private TextView tv_open;

    /**
     * Array order is page order. The page at index IMGS.length - 1 (3 with four images) is the one
     * that reveals tv_open, so adding or removing images moves that page with it.
     */
    private static final int[] IMGS = new int[]{
            R.drawable.guide_new1, R.drawable.guide_new2
            , R.drawable.guide_new3, R.drawable.guide_new4
    };

    @ViewInject(R.id.tv_jump)
    private TextView tv_jump;

    @Event({R.id.tv_jump,})
    private void jumpClick(View view) {
        toLogin();
    }

    @Event({R.id.tv_open,})
    private void openClick(View view) {
        toLogin();
    }

    /**
     * Opens MainActivity, not a login screen, and then calls finish() so the guide is removed from
     * the back stack.
     */
    private void toLogin() {
        startActivity(new Intent(ctx, MainActivity.class));
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < IMGS.length; i++) {
            ImageView imageView = new ImageView(ctx);
            imageView.setLayoutParams(new ViewPager.LayoutParams());
            imageView.setImageResource(IMGS[i]);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            views.add(imageView);
        }

        HomeAdapter.BannerPagerAdapter adapter = new HomeAdapter.BannerPagerAdapter(views);
        vp_guide.setAdapter(adapter);
        // The indicator is bound after setAdapter, so the pager already holds its pages when the
        // indicator attaches to it.
        vp_indicator.setViewPager(vp_guide);
        vp_indicator.setUnselectedColor(ContextCompat.getColor(ctx, R.color.myfontd));
        vp_indicator.setSelectedColor(ContextCompat.getColor(ctx, R.color.guide_red));
        vp_indicator.setRadius(4);
        vp_indicator.setPadding(8);
        vp_indicator.setAnimationType(AnimationType.WORM);
        vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Runs only when the page changes, so tv_open keeps its layout visibility on the
                // first page until the user swipes. Then, with pages 0 to 3, page 3 makes it
                // VISIBLE and any other page sets it to GONE.
                tv_open.setVisibility(position == IMGS.length - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
