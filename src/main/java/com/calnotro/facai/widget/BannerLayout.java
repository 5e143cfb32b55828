/*
 * A FrameLayout holding a ViewPager and a row of dot views, both fed from a copied URL list. With
 * two or more URLs the adapter reports far more pages than pictures and maps each page to position
 * % size, which is what makes swiping wrap. playTask, posted on a main-thread Handler, moves one
 * page ahead and reposts itself; touch, attach and detach cancel or restart it, and every page
 * change recolors the dots.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.calnotro.facai.common.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per URL, dots at the bottom for the current page, endless paging in both
 * directions and auto-play every few seconds while it has more than one picture. Touching it holds
 * the auto-play; a tap reports the picture's position in the URL list.
 */
public class BannerLayout extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Milliseconds between automatic page turns.
     */
    private static final int AUTO_PLAY_INTERVAL = 4000;
    /** Pages on each side of the start page, so the user never reaches an end when swiping. */
    private static final int LOOP_PAGES = 10000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<String> urls = new ArrayList<>();
    private OnBannerItemClickListener listener;
    /**
     * Cleared by stopAutoPlay; setViewUrls, touch release and reattaching restart playback only
     * while it is true.
     */
    private boolean autoPlay = true;

    private final Runnable playTask = new Runnable() {
        @Override
        public void run() {
            // Stops the loop, without reposting, once the list has one picture or none.
            if (urls.size() > 1) {
                // From the start page there are size × 10000 − 1 pages ahead, 29999 for three
                // pictures, before the last page is reached.
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                handler.postDelayed(this, AUTO_PLAY_INTERVAL);
            }
        }
    };

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        // Added first so the indicator, added next, draws on top of the pager.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        indicator.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is the virtual page, reduced to the list index before the dot is
                // chosen.
                selectDot(realPosition(position));
            }
        });
    }

    /**
     * Shows these pictures from the first one; the list is copied. Auto-play starts with two or
     * more pictures unless stopAutoPlay was called.
     */
    public void setViewUrls(List<String> viewUrls) {
        urls.clear();
        if (viewUrls != null) {
            urls.addAll(viewUrls);
        }
        // A new adapter makes the pager drop pages built for the previous list.
        pager.setAdapter(new BannerAdapter());
        // Starting at size × 10000 lands on index 0 in the middle of the virtual range: page 30000
        // of 60000 for three pictures.
        int start = urls.size() > 1 ? urls.size() * LOOP_PAGES : 0;
        pager.setCurrentItem(start, false);
        // Built after positioning so selectDot marks the dot for the current page.
        buildDots();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.listener = listener;
    }

    public void startAutoPlay() {
        autoPlay = true;
        // Removing first keeps a single pending playTask, so repeated calls do not speed up the
        // carousel.
        handler.removeCallbacks(playTask);
        if (urls.size() > 1) {
            handler.postDelayed(playTask, AUTO_PLAY_INTERVAL);
        }
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(playTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // After stopAutoPlay, touches never restart playback.
        if (autoPlay) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // Cancels the pending turn so the page does not move under the finger.
                handler.removeCallbacks(playTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // Release or cancel starts a full interval from that moment.
                startAutoPlay();
            }
        }
        // Events always continue to the pager; this only watches them.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            startAutoPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops page turns while detached; onAttachedToWindow restarts them.
        handler.removeCallbacks(playTask);
    }

    private int realPosition(int position) {
        // With three URLs page 30004 maps to index 1; an empty list maps every page to 0.
        return urls.isEmpty() ? 0 : position % urls.size();
    }

    private void buildDots() {
        indicator.removeAllViews();
        // A single picture gets no dots.
        if (urls.size() <= 1) {
            return;
        }
        for (int i = 0; i < urls.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        selectDot(realPosition(pager.getCurrentItem()));
    }

    private void selectDot(int index) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            // Every dot gets a new oval drawable on each call; an index outside the range leaves
            // no dot in the selected color.
            shape.setColor(i == index ? Color.WHITE : Color.parseColor("#80ffffff"));
            indicator.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(float value) {
        // Truncates toward zero: 6 dp at density 2.75 gives 16.5, so 16 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero or one URL gives the real count, so a single picture cannot be swiped.
            if (urls.size() <= 1) {
                return urls.size();
            }
            // Two copies of the LOOP_PAGES range, which puts the start page size × LOOP_PAGES in
            // the middle.
            return urls.size() * LOOP_PAGES * 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The ImageView returned by instantiateItem doubles as the page's key object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Captured so a click reports the URL-list index, not the virtual page number.
            final int index = realPosition(position);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.loadUrl(getContext(), imageView, urls.get(index));
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages leaving the pager's kept range are removed, so only a few ImageViews exist at
            // once however large getCount is.
            container.removeView((View) object);
        }
    }
}
