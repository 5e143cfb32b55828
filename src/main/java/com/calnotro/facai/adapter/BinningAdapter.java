/*
 * Lists packing slips, where each row shows the slip's invoice number above a nested grid of its
 * boxes. The grid's cells come from a new BinningPackAdapter built for that slip on every bind.
 * Row views are recycled through a holder whose two fields are filled by xUtils annotation
 * injection and kept as the view's tag.
 */
package com.calnotro.facai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.BinningItem;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 装箱单适配器
 */
public class BinningAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BinningItem> items;

    public BinningAdapter(Context context, ArrayList<BinningItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return items == null ? 0 : items.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        BinningViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_binning, null);
            holder = new BinningViewHolder();
            // Injection fills the @ViewInject fields from the new row, so it must run before the
            // holder is stored as the tag and read back by later binds.
            x.view().inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (BinningViewHolder) convertView.getTag();
        }
        final BinningItem item = items.get(position);
        holder.binningIdView.setText("发货单号" + item.invoiceId);
        // A fresh grid adapter is set on every bind because a recycled row may still be showing
        // another slip's boxes.
        holder.packGrid.setAdapter(new BinningPackAdapter(context, item));
        return convertView;
    }

    private static class BinningViewHolder {
        @ViewInject(R.id.tv_binningid)
        private TextView binningIdView;
        @ViewInject(R.id.gv_binningpack)
        private GridView packGrid;
    }

}
