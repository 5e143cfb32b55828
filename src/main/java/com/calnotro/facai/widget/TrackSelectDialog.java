/*
 * Shows a carrier list in a bottom sheet. setData copies and sorts the items, and
 * setSelectListener stores the callback. bindView runs when the sheet's view is built and hands
 * both to a TrackAdapter inside a vertical RecyclerView. The title text depends only on whether
 * the sorted list is empty, and the close label only dismisses the sheet.
 */
package com.calnotro.facai.widget;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.TrackAdapter;
import com.calnotro.facai.bean.TrackItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Bottom sheet listing carriers (express companies or freight lines) in order of their first
 * letter; tapping one hands it to the TrackSelectListener, which also decides when to close.
 */
public class TrackSelectDialog extends BaseBottomDialog {

    public interface TrackSelectListener {
        void onTrackSelected(TrackItem item);
    }

    private List<TrackItem> tracks = new ArrayList<>();
    /**
     * Null until setSelectListener runs. bindView passes whatever value is set at that moment, so
     * set the listener and the data before the sheet is shown.
     */
    private TrackSelectListener selectListener;

    /**
     * The list is copied and sorted by first_letter (a missing letter goes last); the caller's
     * list keeps its order.
     */
    public void setData(List<TrackItem> data) {
        // A fresh list is built on each call, so items from an earlier call never remain. Null
        // data leaves an empty list, and the title then shows the empty case.
        tracks = new ArrayList<>();
        if (data != null) {
            tracks.addAll(data);
        }
        Collections.sort(tracks, new Comparator<TrackItem>() {
            @Override
            public int compare(TrackItem a, TrackItem b) {
                String la = a.first_letter == null ? "\uffff" : a.first_letter;
                String lb = b.first_letter == null ? "\uffff" : b.first_letter;
                return la.compareToIgnoreCase(lb);
            }
        });
    }

    public void setSelectListener(TrackSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_trackselect;
    }

    @Override
    public float getDimAmount() {
        return 0.4f;
    }

    /**
     * Three fifths of the screen, so a long carrier list scrolls inside the sheet.
     */
    @Override
    public int getHeight() {
        // Multiplying before dividing loses less to integer division: a screen 1920 px tall gives
        // 5760 / 5 = 1152 px.
        return getResources().getDisplayMetrics().heightPixels * 3 / 5;
    }

    @Override
    public void bindView(View v) {
        TextView tvTitle = v.findViewById(R.id.tv_title);
        // The list is read at bind time, so the title matches setData only if setData ran before
        // this.
        tvTitle.setText(tracks.isEmpty() ? "暂无可选物流" : "请选择物流公司");
        v.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        RecyclerView rvTrack = v.findViewById(R.id.rv_track);
        rvTrack.setLayoutManager(new LinearLayoutManager(getContext()));
        rvTrack.setAdapter(new TrackAdapter(getContext(), tracks, selectListener));
    }
}
