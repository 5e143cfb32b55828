/*
 * Stacks the adapter's items as cards. Each layout pass scraps all views, takes the last
 * MAX_SHOW_COUNT positions and centres each one in the RecyclerView. It then shifts each card by
 * translation according to its depth under the top card. Nothing is laid out outside that range,
 * so which cards show changes only when the adapter's item count or data changes.
 */
package com.calnotro.facai.widget;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the items out as a stack of cards centred in the RecyclerView: the last item is the top
 * card, and up to MAX_SHOW_COUNT - 1 cards under it peek out, each one TRANS_Y_GAP further up and
 * to the right. RenRenCallback moves the cards by the same gap while the top one is swiped away.
 */
public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    public static class CardConfig {
        /** Cards laid out at once, the top one included. */
        public static final int MAX_SHOW_COUNT = 3;
        /** Offset in px between one card and the next one under it. */
        public static final int TRANS_Y_GAP = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                12, Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass rebuilds the stack from scratch; without scrapping, views from the previous
        // pass would stay attached next to the new ones.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        if (itemCount <= 0) {
            return;
        }
        // With 5 items this gives 2, so positions 2, 3 and 4 are laid out; with 2 items it stays 0
        // and both are shown.
        int bottomPosition = Math.max(0, itemCount - CardConfig.MAX_SHOW_COUNT);
        // Added from the bottom card up, so the last item is drawn on top.
        for (int position = bottomPosition; position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            // Splitting the free space evenly centres the card: a width of 1080 and a card of 900
            // put its left edge at 90.
            int widthSpace = getWidth() - getDecoratedMeasuredWidth(view);
            int heightSpace = getHeight() - getDecoratedMeasuredHeight(view);
            layoutDecoratedWithMargins(view, widthSpace / 2, heightSpace / 2,
                    widthSpace / 2 + getDecoratedMeasuredWidth(view),
                    heightSpace / 2 + getDecoratedMeasuredHeight(view));
            // Depth under the top card: in the 5-item example, position 4 gets 0, 3 gets 1 and 2
            // gets 2. With a gap of 24 px, the level-2 card moves 48 px right and 48 px up.
            // Translation leaves the centred layout bounds as they are.
            int level = itemCount - position - 1;
            view.setTranslationX(CardConfig.TRANS_Y_GAP * level);
            view.setTranslationY(-CardConfig.TRANS_Y_GAP * level);
        }
    }
}
