/*
 * Shows the wallet summary and its transaction log, with a three-way filter for all, in and out.
 * loadWallet fetches the summary into the adapter at creation and on every restart. changeState
 * sets the filter, then shows that filter's cached log or fetches page 1 of 20 entries through
 * loadLogList, which fills the cache. The pinned radio group and divider appear only once the list
 * is scrolled past its first row.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.jsetime.android.R;

import com.calnotro.facai.adapter.WalletAdapter;
import com.calnotro.facai.bean.WalletLogItem;
import com.calnotro.facai.bean.WalletLogListResp;
import com.calnotro.facai.bean.WalletResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WalletLogListParams;
import com.calnotro.facai.http.WalletParams;
import com.calnotro.facai.utils.GsonUtils;

import core.ApiUrls;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的钱包
 *
 */
@ContentView(R.layout.activity_wallet)
public class WalletActivity extends BaseActivity {
	/**
	 * Filter codes; each is passed to WalletLogListParams and to the adapter.
	 */
	public static final int ALL = 1;
	public static final int IN = 2;
	public static final int OUT = 3;
	
	@ViewInject(R.id.lv_wallet)
	private ListView lv_wallet;

	@ViewInject(R.id.rb_all)
	private RadioButton rb_all;

	@ViewInject(R.id.rb_in)
	private RadioButton rb_in;

	@ViewInject(R.id.rb_out)
	private RadioButton rb_out;

	@ViewInject(R.id.line_div)
	private View line_div;

	@ViewInject(R.id.rg_state)
	private RadioGroup rg_state;
	
	private int state = ALL;
	
	private WalletAdapter adapter;
	
	/**
	 * Per-filter caches where null means not loaded. Each filter is fetched on first selection and
	 * reused after that; a failed or incorrect response leaves it null, so the next selection
	 * retries.
	 */
	private ArrayList<WalletLogItem> allList;
	private ArrayList<WalletLogItem> inList;
	private ArrayList<WalletLogItem> outList;

	private void initView() {
		setHeadTitle("我的钱包");
		setRightText("明细", R.drawable.mingxi);

		adapter = new WalletAdapter(ctx, true);
		lv_wallet.setAdapter(adapter);
		lv_wallet.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Once row 0 scrolls out of view, the filter bar and divider show; while row 0 is
				// visible they stay hidden.
				if(firstVisibleItem>=1){
					rg_state.setVisibility(View.VISIBLE);
					line_div.setVisibility(View.VISIBLE);
				}else{
					rg_state.setVisibility(View.GONE);
					line_div.setVisibility(View.GONE);
				}
			}
		});
		loadWallet();
		rb_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeState(ALL);
			}
		});
		
		rb_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeState(IN);
			}
		});
		
		rb_out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeState(OUT);
			}
		});
		changeState(ALL);
	}

	/**
	 * The state parameter is final, so the callback fills the cache of the filter that was
	 * requested.
	 */
	private void loadLogList(final int state){
		// Requests page 1 with 20 entries only; no further pages are loaded here.
		WalletLogListParams params = new WalletLogListParams(state, 1, 20);
		x.http().get(params, new EmptyCallback(true){

			@Override
			public void onSuccess(String result) {
				WalletLogListResp resp = GsonUtils.fromJson(result, WalletLogListResp.class);
				if(resp.isCorrect()){
					switch (state) {
					case ALL:
						allList = resp.items;
						break;
					case IN:
						inList = resp.items;
						break;
					case OUT:
						outList = resp.items;
						break;
					}
					adapter.setItems(resp.items);
				}
			}
		});
	}
	
	private void loadWallet(){
		WalletParams params = new WalletParams();
		x.http().get(params, new EmptyCallback(true){
			
			@Override
			public void onSuccess(String result) {
				WalletResp resp = GsonUtils.fromJson(result, WalletResp.class);
				if(resp.isCorrect()){
					adapter.setWallet(resp);
				}
			}
		});
	}

	public void changeState(int state){
		// The adapter's filter is set before the items so it sees the new filter when the items
		// arrive.
		this.state = state;
		adapter.setFilterState(state);
		rb_all.setChecked(state == ALL);
		rb_in.setChecked(state == IN);
		rb_out.setChecked(state == OUT);
		switch(state){
		case ALL:
			if(allList==null){
				loadLogList(ALL);
			}else{
				adapter.setItems(allList);
			}
			break;
		case IN:
			if(inList==null){
				loadLogList(IN);
			}else{
				adapter.setItems(inList);
			}
			break;
		case OUT:
			if(outList==null){
				loadLogList(OUT);
			}else{
				adapter.setItems(outList);
			}
			break;
		}
		rb_all.setChecked(state == ALL);
		rb_in.setChecked(state == IN);
		rb_out.setChecked(state == OUT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	/**
	 * The summary is refreshed after returning to this screen; the cached log lists are not.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		loadWallet();
	}

	/**
	 * Opens the wallet description page in WebViewActivity.
	 */
	public void showHelp() {
		WebViewActivity.toThis(ctx, "钱包说明", ApiUrls.AgreementUrls.getWalletDescUrl());
	}

	@Override
	public void onRightClick(View v) {
		// The header's right button opens the full log list.
		startActivity(new Intent(ctx, WalletLogListActivity.class));
	}
}
