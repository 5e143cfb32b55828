/*
 * Shows a list of image URLs as square cells in an AbsListView, reusing recycled ImageViews and
 * loading each picture through ImageLoader. getItem and getItemId return placeholders, so callers
 * work from positions only.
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

public class ImageListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> imageUrls;

    public ImageListAdapter(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public int getCount() {
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        if (convertView == null) {
            imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.shape_divider);
            // Cell side is the screen width minus 40dp, split five ways; for example, on a
            // 1080-pixel screen where 40dp is 120 pixels, (1080 - 120) / 5 gives 192-pixel
            // squares.
            int width = (DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(40f)) / 5;
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, width);
            imageView.setLayoutParams(layoutParams);
        } else {
            // A recycled view already has its size and background, so only the image is loaded
            // again.
            imageView = (ImageView) convertView;
        }
        String imgUrl = imageUrls.get(position);
        // relative paths are resolved against the image server
        if (!imgUrl.startsWith("http")) {
            imgUrl = "http://appimages.shop.example/" + imgUrl;
        }
        ImageLoader.loadUrlSquare(context, imageView, imgUrl);
        return imageView;
    }
}
