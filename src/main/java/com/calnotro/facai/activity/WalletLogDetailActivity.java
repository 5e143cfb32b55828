/*
 * Shows one wallet log entry. toThis launches it with an id and a withdrawal flag, and onCreate
 * fetches the detail with type 2 for withdrawals and 1 otherwise. The response then fills a
 * headline amount and a list of label/value rows. active_type picks the headline's label, colour
 * and sign, while a non-empty account selects the rows from addCash and an empty one selects the
 * rows from addIn_Lock. The adapter is attached only after the rows are filled.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.WalletLogDetailResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WalletLogDetailParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 钱包交易明细——详情
 *
 */
@ContentView(R.layout.activity_walletlogdetail)
public class WalletLogDetailActivity extends BaseActivity {

	@ViewInject(R.id.tv_money_title)
	private TextView tv_money_title;

	@ViewInject(R.id.tv_money)
	private TextView tv_money;
	
	@ViewInject(R.id.lv_logdetail)
	private ListView lv_logdetail;
	
	/**
	 * Rows in display order, each map holding a "key" label and a "value" text; it is created in
	 * onCreate before the request is sent.
	 */
	private ArrayList<HashMap<String, String>> data;
	
	/**
	 * Colours are resolved once in onCreate and used by the headline and the row adapter.
	 */
	private int black3;
	private int black6;
	private int red;
	private int green;

	public static void toThis(Context ctx,int id,boolean isCash){
		Intent intent2 = new Intent(ctx, WalletLogDetailActivity.class);
		intent2.putExtra("id", id);
		intent2.putExtra("isCash", isCash);
		ctx.startActivity(intent2);
	}
	
	private void addKeyValue(String key,String value){
		HashMap<String, String> item = new HashMap<>();
		item.put("key", key);
		item.put("value", value);
		data.add(item);
	}
	
	/**
	 * Status 0, 1 and 2 map to labels, and any other status adds no status row. The labels for 1
	 * and 2 also set the value colour in the adapter.
	 */
	public void addCash(WalletLogDetailResp resp) {
		switch(resp.status) {
		case 0:
			addKeyValue("状态","已作废");
			break;
		case 1:
			addKeyValue("状态", "提现中");
			break;
		case 2:
			addKeyValue("状态", "已完成");
			break;
			
		}
		addKeyValue("提现账号", resp.account);
		addKeyValue("提现时间", resp.createTime);
		addKeyValue("到账时间", resp.auditTime);
		addKeyValue("单号", "" + resp.id);
		addKeyValue("余额", FormatUtils.formatPrice(resp.balance));
	}
	
	public void addIn_Lock(WalletLogDetailResp resp) {
		// Order amount and freight rows appear only when orderAmount is positive.
		if(resp.orderAmount > 0) {
			addKeyValue("订单金额", FormatUtils.formatPrice(resp.orderAmount));
			addKeyValue("运费", FormatUtils.formatPrice(resp.freight));
		}
		addKeyValue("类型", resp.source);
		addKeyValue("时间", resp.createTime);
		// The payment number row is always present and left blank when there is no transaction id.
		if(!TextUtils.isEmpty(resp.transactionId)){
			addKeyValue("支付单号", resp.transactionId);
		}else{
			addKeyValue("支付单号", "");
		}
		addKeyValue("单号", resp.outTradeNo);
		addKeyValue("余额", FormatUtils.formatPrice(resp.balance));
		// The remark row is added only when there is a remark.
		if(!TextUtils.isEmpty(resp.remark)){
			addKeyValue("备注", resp.remark);
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHeadTitle("交易详情");
		black3 = getResources().getColor(R.color.myfont3);
		black6 = getResources().getColor(R.color.myfont6);
		red = getResources().getColor(R.color.common_red);
		green = ctx.getResources().getColor(R.color.wallet_green);
		data = new ArrayList<>();
		int id = getIntent().getIntExtra("id", 0);
		boolean isCash = getIntent().getBooleanExtra("isCash", false);
		// 2: cash withdrawal log, 1: income / locked log
		int type = isCash ? 2 : 1;
		final WalletLogDetailParams params = new WalletLogDetailParams(id, type);
		// Hidden again in onFinished, which the callback reaches after success or failure.
		showWait();
		x.http().get(params, new EmptyCallback(true){

			@Override
			public void onFinished() {
				hideWait();
			}

			@Override
			public void onSuccess(String result) {
				WalletLogDetailResp resp = GsonUtils.fromJson(result, WalletLogDetailResp.class);
				if(resp.isCorrect()){
					// Type 1 is income in red with "+", type 2 is locked in black3 with no sign,
					// and any other value is outgoing in green with "-".
					switch (resp.active_type) {
					case 1:
						tv_money_title.setText("入账金额");
						tv_money_title.setTextColor(red);
						tv_money.setTextColor(red);
						tv_money.setText("+" + FormatUtils.formatPrice(resp.amount));
						break;
					case 2:
						tv_money_title.setText("锁定金额");
						tv_money_title.setTextColor(black3);
						tv_money.setTextColor(black3);
						tv_money.setText(FormatUtils.formatPrice(resp.amount));
						break;
					default:
						tv_money_title.setText("出账金额");
						tv_money_title.setTextColor(green);
						tv_money.setTextColor(green);
						tv_money.setText("-" + FormatUtils.formatPrice(resp.amount));
						break;
					}
					// The row set follows the response's account field, not the isCash extra.
					if(TextUtils.isEmpty(resp.account)){
						addIn_Lock(resp);
					}else{
						addCash(resp);
					}
					// The adapter is set only after the rows exist, so an incorrect response
					// leaves the list empty.
					lv_logdetail.setAdapter(new WalletDetailAdapter());
				}
			}
		});
	}

	class WalletDetailAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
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
			// Rows reuse convertView; each branch below sets a colour, so a reused view never
			// keeps the previous row's colour.
			if(convertView==null){
				convertView = View.inflate(ctx, R.layout.item_walletdetail, null);
			}
			TextView tv_key = (TextView) convertView.findViewById(R.id.tv_key);
			TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
			HashMap<String, String> map = data.get(position);
			tv_key.setText(map.get("key"));
			tv_value.setText(map.get("value"));
			// Value text is matched against the status labels: withdrawing shows green, completed
			// shows red, and anything else shows black6.
			if("提现中".equals(map.get("value"))){
				tv_value.setTextColor(green);
			}else if("已完成".equals(map.get("value"))) {
				tv_value.setTextColor(red);
			}else{
				tv_value.setTextColor(black6);
			}
			return convertView;
		}
		
	}
}
