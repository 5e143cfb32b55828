/*
 * Paints the theme's listDivider drawable between RecyclerView children, either below each child
 * or to its right. getItemOffsets reserves the gap and onDraw paints into it. Both branch on the
 * same orientation field, which only setOrientation writes and which it limits to 0 or 1.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 可设置边距
 */

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One attribute, so index 0 in the constructor reads listDivider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    protected Drawable divider;
    private int orientation;

    //构造方法，使用主题的listDivider作为divider
    public DividerItemDecoration(Context context, int orientation) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        divider = styledAttributes.getDrawable(0);//获取默认的列表分隔符作为分隔符
        styledAttributes.recycle();
        setOrientation(orientation);    //设置方向
    }

    //画垂直分隔符
    public void drawVertical(Canvas c, RecyclerView parent) {
        // Each divider spans the parent's padded height and starts just past the child's right
        // margin; its width is taken from getIntrinsicHeight.
        final int top = parent.getPaddingTop();//RecyclerView内容相对于View边界的上内边距
        final int bottom = parent.getHeight() - parent.getPaddingBottom();//RecyclerView内容相对于View边界的下内边距
        final int childCount = parent.getChildCount();//获取Item的个数
        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;//绘制分隔符性左边坐标
            final int right = left + divider.getIntrinsicHeight();//绘制分隔符的右边坐标
            divider.setBounds(left, top, right, bottom);//设置分隔符的边界
            divider.draw(c);//分隔符显示到Canvas上
        }
    }
    //画水平分隔符
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // Example: a child with bottom 200 and bottomMargin 8 gets a divider from y 208 down
            // to 208 plus the drawable's intrinsic height, across the padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        // Orientation 1 leaves the divider's intrinsic height below each item; 0 leaves its
        // intrinsic width to the right.
        if (orientation == 1) {//画水平分隔符
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {//画垂直分隔符
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        // Drawn before the children, so where they overlap the divider appears under them.
        if (orientation == 1) {//画水平分隔符
            drawHorizontal(c, parent);
        } else {//画垂直分隔符
            drawVertical(c, parent);
        }
    }

    // 0：横向列表，1：纵向列表
    public void setOrientation(int orientation) {
        // The constructor also routes through here, so a bad value throws IllegalArgumentException
        // after the drawable has been read.
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }
}
