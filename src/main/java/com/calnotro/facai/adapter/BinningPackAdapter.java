/*
 * Fills the box grid for one packing slip, with each cell showing a box number and its item count.
 * Tapping a cell opens BinningPackageActivity with the whole slip and the tapped index. Cell size
 * is computed only when a cell is first inflated: the width is half the screen less a 30dp
 * allowance, and the height keeps a fixed ratio to it.
 */
package com.calnotro.facai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.BinningPackageActivity;
import com.calnotro.facai.bean.BinningItem;
import com.calnotro.facai.bean.BoxItem;
import com.calnotro.facai.utils.DisplayUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 装箱单箱子列表适配器
 */
public class BinningPackAdapter extends BaseAdapter {

    private Context context;
    private BinningItem binningItem;

    public BinningPackAdapter(Context context, BinningItem binningItem) {
        this.context = context;
        this.binningItem = binningItem;
    }

    @Override
    public int getCount() {
        // A null slip gives an empty grid; otherwise the count is the number of boxes in the slip.
        return binningItem == null ? 0 : binningItem.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PackViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_binningpack, null);
            holder = new PackViewHolder();
            // Example: on a 1080px screen where dip2px(30) returns 90, size is (1080 - 90) / 2 =
            // 495px. The height is then 495 * 454 / 350 = 642px after integer division, keeping a
            // 350:454 width-to-height ratio.
            final int size = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(30)) / 2;
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size * 454 / 350));
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (PackViewHolder) convertView.getTag();
        }
        final BoxItem item = binningItem.items.get(position);
        holder.packIdView.setText(item.boxId + "箱");
        holder.packNumView.setText("共" + item.totalCount + "件");
        // The listener is replaced on each bind so that a recycled cell opens the box at its
        // current position, not the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BinningPackageActivity.toThis(context, binningItem, position);
            }
        });
        return convertView;
    }

    private static class PackViewHolder {
        @ViewInject(R.id.tv_packid)
        private TextView packIdView;
        @ViewInject(R.id.tv_packnum)
        private TextView packNumView;
    }

}
