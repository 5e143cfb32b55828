/*
 * Renders one row per category with a shortened name, an icon and a background, each switching
 * between a normal and a selected look. selectedIndex is the only state that changes the
 * rendering, and setSelectedIndex redraws every row when it moves.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.CategoryItem;
import com.calnotro.facai.common.ImageLoader;

import java.util.ArrayList;

public class FirstLevelCategoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<CategoryItem> categories;

    /**
     * Starts at 0, so the first row shows as selected before any call; an index outside the list
     * highlights no row.
     */
    private int selectedIndex;

    public FirstLevelCategoryAdapter(Context context, ArrayList<CategoryItem> categories) {
        this.context = context;
        this.categories = categories;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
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

        // A new view is inflated every time and the recycled one discarded, so no previous row's
        // look carries over.
        view = LayoutInflater.from(context).inflate(R.layout.item_category_level1, null);
        ImageView iv = view.findViewById(R.id.iv_category1);
        TextView tv = view.findViewById(R.id.tv_category1);

        CategoryItem category = categories.get(i);
        String categoryName = category.Name;
        // Names over three characters are cut to their first three; a null name keeps the layout's
        // inflated text.
        if (categoryName != null)
            tv.setText(categoryName.length() > 3 ? (category.Name.subSequence(0, 3)) : category.Name);

        int colorSelected = context.getResources().getColor(R.color.btn_red);
        int colorNormal = context.getResources().getColor(R.color.myfont3);
        tv.setTextColor(i != selectedIndex ? colorNormal : colorSelected);

        String iconUrl = i == selectedIndex ? category.active_icon : category.icon;
        ImageLoader.loadUrl(context, iv, iconUrl);

        view.setBackgroundResource(i == selectedIndex ? R.drawable.bg_category1_checked : R.drawable.bg_category1_normal);

        return view;
    }
}
