/*
 * Fills a grid with square image cells, one per URL string in the list given to the constructor,
 * loading each through ImageLoader.loadUrlSquare.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jsetime.android.R;

import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.DisplayUtils;

import java.util.ArrayList;

/**
 * 图片网格
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imageUrls;

    public ImageGridAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Cells are plain ImageViews sized only when created and reused afterwards. Four fit the
        // screen width minus dpToPx(82): with 1080 and 246 returned, each is 208 square, the half
        // pixel dropped by integer division.
        if (view == null) {
            view = new ImageView(context);
            view.setBackgroundResource(R.drawable.shape_divider);
            int size = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(82.0F)) / 4;
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }

        // Entries must be non-null; the prefix test also matches https, so those pass through
        // unchanged.
        String img = imageUrls.get(i);
        // 相对路径补全为图片服务器地址
        if (!img.startsWith("http"))
            img = "http://img.example/" + img;
        ImageLoader.loadUrlSquare(context, (ImageView) view, img);
        return view;
    }
}
