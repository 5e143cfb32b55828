/*
 * Fetches shop info with WeishopInfoParams on create and again on each restart, then shows one of
 * two layouts. Until the shop is open and approved, ll_fdbenter shows a status line and an action
 * button. What that button does depends on open_status, status and goods_count. Once status is 1,
 * the scroll view with the shop home replaces the entry layout. initHomeView fills the header and
 * wires an icon grid whose positions map to fixed destinations. Several of those destinations are
 * web pages opened through ShareActivity with URLs from the response.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.WeiShopInfoResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeishopInfoParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.wxapi.WeiXinUtil;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 开通纺店宝
 */
@ContentView(R.layout.activity_fdbenter)
public class FdbEnterActivity extends BaseActivity
{

	@ViewInject(R.id.tv_store)
	private TextView tv_store;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_code)
	private TextView tv_code;
	@ViewInject(R.id.gv_fdbhome)
	private GridView gv_fdbhome;
	@ViewInject(R.id.iv_fdbad)
	private ImageView iv_fdbad;
	@ViewInject(R.id.tv_enter)
	private TextView tv_enter;
	@ViewInject(R.id.tv_status)
	private TextView tv_status;
	@ViewInject(R.id.ll_fdbenter)
	private LinearLayout ll_fdbenter;
	@ViewInject(R.id.sv_fdbhome)
	private ScrollView sv_fdbhome;

	/**
	 * Reloads whenever the activity comes back after being stopped, so the state shown follows the
	 * latest server response.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHeadTitle("纺店宝");
		// Starts on the entry layout. loadData switches to the home layout only for an approved
		// shop.
		ll_fdbenter.setVisibility(View.VISIBLE);
		sv_fdbhome.setVisibility(View.GONE);
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData()
	{
		// The wait indicator is hidden in onFinished, which runs after both success and failure.
		showWait();
		x.http().get(new WeishopInfoParams(), new EmptyCallback()
		{
			@Override
			public void onFinished()
			{
				hideWait();
			}

			@Override
			public void onSuccess(String result)
			{
				final WeiShopInfoResp resp = GsonUtils.fromJson(result, WeiShopInfoResp.class);
				// When isCorrect is false nothing on screen changes, so the previous state stays.
				if (resp.isCorrect())
				{
					ImageLoader.loadUrl(ctx, iv_fdbad, resp.data.openfdb_img);
					iv_fdbad.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							ShareActivity.toThis(ctx, resp.data.url);
						}
					});
					// open_status 0 offers to open the shop. Any other value then branches on
					// status and goods_count.
					if (resp.data.open_status == 0)
					{
						// Clears any status text left over from an earlier load.
						tv_status.setText("");
						tv_enter.setText("免费开通");
						tv_enter.setVisibility(View.VISIBLE);
						tv_enter.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								FdbEditActivity.toThis(ctx, true);
							}
						});
					}
					else
					{
						if (resp.data.status == 1)
						{
							// Only status 1 reaches the home layout, hiding the entry layout.
							ll_fdbenter.setVisibility(View.GONE);
							sv_fdbhome.setVisibility(View.VISIBLE);
							initHomeView(resp);
						}
						else
						{
							if (resp.data.goods_count > 0)
							{
								// The color span starts at index 14, the length of the fixed
								// prefix before the phone number, so only the number is colored.
								final String besure = "店铺审核中，快速审核请拨打：" + App.getUserModel().CusMgPhoneNo;
								SpannableStringBuilder build = new SpannableStringBuilder(besure);
								SpanUtils2.setForegroundColor(build, getResources().getColor(R.color.p2p_blue), 14, build.length());
								tv_status.setText(build);
								tv_status.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										PhoneUtils.dialPhone(ctx, App.getUserModel().CusMgPhoneNo);
									}
								});
								// With goods already added, the only action is tapping the status
								// line to dial, and the button is hidden.
								tv_enter.setVisibility(View.GONE);
							}
							else
							{
								// No goods yet, so the button leads to adding one.
								tv_status.setText("店铺还没有添加商品");
								tv_enter.setText("马上添加");
								tv_enter.setVisibility(View.VISIBLE);
								tv_enter.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										startActivity(new Intent(ctx, FdbAddGoodActivity.class));
									}
								});
							}
						}
					}
				}
			}
		});
	}

	/**
	 * 初始化主页 显示纺店宝主页
	 */
	private void initHomeView(final WeiShopInfoResp resp)
	{
		tv_store.setText(resp.data.customer_name);
		ImageLoader.loadCircle(ctx, iv_head, resp.data.share_pic, R.drawable.nohead, R.drawable.nohead);
		// The span ranges are fixed. Characters 6 to 12 (after the 6-character prefix) turn red,
		// and 12 to the end becomes smaller and grey. They match the code exactly only when passwd
		// has 6 characters.
		final String besurecode = "我的核销码：" + resp.data.passwd + "(用于核销到店提货的订单)";
		SpannableStringBuilder build = new SpannableStringBuilder(besurecode);
		SpanUtils2.setForegroundColor(build, getResources().getColor(R.color.common_red), 6, 12);
		SpanUtils2.setAbsoluteSize(build, 13, 12, build.length());
		SpanUtils2.setForegroundColor(build, getResources().getColor(R.color.myfont6), 12, build.length());
		tv_code.setText(build);
		gv_fdbhome.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions are fixed destinations, so the order of the indexicon images from the
				// server must match this switch. Positions 8 and above do nothing.
				switch (position)
				{
				// 纺店宝首页
				case 0:
					// A non-empty userName shares through wxMiniappShare. Otherwise the shop URL
					// and share fields open in ShareActivity.
					if (!TextUtils.isEmpty(resp.sharedata.userName))
					{
						WeiShopInfoResp.WeiShopShare sharedata = resp.sharedata;
						WeiXinUtil.wxMiniappShare(sharedata.url, sharedata.title, sharedata.describe, sharedata.pic, sharedata.userName, sharedata.path);
					}
					else
					{
						ShareActivity.toThis(ctx, resp.shopconfig.shopurl, resp.sharedata.url, resp.sharedata.title, resp.sharedata.describe,
								resp.sharedata.pic);
					}
					break;
				// 我的店铺
				case 1:
					FdbEditActivity.toThis(ctx, false);
					break;
				// 我的订单
				case 2:
					ShareActivity.toThis(ctx, resp.shopconfig.order);
					break;
				// 商品管理
				case 3:
					startActivity(new Intent(ctx, FdbManageGoodActivity.class));
					break;
				// 资金记录
				case 4:
					WalletLogListActivity.toThis(ctx, true);
					break;
				// 店铺推广
				case 5:
					startActivity(new Intent(ctx, FdbShopAdActivity.class));
					break;
				// 开始砍价
				case 6:
					ShareActivity.toThis(ctx, resp.shopconfig.startbargain);
					break;
				// 砍价专区
				case 7:
					ShareActivity.toThis(ctx, resp.shopconfig.bargainurl);
					break;
				default:
					break;
				}
			}
		});
		// A new adapter on each load replaces the previous grid contents.
		gv_fdbhome.setAdapter(new FdbHomeAdapter(ctx, resp.data.indexicon));
	}

	/**
	 * 纺店宝的网格布局
	 */
	private static class FdbHomeAdapter extends BaseAdapter
	{
		private Context ctx;
		private ArrayList<String> urls;

		public FdbHomeAdapter(Context ctx, ArrayList<String> urls)
		{
			this.ctx = ctx;
			this.urls = urls;
		}

		@Override
		public int getCount()
		{
			// A null icon list gives an empty grid.
			return urls == null ? 0 : urls.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ImageView iv = new ImageView(ctx);
			// Half of the screen width left after removing 132dp, with the height kept at 176:230.
			// For example, 1080px at 3x density gives (1080-396)/2 = 342 wide and 342*176/230 =
			// 261 tall.
			int w = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(132.0f)) / 2;
			int h = w * 176 / 230;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(w, h);
			iv.setLayoutParams(params);
			ImageLoader.loadUrl(ctx, iv, urls.get(position));
			return iv;
		}
	}
}
