/*
 * Shows a list of package deals passed in as a serializable intent extra, with the first one
 * expanded and a fixed footer marking the end of the list.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.PackageAdapter;
import com.calnotro.facai.bean.PackageItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.DisplayUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_goodpackage)
public class GoodPackageActivity extends BaseActivity {

    /**
     * The list travels as a Serializable extra, and onCreate casts it back to
     * ArrayList<PackageItem>.
     */
    public static void toThis(Context ctx, ArrayList<PackageItem> items) {
        Intent intent = new Intent(ctx, GoodPackageActivity.class);
        intent.putExtra("datas", items);
        ctx.startActivity(intent);
    }


    @ViewInject(R.id.lv_package)
    private ListView lv_package;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("优惠套装");
        setFoot(1);

        datas = (ArrayList<PackageItem>) getIntent().getSerializableExtra("datas");
        // The first package starts expanded, but only when the list is non-empty; a null or empty
        // list leaves the ListView without an adapter, though the footer is still added.
        if (datas != null && datas.size() > 0) {
            datas.get(0).isOpen = true;
            PackageAdapter adapter = new PackageAdapter(ctx, datas);
            lv_package.setAdapter(adapter);
        }
        TextView tv = new TextView(ctx);
        tv.setText("老板，已经显示全部内容了");
        tv.setTextColor(getResources().getColor(R.color.myfont9));
        tv.setGravity(Gravity.CENTER);
        // -1 is MATCH_PARENT, so the footer spans the full width at a fixed height of 40dp.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, DisplayUtils.dp2px(40.0F));
        tv.setLayoutParams(params);
        lv_package.addFooterView(tv);
    }

    private ArrayList<PackageItem> datas;
}
