/*
 * Loads the packing list for one order and shows it in a ListView. toThis puts the order id under
 * "orderId", and onCreate reads it back and issues the request. On success the JSON is parsed into
 * a DataResp holding a list of BinningItem, the "none" placeholder is hidden, and a BinningAdapter
 * is set on the list.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.adapter.BinningAdapter;
import com.calnotro.facai.bean.BinningItem;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.BinningPackageParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 装箱清单列表
 */
@ContentView(value=R.layout.activity_binninglist)
public class BinningListActivity extends BaseActivity {
	
	@ViewInject(R.id.lv_binning) private ListView lv_binning;
	@ViewInject(R.id.ll_none) private LinearLayout ll_none;

	public static void toThis(Context context,String orderId){
		Intent intent=new Intent(context,BinningListActivity.class);
		intent.putExtra("orderId", orderId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("装箱清单");
		String orderId=getIntent().getStringExtra("orderId");
		BinningPackageParams params=new BinningPackageParams(orderId);
		x.http().get(params, new EmptyCallback(true) {
			@Override
			public void onSuccess(String str) {
				// The anonymous TypeToken keeps the full generic type, so Gson builds BinningItem
				// objects inside the list instead of plain maps.
				TypeToken<DataResp<ArrayList<BinningItem>>> typeToken=new TypeToken<DataResp<ArrayList<BinningItem>>>(){};
				DataResp<ArrayList<BinningItem>> resp= (DataResp<ArrayList<BinningItem>>) GsonUtils.fromJson(str, typeToken.getType());
				// An incorrect, null or empty result leaves the placeholder visible and sets no
				// adapter.
				if(resp.isCorrect() && resp.data!=null && !resp.data.isEmpty()){
					ll_none.setVisibility(View.GONE);
					BinningAdapter adapter=new BinningAdapter(ctx, resp.data);
					lv_binning.setAdapter(adapter);
				}
			}
		});
	}
}
