/*
 * Feeds picture URLs to a grid. Each cell is one ImageView, reused when possible, sized to the
 * column width and filled through ImageLoader.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.calnotro.facai.common.ImageLoader;

import java.util.List;

/**
 * Square thumbnails of picture URLs for a GridView (return and logistics photos); a cell is as
 * tall as the grid's column is wide. getItem gives the URL.
 */
public class PicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> pics;

    public PicGridAdapter(Context context, List<String> pics) {
        this.context = context;
        this.pics = pics;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return pics == null ? 0 : pics.size();
    }

    @Override
    public String getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only ImageViews are reused as cells; any other convertView is replaced. The scale type
        // is set once, when a cell is created.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The cell fills its column and is as tall as the column is wide, so it is square; a 120px
        // column, for example, gives a 120px tall cell.
        int size = parent instanceof GridView ? ((GridView) parent).getColumnWidth() : 0;
        if (size <= 0) {
            // Before the grid has measured its columns a fixed 80dp is used.
            size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    context.getResources().getDisplayMetrics());
        }
        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
        ImageLoader.loadUrlSquare(context, imageView, pics.get(position));
        return imageView;
    }
}
