/*
 * Lists categories as rows, each with the category name above an inner GridView of its children,
 * and sends taps on either level to GoodListActivity.toGoodList. The outer adapter renders the
 * list handed to setCategories. On every bind it builds a fresh SubCategoryAdapter and gives it
 * the row's child list and a placeholder drawable picked from iconMap. A name tap passes null as
 * the last argument of toGoodList, while a child tap passes that child's whole sibling list.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.GoodListActivity;
import com.calnotro.facai.bean.CategoryItem;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类型：GridView嵌套GridView
 */

public class CategoryAdapter extends BaseAdapter {

    /**
     * Maps category numbers to bundled placeholder drawables. It is static, so all instances share
     * it; getView looks up a row's pid first and only then its SysNo.
     */
    public static HashMap<Integer, Integer> iconMap = new HashMap<>();

    static {
        iconMap.put(1000, R.drawable.img_default_suite);
        iconMap.put(1007, R.drawable.img_default_quilt);
        iconMap.put(1001, R.drawable.img_default_pillow);
        iconMap.put(1008, R.drawable.img_default_home);
        iconMap.put(1003, R.drawable.img_default_bed);
        iconMap.put(1004, R.drawable.img_default_packl);
        iconMap.put(1005, R.drawable.img_default_blanket);
        iconMap.put(1080, R.drawable.img_default_summer);
        iconMap.put(1128, R.drawable.img_default_yzl);
        iconMap.put(1120, R.drawable.img_default_dsn);
    }

    /**
     * Null until setCategories runs, and getCount then reports 0 so no row is requested.
     */
    private ArrayList<CategoryItem> categories;

    private Context context;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the caller's list as is; notifyDataSetChanged makes the grid rebind every visible
     * row.
     */
    public void setCategories(ArrayList<CategoryItem> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int i) {
        return categories.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        CategoryViewHolder viewHolder;
        // Only a new view is inflated and injected; a recycled one already carries its holder in
        // the tag.
        if (view == null) {
            view = View.inflate(context, R.layout.item_category23, null);
            viewHolder = new CategoryViewHolder();
            x.view().inject(viewHolder, view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) view.getTag();
        }
        final CategoryItem category = (CategoryItem) getItem(i);
        viewHolder.tvCategoryName.setText(category.Name);
        // The listener is replaced on each bind so a recycled row opens its current category, not
        // the one it showed before.
        viewHolder.tvCategoryName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoodListActivity.toGoodList(context, category.Name, category.SysNo, null);
            }
        });

        // 0 means no placeholder. Example: pid 1000 gives img_default_suite; an unmapped pid with
        // SysNo 1007 gives img_default_quilt; if neither is mapped it stays 0.
        int resId = 0;
        if (iconMap.get(category.pid) != null)
            resId = iconMap.get(category.pid);
        if (resId == 0) {
            if (iconMap.get(category.SysNo) != null)
                resId = iconMap.get(category.SysNo);
        }

        // A new inner adapter per bind, so a recycled row never keeps the previous category's
        // children.
        viewHolder.gvCategory2.setAdapter(new SubCategoryAdapter(category.getChild(), resId));
        return view;
    }

    private static class CategoryViewHolder {
        @ViewInject(R.id.tv_categoryname)
        private TextView tvCategoryName;

        @ViewInject(R.id.gv_category2)
        private GridView gvCategory2;
    }

    private class SubCategoryAdapter extends BaseAdapter {

        private ArrayList<CategoryItem> items;
        private int iconSize;

        public SubCategoryAdapter(ArrayList<CategoryItem> items, int iconSize) {
            this.items = items;
            this.iconSize = iconSize;
        }

        @Override
        public int getCount() {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // convertView is ignored, so each inner cell is inflated anew on every call.
            View view = LayoutInflater.from(context).inflate(R.layout.item_category_level2, null);
            ImageView icon = view.findViewById(R.id.iv_category2);
            // The row is taken as three quarters of the screen minus dpToPx(56), split into three
            // columns. Example: if getScreenWidth returns 1080 and dpToPx(56) returns 168, the row
            // is 642, the icon 214 tall and its padding 21.
            int parentWidth = DisplayUtils.getScreenWidth() * 3 / 4 - DisplayUtils.dpToPx(56.0F);
            int itemWidth = parentWidth / 3;
            icon.getLayoutParams().height = itemWidth;
            int iconPadding = itemWidth / 10;
            icon.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);

            TextView name = view.findViewById(R.id.tv_category2);

            final CategoryItem subCategory = items.get(position);
            // A positive value is the drawable id found in iconMap and is passed as both of the
            // last two arguments; 0 falls back to loadUrlSquare.
            if (iconSize > 0)
                ImageLoader.loadUrlWithPlaceholder(context, icon, subCategory.ImagUrl, iconSize, iconSize);
            else
                ImageLoader.loadUrlSquare(context, icon, subCategory.ImagUrl);
            name.setText(subCategory.Name);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodListActivity.toGoodList(context, subCategory.Name, subCategory.SysNo, items);
                }
            });
            return view;
        }
    }
}
