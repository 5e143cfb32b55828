// Stands in for BasePopup's BasePopupWindow (razerdp.basepopup), which no registry serves: a base for
// popups built on an android.widget.PopupWindow. A subclass gives its content (onCreatePopupView,
// usually createPopupById(layout)), the view to animate (initAnimaView), the show animation
// (initShowAnimation, built with getScaleAnimation / getDefaultAlphaAnimation) and an optional view
// whose tap dismisses (getClickToDismissView). showPopupWindow(anchor) drops it below the anchor;
// a tap outside, the back key or dismiss() closes it.
package razerdp.basepopup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private static final int DEFAULT_DURATION = 300;

    protected final Activity mContext;
    protected final PopupWindow mPopupWindow;
    protected View mPopupView;
    protected View mAnimaView;
    protected View mDismissView;
    protected Animation mShowAnimation;

    public BasePopupWindow(Activity context) {
        this(context, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    /** Width and height are pixel sizes or the MATCH_PARENT / WRAP_CONTENT values. */
    public BasePopupWindow(Activity context, int width, int height) {
        this.mContext = context;
        mPopupView = onCreatePopupView();
        mPopupWindow = new PopupWindow(mPopupView, width, height);
        // A background is needed for outside taps and the back key to dismiss.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        mAnimaView = initAnimaView();
        mShowAnimation = initShowAnimation();
        mDismissView = getClickToDismissView();
        if (mDismissView != null) {
            mDismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** The popup's content view; called once, from the constructor. */
    public abstract View onCreatePopupView();

    /** The view the show animation runs on, or null for none. */
    public abstract View initAnimaView();

    /** The animation run when the popup shows, or null for none. */
    protected abstract Animation initShowAnimation();

    /** A view whose tap dismisses the popup, or null. */
    public abstract View getClickToDismissView();

    // ---- helpers for subclasses ----

    /** Inflates a layout as popup content. */
    public View createPopupById(int resId) {
        if (resId == 0) {
            return null;
        }
        return LayoutInflater.from(mContext).inflate(resId, new FrameLayout(mContext), false);
    }

    public View getPopupWindowView() {
        return mPopupView;
    }

    /** Finds a view inside the popup content. */
    public View findViewById(int id) {
        return mPopupView == null ? null : mPopupView.findViewById(id);
    }

    public Animation getScaleAnimation(float fromX, float toX, float fromY, float toY,
                                      int pivotXType, float pivotXValue, int pivotYType, float pivotYValue) {
        Animation scale = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType, pivotXValue, pivotYType, pivotYValue);
        scale.setDuration(DEFAULT_DURATION);
        scale.setFillEnabled(true);
        scale.setFillAfter(true);
        return scale;
    }

    /** A fade in. */
    public Animation getDefaultAlphaAnimation() {
        Animation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(DEFAULT_DURATION);
        alpha.setFillEnabled(true);
        alpha.setFillAfter(true);
        return alpha;
    }

    // ---- showing ----

    /** Shows the popup below the anchor view, aligned to its right edge when it is wider. */
    public void showPopupWindow(View anchor) {
        if (isShowing() || mContext.isFinishing()) {
            return;
        }
        if (anchor == null) {
            mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } else {
            mPopupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
        }
        if (mAnimaView != null && mShowAnimation != null) {
            mAnimaView.clearAnimation();
            mAnimaView.startAnimation(mShowAnimation);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /**
     * Closes at once with no exit animation; the library's BasePopupWindow can run an exit
     * animation before it dismisses.
     */
    public void dismiss() {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
