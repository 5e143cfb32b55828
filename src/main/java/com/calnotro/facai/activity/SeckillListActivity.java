/*
 * Shows a paged, pull-to-refresh list of timed group-buy items fetched over HTTP, with a category
 * bar, a per-item countdown, a price display chosen by App flags, and a favorite toggle. onCreate
 * connects refresh and load-more to loadData, which clears or appends to the datas list that the
 * adapter also renders. The first successful response fills the category buttons once through
 * initTypes; picking a category resets to page 1 and reloads. A Handler ticks every second,
 * counting down each item's remaining seconds and reloading when one reaches zero, until onDestroy
 * drops its messages.
 */
package com.calnotro.facai.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.LoadMoreListener;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.ActivityTipResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.SecKillModel;
import com.calnotro.facai.bean.SeckillListResp;
import com.calnotro.facai.bean.SeckillListResp.SeckillType;
import com.calnotro.facai.bean.SeckillStateModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetSeckillListParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_seckilllist)
public class SeckillListActivity extends BaseActivity {
	@ViewInject(R.id.ptr_seckill)
	private PtrClassicFrameLayout ptr_seckill;
	@ViewInject(R.id.lv_seckill)
	private ListView lv_seckill;
	
	private SeckillListAdapter adapter;
	private List<SecKillModel> datas;
	
	/**
	 * page is 1-based and is reset to 1 before every refreshing load; size is the page length sent
	 * with each request; type is the category id, 0 until a category button is checked.
	 */
	private int page = 1;
	private int size = 10;
	private int type = 0;
	
	/**
	 * Row view cache: xUtils fills these fields from item_seckill in getView, and the holder
	 * travels with the recycled row through setTag/getTag.
	 */
	public static class ViewHolder {
		@ViewInject(R.id.rl_percent)
		private RelativeLayout rl_percent;
		@ViewInject(R.id.ll_collect)
		private LinearLayout ll_collect;
		@ViewInject(R.id.iv_collect)
		private ImageView iv_collect;
		@ViewInject(R.id.iv_good)
		private ImageView iv_good;
		@ViewInject(R.id.tv_cate)
		private TextView tv_cate;
		@ViewInject(R.id.tv_price)
		private TextView tv_price;
		@ViewInject(R.id.tv_name)
		private TextView tv_name;
		@ViewInject(R.id.tv_buynum)
		private TextView tv_buynum;
		@ViewInject(R.id.tv_secprice)
		private TextView tv_secprice;
		@ViewInject(R.id.tv_state)
		private TextView tv_state;
		@ViewInject(R.id.bt_tobuy)
		private Button bt_tobuy;
		@ViewInject(R.id.bt_buyover)
		private Button bt_buyover;
		@ViewInject(R.id.view_buypercent)
		private View view_buypercent;
		@ViewInject(R.id.bt_beforebuy)
		private Button bt_beforebuy;
		@ViewInject(R.id.tv_countdownsec)
		private TextView tv_countdownsec;
		@ViewInject(R.id.tv_countdownmin)
		private TextView tv_countdownmin;
		@ViewInject(R.id.tv_countdownhour)
		private TextView tv_countdownhour;
		@ViewInject(R.id.tv_countdowntitle)
		private TextView tv_countdowntitle;
		@ViewInject(R.id.tv_collect)
		private TextView tv_collect;
	}
	
	class SeckillListAdapter extends BaseAdapter {
		private List<SecKillModel> datas;
		
		public SeckillListAdapter(List<SecKillModel> datas) {
			this.datas = datas;
		}
		
		@Override
		public int getCount() {
			// The adapter shares the activity's list object, so a null list simply shows no rows.
			return datas == null ? 0 : datas.size();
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
			ViewHolder holder = null;
			// Only freshly inflated rows get the strike-through paint flags; recycled rows keep
			// them, so they are not set again.
			if(convertView==null) {
				convertView = View.inflate(ctx, R.layout.item_seckill, null);
				holder = new ViewHolder();
				x.view().inject(holder, convertView);
				holder.tv_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row reads SeckillState without checking it, so every item must carry one.
			final SecKillModel item = datas.get(position);
			
			//倒计时
			holder.tv_countdowntitle.setText(item.SeckillState.StateMsg);
			// Date is the remaining seconds, split into hours, minutes and seconds; for example
			// 3725 gives 1 h, (125)/60 = 2 min, 5 s, shown as 01, 02, 05. Hours are not wrapped at
			// 24.
			int date = item.SeckillState.Date;
			if(date > 0) {
				int hour = date / 3600;
				int minute = (date % 3600) / 60;
				int second = date % 60;
				holder.tv_countdownhour.setText(FormatUtils.padTwoDigits(hour));
				holder.tv_countdownmin.setText(FormatUtils.padTwoDigits(minute));
				holder.tv_countdownsec.setText(FormatUtils.padTwoDigits(second));
			} else {
				holder.tv_countdownhour.setText("00");
				holder.tv_countdownmin.setText("00");
				holder.tv_countdownsec.setText("00");
			}
			
			ImageLoader.loadUrlThreeFourths(ctx, holder.iv_good, item.ImgUrl);
			holder.tv_cate.setText(item.CategoryName);
			holder.tv_name.setText(item.Name);
			// Three price modes: audited and discounted shows the struck-through original next to
			// the seckill price; audited without discount puts Price in the main field and blanks
			// the other; not audited shows the visibility hint instead of any price.
			if(App.isAudited()) {
				if(App.isDiscounted()) {
					holder.tv_price.setText("¥"+item.Price);
					holder.tv_secprice.setText("¥"+item.SecKillPrice);
				} else {
					holder.tv_secprice.setText("¥"+item.Price);
					holder.tv_price.setText("");
				}
			} else {
				holder.tv_secprice.setText(App.getVisibilityHint());
				holder.tv_price.setText("");
			}
			// The label comes from the cached tip when it has non-empty text, otherwise the
			// built-in default, followed by the percentage.
			holder.tv_buynum.setText((tip != null && !TextUtils.isEmpty(tip.list_goods_msg) ? tip.list_goods_msg : "已拼团")+item.getPercent()+"%");
			// The bar width is that percentage of a 90dp track. Multiplying before dividing keeps
			// precision: 45% of a 270px track is 45*270/100 = 121px.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item.getPercent()*DisplayUtils.dipToPx(90.0F)/100, RelativeLayout.LayoutParams.MATCH_PARENT);
			holder.view_buypercent.setLayoutParams(params);
			// State 3 shows the pre-buy button, 1 the buy button, and 0 or 2 the buy-over button;
			// any other value hides all three.
			holder.bt_beforebuy.setVisibility(item.SeckillState.State==3?View.VISIBLE:View.GONE);
			holder.bt_tobuy.setVisibility(item.SeckillState.State==1?View.VISIBLE:View.GONE);
			holder.bt_buyover.setVisibility(item.SeckillState.State==0||item.SeckillState.State==2?View.VISIBLE:View.GONE);
			// Listeners are reset on every bind because rows are recycled, so a reused row must
			// not keep the previous item's handlers.
			holder.bt_beforebuy.setOnClickListener(null);
			holder.bt_buyover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.toThis(ctx, 2);
				}
			});
			holder.bt_tobuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SeckillDetailActivity.toThis(ctx, item.ProductSysyNo);
				}
			});
			// The state text is set only for states 0 and 2, and the view is shown only for them,
			// so stale text on a recycled row stays hidden.
			holder.tv_state.setVisibility(item.SeckillState.State==0||item.SeckillState.State==2?View.VISIBLE:View.GONE);
			if(item.SeckillState.State==0) {
				holder.tv_state.setText("已结束");
			}
			if(item.SeckillState.State==2) {
				holder.tv_state.setText("已售罄");
			}
			//状态为待抢购时，设为INVISIBLE
			holder.rl_percent.setVisibility(item.SeckillState.State==3?View.INVISIBLE:View.VISIBLE);
			holder.iv_collect.setImageResource(item.isCollect()?R.drawable.icon_collect_s:R.drawable.icon_collect_d);
			holder.ll_collect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!App.checkLogin(ctx)) {
						return;
					}
					((BaseActivity)ctx).showWait();
					// The current favorite flag is sent along so the request either adds or
					// removes the item.
					CollectParams params = new CollectParams(item.ProductSysyNo, item.isCollect());
					x.http().get(params, new EmptyCallback(true) {
						@Override
						public void onFinished() {
							((BaseActivity)ctx).hideWait();
						}
						
						@Override
						public void onSuccess(String result) {
							CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
							if(resp.isCorrect()) {
								// The toast reads the flag before it is flipped, so the message
								// matches the action just done; notifyDataSetChanged then redraws
								// the icon.
								ToastUtils.showShortToast(item.isCollect()?"取消收藏成功":"添加收藏成功");
								item.setCollect(!item.isCollect());
								notifyDataSetChanged();
							}
						}
					});
				}
			});
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SeckillDetailActivity.toThis(ctx, item.ProductSysyNo);
				}
			});
			return convertView;
		}
	}
	
	@ViewInject(R.id.rg_seckill_cate)
	private RadioGroup rg_seckill_cate;
	@ViewInject(R.id.rb_cate0)
	private RadioButton rb_cate0;
	@ViewInject(R.id.rb_cate1)
	private RadioButton rb_cate1;
	@ViewInject(R.id.rb_cate2)
	private RadioButton rb_cate2;
	@ViewInject(R.id.rb_cate3)
	private RadioButton rb_cate3;
	@ViewInject(R.id.rb_cate4)
	private RadioButton rb_cate4;
	private ArrayList<SeckillType> types;
	@ViewInject(R.id.tv_goodnum)
	private TextView tv_goodnum;
	@ViewInject(R.id.iv_none_list)
	private ImageView iv_none_list;
	@ViewInject(R.id.tv_none_list)
	private TextView tv_none_list;
	@ViewInject(R.id.ll_seckillnone)
	private LinearLayout ll_seckillnone;
	@ViewInject(R.id.tv_list_title)
	private TextView tv_list_title;
	
	/**
	 * isRefresh decides whether the list is cleared before the page is added. The clearing happens
	 * only inside a successful callback, so a failed refresh leaves the old rows on screen.
	 */
	private void loadData(final boolean isRefresh) {
		showWait();
		GetSeckillListParams params = new GetSeckillListParams(page, size, type);
		x.http().get(params, new EmptyCallback(true) {
			@Override
			public void onSuccess(String result) {
				SeckillListResp resp = GsonUtils.fromJson(result, SeckillListResp.class);
				// A response that is not correct returns early, but onFinished still hides the
				// wait dialog and ends the refresh.
				if(!resp.isCorrect()) {
					return;
				}
				initTypes(resp.skill_type);
				tv_goodnum.setText("共有"+resp.totalitems+"件商品");
				
				if(isRefresh) {
					datas.clear();
				}
				if(resp.data.items!=null&&resp.data.items.size()>0) {
					datas.addAll(resp.data.items);
				}
				// More pages are offered while fewer items are loaded than the server total, for
				// example 20 loaded of 35.
				setHasMore(datas.size() < resp.totalitems);
				adapter.notifyDataSetChanged();
				
				// The ticker restarts 2 s after each successful load. Removing the pending message
				// first means only one self-reposting chain runs.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 2000);
			}
			
			@Override
			public void onFinished() {
				hideWait();
				// The empty-state panel follows the list size whether the request succeeded or
				// not.
				ll_seckillnone.setVisibility(datas.size()>0?View.GONE:View.VISIBLE);
				ptr_seckill.refreshComplete();
				ptr_seckill.loadMoreComplete(hasMore());
			}
		});
	}
	
	@Event(value= {R.id.iv_finds})
	private void toFind(View v) {
		MainActivity.toThis(ctx, 2);
	}
	
	/**
	 * Category buttons are filled once: a stored non-empty list blocks later calls, while a null
	 * or empty one lets a later response try again. At most five categories are shown; extra ones
	 * are ignored.
	 */
	public void initTypes(ArrayList<SeckillType> types) {
		if(this.types!=null&&this.types.size()>0) {	//只获取一次
			return;
		}
		this.types = types;
		
		if(types==null||types.size()<=0) {
			return;
		}
		rb_cate0.setText(types.get(0).name);
		rb_cate1.setText(types.size()>1?types.get(1).name:"");
		rb_cate2.setText(types.size()>2?types.get(2).name:"");
		rb_cate3.setText(types.size()>3?types.get(3).name:"");
		rb_cate4.setText(types.size()>4?types.get(4).name:"");
		rb_cate1.setVisibility(types.size()>1?View.VISIBLE:View.GONE);
		rb_cate2.setVisibility(types.size()>2?View.VISIBLE:View.GONE);
		rb_cate3.setVisibility(types.size()>3?View.VISIBLE:View.GONE);
		rb_cate4.setVisibility(types.size()>4?View.VISIBLE:View.GONE);
		// The listener maps each button to the category id at the same index; an unknown id keeps
		// the current type. It still reloads from page 1.
		rg_seckill_cate.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_cate0:
					type = types.get(0).id;
					break;
				case R.id.rb_cate1:
					type = types.get(1).id;
					break;
				case R.id.rb_cate2:
					type = types.get(2).id;
					break;
				case R.id.rb_cate3:
					type = types.get(3).id;
					break;
				case R.id.rb_cate4:
					type = types.get(4).id;
					break;

				default:
					break;
				}
				page = 1;
				loadData(true);
			}
		});
	}

	/**
	 * The cached tip texts may be null; when present they override the header and empty-state
	 * texts and the adapter's label.
	 */
	private ActivityTipResp.Tip tip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("团购区");
		setRightText("找货", R.drawable.findgood);
		setFoot(-1);
		
		tip = SpUtils.getActivityTip();
		if(tip != null) {
			setHeadTitle(tip.list_title);
			tv_list_title.setText(tip.list_smolltitle);
			tv_none_list.setText(tip.list_null_title);
			ImageLoader.loadUrl(ctx, iv_none_list, tip.list_null_img);
		}

		datas = new ArrayList<SecKillModel>();
		ptr_seckill.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page = 1;
				loadData(true);
			}
		});
		ptr_seckill.setLoadMoreEnable(true);
		ptr_seckill.setOnLoadMoreListener(new LoadMoreListener() {
			@Override
			public void loadMore() {
				page ++;
				loadData(false);
			}
		});
		adapter = new SeckillListAdapter(datas);
		lv_seckill.setAdapter(adapter);
		// The first load passes false, which is harmless because the list is still empty.
		loadData(false);
	}
	
	/**
	 * Each tick lowers every positive Date by one. If any item reaches zero, the list reloads from
	 * page 1. The handler then reposts itself every second, so the countdown keeps running from
	 * the first load until onDestroy.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			boolean isover = false;
			for(SecKillModel model : datas) {
				SeckillStateModel state = model.SeckillState;
				if(state != null && state.Date > 0) {
					state.Date--;
					if(state.Date == 0) {
						isover = true;
					}
				}
			}
			if(isover) {	//减至0时刷新列表
				page = 1;
				loadData(true);
			}
			adapter.notifyDataSetChanged();
			sendEmptyMessageDelayed(0, 1000);
		};
	};
	@Override
	protected void onDestroy() {
		// Clearing all messages stops the self-reposting loop, so it no longer touches this
		// activity's views after it is destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	@Override
	public void onRightClick(View v) {
		MainActivity.toThis(ctx, 2);
	}
}
