// Stands in for PageIndicatorView (com.rd), which no registry serves: a row of dots, one per page
// of a ViewPager, the current page's dot in the selected colour. setViewPager follows the pager's
// page count and scrolling; radius and padding (space between dots) are in dp.
package com.rd;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private static final int DEFAULT_RADIUS_DP = 6;
    private static final int DEFAULT_PADDING_DP = 8;

    private int count = 0;
    private int selection = 0;
    /** Page being scrolled away from, and how far (0..1) towards the next one. */
    private int scrollPosition = 0;
    private float scrollOffset = 0f;

    private int radiusPx;
    private int paddingPx;
    private int selectedColor = 0xFFFFFFFF;
    private int unselectedColor = 0x88FFFFFF;
    private AnimationType animationType = AnimationType.NONE;

    private ViewPager viewPager;
    private PagerAdapter observedAdapter;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private final DataSetObserver countObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateCountFromPager();
        }
    };

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        // The AttributeSet is passed on to View only and no piv_ values are read from it, unlike
        // the library's indicator, whose XML attributes set radius, padding, colours and animation
        // type.
        super(context, attrs, defStyle);
        radiusPx = dp(DEFAULT_RADIUS_DP);
        paddingPx = dp(DEFAULT_PADDING_DP);
        paint.setStyle(Paint.Style.FILL);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    // ---- what the callers set ----

    /** Follows the pager: one dot per page, the current page selected, moving as it scrolls. */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(this);
        updateCountFromPager();
        selection = pager.getCurrentItem();
        scrollPosition = selection;
        scrollOffset = 0f;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    /** Dot radius in dp. */
    public void setRadius(int radiusDp) {
        radiusPx = dp(Math.max(0, radiusDp));
        requestLayout();
        invalidate();
    }

    /** Space between two dots in dp. */
    public void setPadding(int paddingDp) {
        paddingPx = dp(Math.max(0, paddingDp));
        requestLayout();
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
        animationType = type == null ? AnimationType.NONE : type;
        invalidate();
    }

    private void updateCountFromPager() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        if (adapter != observedAdapter) {
            if (observedAdapter != null) {
                try {
                    observedAdapter.unregisterDataSetObserver(countObserver);
                } catch (IllegalStateException ignored) {
                    // was not registered
                }
            }
            observedAdapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(countObserver);
            }
        }
        int newCount = adapter == null ? 0 : adapter.getCount();
        if (newCount != count) {
            count = newCount;
            if (selection >= count) {
                selection = Math.max(0, count - 1);
            }
            requestLayout();
        }
        invalidate();
    }

    // ---- ViewPager.OnPageChangeListener ----

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() != count) {
            updateCountFromPager();
        }
        scrollPosition = position;
        scrollOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // The selected dot moves at once with no timed animation, whereas the library's indicator
        // animates a change of selection.
        selection = position;
        if (scrollOffset == 0f) {
            scrollPosition = position;
        }
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            scrollPosition = selection;
            scrollOffset = 0f;
            invalidate();
        }
    }

    // ---- size and drawing ----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = radiusPx * 2;
        int wantedWidth = count == 0 ? 0 : count * diameter + (count - 1) * paddingPx;
        wantedWidth += getPaddingLeft() + getPaddingRight();
        int wantedHeight = diameter + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    private float dotCenterX(int index, float startX) {
        return startX + radiusPx + index * (radiusPx * 2 + paddingPx);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        int diameter = radiusPx * 2;
        float rowWidth = count * diameter + (count - 1) * paddingPx;
        float contentLeft = getPaddingLeft();
        float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float startX = contentLeft + (contentWidth - rowWidth) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        paint.setColor(unselectedColor);
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(dotCenterX(i, startX), cy, radiusPx, paint);
        }

        paint.setColor(selectedColor);
        if (animationType == AnimationType.WORM && scrollOffset > 0f && scrollPosition + 1 < count) {
            // The worm's head runs ahead in the first half of the drag, its tail catches up in the
            // second half.
            float from = dotCenterX(scrollPosition, startX);
            float to = dotCenterX(scrollPosition + 1, startX);
            float head = scrollOffset < 0.5f ? from + (to - from) * (scrollOffset * 2f) : to;
            float tail = scrollOffset < 0.5f ? from : from + (to - from) * ((scrollOffset - 0.5f) * 2f);
            rect.set(tail - radiusPx, cy - radiusPx, head + radiusPx, cy + radiusPx);
            canvas.drawRoundRect(rect, radiusPx, radiusPx, paint);
        } else {
            int index = Math.min(Math.max(selection, 0), count - 1);
            canvas.drawCircle(dotCenterX(index, startX), cy, radiusPx, paint);
        }
    }
}
