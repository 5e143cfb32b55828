/*
 * Pages through withdrawal history grouped by month. Pull-to-refresh reloads page 1 and load-more
 * asks for the next page. Each correct reply's month groups go into cashData, which the inner
 * adapter renders as one row per month holding a view for each entry. The page counter is shared
 * by both paths and is rolled back when a load-more request gives no correct reply.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.LoadMoreListener;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.CashLogItem;
import com.calnotro.facai.bean.CashLogRespData;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.CashLogParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_cashlog)
public class CashLogActivity extends BaseActivity {
	@ViewInject(R.id.ptr_cashlog)
	private PtrClassicFrameLayout ptr_cashlog;
	@ViewInject(R.id.lv_cashlog)
	private ListView lv_cashlog;

	private ArrayList<CashLogRespData> cashData;
	private CashLogAdapter adapter;

	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHeadTitle("提现记录");
		setRightText("提现");

		ptr_cashlog.setPtrHandler(new PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				page = 1;
				loadData(true);
			}
		});
		ptr_cashlog.setLoadMoreEnable(true);
		ptr_cashlog.setOnLoadMoreListener(new LoadMoreListener() {
			@Override
			public void loadMore() {
				// The page is incremented here and stepped back if the request fails.
				page++;
				loadData(false);
			}
		});

		cashData = new ArrayList<CashLogRespData>();
		adapter = new CashLogAdapter();
		lv_cashlog.setAdapter(adapter);

		// The first load uses page 1 and does not clear, since cashData is still empty.
		loadData(false);
	}

	private void loadData(final boolean clearData) {
		CashLogParams params = new CashLogParams(page);
		x.http().get(params, new EmptyCallback(true) {
			// Set per request, and only when the reply is correct; onFinished runs after success
			// or failure and uses it to decide the rollback.
			private boolean loaded;

			@Override
			public void onFinished() {
				// Example: a load-more for page 3 that fails returns page to 2, so the next
				// load-more asks for page 3 again. Refreshes and the page-1 load never roll back.
				if (!loaded && !clearData && page > 1) {
					page--;
				}
				ptr_cashlog.refreshComplete();
				// Ends both the refresh and the load-more indicator with the current has-more
				// flag.
				ptr_cashlog.loadMoreComplete(hasMore());
			}

			@Override
			public void onSuccess(String result) {
				DataResp<ArrayList<CashLogRespData>> resp = GsonUtils.fromJsonType(result, new TypeToken<DataResp<ArrayList<CashLogRespData>>>() {
				}.getType());
				if (resp.isCorrect()) {
					loaded = true;
					if (clearData) {
						// A refresh resets the end-of-list flag before checking whether the first
						// page has rows.
						setHasMore(true);
					}
					if (resp.data != null && resp.data.size() != 0) {
						if (clearData) {
							// Old rows are cleared only once a refresh returns rows, so a failed
							// or empty refresh keeps the current list.
							cashData.clear();
						}

						cashData.addAll(resp.data);

						adapter.notifyDataSetChanged();
					} else {
						// An empty page marks the end of the list, and the existing rows stay.
						setHasMore(false);
					}
				}
			}
		});
	}

	@Override
	public void onRightClick(View v) {
		// No balance extras are passed, so CashActivity's getDoubleExtra defaults give it a zero
		// balance and cap.
		startActivity(new Intent(ctx, CashActivity.class));
	}

	class CashLogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return cashData == null ? 0 : cashData.size();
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
			if (convertView == null) {
				convertView = View.inflate(ctx, R.layout.item_cashlog, null);
			}

			TextView tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			LinearLayout ll_cashlog = (LinearLayout) convertView.findViewById(R.id.ll_cashlog);

			CashLogRespData item = cashData.get(position);

			tv_month.setText(item.month);

			// Recycled row views still hold the entries of their previous month, so they are
			// cleared before refilling.
			ll_cashlog.removeAllViews();

			for (int i = 0; i < item.items.size(); i++) {
				final CashLogItem logItem = item.items.get(i);
				View logView = View.inflate(ctx, R.layout.item_cashlogitem, null);
				TextView tv_time = (TextView) logView.findViewById(R.id.tv_time);
				TextView tv_amount = (TextView) logView.findViewById(R.id.tv_amount);

				tv_time.setText(logItem.time);
				// Entries are shown with a leading minus because each one is a withdrawal.
				tv_amount.setText("-" + FormatUtils.formatPrice(logItem.money) + "元");

				logView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the entry's detail by its id, with the flag set to true.
						WalletLogDetailActivity.toThis(ctx, logItem.id, true);
					}
				});

				ll_cashlog.addView(logView);
			}

			return convertView;
		}

	}
}
