/*
 * Shows the tracking history of one order, one collapsible card per package. toThis starts the
 * screen with the order id as an extra. onCreate reads it and, when checkNet allows, loadData
 * fetches the tracking data over HTTP GET and hands it to addData. addData builds every view in
 * code and appends it to the injected ll_track container: a tappable header, a divider, a list of
 * tracking entries that starts hidden, and a grey spacer. Each header stores its expanded state as
 * a Boolean tag, and its click listener flips that tag together with the list's visibility and the
 * toggle icon; the first package starts expanded.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.TrackData;
import com.calnotro.facai.bean.TrackPackageItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.OrderTrackParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ScreenAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_ordertracking)
public class OrderTrackingActivity extends BaseActivity {

	@ViewInject(R.id.ll_track)
	private LinearLayout parent;
	/**
	 * Read in onCreate before any request is made; addData divides every scaled font size by its
	 * scaledDensity.
	 */
	private DisplayMetrics dm;

	/**
	 * Starts this screen for one order; the id travels under the extra key orderId, which onCreate
	 * reads back.
	 */
	public static void toThis(Context ctx, String orderId) {
		Intent in = new Intent(ctx, OrderTrackingActivity.class);
		in.putExtra("orderId", orderId);
		ctx.startActivity(in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenAdapter.adapt(this);
		setHeadTitle("订单跟踪");
		dm = getResources().getDisplayMetrics();
		String orderId = getIntent().getStringExtra("orderId");
		// When checkNet returns false no request is made, so nothing is ever added to the
		// container.
		if (checkNet()) {
			loadData(orderId);
		}
	}

	/**
	 * 添加UI
	 * 
	 * @param data
	 */
	private void addData(TrackData data) {
		// Builds one card per package in response order, appending to parent without clearing it
		// first.
		for (int i = 0; i < data.Items.size(); i++) {
			TrackPackageItem info = data.Items.get(i);
			LinearLayout itemRoot = new LinearLayout(ctx);
			itemRoot.setOrientation(LinearLayout.VERTICAL);

			// ************************Item头布局
			final RelativeLayout child_header = new RelativeLayout(ctx);
			// The tag holds the expanded state as a Boolean. It starts false to match the entry
			// list, which is hidden further down, and it must be set before any click because the
			// listener reads it.
			child_header.setTag(false);
			child_header.setBackgroundColor(0xFF7F24);

			LinearLayout.LayoutParams child_headerlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					ScreenAdapter.scaleHeight(106));
			itemRoot.addView(child_header, child_headerlp);
			// 图标
			ImageView img_status = new ImageView(ctx);
			// Status 1 gets the green icon; any other value, including 0, gets red.
			if (info.Status == 1) {
				img_status.setBackgroundResource(R.drawable.icon_green);
			} else {
				img_status.setBackgroundResource(R.drawable.icon_red);
			}
			RelativeLayout.LayoutParams img_statuslp = new RelativeLayout.LayoutParams(
					ScreenAdapter.scaleWidth(40), ScreenAdapter.scaleWidth(40));
			img_statuslp.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			img_statuslp.setMargins(ScreenAdapter.scaleWidth(55), 0, 0, 0);
			child_header.addView(img_status, img_statuslp);
			// 标题
			TextView tv_status = new TextView(ctx);
			tv_status.setText(info.TitleInfo);
			tv_status.setTextColor(0xff242424);
			// TextView.setTextSize(float) takes sp and multiplies by scaledDensity, so dividing
			// first makes the drawn size equal scaleFont's result in pixels. For example, a result
			// of 48 with scaledDensity 3 is passed as 16 sp and drawn at 48 px.
			tv_status.setTextSize(ScreenAdapter.scaleFont(32) / dm.scaledDensity);
			RelativeLayout.LayoutParams tv_statuslp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			tv_statuslp.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			tv_statuslp.setMargins(ScreenAdapter.scaleWidth(110), 0, 0, 0);
			child_header.addView(tv_status, tv_statuslp);
			// 按钮状态
			final ImageView imgstatus = new ImageView(ctx);
			// The toggle icon starts in the collapsed look; the listener and the first-card branch
			// switch it to btn_hide when the list opens.
			imgstatus.setBackgroundResource(R.drawable.btn_visiable);
			RelativeLayout.LayoutParams imgstatuslp = new RelativeLayout.LayoutParams(
					ScreenAdapter.scaleWidth(164), ScreenAdapter.scaleHeight(50));
			imgstatuslp.addRule(RelativeLayout.CENTER_VERTICAL,
					RelativeLayout.TRUE);
			imgstatuslp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			imgstatuslp.setMargins(0, 0, ScreenAdapter.scaleWidth(55), 0);
			child_header.addView(imgstatus, imgstatuslp);
			// ************************结束
			// *************************************分割线
			View line = new View(ctx);
			line.setBackgroundColor(0xFFCCCCCC);
			LinearLayout.LayoutParams linelp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					ScreenAdapter.scaleHeight(2));
			itemRoot.addView(line, linelp);
			// ******************************ListView
			final LinearLayout listview = new LinearLayout(ctx);
			listview.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams listviewlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			listviewlp.setMargins(ScreenAdapter.scaleWidth(55),
					ScreenAdapter.scaleWidth(32),ScreenAdapter.scaleWidth(15), 0);
			itemRoot.addView(listview, listviewlp);
			// Entries start hidden; only the first card is opened, after all its views are built.
			listview.setVisibility(View.GONE);
			// *****************************条目***************************
			for (int j = 0; j < info.Items.size(); j++) {
				// The entry count is read again on every pass, so the decrement in the
				// horizontal-line check below never carries over to the next entry.
				int count = info.Items.size();
				// 条目背景色
				LinearLayout itemroot = new LinearLayout(ctx);
				itemroot.setOrientation(LinearLayout.HORIZONTAL);
				itemroot.setBackgroundColor(0xFF7F24);
				// 左侧布局(图标和竖线)
				LinearLayout itemleftroot = new LinearLayout(ctx);
				itemleftroot.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams itemleftrootlp = new LinearLayout.LayoutParams(
						ScreenAdapter.scaleWidth(40),
						LinearLayout.LayoutParams.MATCH_PARENT);
				itemroot.addView(itemleftroot, itemleftrootlp);

				ImageView item_img_status = new ImageView(ctx);
				// Only the first entry gets the green dot; every later one is grey.
				if (j == 0) {
					item_img_status.setBackgroundResource(R.drawable.icon_green);
				} else {
					item_img_status.setBackgroundResource(R.drawable.icon_grey);
				}
				LinearLayout.LayoutParams item_img_statuslp = new LinearLayout.LayoutParams(
						ScreenAdapter.scaleWidth(40),
						ScreenAdapter.scaleWidth(40));
				itemleftroot.addView(item_img_status, item_img_statuslp);
				// 竖线
				View v = new View(ctx);
				v.setBackgroundColor(0xFFCCCCCC);
				LinearLayout.LayoutParams linelp1 = new LinearLayout.LayoutParams(
						ScreenAdapter.scaleWidth(2),
						LinearLayout.LayoutParams.MATCH_PARENT);
				linelp1.gravity = Gravity.CENTER_HORIZONTAL;
				itemleftroot.addView(v, linelp1);
				// 只有一条或最后一条时隐藏竖线
				if (count == 1) {
					v.setVisibility(View.INVISIBLE);
				} else if (j != 0 && j == count - 1) {
					v.setVisibility(View.INVISIBLE);
				}

				LinearLayout itemRightRoot = new LinearLayout(ctx);// 右侧包含文字和横线

				// 右侧信息
				itemRightRoot.setOrientation(LinearLayout.VERTICAL);
				LinearLayout.LayoutParams itemRightRootlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemRightRootlp.setMargins(ScreenAdapter.scaleWidth(52), 0, 0,
						0);
				itemroot.addView(itemRightRoot, itemRightRootlp);

				TextView item_tv_info = new TextView(ctx);
				// Text colour follows position: the first entry is green, the last red and the
				// rest grey. With a single entry the first branch wins, so it is green.
				if (j == 0) {
					item_tv_info.setTextColor(0xff04A202);
				} else if (j == count - 1) {
					item_tv_info.setTextColor(0xffD92B2C);
				} else {
					item_tv_info.setTextColor(0xff999999);
				}
				item_tv_info.setTextSize(ScreenAdapter.scaleFont(28) / dm.scaledDensity);
				item_tv_info.setLineSpacing(0, 1.2F);
				item_tv_info.setText(info.Items.get(j).Info);
				LinearLayout.LayoutParams item_tv_infolp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				itemRightRoot.addView(item_tv_info, item_tv_infolp);

				// 时间布局
				RelativeLayout layout = new RelativeLayout(ctx);

				Button btn = new Button(ctx);
				btn.setBackgroundColor(Color.parseColor("#d82b2b"));
				btn.setText("查询");
				btn.setTextColor(Color.parseColor("#ffffff"));
				btn.setTextSize(ScreenAdapter.scaleFont(28) / dm.scaledDensity);

				TextView item_tv_time = new TextView(ctx);
				if (j == 0) {
					item_tv_time.setTextColor(0xff04A202);
				} else if (j == count - 1) {
					item_tv_time.setTextColor(0xffD92B2C);
				} else {
					item_tv_time.setTextColor(0xff999999);
				}
				item_tv_time.setTextSize(ScreenAdapter.scaleFont(28) / dm.scaledDensity);
				item_tv_time.setText(info.Items.get(j).Time);
				LinearLayout.LayoutParams item_tv_timelp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// These params, with their scaled top margin of 22, go on the RelativeLayout that
				// wraps the time text, not on the text itself, which uses tv_timelp inside that
				// wrapper.
				item_tv_timelp.setMargins(0, ScreenAdapter.scaleHeight(22), 0,
						0);
				RelativeLayout.LayoutParams tv_timelp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				tv_timelp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tv_timelp.addRule(RelativeLayout.CENTER_VERTICAL);
				layout.addView(item_tv_time, tv_timelp);

				itemRightRoot.addView(layout, item_tv_timelp);

				// 横线
				View rightLine = new View(ctx);
				rightLine.setBackgroundColor(0xFFCCCCCC);
				LinearLayout.LayoutParams linelplp = new LinearLayout.LayoutParams(
						ScreenAdapter.scaleWidth(568),
						ScreenAdapter.scaleWidth(2));
				linelplp.setMargins(0, ScreenAdapter.scaleHeight(22), 0,
						ScreenAdapter.scaleHeight(22));
				itemRightRoot.addView(rightLine, linelplp);
				// The separator follows the same rule as the connector. --count turns count into
				// the last index: with 4 entries it becomes 3, so only j = 3 hides the line.
				if (count == 1) {
					rightLine.setVisibility(View.INVISIBLE);
				} else if (j != 0 && j == --count) {
					rightLine.setVisibility(View.INVISIBLE);
				}
				LinearLayout.LayoutParams itemrootlp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				listview.addView(itemroot, itemrootlp);
				// *****************************结束****
			}
			// ****************************结束**************************/
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The card is added before its spacer, so every package is followed by a grey gap 35
			// scaled units tall.
			parent.addView(itemRoot, ll);
			// ************************间隔
			View blank = new View(ctx);
			blank.setBackgroundColor(0xffeeeeee);
			LinearLayout.LayoutParams blanklp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					ScreenAdapter.scaleHeight(35));
			parent.addView(blank, blanklp);
			// ***************************结束

			child_header.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each listener captures this iteration's own header, list and icon, so a tap
					// toggles only its own card. The tag is always a Boolean set earlier, so
					// equals(false) is true exactly when the card is collapsed.
					Object obj = child_header.getTag();
					if (obj.equals(false)) {
						listview.setVisibility(View.VISIBLE);
						imgstatus.setBackgroundResource(R.drawable.btn_hide);
						child_header.setTag(true);
					} else {
						listview.setVisibility(View.GONE);
						imgstatus.setBackgroundResource(R.drawable.btn_visiable);
						child_header.setTag(false);
					}
				}
			});
			// 如果是第一条展开
			if (i == 0) {
				// Opens the first card on load and sets its tag to true, so the first tap
				// collapses it.
				listview.setVisibility(View.VISIBLE);
				imgstatus.setBackgroundResource(R.drawable.btn_hide);
				child_header.setTag(true);
			}
		}
	}

	/**
	 * 请求网络数据
	 */
	private void loadData(String orderId) {
		// The wait indicator is hidden in onFinished, which runs when the request ends whether it
		// succeeded or not.
		showWait();
		OrderTrackParams params = new OrderTrackParams(orderId);
		x.http().get(params, new EmptyCallback(true) {
			@Override
			public void onSuccess(String result) {
				DataResp<TrackData> resp = GsonUtils.fromJson(result,
						new TypeToken<DataResp<TrackData>>() {
						}.getType());
				// If isCorrect is false nothing is added and the page stays empty.
				if (resp.isCorrect()) {
					addData(resp.data);
				}
			}
			@Override
			public void onFinished() {
				hideWait();
			}
		});
	}
}
