/*
 * Shows the contents of one box from a BinningItem and can save that list as an image. toThis
 * passes the serialized item and a box index; onCreate reads them back, attaches
 * PackageInfoAdapter and calls setIndex. setIndex fills the header and passes the box's detail
 * list to the adapter. The adapter gives each category one ListView row; within it each goods name
 * gets a block, and each entry of that name gets one SKU line.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.BinningItem;
import com.calnotro.facai.bean.BoxGood;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.MediaFileUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 包装清单信息
 */
@ContentView(value=R.layout.activity_binningpackage)
public class BinningPackageActivity extends BaseActivity {
	
	@ViewInject(R.id.lv_packageinfo) private ListView lv_packageinfo;
	@ViewInject(R.id.tv_packno) private TextView tv_packno;
	@ViewInject(R.id.tv_binningid) private TextView tv_binningid;

	private BinningItem datas;
	private PackageInfoAdapter adapter;
	/**
	 * Position of the box shown within datas.items.
	 */
	private int index; 		//箱子编号

	public static void toThis(Context context,BinningItem datas,int index){
		Intent intent=new Intent(context,BinningPackageActivity.class);
		intent.putExtra("datas", datas);
		intent.putExtra("index", index);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("装箱清单");
		// The right button saves the list as an image.
		setRightText("保存图片");
		datas=(BinningItem) getIntent().getSerializableExtra("datas");
		index=getIntent().getIntExtra("index", 0);
		adapter=new PackageInfoAdapter(ctx);
		lv_packageinfo.setAdapter(adapter);
		setIndex(index);
	}

	@Override
	public void onRightClick(View view) {
		//保存图片
		Bitmap bitmap= DisplayUtils.captureView(lv_packageinfo, DisplayUtils.getScreenWidth(), lv_packageinfo.getMeasuredHeight());
		MediaFileUtils.saveImageToGallery(ctx, bitmap);
	}

	/**
	 * A null datas or an index outside items leaves the fields and views as they were.
	 */
	public void setIndex(int index) {
		if(datas!=null && index>=0 && index<datas.items.size()){
			this.index = index;
			tv_binningid.setText("发货单号:"+datas.invoiceId);
			tv_packno.setText(datas.items.get(index).boxId);
			adapter.setDetail(datas.items.get(index).detail);
		}
	}



	private static class PackageInfoAdapter extends BaseAdapter {
		
		private Context ctx;
		private ArrayList<String> category;		//品类
		private ArrayList<BoxGood> detail;

		public PackageInfoAdapter(Context ctx) {
			this.ctx=ctx;
		}


		/**
		 * detail is iterated, so it must not be null. Categories are deduplicated in first-seen
		 * order, so cateNames A, B, A give [A, B] and two rows.
		 */
		public void setDetail(ArrayList<BoxGood> detail) {
			this.detail=detail;
			category=new ArrayList<String>();
			for(BoxGood boxGood:detail){
				if(!category.contains(boxGood.cateName)){
					category.add(boxGood.cateName);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// The count is 0 until setDetail has been called.
			return category==null ? 0:category.size();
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
		public View getView(int position, View oldView, ViewGroup parent) {
			String cateName=category.get(position);
			oldView=View.inflate(ctx, R.layout.item_binningcategory, null);
			TextView tv_category=(TextView) oldView.findViewById(R.id.tv_category);
			tv_category.setText(cateName);
			LinearLayout ll_goods=(LinearLayout) oldView.findViewById(R.id.ll_goods);
			//所有区分品类的商品
			ArrayList<BoxGood> cateGoods=new ArrayList<BoxGood>();
			// Gathers every entry of this row's category.
			for(BoxGood boxGood:detail){
				if(cateName.equals(boxGood.cateName)){
					cateGoods.add(boxGood);
				}
			}

			// Gets the distinct goods names in order of first appearance; each one becomes a block
			// followed by a divider.
			ArrayList<String> goodNames=new ArrayList<String>();
			for(BoxGood boxGood:cateGoods){
				if(!goodNames.contains(boxGood.goodsName)){
					goodNames.add(boxGood.goodsName);
				}
			}
			for(String gname:goodNames){
				ll_goods.addView(getGoodView(gname, cateGoods));
				ll_goods.addView(getDiv(),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(0.5f)));
			}
			// Removes the trailing divider so dividers only sit between goods; 3 goods give 6
			// children, and 5 remain. Every category came from detail, so there is at least one
			// child.
			int divCount=ll_goods.getChildCount();
			ll_goods.removeViewAt(divCount-1);
			return oldView;
		}

		private View getDiv(){
			View divView=new View(ctx);
			divView.setBackgroundColor(Color.parseColor("#e5e5e5"));
			return divView;
		}

		/**
		 * 单个商品的view
		 */
		private View getGoodView(String name,ArrayList<BoxGood> cateGoods){
			// Gathers the entries with this name; the first one supplies the name and image, and
			// each entry adds one SKU line.
			ArrayList<BoxGood> goods=new ArrayList<BoxGood>();
			for(BoxGood boxGood:cateGoods){
				if(name.equals(boxGood.goodsName)){
					goods.add(boxGood);
				}
			}
			View goodView=View.inflate(ctx, R.layout.item_binning_good, null);
			TextView tv_goodname=(TextView) goodView.findViewById(R.id.tv_goodname);
			tv_goodname.setText(goods.get(0).goodsName);
			ImageView iv_good=(ImageView) goodView.findViewById(R.id.iv_good);
			ImageLoader.loadUrlSquare(ctx, iv_good, goods.get(0).ImgUrl);
			LinearLayout ll_skulist=(LinearLayout) goodView.findViewById(R.id.ll_skulist);
			for(BoxGood good:goods){
				ll_skulist.addView(getSkuView(good));
			}
			return goodView;
		}

		/**
		 * 单个sku View
		 */
		private View getSkuView(BoxGood boxGood){
			View skuView=View.inflate(ctx, R.layout.item_binning_sku, null);
			TextView tv_skuid=(TextView) skuView.findViewById(R.id.tv_skuid);
			tv_skuid.setText(boxGood.sku);
			TextView tv_skusize=(TextView) skuView.findViewById(R.id.tv_skusize);
			tv_skusize.setText(boxGood.size);
			TextView tv_skuqty=(TextView) skuView.findViewById(R.id.tv_skuqty);
			// quantity is converted to a String, because an int passed to setText would be read as
			// a resource id.
			tv_skuqty.setText(String.valueOf(boxGood.quantity));
			return skuView;
		}
	}
}
