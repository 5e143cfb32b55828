/*
 * Shows the signed-in user's shopping cart as a scrollable list, lets the user change quantities,
 * tick items and delete them, and hands the ticked items to address selection. loadData fetches
 * the cart, and ShoppingCarAdapter.setData regroups the lines into three kinds: group-buy goods,
 * package deals and ordinary goods. Every quantity change or deletion goes to the server first.
 * Local state or the whole cart is refreshed only after the server answers. Group-buy lines and
 * other lines cannot be ticked together, and the adapter's check methods keep that rule. The
 * adapter recomputes the price bar after each tick and quantity change, and submit checks stock,
 * package state and free-gift thresholds before moving on.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.adapter.RecommendGoodAdapter;
import com.calnotro.facai.bean.CartItem;
import com.calnotro.facai.bean.CartResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.NoOrder;
import com.calnotro.facai.bean.RecommendGoodResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.BiClient;
import com.calnotro.facai.http.DeleteCartParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetShopCarParams;
import com.calnotro.facai.http.ModifyCartParams;
import com.calnotro.facai.http.RecommGoodParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.ChangeNumDialog;
import com.calnotro.facai.widget.CustomDialog;
import com.calnotro.facai.widget.GetTicketDialog;
import com.calnotro.facai.widget.TipsDialog;
import com.squareup.otto.Subscribe;

import core.ApiUrls;
import event.CartChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_shopcar)
public class ShopCarFragment extends BaseFragment {

	/**
	 * Shown instead of the list when the loaded cart has no lines.
	 */
	@ViewInject(R.id.ll_cart_none)
	private ScrollView ll_cart_none;
	@ViewInject(R.id.ll_submit)
	private LinearLayout ll_submit; //提交栏
	@ViewInject(R.id.lv_car)
	private ListView lv_car;	//购物车列表
	@ViewInject(R.id.tv_car_price)
	private TextView tvCarPrice; //金额
	@ViewInject(R.id.btn_submit)
	private TextView btnSubmit;
	@ViewInject(R.id.gv_like)
	private GridView gv_like;

	@ViewInject(R.id.ck_all)
	private CheckBox cb_all;

	/**
	 * Created in initView; every cart operation goes through this adapter, which also owns the row
	 * data.
	 */
	private ShoppingCarAdapter adapter;
	/**
	 * Becomes false when the current user's SysNo is in the server's no-order list; then
	 * freshAllMoney and submit both block checkout.
	 */
	private boolean allowOrder = true;

	/**
	 * Copied from each cart response; when set with a non-empty message, submit shows the message
	 * and goes no further.
	 */
	private boolean IsStopOrder = false;
	private String IsStopOrderMsg = "";

	/**
	 * Free-gift thresholds from the cart response: submit goes on without a warning only when the
	 * ticked quantity reaches FreeConQty and the ticked amount reaches FreeConMoney; otherwise
	 * ConTips is shown in a confirm dialog.
	 */
	private int FreeConQty = 0;
	private double FreeConMoney = 0;
	private String ConTips = "";
	/**
	 * Highest number of group-buy SKU lines allowed in one submission; it is 1 until the first
	 * cart response replaces it.
	 */
	private int B2fNum = 1;

	/**
	 * 全选
	 */
	@Event(R.id.ck_all)
	private void cbAll(View view) {
		// Relies on initView having built the adapter; onViewCreated runs that before any click
		// can arrive.
		adapter.setAllCheck(cb_all.isChecked());
	}

	/**
	 * Builds the adapter and starts two independent requests: the no-order list, only for
	 * signed-in users, and the recommended-goods grid, which loads for everyone.
	 */
	private void initView() {
		adapter = new ShoppingCarAdapter();
		lv_car.setAdapter(adapter);
		if (App.isLoggedIn()){
			x.http().get(new RequestParams(ApiUrls.AdUrls.noOrderUrl()), new EmptyCallback(){
				@Override
				public void onSuccess(String response) {
					NoOrder order = GsonUtils.fromJson(response, NoOrder.class);
					// Example: if the list is [12, 40] and the user's SysNo is 40, allowOrder ends
					// false and the submit button is disabled.
					for (Integer no : order.number) {
						if (no == App.getUserModel().SysNo){
							allowOrder = false;
						}
					}
					btnSubmit.setEnabled(allowOrder);
				}
			});
		}
		// The grid is filled only when the response reports success; on failure it stays without
		// an adapter.
		x.http().get(new RecommGoodParams(), new EmptyCallback() {
			@Override
			public void onSuccess(String response) {
                RecommendGoodResp resp = GsonUtils.fromJson(response, RecommendGoodResp.class);
                if (resp.isCorrect()) {
					gv_like.setAdapter(new RecommendGoodAdapter(ctx, resp.Items));
                }

			}
		});
	}

	/**
	 * 获取购物车数据
	 */
	private void loadData() {
		// Guests never request the cart, so the adapter keeps no data and getCount stays 0.
		if (!App.isLoggedIn()) {
			return;
		}
		// The wait dialog is closed in onFinished, so it goes away whether the request succeeds or
		// fails.
		showWait();
		GetShopCarParams params = new GetShopCarParams();
		x.http().get(params, new EmptyCallback(true) {

			@Override
			public void onFinished() {
				hideWait();
			}

			@Override
			public void onSuccess(String result) {
				CartResp resp = GsonUtils.fromJson(result, CartResp.class);
				if (resp.isCorrect()) {
					// setData is called before the order flags are copied; it ends by calling
					// freshAllMoney, and that reads allowOrder, not these flags.
					adapter.setData(resp.Datas, resp.stepCoupons, resp.hasCoupons);

					IsStopOrder = resp.IsStopOrder;
					IsStopOrderMsg = resp.IsStopOrderMsg;
					FreeConQty = resp.FreeConQty;
					FreeConMoney = resp.FreeConMoney;
					ConTips = resp.ConTips;
					B2fNum = resp.B2fNum;
					// INVISIBLE rather than GONE keeps the submit bar's space in the layout while
					// the cart is empty.
					ll_submit.setVisibility(resp.Datas.size() > 0 ? View.VISIBLE : View.INVISIBLE);
					ll_cart_none.setVisibility(resp.Datas.size() > 0 ? View.GONE :View.VISIBLE);
					// Only a ShopCarActivity host is told about the empty state; any other host
					// just toggles the two views here.
					if (ctx instanceof ShopCarActivity){
						((ShopCarActivity)ctx).showEmpty(resp.Datas.size() == 0);
					}
				}
			}
		});
	}

	/**
	 * Opens address selection with the ticked cart lines under the extra key "goods".
	 */
	private void next(ArrayList<CartItem> checkedData) {
		Intent i = new Intent(ctx, SelectAddressActivity.class);
		i.putExtra("goods", checkedData);
		startActivity(i);
	}

	/**
	 * 提交订单检查
	 */
	@Event(R.id.btn_submit)
	private void submit(View view) {
		// Checks run in order: stop-order message, then the no-order user, then each ticked line,
		// then the group-buy limit, then the free-gift thresholds.
		if (IsStopOrder && !TextUtils.isEmpty(IsStopOrderMsg)){
			ToastUtils.showShortToast(IsStopOrderMsg);
			return;
		}
		if (!allowOrder){
			ToastUtils.showShortToast("当前用户为观光用户不能下单");
			return;
		}
		// Ticked lines come from the adapter's flags, so only lines that canCheck allowed, or that
		// the user ticked, are counted.
		final ArrayList<CartItem> checkedData = adapter.getCheckedData();
		//统计薪搭数量
		int reduceCount = 0;
		//统计薪搭金额
		double reduceMoney = 0;

		ArrayList<CartItem> b2fDatas = new ArrayList<>();

		// Totals are added before each line's checks, but any failing line returns at once, so
		// partial totals are never used.
		for (CartItem re : checkedData) {
			reduceCount += re.Qty;
			reduceMoney += re.getPrice() * re.Qty;

			// A line whose quantity is above its current stock stops the whole submission, naming
			// that good.
			if (re.Qty > re.Stock) {
				ToastUtils.showShortToast(re.Name + "缺货");
				return;
			}
			// A package line whose package is no longer valid stops submission, naming the
			// package.
			if (re.isPackGood() && !re.isPackOk()){
				ToastUtils.showShortToast(re.PackageName + "下架，请删除该套装");
				return;
			}
			if (re.isB2fGood()){
				b2fDatas.add(re);
			}
		}
		//聚单商品的聚单数
		if (b2fDatas.size() > B2fNum){
			ToastUtils.showShortToast("聚单商品一次只能提交一款商品");
			return;
		}

		// Example: FreeConQty 3 and FreeConMoney 100 with 2 pieces worth 150 fails the quantity
		// test, so the ConTips dialog appears; "确认提交" still goes on to next.
		if (reduceCount >= FreeConQty && reduceMoney >= FreeConMoney) {
			//满足薪搭条件
			//直接下一步
            next(checkedData);
		} else {
			//提示不能免费
			TipsDialog.Builder builder = new TipsDialog.Builder(ctx);
			builder.setTitle("温馨提示").setMessage(ConTips).setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					next(checkedData);
				}
			}).setNegativeButton("再逛逛", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}

	/**
	 * Public entry for deleting every ticked line; it does nothing if the view, and so the
	 * adapter, is not yet built.
	 */
	public void cartDelete(){
		if (adapter != null){
			adapter.deleteCheckedSkus();
		}
	}

	/**
	 * Called by Otto for each CartChangedEvent posted on the bus this fragment is registered with;
	 * it reloads the whole cart from the server.
	 */
	@Subscribe
	public void freshData(CartChangedEvent event) {
		loadData();
	}

	/**
	 * 跳转首页
	 */
	@Event(R.id.stroll)
	private void toHome(View view) {
		MainActivity.toThis(ctx, 0);
	}

	/**
	 * initView must run before loadData, because the cart callback writes into the adapter that
	 * initView creates.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
		loadData();
	}

	/**
	 * Lays out the cart as a flat list. Group-buy goods come first, then packages, then ordinary
	 * goods, and each row is a whole good or package with its SKU lines nested inside it. Rows are
	 * built fresh on each getView call, so convertView is not reused, and all state lives in the
	 * CartItem objects of skuList.
	 */
	class ShoppingCarAdapter extends BaseAdapter {
		/**
		 * Set only when getCouponsView builds the discount header; freshAllMoney updates it only
		 * once it is non-null.
		 */
		private TextView tv_money_coupons;
		private TextView tv_getcoupons;
		/**
		 * The cart lines from the last setData; null until the first successful load.
		 */
		private ArrayList<CartItem> skuList;

		/**
		 * Spend-and-save tiers; the tier text assumes they are sorted by if_amount, lowest first.
		 */
		private ArrayList<CartResp.CouponsItem> stepCoupons;
		private boolean hasCoupons;

		/**
		 * Distinct SpuIds of ordinary lines, in order of first appearance; each one becomes a row.
		 */
		private ArrayList<String> spuList = new ArrayList<>();

		/**
		 * Distinct SpuIds of group-buy lines, one row each, shown first.
		 */
		private ArrayList<String> b2fList = new ArrayList<>(); //拼单商品spuid列表

		/**
		 * Distinct PackageIds, one row each; packStock holds the number of whole packages that
		 * stock allows for each id.
		 */
		private ArrayList<Integer> packList = new ArrayList<>();
		private HashMap<Integer, Integer> packStock = new HashMap<>();
		/**
		 * One delete dialog shared by all rows; deleteSkus replaces its positive button before
		 * each show, so the dialog deletes the ids from the latest call.
		 */
		private CustomDialog.Builder builder;

		public ShoppingCarAdapter() {
			builder = new CustomDialog.Builder(ctx);
			builder.setMessage("您确定要删除此商品吗？");
			builder.setTitle("删除提示");
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			} );

		}

        /**
         * Builds one group-buy good row: a header with name and image, then one nested row per
         * group-buy SKU of that SpuId.
         */
        private View getB2fGoodView(String SpuId){
			View view = View.inflate(ctx, R.layout.b2f_shoppingcar_item, null);
			final B2FGoodViewHolder holder = new B2FGoodViewHolder();
			x.view().inject(holder, view);
			// Never empty, because the SpuId was put in b2fList from a group-buy line in skuList,
			// so items.get(0) below is safe.
			final ArrayList<CartItem> items = getB2fGoodSku(SpuId);

			holder.ll_goodtitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					B2FGoodDetailActivity.toThis(ctx, items.get(0).B2fNo);
				}
			});

			holder.tv_goodname.setText(items.get(0).Name);
			ImageLoader.loadUrlThreeFourths(ctx, holder.iv_good, items.get(0).ImgUrl);
			for (CartItem sku : items){
				holder.ll_skus.addView(getB2fSkuView(sku));
			}

			return view;
		}

		class B2FGoodViewHolder{
			@ViewInject(R.id.ll_goodtitle)
			private LinearLayout ll_goodtitle;

			@ViewInject(R.id.iv_good)
			private ImageView iv_good;

			@ViewInject(R.id.tv_goodname)
			private TextView tv_goodname;

			@ViewInject(R.id.ll_skus)
			private LinearLayout ll_skus;
		}

		/**
		 * Builds one group-buy SKU row showing size, price, deposit and remaining stock, with
		 * tick, quantity and delete controls that all act on skuItem.
		 */
		private View getB2fSkuView(final CartItem skuItem) {
			View view = View.inflate(ctx, R.layout.b2f_shoppingcar_item_sku, null);
			final B2FSkuViewHolder holder = new B2FSkuViewHolder();
			x.view().inject(holder, view);

			holder.tv_size.setText(skuItem.SizeName);

			//聚单价、零售价
			SpanUtils.with(holder.tv_price).append(App.isDiscounted()?"聚单价 ":"零售价 ").append(FormatUtils.formatYuan(skuItem.getPrice())).create();

			holder.tv_gray_price.setVisibility(View.VISIBLE);
			SpanUtils.with(holder.tv_gray_price).append("定金 ").append(FormatUtils.formatYuan(skuItem.DepositAmount)).create();

			final TextView cart_count = holder.tv_num;
			final View btn_minus = holder.bt_reduce;
			final View btn_plus = holder.bt_add;
			cart_count.setText(String.valueOf(skuItem.Qty));
			cart_count.setTag(skuItem);

			holder.cb_sku.setChecked(skuItem.isChecked);
			holder.cb_sku.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setCheckState(skuItem, ((CheckBox)view).isChecked());
				}
			});

			// Minus is enabled only above 1, above buy_min and with stock left; plus is enabled
			// only while the quantity is below stock.
			btn_minus.setEnabled(skuItem.Qty > 1 && skuItem.Stock > 0 && skuItem.Qty > skuItem.buy_min);
			btn_plus.setEnabled(skuItem.Qty < skuItem.Stock);

			//剩余可聚数量
			SpannableStringBuilder builder = new SpannableStringBuilder(String.format("剩余%d件可聚", skuItem.Stock));
			// The colour runs from index 2 to length-3, which covers just the number: with Stock
			// 15 the text has 7 characters and the span covers "15".
			holder.tv_stock.setText(SpanUtils2.setForegroundColor(builder, ctx.getResources().getColor(R.color.common_red), 2, builder.length() - 3));
			holder.cb_sku.setEnabled(skuItem.Stock > 0);

			cart_count.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Typing a quantity is offered only for lines without a multiple (BeiShu 1)
					// and with stock; the dialog's range starts at buy_min, or 1 when buy_min is 1
					// or less.
					if (skuItem.BeiShu == 1 && skuItem.Stock > 0){
						new ChangeNumDialog(ctx, skuItem.buy_min > 1? skuItem.buy_min:1, skuItem.Stock, new ChangeNumDialog.ChangeNumListener() {
							@Override
							public void onNumInsert(int newNum) {
								modifySkuNum(skuItem,newNum);
							}
						}).show();
					}
				}
			});

			btn_minus.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// With a multiple, minus steps down by BeiShu but never to zero:
							// BeiShu 3 and Qty 6 gives 3, while Qty 3 does nothing.
							if (skuItem.BeiShu > 1){
								//倍数>1
								if (skuItem.Qty - skuItem.BeiShu > 0){
									modifySkuNum(skuItem,skuItem.Qty - skuItem.BeiShu);
								}
							}else {
								// Without a multiple, a quantity above stock snaps straight down
								// to stock (Qty 8, Stock 5 gives 5); otherwise it drops by one.
								if (skuItem.Qty > skuItem.Stock){
									modifySkuNum(skuItem,skuItem.Stock);
								}else {
									modifySkuNum(skuItem,(skuItem.Qty - 1));
								}

							}
						}
					}
			);

			btn_plus.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With BeiShu 3, Qty 3 and Stock 5, 3+3 is above 5, so only the
							// shortage toast appears; without a multiple, plus always asks the
							// server for one more.
							if (skuItem.BeiShu > 1){
								//是否有货
								if (skuItem.Qty + skuItem.BeiShu <= skuItem.Stock){
									modifySkuNum(skuItem,(skuItem.Qty + skuItem.BeiShu));
								}else{
									ToastUtils.showShortToast("库存不足");
								}
							}else {
								modifySkuNum(skuItem,(skuItem.Qty + 1));
							}
						}
					}
			);

			holder.bt_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					deleteSku(skuItem);
				}
			});

			return view;
		}


		/**
		 * Holds the views of a group-buy SKU row; xUtils fills the fields by their ids.
		 */
		class B2FSkuViewHolder{

			@ViewInject(R.id.tv_size)
			private TextView tv_size;
			@ViewInject(R.id.tv_price)
			private TextView tv_price;
			@ViewInject(R.id.tv_gray_price)
			private TextView tv_gray_price;
			@ViewInject(R.id.tv_num)
			private TextView tv_num;
			@ViewInject(R.id.tv_stock)
			private TextView tv_stock;

			@ViewInject(R.id.cb_sku)
			private CheckBox cb_sku;

			@ViewInject(R.id.bt_reduce)
			private Button bt_reduce;
			@ViewInject(R.id.bt_add)
			private Button bt_add;

			@ViewInject(R.id.bt_delete)
			private  Button bt_delete;

			@ViewInject(R.id.ll_stock)
			private LinearLayout ll_stock;
			@ViewInject(R.id.ll_beishuinfo)
			private LinearLayout ll_beishuinfo;
			@ViewInject(R.id.tv_beishuinfo)
			private TextView tv_beishuinfo;
		}

		/**
		 * Builds one ordinary good row: a header that opens the good's detail page, a state label,
		 * the best discount label, and one nested row per SKU.
		 */
		private View getGoodView(String SpuId) {
			View view = View.inflate(ctx, R.layout.shoppingcar_item, null);
			final GoodViewHolder holder = new GoodViewHolder();
			x.view().inject(holder, view);
			// Non-empty for the same reason as in getB2fGoodView: the SpuId came from an ordinary
			// line.
			final ArrayList<CartItem> items = getGoodSku(SpuId);

			holder.ll_goodtitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GoodDetailActivity.toGoodDetail(ctx, items.get(0).SpuId);
				}
			});
			// Status 2 hides the state label; any other status shows the text from getStatus.
			if (items.get(0).Status == 2){
				holder.tv_state.setVisibility(View.GONE);
			}else{
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.tv_state.setText(items.get(0).getStatus());
			}
			holder.tv_goodname.setText(items.get(0).Name);
			ImageLoader.loadUrlThreeFourths(ctx, holder.iv_good, items.get(0).ImgUrl);
			String discount_tishi = "";
			double cutprice = 0;
			// Keeps the Tishi of the SKU with the largest CutPrice, strictly above the previous
			// best and starting from 0. Example: CutPrice 5 "A" then 8 "B" gives "B"; a CutPrice
			// of 0 or less is never picked.
			for (CartItem sku : items) {
				holder.ll_skus.addView(getSkuView(sku));

				//优惠标签
				if (!TextUtils.isEmpty(sku.Tishi) && cutprice < sku.CutPrice){
					discount_tishi = sku.Tishi;
					cutprice = sku.CutPrice;
				}
			}
			if (!TextUtils.isEmpty(discount_tishi)){
				holder.tv_discount.setVisibility(View.VISIBLE);
				holder.tv_discount.setText(discount_tishi);
			}else {
				holder.tv_discount.setVisibility(View.GONE);
			}

			return view;
		}

		/**
		 * Holds the views of an ordinary good row; xUtils fills the fields by their ids.
		 */
		class GoodViewHolder {
			@ViewInject(R.id.tv_state)
			private TextView tv_state;
			@ViewInject(R.id.ll_goodtitle)
			private RelativeLayout ll_goodtitle;
			@ViewInject(R.id.tv_discount)
			private TextView tv_discount;
			@ViewInject(R.id.iv_good)
			private ImageView iv_good;
			@ViewInject(R.id.tv_goodname)
			private TextView tv_goodname;
			@ViewInject(R.id.ll_skus)
			private LinearLayout ll_skus;
		}


		/**
		 * Builds one member row inside a package: image, name, size, count per package and
		 * struck-through original price; tapping it opens the member's good detail.
		 */
		private View getPackSkuView(final CartItem skuItem){
			View view = View.inflate(ctx, R.layout.item_shopcar_packgood, null);
			PackSkuViewHolder holder = new PackSkuViewHolder();
			x.view().inject(holder, view);
			//加载图片
			ImageLoader.loadUrlThreeFourths(ctx, holder.iv_packsku, skuItem.ImgUrl);
			// The out-of-stock mark stays in the layout but is shown only when this member's stock
			// is 0.
			holder.tv_zero.setVisibility(skuItem.Stock > 0 ? View.INVISIBLE : View.VISIBLE);
			holder.tv_packskuname.setText(skuItem.Name);
			holder.tv_packskusize.setText(skuItem.SizeName);
			holder.tv_packskunum.setText("X" + skuItem.PackageSkuQuantity);
			// The text begins with four characters, "原价：¥", so striking from index 3 covers the ¥
			// sign and the price.
			SpannableStringBuilder builder = new SpannableStringBuilder("原价：¥" + FormatUtils.formatPrice(skuItem.PackageSkuOriginalPrice));
			SpanUtils2.setStrikethrough(builder, 3, builder.length());
			holder.tv_packskuprice.setText(builder);

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GoodDetailActivity.toGoodDetail(ctx, skuItem.SpuId);
				}
			});
			return view;
		}

		/**
		 * Holds the views of a package member row; xUtils fills the fields by their ids.
		 */
		class PackSkuViewHolder{

			@ViewInject(R.id.tv_zero)
			private TextView tv_zero;

			@ViewInject(R.id.iv_packsku)
			private ImageView iv_packsku;
			@ViewInject(R.id.tv_packskuname)
			private TextView tv_packskuname;
			@ViewInject(R.id.tv_packskusize)
			private TextView tv_packskusize;
			@ViewInject(R.id.tv_packskunum)
			private TextView tv_packskunum;
			@ViewInject(R.id.tv_packskuprice)
			private TextView tv_packskuprice;
		}

		/**
		 * Builds one package row. Package-wide values (name, discount, price, quantity, tick) are
		 * read from the first member line, because modifyPackNum and the check methods keep them
		 * the same on every member.
		 */
		private View getPackView(int packageId){
			View view = View.inflate(ctx, R.layout.item_shopcar_pack, null);
			final PackViewHolder holder = new PackViewHolder();
			x.view().inject(holder, view);

			// getPackSku matches on PackageId only; packStock.get is unboxed and only works
			// because initData stored a value for every id in packList.
			final ArrayList<CartItem> items = getPackSku(packageId);

			//判断是否有货
			final int stock = packStock.get(packageId);

			holder.tv_packagename.setText(items.get(0).PackageName);
			//判断是否有效
			if (items.get(0).isPackOk()){
				//有效
				holder.tv_packagediscount.setEnabled(true);
				holder.tv_packagediscount.setText("立省：" + FormatUtils.formatYuan(items.get(0).PackageDiscount * items.get(0).PackageQuantity));
			}else {
				//无效，失效原因不作显示
				holder.tv_packagediscount.setEnabled(false);
				holder.tv_packagediscount.setText("套餐下架");
			}

			//套装价格
			holder.tv_packagemoney.setText(FormatUtils.formatYuan(items.get(0).PackagePrice));
			//套装数量
			holder.tv_num.setText("" + items.get(0).PackageQuantity);

			// Stock here is whole packages, not pieces: see getPackStock.
			if (stock > 0){
				holder.tv_packstock.setText("仅剩" + stock +"套");
			}else{
				holder.tv_packstock.setText("暂时无货");
			}

			for (CartItem sku : items) {
				holder.ll_packgood.addView(getPackSkuView(sku));
			}

			holder.bt_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Deletes all member lines of the package in one request, through the shared
					// confirm dialog.
					deleteSkus(getSkuId(items));
				}
			});


			// Ticking a package ticks or unticks all of its members together through the list
			// overload of setCheckState.
			holder.cb_pack.setChecked(items.get(0).isChecked);

			holder.cb_pack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setCheckState(items, ((CheckBox)view).isChecked());
				}
			});

			// The tick box is enabled only when the package is valid and at least one whole
			// package is in stock, the same rule canCheck applies.
			holder.cb_pack.setEnabled(items.get(0).isPackOk() && stock > 0);
			holder.bt_reduce.setEnabled(items.get(0).PackageQuantity > 1);
			// Plus is enabled only below package stock; its listener still checks stock > 0,
			// because the button state and stock are fixed when this row is built.
			holder.bt_add.setEnabled(items.get(0).PackageQuantity < stock);
			holder.bt_add.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							//判断库存
							if (stock > 0){
							    modifyPackNum(items, items.get(0).PackageQuantity + 1);
                            }
						}
					}
			);
			holder.bt_reduce.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							//有库存
							if (stock > 0) {
								// With Stock 2 and PackageQuantity 5, minus snaps to 2; otherwise
								// it lowers the count by one.
								if (items.get(0).PackageQuantity > stock){
									modifyPackNum(items, stock);
								}else {
									modifyPackNum(items, (items.get(0).PackageQuantity - 1));
								}
							}
						}
					}
			);

			holder.tv_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Typing a count is offered only with stock left, limited to between 1 and the
					// package stock.
					if (stock > 0 ){
						new ChangeNumDialog(ctx, 1, stock, new ChangeNumDialog.ChangeNumListener() {
							@Override
							public void onNumInsert(int newNum) {
								modifyPackNum(items,newNum);
							}
						}).show();
					}

				}
			});


			return view;
		}



		/**
		 * Holds the views of a package row; xUtils fills the fields by their ids.
		 */
		class PackViewHolder{

			@ViewInject(R.id.bt_delete)
			private Button bt_delete;

			@ViewInject(R.id.cb_pack)
			private CheckBox cb_pack;
			@ViewInject(R.id.tv_packagename)
			private TextView tv_packagename;
			@ViewInject(R.id.tv_packagediscount)
			private TextView tv_packagediscount;
			@ViewInject(R.id.tv_packagemoney)
			private TextView tv_packagemoney;

			@ViewInject(R.id.tv_num)
			private TextView tv_num;

			@ViewInject(R.id.bt_add)
			private Button bt_add;

			@ViewInject(R.id.bt_reduce)
			private Button bt_reduce;

			@ViewInject(R.id.ll_packgood)
			private LinearLayout ll_packgood;
			@ViewInject(R.id.tv_packstock)
			private TextView tv_packstock;
		}

		/**
		 * Builds the spend-and-save header shown above the first ordinary good, and keeps its text
		 * view so freshAllMoney can update it later.
		 */
		public LinearLayout getCouponsView() {
			LinearLayout view = (LinearLayout) View.inflate(ctx, R.layout.shoppingcar_title_coupons, null);
			tv_money_coupons = view.findViewById(R.id.tv_money_coupons);
			tv_getcoupons = view.findViewById(R.id.tv_getcoupons);
			tv_getcoupons.setText(hasCoupons?"立即领取":"我要凑单");
			tv_getcoupons.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (hasCoupons){
						GetTicketDialog ticketDialog = new GetTicketDialog();
						ticketDialog.setCtx(getActivity());
						ticketDialog.show(getFragmentManager());
					}else{
						MainActivity.toThis(ctx, 2);
					}
				}
			});
			// The tier is picked from the ticked amount. Example with tiers 100→10 and 200→30: an
			// amount of 50 gives "再买¥50.00元，可优惠¥10元。", 150 gives the two-part text with 10 and
			// then 50.00 more for 30, and 250 gives "已满¥250.00元，可优惠¥30元。".
			double money = getAllMoney();
			if (stepCoupons != null && stepCoupons.size() > 0 && tv_money_coupons != null){
				// This default is used only if no pair of neighbouring tiers brackets the amount,
				// which tiers sorted by if_amount rule out.
				String showString = "已满¥%.2f元，可优惠¥%.0f元，再买¥%.2f元，可优惠¥%.0f元。";
				if (money < stepCoupons.get(0).if_amount){
					showString = String.format("再买¥%.2f元，可优惠¥%.0f元。",(stepCoupons.get(0).if_amount - money),stepCoupons.get(0).total_discount_amount);
				}else if (money >= stepCoupons.get(stepCoupons.size()-1).if_amount){
					showString = String.format("已满¥%.2f元，可优惠¥%.0f元。",money,stepCoupons.get(stepCoupons.size()-1).total_discount_amount);
				}else {
					for (int i=0;i<stepCoupons.size()-1;i++){
						if (money >= stepCoupons.get(i).if_amount && money < stepCoupons.get(i+1).if_amount){
							showString = String.format("已满¥%.2f元，可优惠¥%.0f元，再买¥%.2f元，可优惠¥%.0f元。"
									,money, stepCoupons.get(i).total_discount_amount
									,(stepCoupons.get(i+1).if_amount - money),stepCoupons.get(i+1).total_discount_amount);
							break;
						}
					}
				}
				tv_money_coupons.setText(showString);
			}
			return view;
		}

		/**
		 * Wraps a row in a section title; getView appends the row's view inside the returned
		 * layout.
		 */
		public LinearLayout getTitleView(String title){
			LinearLayout view = (LinearLayout) View.inflate(ctx, R.layout.b2f_shoppingcar_title, null);
			((TextView)view.findViewById(R.id.tv_b2ftitle)).setText(title);
			return view;
		}

		/**
		 * Maps a list position to a row. Positions [0, b2f) are group-buy goods, [b2f, b2f+pack)
		 * are packages, and the rest are ordinary goods. Example with 2 group-buy, 1 package and 3
		 * ordinary goods: 0 is title plus group-buy 0, 1 is group-buy 1, 2 is title plus package
		 * 0, 3 is ordinary 0 (with the coupon header if tiers exist), and 4–5 are ordinary 1–2.
		 */
		@Override
		public View getView(int i, View converView, ViewGroup viewGroup) {
            //先显示聚单
			if(i < b2fList.size()){
				if (i == 0){
					ViewGroup titleView = getTitleView("聚单商品，无法与普通商品同时提交");
					View goodView =  getB2fGoodView(b2fList.get(i));

					//加到标题最后
					titleView.addView(goodView);

					return titleView;
				}else {
					return getB2fGoodView(b2fList.get(i));
				}
			} else if (i < packList.size() + b2fList.size()) {
				// The second title goes on the first non-group-buy row, and only when group-buy
				// rows exist.
				if (i == b2fList.size() && b2fList.size() > 0){
					ViewGroup titleView = getTitleView("普通商品，无法与聚单商品同时提交");
					View goodView =  getPackView(packList.get(i - b2fList.size()));

					//加到标题最后
					titleView.addView(goodView);

					return titleView;
				}
				return getPackView(packList.get(i - b2fList.size()));
			} else {
				// This branch is reached at i == b2fList.size() only when there are no packages,
				// so the title lands on the first ordinary good.
				if (i == b2fList.size() && b2fList.size() > 0){
					ViewGroup titleView = getTitleView("普通商品，无法与聚单商品同时提交");
					View goodView = getGoodView(spuList.get(i - packList.size() - b2fList.size()));

					//加到标题最后
					titleView.addView(goodView);

					return titleView;
				}

				// The coupon header goes only on the first ordinary good, and only when no title
				// took that position.
				if (stepCoupons != null && stepCoupons.size() > 0 && i - packList.size() - b2fList.size() == 0){
					//返回添加了满减条的view，只适用one item的情况
					ViewGroup couponsView = getCouponsView();
					View goodview = getGoodView(spuList.get(i - packList.size() - b2fList.size()));

					couponsView.addView(goodview);

					return couponsView;
				}

				return getGoodView(spuList.get(i - packList.size() - b2fList.size()));
			}
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public int getCount() {
			// One row per distinct group-buy good, package and ordinary good, not per cart line.
			return spuList.size() + packList.size() + b2fList.size();
		}

		/**
		 * A null item list leaves the previous data and groupings in place.
		 */
		public void setData(ArrayList<CartItem> items, ArrayList<CartResp.CouponsItem> stepCoupons, boolean hasCoupons) {
			if (items == null) {
				return;
			}
			this.skuList = items;
			this.stepCoupons = stepCoupons;
			this.hasCoupons = hasCoupons;
			initData();
		}

		/**
		 * Rebuilds the three row-key lists and package stock from skuList, resets the tick state,
		 * then refreshes the price bar and the list.
		 */
		public void initData(){
			spuList.clear();
			b2fList.clear();
			packList.clear();
			packStock.clear();
			// Each line goes into exactly one group; a package line is never listed as an ordinary
			// or group-buy good, even when it shares a SpuId.
			for (CartItem item : skuList) {
			    if (item.isPackGood()){
                    if (!packList.contains(item.PackageId)) {
                        packList.add(item.PackageId);
                    }
                }else if (item.isB2fGood()){
					if (!b2fList.contains(item.SpuId)) {
						b2fList.add(item.SpuId);
					}
				} else {
                    if (!spuList.contains(item.SpuId)) {
                        spuList.add(item.SpuId);
                    }
                }
			}

			//刷新套装库存
			for (Integer pack : packList) {
                // Package stock must be filled before the tick reset below, because canCheck reads
                // packStock for package lines.
                ArrayList<CartItem> tempItems = getPackSku(pack);
                int stock = getPackStock(tempItems);
                packStock.put(pack, stock);
            }

			//聚单商品和普通商品是互斥的
			if (b2fList.size() > 0){
				//聚单商品存在不能全选
				for (CartItem cart: skuList){
					// With any group-buy line in the cart nothing starts ticked; cb_all is set
					// inside the loop, so an empty cart leaves it as it was.
					cart.isChecked = false;
					cb_all.setChecked(false);
				}
			}else {
				//刷新勾选商品
				for (CartItem cart : skuList) {
					// Without group-buy lines every line that canCheck allows starts ticked, and
					// the select-all box is shown as checked.
					cart.isChecked = canCheck(cart);
					//初始化默认全选
					cb_all.setChecked(true);
				}
			}

			freshAllMoney();
			notifyDataSetChanged();
		}

        /**
         * 计算套装库存
         */
        private int getPackStock(ArrayList<CartItem> items){
			// Whole packages in stock are the smallest Stock / PackageSkuQuantity over the
			// members, using integer division. Example: members with stock 10 per 2 and 7 per 3
			// give 5 and 2, so 2.
			if (items != null && items.size() > 0){
				try{
					// A PackageSkuQuantity of 0 throws ArithmeticException, which the catch turns
					// into 0 packages; an empty or null list also gives 0.
					int temp = items.get(0).Stock / items.get(0).PackageSkuQuantity;
					for(CartItem item : items){
						int st = item.Stock / item.PackageSkuQuantity;
						if (st < temp){
							temp = st;
						}
					}
					return temp;
				}catch (Exception e){
                    e.printStackTrace();
                }
			}

			return 0;
        }

		/**
		 * 根据spuId获取改商品所有sku
		 */
		private ArrayList<CartItem> getGoodSku(String spuId) {
			// Only ordinary lines are collected, so package members and group-buy lines with the
			// same SpuId stay in their own rows.
			ArrayList<CartItem> temp = new ArrayList<>();
			for (CartItem CartItem : skuList) {
				//普通款是无法购买套装内配品
				if (CartItem.SpuId.equals(spuId) && !CartItem.isPackGood() && !CartItem.isB2fGood()) {
					temp.add(CartItem);
				}
			}
			return temp;
		}

		/**
		 * 根据spuId获取该商品所有聚单sku
		 */
		private ArrayList<CartItem> getB2fGoodSku(String spuId) {
			ArrayList<CartItem> temp = new ArrayList<>();
			for (CartItem CartItem : skuList) {
				if (CartItem.SpuId.equals(spuId) && CartItem.isB2fGood()) {
					temp.add(CartItem);
				}
			}
			return temp;
		}

        /**
         * 获取套装内全部配品
         */
        private ArrayList<CartItem> getPackSku(int packageId) {
		    ArrayList<CartItem> temp = new ArrayList<>();
		    for (CartItem item : skuList) {
                if (item.PackageId == packageId) {
                    temp.add(item);
                }
            }
		    return temp;
        }

        //获取所有Id
		private ArrayList<Integer> getSkuId(ArrayList<CartItem> items){
			ArrayList<Integer> temp = new ArrayList<>();
            for (CartItem item : items){
                temp.add(item.SysId);
            }
            return temp;
        }

		/**
		 * 显示sku
		 */
		private View getSkuView(final CartItem skuItem) {
			View view = View.inflate(ctx, R.layout.shoppingcar_item_sku_list, null);
			SkuViewHolder holder = new SkuViewHolder();
			x.view().inject(holder, view);

			// The multiple hint is shown only for lines sold in multiples of BeiShu above 1.
			if (skuItem.BeiShu > 1){
				holder.ll_beishuinfo.setVisibility(View.VISIBLE);
				holder.tv_beishuinfo.setText(skuItem.BeiShuInfo);
			}else{
				holder.ll_beishuinfo.setVisibility(View.GONE);
			}

			holder.tv_size.setText(skuItem.SizeName);

			//进货价、零售价
			SpanUtils.with(holder.tv_price).append(App.isDiscounted()?"进货价 ":"零售价 ").append(FormatUtils.formatYuan(skuItem.getPrice())).create();

			// The struck-through retail price is shown only for discounted accounts.
			if (App.isDiscounted()){
				holder.tv_gray_price.setVisibility(View.VISIBLE);
				SpanUtils.with(holder.tv_gray_price).append("零售价 ").append(FormatUtils.formatYuan(skuItem.LsPrice)).setStrikethrough().create();
			}


			//相似商品显示
			holder.tv_tocategory.setVisibility(skuItem.SkuStatus == 1? View.GONE : View.VISIBLE);
			// SkuStatus 1 shows the quantity controls; any other status hides them and shows the
			// link to goods of the same category instead.
			holder.ll_num.setVisibility(skuItem.SkuStatus == 1? View.VISIBLE : View.GONE);
			holder.tv_tocategory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GoodListActivity.toGoodList(ctx, "看相似", skuItem.CateId, null);
				}
			});

			final TextView cart_count = holder.tv_num;
			final View btn_minus = holder.bt_reduce;
			final View btn_plus = holder.bt_add;
			cart_count.setText(String.valueOf(skuItem.Qty));
			cart_count.setTag(skuItem);

			holder.cb_sku.setChecked(skuItem.isChecked);
			holder.cb_sku.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					setCheckState(skuItem, ((CheckBox)view).isChecked());
				}
			});

			// Compared with the group-buy row, minus here also needs buy_min not above stock.
			btn_minus.setEnabled(skuItem.Qty > 1 && skuItem.Stock > 0 && skuItem.Qty > skuItem.buy_min && skuItem.buy_min <= skuItem.Stock);
			btn_plus.setEnabled(skuItem.Qty < skuItem.Stock);

			//库存不足
			if (skuItem.Qty > skuItem.Stock){
				// The shortage strip appears only while the quantity is above stock, with the
				// remaining stock in its text.
				holder.ll_stock.setVisibility(View.VISIBLE);
				holder.tv_stock.setText("库存仅剩" + skuItem.Stock + "件");
			}else {
				holder.ll_stock.setVisibility(View.GONE);
			}
			// Same rule as canCheck for ordinary lines: status 1 and stock above 0.
			holder.cb_sku.setEnabled(skuItem.SkuStatus == 1 && skuItem.Stock > 0);
			// Stock 0 with any quantity of 1 or more also meets the shortage condition above, so
			// the strip shows "无货".
			if (skuItem.Stock == 0){
				holder.tv_stock.setText("无货");
			}

			cart_count.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The typed-quantity dialog runs from buy_min to Stock and needs buy_min below
					// stock as well as BeiShu 1.
					if (skuItem.BeiShu == 1 && skuItem.Stock > 0 && skuItem.buy_min < skuItem.Stock){
						new ChangeNumDialog(ctx, skuItem.buy_min, skuItem.Stock, new ChangeNumDialog.ChangeNumListener() {
							@Override
							public void onNumInsert(int newNum) {
								modifySkuNum(skuItem,newNum);
							}
						}).show();
					}
				}
			});

			// Same step rules as the group-buy SKU row: down by BeiShu while above zero, or snap
			// to stock, or down by one.
			btn_minus.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (skuItem.BeiShu > 1){
								//倍数>1
								if (skuItem.Qty - skuItem.BeiShu > 0){
									modifySkuNum(skuItem,skuItem.Qty - skuItem.BeiShu);
								}
							}else {
								if (skuItem.Qty > skuItem.Stock){
									modifySkuNum(skuItem,skuItem.Stock);
								}else {
									modifySkuNum(skuItem,(skuItem.Qty - 1));
								}

							}
						}
					}
			);

			// Same as the group-buy row: a multiple that would pass stock only shows a toast;
			// single steps always ask the server.
			btn_plus.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (skuItem.BeiShu > 1){
								//是否有货
								if (skuItem.Qty + skuItem.BeiShu <= skuItem.Stock){
									modifySkuNum(skuItem,(skuItem.Qty + skuItem.BeiShu));
								}else{
									ToastUtils.showShortToast("库存不足");
								}
							}else {
								modifySkuNum(skuItem,(skuItem.Qty + 1));
							}
						}
					}
			);

			holder.bt_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					deleteSku(skuItem);
				}
			});

			return view;
		}

		/**
		 * 修改数量
		 */
		public void modifySkuNum(final CartItem cartItem, final int num) {
			showWait();
			// Sends the line's SysId, the new quantity and 0 as the package id.
			ModifyCartParams params = new ModifyCartParams(cartItem.SysId, num, 0);
			x.http().post(params, new EmptyCallback(true) {

				@Override
				public void onFinished() {
					hideWait();
				}

				@Override
				public void onSuccess(String result) {
					CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
					if (resp.isCorrect()) {
						// The local quantity changes only after the server accepts it, so a failed
						// request leaves the row as it was.
						int oldnum = cartItem.Qty;
						cartItem.Qty = num;
						notifyDataSetChanged();
						freshAllMoney();

						//如果是增加数量，通知埋点
						if (num > oldnum){
							// Only increases are reported, with the added count: Qty 2 to 5
							// reports 3. SpuId must parse as an integer, or parseInt throws.
							int addOrderType = cartItem.isPackGood()?3:1;
							BiClient.skuAdd(addOrderType, 2, Integer.parseInt(cartItem.SpuId), cartItem.SkuId, cartItem.SizeName, cartItem.getPrice(), num - oldnum);
						}
					}
				}
			});
		}

        /**
         * 修改套装数量
         */
        public void modifyPackNum(final ArrayList<CartItem> items, final int num) {
            showWait();
            // Sends 0 as the line id and the package id, so the change applies to the whole
            // package.
            ModifyCartParams params = new ModifyCartParams(0, num, items.get(0).PackageId);
            x.http().post(params, new EmptyCallback(true) {

                @Override
                public void onFinished() {
                    hideWait();
                }

                @Override
                public void onSuccess(String result) {
                    CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                    if (resp.isCorrect()) {
                        // Every member gets the new package count, and its piece quantity is that
                        // count times its per-package quantity: 2 packages of a member counted 3
                        // per package gives Qty 6.
                        for (CartItem cartItem : items) {
                            cartItem.PackageQuantity = num;
                            cartItem.Qty = num * cartItem.PackageSkuQuantity;
                        }
                        notifyDataSetChanged();
                        freshAllMoney();
                    }
                }
            });
        }


		//是否能被选中
		public boolean canCheck(CartItem item){
		    // Package lines are checkable only while the package is valid and at least one whole
		    // package is in stock; ordinary and group-buy lines need stock and SkuStatus 1.
		    if (item.isPackGood()){
		        return item.isPackOk() && packStock.get(item.PackageId) > 0;
            }else {
                return item.Stock > 0 && item.SkuStatus == 1;
            }
        }

		/**
		 * Holds the views of an ordinary SKU row; xUtils fills the fields by their ids.
		 */
		class SkuViewHolder {

			@ViewInject(R.id.cb_sku)
			private CheckBox cb_sku;
			@ViewInject(R.id.ll_num)
			private LinearLayout ll_num;
			@ViewInject(R.id.ll_stock)
			private LinearLayout ll_stock;
			@ViewInject(R.id.tv_size)
			private TextView tv_size;
			@ViewInject(R.id.tv_price)
			private TextView tv_price;

			@ViewInject(R.id.tv_gray_price)
			private TextView tv_gray_price;
			@ViewInject(R.id.tv_num)
			private TextView tv_num;
			@ViewInject(R.id.tv_stock)
			private TextView tv_stock;
			@ViewInject(R.id.tv_tocategory)
			private TextView tv_tocategory;

			@ViewInject(R.id.bt_reduce)
			private Button bt_reduce;
			@ViewInject(R.id.bt_add)
			private Button bt_add;

			@ViewInject(R.id.bt_delete)
			private  Button bt_delete;

			@ViewInject(R.id.ll_beishuinfo)
			private LinearLayout ll_beishuinfo;
			@ViewInject(R.id.tv_beishuinfo)
			private TextView tv_beishuinfo;
		}

		/**
		 * 单选购物车商品
		 */
		public void setCheckState(CartItem cartItem, boolean check) {
			cartItem.isChecked = check;
			// Keeps the two kinds apart: after touching a group-buy line only group-buy lines may
			// stay ticked, and after touching any other line all group-buy ticks are cleared.
			// Example: ticking an ordinary line unticks every group-buy line.
			if (b2fList.size() > 0){
				if (cartItem.isB2fGood()){
					for (CartItem cart: skuList){
						cart.isChecked = cart.isB2fGood() && cart.isChecked;
					}
				}else {
					for (CartItem cart: skuList){
						cart.isChecked = !cart.isB2fGood() && cart.isChecked;
					}
				}
			}

			freshAllMoney();

			notifyDataSetChanged();

			cb_all.setChecked(isAllChecked());
		}

        /**
         * This updates pack checkboxes, clears any b2f checks, and then refreshes all rows.
         */
        public void setCheckState(ArrayList<CartItem> cartItems, boolean check) {
		    // Package members are set together so all of them share one tick state.
		    for ( CartItem item : cartItems){
		        item.isChecked = check;
            }
			if (b2fList.size() > 0){
				for (CartItem cart: skuList){
					cart.isChecked = !cart.isB2fGood() && cart.isChecked;
				}
			}

			freshAllMoney();
			notifyDataSetChanged();
			cb_all.setChecked(isAllChecked());
        }

        //全选产生的结果
		public void setAllCheck(boolean check){

            // With group-buy lines present, select-all ticks only checkable group-buy lines and
            // unticks all others; unchecking clears every line.
            if (b2fList.size() > 0){
                for (CartItem cart: skuList){
                    cart.isChecked = check && canCheck(cart) && cart.isB2fGood();
                }
            }else {
                for (CartItem cart: skuList){
                    cart.isChecked = check && canCheck(cart);
                }
            }

			freshAllMoney();
			cb_all.setChecked(check);
			notifyDataSetChanged();
		}

        /**
		 * 页面是否全选
		 */
		public boolean isAllChecked() {
            // Only lines that select-all could tick are counted, so lines that cannot be ticked
            // never make this false; an empty list gives true.
            if (b2fList.size() > 0){
                for (CartItem cart: skuList){
                    if (!cart.isChecked && canCheck(cart) && cart.isB2fGood()){
                        return false;
                    }
                }

                return true;
            }else {
                for (CartItem cart: skuList){
                    if (!cart.isChecked && canCheck(cart)){
                        return false;
                    }
                }

                return true;
            }
		}

		/**
		 * 刷新总金额
		 */
		public void freshAllMoney() {
			// All three totals are sums over ticked lines of a per-piece amount times Qty.
			double allmoney = getAllMoney();
			double allLsMoney = getAllLsMoney();
			double depositMoney = getAllDepositMoney();

			SpanUtils spanUtils = new SpanUtils();
			spanUtils = SpanUtils.with(tvCarPrice).append(App.isDiscounted()?"进货总价 ":"零售总价 ")
					.setForegroundColor(ColorUtils.getColor(R.color.myfont3))
					.append(FormatUtils.formatYuan(allmoney));

			// 0.005 treats a tiny double rounding remainder as no deposit. The deposit line
			// replaces the struck retail line, so a discounted account with a deposit sees only
			// the deposit total.
			if (depositMoney > 0.005){
				spanUtils.append("\n定金总价 ")
						.setForegroundColor(ColorUtils.getColor(R.color.myfont9))
						.setFontSize(12, true)
						.append(FormatUtils.formatYuan(depositMoney))
						.setForegroundColor(ColorUtils.getColor(R.color.myfont9))
						.setFontSize(12, true);
			}else if (App.isDiscounted()){
				spanUtils.append("\n零售总价 ")
						.setForegroundColor(ColorUtils.getColor(R.color.myfont9))
						.setFontSize(12, true)
						.append(FormatUtils.formatYuan(allLsMoney))
						.setStrikethrough()
						.setForegroundColor(ColorUtils.getColor(R.color.myfont9))
						.setFontSize(12, true);
			}
			spanUtils.create();

			// Submit is enabled only when something priced is ticked and the user may order, which
			// can undo the disabling set in initView.
			btnSubmit.setEnabled(allmoney > 0 && allowOrder);

			//刷新满减总金额
			if (stepCoupons != null && stepCoupons.size() > 0 && tv_money_coupons != null){
				// Same tier choice as getCouponsView, with shorter wording; it runs only after
				// that header exists, since tv_money_coupons is null until then.
				String showString = "已满%.2f元，可减%.0f元，再买%.2f元，可减%.0f元。";
				if (allmoney < stepCoupons.get(0).if_amount){
					showString = String.format("再买%.2f元，可减%.0f元。",(stepCoupons.get(0).if_amount - allmoney),stepCoupons.get(0).total_discount_amount);
				}else if (allmoney >= stepCoupons.get(stepCoupons.size()-1).if_amount){
					showString = String.format("已满%.2f元，可减%.0f元。",allmoney,stepCoupons.get(stepCoupons.size()-1).total_discount_amount);
				}else {
					for (int i=0;i<stepCoupons.size()-1;i++){
						if (allmoney >= stepCoupons.get(i).if_amount && allmoney < stepCoupons.get(i+1).if_amount){
							showString = String.format("已满%.2f元，可减%.0f元，再买%.2f元，可减%.0f元。"
									,allmoney, stepCoupons.get(i).total_discount_amount
									,(stepCoupons.get(i+1).if_amount - allmoney),stepCoupons.get(i+1).total_discount_amount);
							break;
						}
					}
				}
				tv_money_coupons.setText(showString);
			}
		}


		/**
		 * 获取定金总价
		 */
		public double getAllDepositMoney() {
			// Example: two ticked lines with deposits 20 × 1 and 5 × 3 give 35.
			double money = 0;
			for (CartItem re : skuList) {
				if (re.isChecked) {
					money += re.DepositAmount * re.Qty;
				}
			}
			return money;
		}


		/**
		 * 获取零售总价
		 */
		public double getAllLsMoney() {
			double money = 0;
			for (CartItem re : skuList) {
				if (re.isChecked) {
					money += re.LsPrice * re.Qty;
				}
			}
			return money;
		}

        /**
		 * 获取总价
		 */
		public double getAllMoney() {
			double money = 0;
			for (CartItem re : skuList) {
				if (re.isChecked) {
					money += re.getPrice()* re.Qty;
				}
			}
			return money;
		}

		/**
		 * 返回选中的商品
		 */
		public ArrayList<CartItem> getCheckedData() {
			// Safe before the first load: a null skuList gives an empty list.
			ArrayList<CartItem> checkeds = new ArrayList<>();
			if (skuList != null) {
				for (CartItem CartItem : skuList) {
					if (CartItem.isChecked) {
						checkeds.add(CartItem);
					}
				}
			}
			return checkeds;
		}

        public void deleteCheckedSkus(){
            // Nothing is sent when no line is ticked; a toast asks the user to pick goods instead.
            ArrayList<Integer> skuIds = getSkuId(getCheckedData());
            if (skuIds.size() > 0){
                deleteSkus(skuIds);
            }else{
                ToastUtils.showShortToast("您还没有选择商品");
            }
        }

		/**
		 * 删除商品
		 */
		public void deleteSku(CartItem skuItem) {
			// Wraps one line's SysId so single and bulk deletes share the same dialog and request.
			ArrayList<Integer> skuIds = new ArrayList<Integer>();
			skuIds.add(skuItem.SysId);

			deleteSkus(skuIds);
		}

		public void deleteSkus(final ArrayList<Integer> skuIds) {
			// Each call replaces the positive button of the shared dialog, binding it to this
			// call's ids.
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					dialog.dismiss();
					// An empty or null id list just closes the dialog without a request.
					if (skuIds != null && skuIds.size() > 0){
						DeleteCartParams params = new DeleteCartParams( skuIds);
						x.http().post(params, new EmptyCallback(true) {
							@Override
							public void onSuccess(String result) {
								CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
								if(resp.isCorrect()){
									// On success the cart is reloaded from the server, not edited
									// in place, so row groupings and package stock are rebuilt.
									loadData();
								}
							}
						});
					}
				}
			});

			builder.create().show();
		}
	}
}
