// Stands in for the cptr pull-to-refresh library's PtrFrameLayout (com.chanven.lib.cptr), which no
// registry serves. A FrameLayout holding one content child (from the layout file) and a header
// above it: dragging down while the PtrHandler allows it pulls the content down; releasing past the
// header's height starts a refresh (PtrHandler.onRefreshBegin) that holds the header open until
// refreshComplete(). With load-more on, a footer row is added to the content list (a ListView, or a
// RecyclerView whose adapter is a HeaderWrapperAdapter) and the LoadMoreListener is called when the
// list is scrolled to its end or the footer is tapped, until loadMoreComplete(false).
package com.chanven.lib.cptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.loadmore.LoadMoreListener;
import com.chanven.lib.cptr.recyclerview.HeaderWrapperAdapter;

public class PtrFrameLayout extends FrameLayout {

    protected static final int STATUS_INIT = 1;
    protected static final int STATUS_PREPARE = 2;
    protected static final int STATUS_LOADING = 3;
    protected static final int STATUS_COMPLETE = 4;

    /** Finger travel per pixel of content travel. */
    private static final float RESISTANCE = 1.7f;
    /** Pulled this many header heights, a release starts the refresh. */
    private static final float RATIO_TO_REFRESH = 1.2f;
    private static final int DURATION_BACK = 200;

    private View mHeaderView;
    private View mContent;
    private PtrHandler mPtrHandler;

    private int mStatus = STATUS_INIT;
    private int mOffset = 0;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private float mDownX, mDownY, mLastY;
    private boolean mDragging;

    // load more
    private boolean mLoadMoreEnable = false;
    private boolean mHasMore = true;
    private boolean mLoadingMore = false;
    private LoadMoreListener mLoadMoreListener;
    private TextView mFooterView;
    private boolean mScrollListenerAdded;
    private boolean mFooterAdded;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        // attrs reach only FrameLayout, so the library's ptr_ attributes (header and content ids,
        // resistance, refresh ratio, close durations, keep-header) are not read and the constants
        // above always apply.
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- header and content ----

    /** Puts the header above the content; it is hidden until the content is pulled down. */
    protected void setHeaderView(View header) {
        if (mHeaderView != null && mHeaderView.getParent() == this) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        addView(header, 0, lp);
        applyOffset();
    }

    private void findContent() {
        if (mContent != null && mContent.getParent() == this) {
            return;
        }
        mContent = null;
        // Any number of children is accepted here, and the last one that is not the header becomes
        // the content; the library throws when the frame holds more than two children, and it can
        // name its header and content by id.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != mHeaderView) {
                mContent = child;
                break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContent();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        findContent();
        applyOffset();
    }

    private int getHeaderHeight() {
        int h = mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
        if (h <= 0) {
            h = (int) (60 * getResources().getDisplayMetrics().density);
        }
        return h;
    }

    private void applyOffset() {
        if (mHeaderView != null) {
            mHeaderView.setTranslationY(mOffset - getHeaderHeight());
        }
        if (mContent != null) {
            mContent.setTranslationY(mOffset);
        }
    }

    private void setOffset(int offset) {
        mOffset = Math.max(0, offset);
        applyOffset();
        if (mStatus == STATUS_INIT || mStatus == STATUS_PREPARE) {
            int next = mOffset > 0 ? STATUS_PREPARE : STATUS_INIT;
            boolean over = mOffset >= getHeaderHeight() * RATIO_TO_REFRESH;
            if (next != mStatus || next == STATUS_PREPARE) {
                mStatus = next;
                onPtrStatusChanged(mStatus, over);
            }
        }
    }

    private void animateTo(int target, final Runnable end) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mOffset == target) {
            if (end != null) {
                end.run();
            }
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(DURATION_BACK);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Integer) animation.getAnimatedValue();
                applyOffset();
            }
        });
        mAnimator.addListener(new android.animation.AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (!cancelled && end != null) {
                    end.run();
                }
            }
        });
        mAnimator.start();
    }

    /**
     * Called when the pull state changes: STATUS_INIT (closed), STATUS_PREPARE (being pulled;
     * overRefreshLine tells whether a release would refresh), STATUS_LOADING, STATUS_COMPLETE.
     */
    protected void onPtrStatusChanged(int status, boolean overRefreshLine) {
    }

    // ---- refresh ----

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    private void startRefresh() {
        // Subclasses hear of each step only through onPtrStatusChanged; the library instead
        // notifies PtrUIHandler objects added with addPtrUIHandler.
        mStatus = STATUS_LOADING;
        onPtrStatusChanged(mStatus, true);
        animateTo(getHeaderHeight(), null);
        if (mPtrHandler != null) {
            mPtrHandler.onRefreshBegin(this);
        }
    }

    /** The refresh has finished: the header closes. Harmless when no refresh is running. */
    public void refreshComplete() {
        if (mStatus != STATUS_LOADING) {
            if (!mDragging && mOffset > 0) {
                animateTo(0, null);
            }
            return;
        }
        mStatus = STATUS_COMPLETE;
        onPtrStatusChanged(mStatus, false);
        // The header closes in the same 200 ms as an abandoned pull; the library uses a separate
        // close-after-refresh duration.
        animateTo(0, new Runnable() {
            @Override
            public void run() {
                mStatus = STATUS_INIT;
                onPtrStatusChanged(mStatus, false);
            }
        });
    }

    // ---- touch ----

    private boolean canStartDrag(float dx, float dy) {
        if (!isEnabled() || mPtrHandler == null || mStatus == STATUS_LOADING
                || mStatus == STATUS_COMPLETE) {
            return false;
        }
        findContent();
        return dy > mTouchSlop && Math.abs(dy) > Math.abs(dx)
                && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && canStartDrag(ev.getX() - mDownX, ev.getY() - mDownY)) {
                    mDragging = true;
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                return mPtrHandler != null && isEnabled();
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    if (!canStartDrag(ev.getX() - mDownX, ev.getY() - mDownY)) {
                        return true;
                    }
                    mDragging = true;
                    mLastY = ev.getY();
                    return true;
                }
                float delta = ev.getY() - mLastY;
                mLastY = ev.getY();
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                setOffset((int) (mOffset + delta / RESISTANCE));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    onRelease();
                }
                return true;
            default:
                return mDragging;
        }
    }

    private void onRelease() {
        if (mStatus == STATUS_PREPARE && mOffset >= getHeaderHeight() * RATIO_TO_REFRESH) {
            startRefresh();
        } else if (mStatus != STATUS_LOADING) {
            animateTo(0, new Runnable() {
                @Override
                public void run() {
                    mStatus = STATUS_INIT;
                    onPtrStatusChanged(mStatus, false);
                }
            });
        }
    }

    // ---- load more ----

    public void setOnLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /** Adds (true) or removes (false) the load-more footer of the content list. */
    public void setLoadMoreEnable(boolean enable) {
        if (mLoadMoreEnable == enable) {
            return;
        }
        mLoadMoreEnable = enable;
        findContent();
        if (enable) {
            mHasMore = true;
            mLoadingMore = false;
            attachFooter();
        } else {
            detachFooter();
        }
    }

    /** The page asked for has arrived; hasMore=false stops further loading. */
    public void loadMoreComplete(boolean hasMore) {
        mLoadingMore = false;
        mHasMore = hasMore;
        if (mLoadMoreEnable) {
            attachFooter();
        }
        updateFooter();
    }

    private void updateFooter() {
        if (mFooterView == null) {
            return;
        }
        if (mLoadingMore) {
            mFooterView.setText("正在加载...");
        } else if (mHasMore) {
            mFooterView.setText("点击加载更多");
        } else {
            mFooterView.setText("没有更多了");
        }
    }

    private TextView getFooterView() {
        if (mFooterView == null) {
            mFooterView = new TextView(getContext());
            int pad = (int) (14 * getResources().getDisplayMetrics().density);
            mFooterView.setPadding(0, pad, 0, pad);
            mFooterView.setGravity(Gravity.CENTER);
            mFooterView.setTextSize(13);
            mFooterView.setTextColor(0xFF999999);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryLoadMore();
                }
            });
        }
        updateFooter();
        return mFooterView;
    }

    private void attachFooter() {
        if (mContent instanceof ListView) {
            ListView list = (ListView) mContent;
            if (!mFooterAdded) {
                list.addFooterView(getFooterView(), null, false);
                mFooterAdded = true;
            }
        }
        if (mContent instanceof AbsListView && !mScrollListenerAdded) {
            mScrollListenerAdded = true;
            ((AbsListView) mContent).setOnScrollListener(new AbsListView.OnScrollListener() {
                private int state = SCROLL_STATE_IDLE;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    state = scrollState;
                    if (scrollState == SCROLL_STATE_IDLE && atListEnd(view)) {
                        tryLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    if (state != SCROLL_STATE_IDLE && atListEnd(view)) {
                        tryLoadMore();
                    }
                }
            });
        }
        if (mContent instanceof RecyclerView) {
            RecyclerView rv = (RecyclerView) mContent;
            if (rv.getAdapter() instanceof HeaderWrapperAdapter) {
                ((HeaderWrapperAdapter) rv.getAdapter()).addFooter(getFooterView());
            }
            if (!mScrollListenerAdded) {
                mScrollListenerAdded = true;
                rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        if (newState == RecyclerView.SCROLL_STATE_IDLE
                                && !recyclerView.canScrollVertically(1)) {
                            tryLoadMore();
                        }
                    }

                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                            tryLoadMore();
                        }
                    }
                });
            }
        }
    }

    private void detachFooter() {
        if (mFooterView == null) {
            return;
        }
        if (mContent instanceof ListView) {
            ((ListView) mContent).removeFooterView(mFooterView);
            mFooterAdded = false;
        } else if (mContent instanceof RecyclerView
                && ((RecyclerView) mContent).getAdapter() instanceof HeaderWrapperAdapter) {
            ((HeaderWrapperAdapter) ((RecyclerView) mContent).getAdapter()).removeFooter(mFooterView);
        }
    }

    private boolean atListEnd(AbsListView view) {
        int count = view.getCount();
        int extras = 0;
        if (view instanceof ListView) {
            extras = ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
        }
        return count > extras && view.getLastVisiblePosition() >= count - 1;
    }

    private void tryLoadMore() {
        if (!mLoadMoreEnable || !mHasMore || mLoadingMore || mLoadMoreListener == null
                || mStatus == STATUS_LOADING) {
            return;
        }
        mLoadingMore = true;
        updateFooter();
        mLoadMoreListener.loadMore();
    }
}
