/*
 * getItemOffsets works out each cell's offsets from the GridLayoutManager's span count and
 * SpanSizeLookup. The cell's span index and span size give its share of the column gap, and its
 * span group index tells whether it is in the first row. Set the gap sizes through the two setters
 * before the list lays out; the constructor's orientation decides which gap is split across
 * columns.
 */
package com.calnotro.facai.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a GridLayoutManager list: horizontalItemOffsets between neighbouring
 * columns, verticalItemOffsets between rows (for a horizontal grid, 0, the two trade places). The
 * outer edges get no gap, the column gap is shared so every cell keeps the same width, and
 * full-span items (headers, footers) get none.
 */
public class GridOffsetsItemDecoration extends RecyclerView.ItemDecoration {

    /** Same values as GridLayoutManager.HORIZONTAL / VERTICAL. */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private int horizontalItemOffsets;
    private int verticalItemOffsets;

    public GridOffsetsItemDecoration(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Gap in px between columns.
     */
    public void setHorizontalItemOffsets(int horizontalItemOffsets) {
        this.horizontalItemOffsets = horizontalItemOffsets;
    }

    /**
     * Gap in px between rows.
     */
    public void setVerticalItemOffsets(int verticalItemOffsets) {
        this.verticalItemOffsets = verticalItemOffsets;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Reset first because the Rect is reused between items; every early return then leaves no
        // offset.
        outRect.set(0, 0, 0, 0);
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION marks a view that is being removed; layout managers other than
        // GridLayoutManager get no gaps.
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        GridLayoutManager manager = (GridLayoutManager) parent.getLayoutManager();
        int spanCount = manager.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = manager.getSpanSizeLookup();
        int spanSize = lookup.getSpanSize(position);
        // Full-span items are skipped entirely, including the row gap above them.
        if (spanSize >= spanCount) {
            return;
        }
        int spanIndex = lookup.getSpanIndex(position, spanCount);
        // Only the very first row has no gap before it; cells after a header are set off from it.
        boolean firstRow = lookup.getSpanGroupIndex(position, spanCount) == 0;

        if (orientation == VERTICAL) {
            // Each cell gives up the same total, gap*(spanCount-1)/spanCount. With 3 columns and a
            // gap of 30, left/right are 0/20, 10/10 and 20/0, so every column loses 20 px and
            // every seam adds up to 30.
            outRect.left = spanIndex * horizontalItemOffsets / spanCount;
            // A cell spanning several columns takes its right part from its last column. A
            // spanSize of 2 at index 0 of 3 with a gap of 30 gives right 10, which meets the next
            // cell's left of 20.
            outRect.right = horizontalItemOffsets - (spanIndex + spanSize) * horizontalItemOffsets / spanCount;
            outRect.top = firstRow ? 0 : verticalItemOffsets;
        } else {
            // The same split runs along the cross axis for a horizontal grid, using
            // verticalItemOffsets.
            outRect.top = spanIndex * verticalItemOffsets / spanCount;
            outRect.bottom = verticalItemOffsets - (spanIndex + spanSize) * verticalItemOffsets / spanCount;
            outRect.left = firstRow ? 0 : horizontalItemOffsets;
        }
    }
}
