/*
 * Sale-category counterpart of the category picker, built on WeishopSaleCateItem with children
 * held in cate_item. Each row pairs a parent checkbox with a GridView of child checkboxes. Only
 * the children's isCheck flags hold the selection, and the parent box is derived from allCheck
 * when the row is bound. Any change posts a CateCheckEvent on App.bus. getCheckedIds, hasChecked
 * and clearChecked cover every child of every row.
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
import com.calnotro.facai.bean.WeishopSaleCateItem;

import event.CateCheckEvent;

import java.util.List;

public class WeiShopSaleCateAdapter extends BaseQuickAdapter<WeishopSaleCateItem, BaseViewHolder> {
    private Context context;

    public WeiShopSaleCateAdapter(Context context, int layoutResId, List<WeishopSaleCateItem> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final WeishopSaleCateItem cateItem) {
        helper.setText(R.id.tv_cate2, cateItem.cate_name);
        // The parent's checked state is derived from cateItem.allCheck() at bind time rather than
        // kept separately.
        helper.setChecked(R.id.cb_cate2, cateItem.allCheck());
        GridView gv = helper.getView(R.id.gv_cate3);
        // The grid shares the row's cate_item list, so flags set from the grid land in this
        // adapter's data.
        gv.setAdapter(new SaleCateGridAdapter(context,cateItem.cate_item));
        CheckBox cb2 = helper.getView(R.id.cb_cate2);
        // The parent click pushes its new checked state down to all children of cate_item. The
        // grid redraws only once listeners of the posted event rebind it.
        cb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                for(WeishopSaleCateItem item : cateItem.cate_item){
                    item.isCheck = cb.isChecked();
                }

                App.bus.post(new CateCheckEvent());
            }
        });
    }

    /**
     * Child grid for one sale-category row. Each getView call inflates its own view and ignores
     * the one passed in. getItem yields null and getItemId yields 0.
     */
    public static class SaleCateGridAdapter extends BaseAdapter{
        public Context context;
        public List<WeishopSaleCateItem> items;

        public SaleCateGridAdapter(Context context,List<WeishopSaleCateItem> items){
            this.context = context;
            this.items = items;

        }
        @Override
        public int getCount() {
            // With no child list the grid shows zero cells.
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
            final WeishopSaleCateItem cate = items.get(i);
            cb.setText(cate.cate_name);
            cb.setChecked(cate.isCheck);
            cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox check = (CheckBox) view;
                    // The child's flag is updated and the event posted; the parent box shows the
                    // new state only after a rebind.
                    cate.isCheck = check.isChecked();
                    App.bus.post(new CateCheckEvent());
                }
            });

            return v;
        }
    }

    /**
     * Builds a comma-separated id list from every checked child, rows in order and children within
     * each row; checked ids 2, 5 and 9 produce "2,5,9".
     */
    public String getCheckedIds(){
        List<WeishopSaleCateItem> data = getData();
        StringBuilder sb = new StringBuilder();
        for(WeishopSaleCateItem item : data){
            for(WeishopSaleCateItem cate : item.cate_item){
                if(cate.isCheck){
                    sb.append(cate.cate_id).append(",");
                }
            }
        }
        // Removing the last comma requires at least one checked child, which hasChecked can
        // confirm beforehand.
        sb.deleteCharAt(sb.length()-1);
        return sb.toString();
    }

    /**
     * Stops at the first checked child it meets.
     */
    public boolean hasChecked(){
        List<WeishopSaleCateItem> data = getData();
        for(WeishopSaleCateItem item : data){
            for(WeishopSaleCateItem cate : item.cate_item){
                if(cate.isCheck){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All child flags are reset before one CateCheckEvent announces the change.
     */
    public void clearChecked(){
        List<WeishopSaleCateItem> data = getData();
        for(WeishopSaleCateItem item : data){
            for(WeishopSaleCateItem cate : item.cate_item){
                cate.isCheck = false;
            }
        }
        App.bus.post(new CateCheckEvent());
    }
}
