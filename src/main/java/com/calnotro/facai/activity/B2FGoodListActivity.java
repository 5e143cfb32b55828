/*
 * Fetches a paged list of presale goods over HTTP and shows each one with its prices, deposit, a
 * live countdown and a progress bar. onCreate sets up the RecyclerView and pull-to-refresh and
 * then requests the first page. A successful response appends to datas, which is the list the
 * adapter draws, and then calls start. start arms one CountDownTimer that redraws every row each
 * second until the nearest start or end time passes, and then reloads page 1. stop cancels that
 * timer; it runs before each new timer and when the screen is destroyed.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.B2FGoodListResp;
import com.calnotro.facai.bean.B2FGoodListResp.B2FGoodItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.B2FGoodListParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.chanven.lib.cptr.recyclerview.HeaderWrapperAdapter;

/**
 * 预售商品列表
 */
@ContentView(value=R.layout.activity_b2fgoodlist)
public class B2FGoodListActivity extends BaseActivity {


	@ViewInject(R.id.ptr_b2fgood)
	private PtrClassicFrameLayout ptr_b2fgood;
	@ViewInject(R.id.rv_b2fgood)
	private RecyclerView rv_b2fgood;
	@ViewInject(R.id.ll_b2f_none)
	private LinearLayout ll_b2f_none;
	@ViewInject(R.id.tv_goodnum) private TextView tv_goodnum;

	private HeaderWrapperAdapter adapter;
	private ArrayList<B2FGoodItem> datas;
	private CountDownTimer timer;
	/**
	 * Sent with every request; it is set back to 1 before each refresh.
	 */
	private int page=1;	//页码
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("预售区");
		setRightImage(R.drawable.home);
		initView();
		loadData(false);
	}

	@Override
	protected void onDestroy() {
		// Cancels the countdown so its ticks and final reload cannot run after the screen has been
		// destroyed.
		stop();
		super.onDestroy();
	}

	@Override
	public void onRightClick(View view) {
		finish();
	}

	/**
	 * datas must exist before B2FGoodAdapter is built, because the adapter's constructor takes it
	 * as its backing list; HeaderWrapperAdapter wraps it for the refresh layout.
	 */
	private void initView() {
		datas=new ArrayList<B2FGoodItem>();
		B2FGoodAdapter b2fAdapter=new B2FGoodAdapter();
		adapter =new HeaderWrapperAdapter(b2fAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
		rv_b2fgood.setLayoutManager(layoutManager);
		rv_b2fgood.setAdapter(adapter);
		ptr_b2fgood.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page=1;
				loadData(true);
			}
		});
		// Only pull-down refresh is active, so new data comes from refreshes and timer reloads.
		ptr_b2fgood.setLoadMoreEnable(false);
	}
	
	/**
	 * With isFresh true the rows already shown are cleared before the new page is appended; with
	 * false the page is added after them.
	 */
	private void loadData(final boolean isFresh) {
		B2FGoodListParams params=new B2FGoodListParams(page);
		showWait();
		x.http().get(params, new EmptyCallback(true) {
			@Override
			public void onFinished() {
				hideWait();
				ptr_b2fgood.refreshComplete();
			}

			@Override
			public void onSuccess(String str) {
				B2FGoodListResp resp=GsonUtils.fromJson(str, B2FGoodListResp.class);
				// An incorrect response leaves the list untouched; onFinished still hides the wait
				// dialog and ends the refresh animation.
				if(resp.isCorrect()){
					if(isFresh){
						datas.clear();
						adapter.notifyDataSetChanged();
					}
					ArrayList<B2FGoodItem> items=resp.Items;
					// An empty page shows the placeholder; during a refresh the old rows are
					// already cleared, so the list looks empty behind it.
					if(items!=null &&items.size()>0){
						tv_goodnum.setText("共有"+resp.TotalNum+"件商品");

						datas.addAll(resp.Items);
						adapter.notifyDataSetChanged();
						// Re-arms the countdown against the updated data.
						start();
						// More pages exist while fewer rows are held than TotalNum, for example 20
						// held of 45.
						setHasMore(datas.size()<resp.TotalNum);
						ll_b2f_none.setVisibility(View.GONE);
					}
					else{
						ll_b2f_none.setVisibility(View.VISIBLE);
					}

				}
			}
		});
	}

	/**
	 * Draws one row per B2FGoodItem in datas; each redraw recomputes the countdown from the
	 * current clock.
	 */
	public class B2FGoodAdapter extends BaseQuickAdapter<B2FGoodItem, BaseViewHolder>{


		public B2FGoodAdapter() {
			super(R.layout.item_b2fgood, datas);
		}

		@Override
		protected void convert(BaseViewHolder helper, B2FGoodItem item) {
			final RelativeLayout rl_img=helper.getView(R.id.rl_img);
			int sw=DisplayUtils.getScreenWidth();
			// Makes the image area a square as wide as the screen.
			rl_img.setLayoutParams(new LinearLayout.LayoutParams(sw,sw));

			ImageView iv_good=helper.getView(R.id.iv_good);
			ImageLoader.loadUrlWithPlaceholder(ctx, iv_good, item.ImgUrl, R.drawable.b2f_default, R.drawable.b2f_default);
			helper.setText(R.id.tv_goodname, item.Name);
			View ll_price=helper.getView(R.id.ll_price);
			// Keeps the price strip at a 710:99 ratio, so a screen 1080 wide gives a strip
			// 1080*99/710 = 150 high.
			ll_price.setLayoutParams(new LinearLayout.LayoutParams(sw,sw*99/710));
			SpanUtils priceSpan=new SpanUtils();
			// When discounted, Price is shown large and bold above the struck-through LsPrice;
			// otherwise only LsPrice is shown, bold.
			if(App.isDiscounted()){
				priceSpan.append(FormatUtils.formatYuan(item.Price)).setFontSize(18,true).setBold().append("\n").
						append(FormatUtils.formatYuan(item.LsPrice)).setStrikethrough();
			}else{
				priceSpan.append(FormatUtils.formatYuan(item.LsPrice)).setFontSize(18,true).setBold();
			}
			// Until the app is audited, a hint text replaces the price.
			helper.setText(R.id.tv_price,App.isAudited()?priceSpan.create():App.getVisibilityHint());
			helper.setText(R.id.tv_saleprice,"出厂价："+ FormatUtils.formatPrice(item.SalePrice));
			helper.setText(R.id.tv_deposit, "定金："+FormatUtils.formatYuan(item.DepositAmount));
			//倒计时
			SpanUtils timeSpan=new SpanUtils();
			timeSpan.append((item.GatherStatusCode==0)?"距离开始还剩：\n":"距离结束还剩：\n");
			// Status 0 counts down to StartTime and every other status to EndTime, both in epoch
			// seconds.
			int s=(item.GatherStatusCode==0)?((int)(item.StartTime-System.currentTimeMillis()/1000)):((int)(item.EndTime-System.currentTimeMillis()/1000));
			// The seconds are split into hours, minutes and seconds, so 3725 shows as 1 : 2 : 5;
			// hours do not wrap at 24. Zero or negative shows all zeros. The foreground color -1
			// is opaque white.
			if(s>0){
				timeSpan.append(FormatUtils.padWithSpaces(s/3600)).setForegroundColor(-1).setBackgroundColor(ColorUtils.getColor(R.color.common_red)).append(" : ").
						append(FormatUtils.padWithSpaces(s%3600/60)).setForegroundColor(-1).setBackgroundColor(ColorUtils.getColor(R.color.common_red)).append(" : ").
						append(FormatUtils.padWithSpaces(s%60)).setForegroundColor(-1).setBackgroundColor(ColorUtils.getColor(R.color.common_red));
			}
			else{
				timeSpan.append(FormatUtils.padWithSpaces(0)).setForegroundColor(-1).setBackgroundColor(ColorUtils.getColor(R.color.common_red)).append(" : ").
						append(FormatUtils.padWithSpaces(0)).setForegroundColor(-1).setBackgroundColor(ColorUtils.getColor(R.color.common_red)).append(" : ").
						append(FormatUtils.padWithSpaces(0)).setForegroundColor(-1).setBackgroundColor(ColorUtils.getColor(R.color.common_red));
			}
			helper.setText(R.id.tv_time,timeSpan.create());

			View view_progress_grey=helper.getView(R.id.view_progress_grey);
			TextView tv_progress=(TextView) helper.getView(R.id.tv_progress);
			tv_progress.setText((int)item.Percent+"%");
			// The bar track is the screen width less 66dp, and the percent is capped at 100 for
			// layout only. With w=1000 and 40%, disWidth=400: the grey part starts 23dp+400px from
			// the left and the label is shifted 400px.
			int w=DisplayUtils.getScreenWidth()- DisplayUtils.dpToPx(66);
			double proPercent=item.Percent>100?100:item.Percent;
			RelativeLayout.LayoutParams greyParams=(RelativeLayout.LayoutParams) view_progress_grey.getLayoutParams();
			double disWidth=proPercent*w/100;
			greyParams.leftMargin=(int) (DisplayUtils.dpToPx(23)+disWidth);
			view_progress_grey.setLayoutParams(greyParams);
			RelativeLayout.LayoutParams pproParams=(RelativeLayout.LayoutParams)tv_progress.getLayoutParams();
			pproParams.leftMargin=(int) disWidth;
			tv_progress.setLayoutParams(pproParams);
			helper.setText(R.id.tv_buynum,String.format("已聚%d件",item.GatheredQty));
			helper.setText(R.id.tv_viewnum,String.format("浏览%d人",item.ViewNum));
			// Each status code from 0 to 4 shows its own label.
			helper.setVisible(R.id.tv_success, item.GatherStatusCode==2);
			helper.setVisible(R.id.tv_over, item.GatherStatusCode==4);
			helper.setVisible(R.id.tv_lost, item.GatherStatusCode==3);
			helper.setVisible(R.id.tv_ing, item.GatherStatusCode==1);
			helper.setVisible(R.id.tv_start, item.GatherStatusCode==0);
			// Once a running item reaches 100%, the success label is shown instead of the
			// in-progress one.
			if(item.GatherStatusCode==1 && item.Percent>=100){
				helper.setVisible(R.id.tv_ing, false);
				helper.setVisible(R.id.tv_success, true);
			}
			TextView tv_b2fenter=(TextView)helper.getView(R.id.tv_b2fenter);
			// Codes 0 and 1 keep the button enabled; codes 2 to 4 disable it and show the ended
			// text.
			switch (item.GatherStatusCode) {
				case 0:
					tv_b2fenter.setText("即将开始");
					tv_b2fenter.setEnabled(true);
					break;
				case 1:
					tv_b2fenter.setText("去聚单 >");
					tv_b2fenter.setEnabled(true);
					break;

				case 2:
				case 3:
				case 4:
					tv_b2fenter.setText("已结束");
					tv_b2fenter.setEnabled(false);
					break;
			}
			// Tapping a row opens the detail page for the item's B2fNo.
			helper.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					B2FGoodDetailActivity.toThis(ctx, item.B2fNo);
				}
			});
		}
	}
	
	
	
	
	
	
	
	@Event(R.id.tv_find)
	private void toFind(View view) {
		MainActivity.toThis(ctx, 2);
	}

	/**
	 * Starts this screen and stores the string under the extra key "id".
	 */
	public static void toThis(Context context,String goodJson) {
		Intent intent=new Intent(context,B2FGoodListActivity.class);
		intent.putExtra("id", goodJson);
		context.startActivity(intent);
	}
	
	/**
	 * Finds the fewest seconds until any item's next boundary. That is StartTime before an item
	 * starts and EndTime while it runs; finished items are skipped. With now=1000, one item
	 * starting at 1030 and another ending at 1010, minTime=10.
	 */
	public void start(){
		stop();
		long nowSecs=System.currentTimeMillis()/1000;
		int minTime=0;
		for(B2FGoodItem goodItem: datas){
			int diff=0;
			if(nowSecs<goodItem.StartTime){
				diff=(int)(goodItem.StartTime-nowSecs);
			}else if(nowSecs<goodItem.EndTime){
				diff=(int)(goodItem.EndTime-nowSecs);
			}
			if(diff>0 && (minTime==0||diff<minTime)){
				minTime=diff;
			}
		}
		if(minTime>0){
			// The pre-increment adds one second so the finish lands just after the boundary (10
			// becomes 11000 ms); each one-second tick redraws all rows.
			timer=new CountDownTimer(++minTime*1000L, 1000L) {
				@Override
				public void onTick(long millis) {
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onFinish() {
					// Reloads page 1 as a refresh, which calls start again with the new statuses.
					page=1;
					loadData(true);
				}
			};
			timer.start();
		}
	}
	
	public void stop(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
}
