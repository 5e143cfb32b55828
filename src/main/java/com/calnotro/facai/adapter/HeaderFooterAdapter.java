/*
 * Wraps another RecyclerView adapter and adds header items before its rows and footer views after
 * them. Positions are shifted so the inner adapter sees only its own indices. Each header is
 * stored under a synthetic view type together with the caller's own type and data object. Each
 * footer is stored under a synthetic type together with its View. Those synthetic types drive view
 * creation, binding and span decisions. Subclasses bind headers through onBindHeaderHolder,
 * footers are shown as added, and all other rows go to the inner adapter.
 */
package com.calnotro.facai.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.Adapter;
import androidx.recyclerview.widget.RecyclerView.LayoutManager;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * @ClassName:HeaderFooterAdapter
 * @Description:通用添加头部／添加尾部列表适配器
 */
public abstract class HeaderFooterAdapter extends Adapter<ViewHolder> {

    /**
     * Header keys are this base plus the header count at insertion, so the first header gets
     * 1000000 and the third 1000002. The array keeps keys sorted, so key order equals insertion
     * order, which getItemViewType relies on when it reads keyAt(position). An inner view type
     * equal to one of these keys would be created as a header or footer instead.
     */
    private static final int BASE_ITEM_TYPE_HEADER = 1000000;
    private static final int BASE_ITEM_TYPE_FOOTER = 2000000;

    /**
     * Maps each synthetic header type to a one-entry array whose key is the caller's type and
     * whose value is the data later passed to onBindHeaderHolder.
     */
    private SparseArrayCompat<SparseArrayCompat<Object>> mHeaderDatas = new SparseArrayCompat<>();
    private SparseArrayCompat<View> mFooterViews = new SparseArrayCompat<>();

    protected Adapter mInnerAdapter;

    public HeaderFooterAdapter(Adapter adapter) {
        mInnerAdapter = adapter;
    }

    private int getInnerItemCount() {
        return mInnerAdapter != null ? mInnerAdapter.getItemCount() : 0;
    }

    public void addFooterView(View v) {
        // The key is 2000000 plus the current count, so footers keep the order they were added in.
        // Only the map changes here, so the caller refreshes the list.
        mFooterViews.put(mFooterViews.size() + BASE_ITEM_TYPE_FOOTER, v);
    }

    public void addHeaderView(int viewType, Object obj) {
        SparseArrayCompat<Object> header = new SparseArrayCompat<>();
        header.put(viewType, obj);
        // Appends even when another header already uses this caller type; setHeaderView(int,
        // Object) is the variant that replaces instead.
        mHeaderDatas.put(mHeaderDatas.size() + BASE_ITEM_TYPE_HEADER, header);
    }

    public void clearFooterView() {
        mFooterViews.clear();
    }

    public void clearHeaderView() {
        mHeaderDatas.clear();
    }

    public int getFooterViewCount() {
        return mFooterViews.size();
    }

    public int getHeaderViewCount() {
        return mHeaderDatas.size();
    }

    @Override
    public int getItemCount() {
        // Example: 2 headers, 5 inner items and 1 footer give 8 positions: 0 to 1 are headers, 2
        // to 6 are inner rows and 7 is the footer.
        return getInnerItemCount() + getHeaderViewCount() + getFooterViewCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderViewPos(position)) {
            return mHeaderDatas.keyAt(position);
        } else if (isFooterViewPos(position)) {
            // Subtracting headers and inner items gives the footer index; in the 2/5/1 example,
            // position 7 maps to index 0 and type 2000000.
            return mFooterViews.keyAt(position - getHeaderViewCount() - getInnerItemCount());
        } else {
            // Asks the inner adapter for the view type at the shifted position.
            return mInnerAdapter.getItemViewType(position - getHeaderViewCount());
        }
    }

    public boolean isFooterViewPos(int position) {
        // Every position at or past the end of the headers and inner items counts as a footer, so
        // callers test isHeaderViewPos first.
        return position >= getHeaderViewCount() + getInnerItemCount();
    }

    public boolean isHeaderViewPos(int position) {
        return getHeaderViewCount() > position;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mInnerAdapter.onAttachedToRecyclerView(recyclerView);
        LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            final SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();
            // Headers and footers take the full span count, and other positions use the grid's
            // previous lookup, or one span if it had none.
            gridManager.setSpanSizeLookup(new SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    if (mHeaderDatas.get(viewType) != null) {
                        return gridManager.getSpanCount();
                    } else if (mFooterViews.get(viewType) != null) {
                        return gridManager.getSpanCount();
                    }
                    if (originalLookup != null) {
                        return originalLookup.getSpanSize(position);
                    }
                    return 1;
                }
            });
            gridManager.setSpanCount(gridManager.getSpanCount());
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (isHeaderViewPos(position)) {
            // firstK is the caller's header type, read back from the one-entry array stored under
            // this synthetic type.
            int firstK = mHeaderDatas.get(getItemViewType(position)).keyAt(0);
            onBindHeaderHolder((HeaderFooterViewHolder) holder, position, firstK, mHeaderDatas.get(
            getItemViewType(position)).get(firstK));
            return;
        }
        if (isFooterViewPos(position)) {
            return;
        }

        mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
    }

    protected abstract void onBindHeaderHolder(HeaderFooterViewHolder holder, int position,
                                               int typeInSpareArray, Object obj);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderDatas.get(viewType) != null) {
            return HeaderFooterViewHolder.obtain(parent.getContext(), null, parent,
                    mHeaderDatas.get(viewType).keyAt(0), -1);
        } else if (mFooterViews.get(viewType) != null) {
            // The stored footer View becomes the holder's item view, so each footer View belongs
            // to one holder.
            return new HeaderFooterViewHolder(parent.getContext(), mFooterViews.get(viewType));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        mInnerAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Staggered grids have no span lookup, so headers and footers are stretched here, once
        // attached, by marking their layout params full-span.
        if (isHeaderViewPos(position) || isFooterViewPos(position)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    public void setFooterView(View v) {
        // Leaves exactly one footer, which gets key 2000000 again because the array is empty.
        clearFooterView();
        addFooterView(v);
    }

    /**
     * 替换头部
     */
    public void setHeaderView(int typeInSparseArray, Object value) {
        // Every header whose caller type matches gets the new value and keeps its synthetic key
        // and position. A new header is appended only when none matched.
        boolean b = false;
        for (int i = 0; i < mHeaderDatas.size(); i++) {
            SparseArrayCompat<Object> tem = mHeaderDatas.valueAt(i);
            if (typeInSparseArray == tem.keyAt(0)) {
                tem.setValueAt(0, value);
                b = true;
            }
        }
        if (!b) {
            addHeaderView(typeInSparseArray, value);
        }
    }

    /**
     * 替换某个位置的头部
     */
    public void setHeaderView(int position, int typeInSparseArray, Object value) {
        // In range, the entry at this index is replaced under the same synthetic key. A position
        // at or past the end appends, so with 2 headers a position of 5 becomes index 2.
        if (mHeaderDatas.size() > position) {
            SparseArrayCompat<Object> temp = new SparseArrayCompat<>();
            temp.put(typeInSparseArray, value);
            mHeaderDatas.setValueAt(position, temp);
        } else if (mHeaderDatas.size() == position) {
            addHeaderView(typeInSparseArray, value);
        } else {
            addHeaderView(typeInSparseArray, value);
        }
    }

}
