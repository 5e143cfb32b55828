/*
 * Lists TrackItem entries in a RecyclerView, with each row showing the item's toString text, and
 * reports a tapped item to the TrackSelectListener given at construction.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.TrackItem;
import com.calnotro.facai.widget.TrackSelectDialog;

import java.util.List;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {

    private Context context;
    private List<TrackItem> tracks;
    private LayoutInflater inflater;
    private TrackSelectDialog.TrackSelectListener listener;

    public TrackAdapter(Context context, List<TrackItem> tracks, TrackSelectDialog.TrackSelectListener listener) {
        this.context = context;
        this.tracks = tracks;
        this.listener = listener;
        // The inflater is made once here and reused by every onCreateViewHolder call.
        inflater = LayoutInflater.from(context);
    }

    public static class TrackViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public TrackViewHolder(View v) {
            super(v);
            label = (TextView) v.findViewById(R.id.tv_track);
        }
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(inflater.inflate(R.layout.item_selecttrack, parent, false));
    }

    @Override
    public void onBindViewHolder(TrackViewHolder holder, int position) {
        final TrackItem item = tracks.get(position);
        holder.label.setText(item.toString());
        // The listener is bound again on each bind so it captures the item for this position; when
        // no listener was given, taps do nothing.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onTrackSelected(item);
                }
            }
        });
    }

    /**
     * Replaces the list without notifying observers, so the caller must trigger a refresh; returns
     * this for chaining.
     */
    public TrackAdapter setTracks(List<TrackItem> tracks) {
        this.tracks = tracks;
        return this;
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return tracks != null ? tracks.size() : 0;
    }
}
