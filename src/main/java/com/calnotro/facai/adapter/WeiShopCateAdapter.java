/*
 * Two-level category picker. Each row is a parent WeishopCateItem with its own checkbox and a
 * GridView of its child categories from cate. Selection is stored only in each child's isCheck
 * flag. The parent box is derived from allCheck on each bind. Every change posts a CateCheckEvent
 * on App.bus for listeners to react to. getCheckedIds, hasChecked and clearChecked walk every
 * child across all rows.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;

import cn.jsetime.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.WeishopCateItem;

import event.CateCheckEvent;

import java.util.List;

public class WeiShopCateAdapter extends BaseQuickAdapter<WeishopCateItem, BaseViewHolder> {
    private Context context;

    public WeiShopCateAdapter(Context context, int layoutResId, List<WeishopCateItem> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final WeishopCateItem cateItem) {
        helper.setText(R.id.tv_cate2, cateItem.cate_name);
        // The parent box is not stored anywhere; it is recomputed from cateItem.allCheck() each
        // time the row is bound.
        helper.setChecked(R.id.cb_cate2, cateItem.allCheck());
        GridView gv = helper.getView(R.id.gv_cate3);
        // The grid adapter wraps the row's own child list, so checkbox clicks write straight into
        // this adapter's data.
        gv.setAdapter(new CateGridAdapter(context,cateItem.cate));
        CheckBox cb2 = helper.getView(R.id.cb_cate2);
        // Clicking the parent copies its new state onto every child. Redrawing the grid is left to
        // whatever handles the posted CateCheckEvent.
        cb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                for(WeishopCateItem item : cateItem.cate){
                    item.isCheck = cb.isChecked();
                }

                App.bus.post(new CateCheckEvent());
            }
        });
    }

    /**
     * Grid of child checkboxes for one parent row. getView inflates a new view on every call
     * instead of reusing the one passed in. getItem returns null and getItemId returns 0.
     */
    public static class CateGridAdapter extends BaseAdapter{
        public Context context;
        public List<WeishopCateItem> items;

        public CateGridAdapter(Context context,List<WeishopCateItem> items){
            this.context = context;
            this.items = items;

        }
        @Override
        public int getCount() {
            // A null child list is shown as an empty grid.
            return items == null ? 0 : items.size();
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
            View v = View.inflate(context,R.layout.item_weishop_cate3,null);
            CheckBox cb = v.findViewById(R.id.cb_cate3);
            final WeishopCateItem cate = items.get(i);
            cb.setText(cate.cate_name);
            cb.setChecked(cate.isCheck);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check = (CheckBox) view;
                    // Only the child's flag changes here; the parent checkbox catches up when its
                    // row is bound again.
                    cate.isCheck = check.isChecked();
                    App.bus.post(new CateCheckEvent());
                }
            });

            return v;
        }
    }

    /**
     * Joins the ids of checked children with commas, walking rows first and then children in list
     * order; checked ids 3 and 7 give "3,7".
     */
    public String getCheckedIds(){
        List<WeishopCateItem> data = getData();
        StringBuilder sb = new StringBuilder();
        for(WeishopCateItem item : data){
            for(WeishopCateItem cate : item.cate){
                if(cate.isCheck){
                    sb.append(cate.cate_id).append(",");
                }
            }
        }
        // Dropping the trailing comma needs at least one checked child; hasChecked reports whether
        // there is one.
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }

    /**
     * Returns as soon as the first checked child is found.
     */
    public boolean hasChecked(){
        List<WeishopCateItem> data = getData();
        for(WeishopCateItem item : data){
            for(WeishopCateItem cate : item.cate){
                if(cate.isCheck){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every child is cleared first, then a single event is posted for the whole reset.
     */
    public void clearChecked(){
        List<WeishopCateItem> data = getData();
        for(WeishopCateItem item : data){
            for(WeishopCateItem cate : item.cate){
                cate.isCheck = false;
            }
        }
        App.bus.post(new CateCheckEvent());
    }
}
