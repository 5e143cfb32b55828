/*
 * Handles swipes on a RecyclerView of overlapping cards. A swiped item is moved to the front of
 * the shared data list and the adapter is refreshed. While a swipe is in progress, the cards
 * beneath shift toward the top card in proportion to how far it has moved. Reordering by drag is
 * off because onMove always refuses.
 */
package com.calnotro.facai.widget;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RenRenCallback extends ItemTouchHelper.SimpleCallback {
    protected RecyclerView mRv;
    protected RecyclerView.Adapter mAdapter;
    protected List mDatas;

    public RenRenCallback(RecyclerView rv, RecyclerView.Adapter adapter, List datas) {
        // The default allows no drag directions and all four swipe directions.
        this(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT
                | ItemTouchHelper.RIGHT, rv,adapter,datas);
    }

    public RenRenCallback(int dragDirs, int swipeDirs, RecyclerView rv, RecyclerView.Adapter adapter, List datas) {
        super(dragDirs, swipeDirs);
        mRv = rv;
        mAdapter = adapter;
        mDatas = datas;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swiped item is reinserted at index 0 rather than dropped, so the list keeps its size
        // and the cards cycle.
        Object remove = mDatas.remove(viewHolder.getLayoutPosition());
        mDatas.add(0,remove);
        mAdapter.notifyDataSetChanged();
    }

    public float getThreshold(RecyclerView.ViewHolder viewHolder) {
        // Half the RecyclerView width counts as a full swipe when onChildDraw computes progress.
        return mRv.getWidth() * 0.5f;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        //获取滑动的百分比
        float f = (float) (Math.sqrt(dX * dX + dY * dY) / getThreshold(viewHolder));
        if (f > 1) {
            f = 1;
        }
        int childCount = recyclerView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            //从上到下
            View view = recyclerView.getChildAt(i);
            // Level counts back from the last child, which has level 0 and is not moved. With 4
            // children and f 0.6, child 0 has level 3 and shifts by 2.4 gaps; at f 1 each card
            // sits exactly one step forward.
            int level = childCount - i - 1;
            if (level > 0) {
                //x 向右、y 向上，偏移量都按 TRANS_Y_GAP 计算
                view.setTranslationY(-OverLayCardLayoutManager.CardConfig.TRANS_Y_GAP * (level - f));
                view.setTranslationX(OverLayCardLayoutManager.CardConfig.TRANS_Y_GAP * (level - f));
            }

        }

    }
}
