/*
 * Helpers for common view tasks: toggling password visibility in an EditText, building full-screen
 * popups that dismiss on tap, oval and rounded-rectangle backgrounds, and placing a popup below an
 * anchor. DragTouchListener lets a floating view be dragged only vertically within the middle
 * three-fifths of the screen, and it tells a drag apart from a click by how far the finger moved
 * between down and up. Sizes that depend on the screen come from DisplayUtils.
 */
package com.calnotro.facai.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.jsetime.android.R;

/**
 * @Description View相关操作工具类
 */
public class ViewUtils {

    /**
     * 设置密码框是否可见
     *
     * @param editText
     * @param visible
     */
    public static void setPasswordVisible(EditText editText, boolean visible) {
        // Switching the input type resets the cursor, which is why the selection is moved to the
        // end afterwards.
        if (visible) {//显示密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {//隐藏密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        // 切换后将EditText光标置于末尾
        editText.setSelection(editText.length());
    }

    /**
     * 创建可关闭的弹窗
     *
     * @param contentView
     * @param listener
     * @return
     */
    public static PopupWindow createClosablePopup(Context context, View contentView, OnCloseListener listener) {
        // The popup fills the whole screen, so its content view acts as a full-screen layer.
        PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A background drawable, here fully transparent, is set together with the
        // outside-touchable and focusable flags below.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // A tap on any part of the content view that no child consumes closes the popup first and
        // then notifies the optional listener.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        return popupWindow;
    }

    /**
     * 创建椭圆对象
     *
     * @param color
     * @return
     */
    public static GradientDrawable createOvalDrawable(int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.OVAL);
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    /**
     * 设置圆角背景
     *
     * @param view
     * @param color
     */
    public static void setRoundedBackground(View view, int color) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Integer division sets the corner radius to one hundredth of the screen width; for
        // example, a width of 1080 gives a radius of 10 px.
        gradientDrawable.setCornerRadius(DisplayUtils.getScreenWidth() / 100);
        gradientDrawable.setColor(color);
        view.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * 在控件下方显示popwindow
     *
     * @param popupWindow
     * @param anchor
     * @param offsetX
     * @param offsetY
     */
    public static void showPopupDropDown(PopupWindow popupWindow, View anchor, int offsetX, int offsetY) {
        // On API 24 and above, the popup height is set explicitly before it is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            // The popup gets the space from the anchor's visible bottom edge to the bottom of the
            // display; for example, a display height of 1920 and a bottom edge of 600 give a
            // height of 1320.
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            popupWindow.setHeight(height);
            popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        } else {
            popupWindow.showAsDropDown(anchor, offsetX, offsetY);
        }
    }

    /**
     * 设置文字样式
     *
     * @param content
     * @param start
     * @param endOffset
     * @return
     */
    public static SpannableStringBuilder buildStyledText(String content, int start, int endOffset) {
        SpannableStringBuilder styledString = new SpannableStringBuilder(content);
        // Passes three positions to SpanUtils2: start, the content length minus endOffset, and the
        // full length; for example, "12.50" with start 0 and endOffset 3 gives 0, 2 and 5.
        return SpanUtils2.setAbsoluteSize(styledString, start, styledString.length() - endOffset, styledString.length());
    }

    /**
     * Callback run after a popup from createClosablePopup is dismissed by a tap on its content.
     */
    public interface OnCloseListener {
        void onClose();
    }

    /**
     * 悬浮按钮拖动监听
     */
    public static class DragTouchListener implements View.OnTouchListener {

        // 上边限制界限
        private final int minTop = DisplayUtils.getScreenHeight() / 5;
        // 下边限制界限
        private final int maxBottom = DisplayUtils.getScreenHeight() * 4 / 5;

        /**
         * Raw screen coordinates at ACTION_DOWN, compared at ACTION_UP to decide between a drag
         * and a click.
         */
        private int downX, downY;
        /**
         * Last raw Y position seen; each move shifts the view by the change since this value, so
         * the view follows the finger step by step.
         */
        private int lastY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = (int) event.getRawY();
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only the vertical change is applied; left and right stay as they are.
                    int dy = (int) event.getRawY() - lastY;

                    int left = v.getLeft();
                    int right = v.getRight();
                    int top = v.getTop() + dy;
                    int bottom = v.getBottom() + dy;

                    // The top is clamped to one fifth of the screen height while the view keeps
                    // its height; for example, with a screen height of 2000 and a view height of
                    // 100, a top of 380 becomes 400 and the bottom becomes 500.
                    if (top < minTop) {
                        top = minTop;
                        bottom = top + v.getHeight();
                    }
                    // The bottom is clamped to four fifths of the screen height, so with a screen
                    // height of 2000 a bottom of 1650 becomes 1600.
                    if (bottom > maxBottom) {
                        bottom = maxBottom;
                        top = bottom - v.getHeight();
                    }
                    // The view is moved by a direct layout() call, not through its layout params.
                    v.layout(left, top, right, bottom);
                    // lastY is updated after clamping, so movement beyond a limit is dropped
                    // rather than stored for later.
                    lastY = (int) event.getRawY();
                    v.postInvalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    int upX = (int) event.getRawX();
                    int upY = (int) event.getRawY();
                    // 按下和抬起的位移大于一定的值视为拖动，消费事件；反之视为点击
                    return Math.abs(downX - upX) > 10 || Math.abs(downY - upY) > 10;
            }
            // Down and move events return false, so the view's own touch handling still receives
            // the gesture and a click can fire when the up event is not consumed.
            return false;
        }
    }
}
