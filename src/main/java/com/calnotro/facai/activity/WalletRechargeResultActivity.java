/*
 * One screen shows both recharge results and cash-out results. onCreate picks the mode from the
 * "account" extra: toCash sets it, toRecharge does not. Each mode fills the same views with its
 * own text and colours part of it red.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.SpanUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 提现或充值的结果
 */
@ContentView(R.layout.activity_walletrechargeresult)
public class WalletRechargeResultActivity extends BaseActivity {
	
	@ViewInject(R.id.iv_paysuccess)
	private ImageView iv_paysuccess;
	@ViewInject(R.id.tv_payresult)
	private TextView tv_payresult;
	@ViewInject(R.id.bt_back)
	private Button bt_back;
	@ViewInject(R.id.ll_payfail)
	private LinearLayout ll_payfail;
	@ViewInject(R.id.ll_paysuceess)
	private LinearLayout ll_paysuceess;
	@ViewInject(R.id.tv_pay_amount)
	private TextView tv_pay_amount;
	@ViewInject(R.id.tv_pay_balance)
	private TextView tv_pay_balance;
	@ViewInject(R.id.tv_pay_way)
	private TextView tv_pay_way;
	/**
	 * Loaded in onCreate before either init method runs, because both use them.
	 */
	private int red,green;
	
	/**
	 * 跳到充值结果界面
	 * @param isSuccess 是否成功
	 * @param paidAmount 已支付的金额
	 * @param isAli 是否支付宝
	 */
	public static void toRecharge(Context ctx,boolean isSuccess,String paidAmount,boolean isAli) {
		// Leaves "account" unset, which selects recharge mode in onCreate.
		Intent in=new Intent(ctx,WalletRechargeResultActivity.class);
		in.putExtra("isSuccess", isSuccess);
		in.putExtra("amount", paidAmount);
		in.putExtra("isAli", isAli);
		ctx.startActivity(in);
	}
	
	/**
	 * 跳到提现结果界面
	 * @param amount 提现的金额
	 * @param accountName 提现到的账户
	 */
	public static void toCash(Context ctx,String amount,String accountName) {
		// A non-empty account selects cash mode. No isSuccess extra is sent, and cash mode always
		// shows success.
		Intent in=new Intent(ctx,WalletRechargeResultActivity.class);
		in.putExtra("amount", amount);
		in.putExtra("account", accountName);
		ctx.startActivity(in);
	}
	
	private void initRecharge() {
		boolean isSuccess=getIntent().getBooleanExtra("isSuccess",false);
		// A missing isAli counts as Alipay, and a missing isSuccess counts as failure.
		boolean isAli=getIntent().getBooleanExtra("isAli",true);
		String amount=getIntent().getStringExtra("amount");
		setHeadTitle(isSuccess?"充值成功":"充值失败");
		tv_payresult.setText(isSuccess?"恭喜您！充值成功啦！":"很抱歉！充值失败！");
		tv_payresult.setTextColor(isSuccess?green:red);
		iv_paysuccess.setImageResource(isSuccess?R.drawable.icon_yes:R.drawable.icon_no);
		ll_paysuceess.setVisibility(isSuccess?View.VISIBLE:View.GONE);
		ll_payfail.setVisibility(isSuccess?View.GONE:View.VISIBLE);
		bt_back.setText(isSuccess?"返回钱包首页":"重新充值");
		if (isSuccess) {
			tv_pay_amount.setText("充值金额：¥"+amount+"元");
			tv_pay_balance.setText("当前金额：¥"+amount+"元");
			// Hidden because it would repeat the recharge amount.
			tv_pay_balance.setVisibility(View.GONE);
			tv_pay_way.setText("充值方式："+(isAli?"支付宝":"微信")+"充值");
			SpannableStringBuilder ssb=new SpannableStringBuilder(tv_pay_amount.getText().toString());
			// The label prefix is 6 characters with ¥ at index 5. For amount "100", length 10:
			// colour covers 5–10 (¥100元) and size 18 covers 6–9 ("100").
			SpanUtils2.setForegroundColor(ssb, red, 5, ssb.length());
			SpanUtils2.setAbsoluteSize(ssb, 18, 6, ssb.length()-1);
			tv_pay_amount.setText(ssb);
			ssb=new SpannableStringBuilder(tv_pay_balance.getText().toString());
			// Colours ¥ and the amount but not 元, even though the view is hidden.
			tv_pay_balance.setText(SpanUtils2.setForegroundColor(ssb, red, 5, ssb.length()-1));
		}
	}
	
	private void initCash(String name) {
		// Always the success layout. The icon is not set here, so it keeps its layout default.
		setHeadTitle("提现成功");
		String amount=getIntent().getStringExtra("amount");
		tv_payresult.setText("恭喜您！提现成功啦！");
		tv_payresult.setTextColor(green);
		ll_paysuceess.setVisibility(View.VISIBLE);
		ll_payfail.setVisibility(View.GONE);
		tv_pay_amount.setText("提现金额：¥"+amount+"元");
		tv_pay_balance.setText("提现账户："+name);
		tv_pay_way.setText("预计24小时到账，请注意查收");
		SpannableStringBuilder ssb=new SpannableStringBuilder(tv_pay_amount.getText().toString());
		// For "提现金额：¥50元", colour covers index 5 up to the final 元, leaving it uncoloured.
		tv_pay_amount.setText(SpanUtils2.setForegroundColor(ssb, red, 5, ssb.length()-1));
		ssb=new SpannableStringBuilder(tv_pay_balance.getText().toString());
		// "提现账户：" is 5 characters, so the colour covers the whole account name.
		tv_pay_balance.setText(SpanUtils2.setForegroundColor(ssb, red, 5, ssb.length()));
	}
	
	@Event(R.id.bt_back)
	private void back(View v) {
		// Goes back to the previous screen whatever the label says. After a failed recharge, that
		// is the recharge form, which payFail leaves running.
		finish();
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        red=getResources().getColor(R.color.common_red);
        green=getResources().getColor(R.color.wallet_yes_green);
        String name=getIntent().getStringExtra("account");
        if (TextUtils.isEmpty(name)) {
        	initRecharge();
		}else {
			initCash(name);
		}
	}

}
