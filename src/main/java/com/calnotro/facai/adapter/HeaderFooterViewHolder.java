/*
 * Wraps a row view in a holder that RecyclerView can use, and also offers a ListView-style obtain
 * that recycles holders through the view's tag. Child views are fetched through getView, which
 * caches each lookup by id, and setText2 builds on it so text updates can be chained.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class HeaderFooterViewHolder extends RecyclerView.ViewHolder {

    private Context context;
    private View itemView;
    private int layoutId;
    private int position;
    private SparseArray<View> views;

    public HeaderFooterViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.views = new SparseArray<>();
    }

    public HeaderFooterViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.position = position;
        this.views = new SparseArray<>();
        // Storing the holder as the tag is what lets obtain recover it later from a recycled
        // convertView.
        this.itemView.setTag(this);
    }

    /**
     * A null convertView inflates layoutId into parent without attaching it; otherwise the holder
     * is read back from the tag and only its position is refreshed, so layoutId keeps its first
     * value.
     */
    public static HeaderFooterViewHolder obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        HeaderFooterViewHolder viewHolder = null;
        if (convertView == null) {
            View root = LayoutInflater.from(context).inflate(layoutId, parent, false);
            viewHolder = new HeaderFooterViewHolder(context, root, parent, position);
            viewHolder.layoutId = layoutId;
        } else {
            viewHolder = (HeaderFooterViewHolder) convertView.getTag();
            viewHolder.position = position;
        }
        return viewHolder;
    }

    public HeaderFooterViewHolder setText2(int textViewId, String text) {
        TextView textView = getView(textViewId);
        textView.setText(text);
        return this;
    }

    // looks a child view up once and caches it by id
    public <T extends View> T getView(int viewId) {
        // The cast to T is unchecked, so asking for the wrong view type fails at the caller's
        // assignment; a null from findViewById is stored but reads as absent, so it is searched
        // again on the next call.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
