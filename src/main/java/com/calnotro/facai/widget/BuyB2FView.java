/*
 * Shows a full-screen popup, anchored at the bottom, that lists one item's SKUs and lets the user
 * pick a quantity for each. The user can then add the picked SKUs to the cart, or add them and
 * open ShopCarActivity. The nested adapter keeps each quantity in the qty field of the SKU objects
 * it was given, and it updates that same list from its buttons and number dialog. addGoods later
 * reads the list back through getData. After every quantity change, freshMoney writes a deposit
 * total into the text view handed to the adapter. A successful add posts a CartChangedEvent on
 * App.bus and hides the popup.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.activity.ShopCarActivity;
import com.calnotro.facai.activity.TestService;
import com.calnotro.facai.bean.B2FGoodDetailResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.db.SkuView;
import com.calnotro.facai.http.AddShopCarParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import event.CartChangedEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class BuyB2FView implements View.OnClickListener{
	private PopupWindow popwindow;
	private View popview;
	private Context ctx;
    private B2FBuyAdapter adapter;
    private int goodId;
    private int b2fId;
    /**
     * ctx must be a BaseActivity, because addGoods casts it to show and hide the wait indicator.
     * The skus list is stored by reference in the adapter, so quantity edits land on the caller's
     * objects.
     */
    public BuyB2FView(Context ctx, ArrayList<B2FGoodDetailResp.B2FSku> skus,int b2fId){
    	this.ctx=ctx;
        this.b2fId=b2fId;
    	popview= View.inflate(ctx, R.layout.pop_add_b2f, null);
		this.popwindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.popwindow.setBackgroundDrawable(new ColorDrawable(0));
		this.popwindow.setAnimationStyle(R.style.PopupAnimation);
		this.popwindow.setTouchable(true);
		this.popwindow.setOutsideTouchable(true);
		this.popwindow.setFocusable(true);
		this.popview.findViewById(R.id.view_tran).setOnClickListener(this);
        this.popview.findViewById(R.id.btn_add_car).setOnClickListener(this);
        this.popview.findViewById(R.id.btn_buy).setOnClickListener(this);
        ListView lv_skus=popview.findViewById(R.id.lv_skus);
        TextView tv_deposit=popview.findViewById(R.id.tv_deposit);
        // tv_deposit is handed over so the adapter can refresh the deposit total itself after each
        // quantity change.
        adapter=new B2FBuyAdapter(ctx,skus,b2fId,tv_deposit);
        lv_skus.setAdapter(adapter);
    }
    private void addGoods(final boolean toCart){
        // getData keeps only SKUs whose qty is above zero, so an empty list means nothing was
        // picked and no request is sent.
        final ArrayList<AddShopCarParams.AddShopCar> cars = adapter.getData();
        if(cars.size()==0) {
            ToastUtils.showShortToast("请选择商品");
            return;
        }
        ((BaseActivity)ctx).showWait();
        final AddShopCarParams params = new AddShopCarParams(cars);
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity)ctx).hideWait();
            }

            @Override
            public void onSuccess(String json) {
                // The raw request text and response JSON go out on the bus as an HttpReqInfo event
                // before parsing.
                App.bus.post(new TestService.HttpReqInfo(params.toString(),json));
                CommonResp resp=GsonUtils.fromJson(json,CommonResp.class);
                // When the response is not correct, nothing happens here: the popup stays open and
                // its quantities are kept.
                if(resp.isCorrect()){
                    ToastUtils.showShortToast("加入成功");
                    App.bus.post(new CartChangedEvent());
                    hide();
                    if(toCart){
                        ctx.startActivity(new Intent(ctx, ShopCarActivity.class));
                    }
                }
            }
        });
    }
	/**
	 * hide and show both check isShowing, so calling either one twice does nothing the second
	 * time.
	 */
	public void hide(){
    	if(this.popwindow.isShowing()){
    		this.popwindow.dismiss();
    	}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.view_tran:
	            hide();
	            break;
	        case R.id.btn_add_car:
                addGoods(false);
                break;
            case R.id.btn_buy:
                addGoods(true);
                break;
	        default:
	            break;
        }
	}
	/**
	 * Only the title and the image, with 3dp rounded corners, reach the screen; goodId is just
	 * stored.
	 */
	public void setGood(int goodId,String title, String imgurl){
        this.goodId=goodId;
        ImageView iv_name=popview.findViewById(R.id.iv_name);
        ImageLoader.loadRounded(this.ctx,iv_name,imgurl,0,0, DisplayUtils.dpToPx(3));
        ((TextView) popview.findViewById(R.id.tv_title)).setText(title);
    }
    public void show(){
    	if(!this.popwindow.isShowing()){
    		// With zero offsets and MATCH_PARENT size, the popup covers the window from its bottom
    		// edge.
    		this.popwindow.showAtLocation(this.popview, Gravity.BOTTOM, 0, 0);
    	}
    }
	public static class B2FBuyAdapter extends BaseAdapter{
	    private Context context;
	    private ArrayList<B2FGoodDetailResp.B2FSku> datas;
	    private int b2fId;
	    private TextView tv_deposit;
	    public B2FBuyAdapter(Context ct ,ArrayList<B2FGoodDetailResp.B2FSku> list,int b2fId,TextView tv_d){
	        this.context= ct;
	        this.datas=list;
	        this.b2fId=b2fId;
	        this.tv_deposit=tv_d;
	    }
	    /**
	     * Sums DepositAmount times qty over SKUs with qty above zero. For example, deposits 2.5
	     * with qty 4 and 1.0 with qty 0 give 10.0.
	     */
	    public void freshMoney(){
            double m=0;
            if(datas!=null) {
                for(B2FGoodDetailResp.B2FSku sku:datas){
                    if(sku.qty>0)m+=(sku.DepositAmount*sku.qty);
                }
            }
            tv_deposit.setText(FormatUtils.formatPrice(m));
        }
        /**
         * Builds one SkuView, holding SkuId, SizeName, Price and qty, for each SKU with qty above
         * zero.
         */
        public ArrayList<SkuView> getBiLog(){
            ArrayList<SkuView> bis=new ArrayList<>();
            if(datas!=null) {
                for (B2FGoodDetailResp.B2FSku sku:datas){
                    if (sku.qty>0){
                        bis.add(new SkuView(sku.SkuId,sku.SizeName,sku.Price,sku.qty));
                    }
                }
            }
            return bis;
        }
        @Override
	    public int getCount() {
	        // A null list gives zero rows, while getItem and getView index datas without a null
	        // check.
	        return this.datas==null?0:this.datas.size();
	    }

	    @Override
	    public Object getItem(int i) {
	        return datas.get(i);
	    }

	    @Override
	    public long getItemId(int i) {
	        return i;
	    }
	    /**
	     * Builds a new list on each call, with one cart entry per picked SKU. Each entry carries
	     * GoodsId, SkuId and qty, plus SysNo as B2fNo.
	     */
	    public ArrayList<AddShopCarParams.AddShopCar> getData() {
	    	ArrayList<AddShopCarParams.AddShopCar> cars = new ArrayList<AddShopCarParams.AddShopCar>();
	    	if(datas!=null) {
                for (B2FGoodDetailResp.B2FSku sku:datas) {
					if(sku.qty>0){
						AddShopCarParams.AddShopCar car=new AddShopCarParams.AddShopCar(sku.GoodsId, sku.SkuId, sku.qty);
                        car.B2fNo=sku.SysNo;
						cars.add(car);
					}
	            }
	        }
	        return cars;
	    }
	    @Override
	    public View getView(int i, View convertView, ViewGroup viewGroup) {
	        ViewHolder holder;
	        // Recycled rows reuse the holder whose fields x.view().inject filled from the
	        // @ViewInject ids. The listeners below are set on every bind, so they always act on
	        // the current item.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            convertView = View.inflate(context, R.layout.item_b2fadd, null);
	            x.view().inject(holder, convertView);
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
	        final B2FGoodDetailResp.B2FSku item = datas.get(i);
	        holder.tv_size.setText(item.SizeName);
			holder.tv_price.setText(FormatUtils.formatYuan(item.Price));
			if(App.isDiscounted()){
				// SpanUtils.create replaces the text set just above. The discounted branch shows
				// Price, then LsPrice struck through at 12sp; the other branch shows only LsPrice.
				new SpanUtils().with(holder.tv_price).append("聚单价 ").setForegroundColor(ColorUtils.getColor(R.color.myfont6)).append(FormatUtils.formatYuan(item.Price))
						.append("\n零售价").setFontSize(12,true).setForegroundColor(ColorUtils.getColor(R.color.myfont9)).append(FormatUtils.formatYuan(item.LsPrice)).setForegroundColor(ColorUtils.getColor(R.color.myfont9)).setFontSize(12,true).setStrikethrough().create();
			}else{
				new SpanUtils().with(holder.tv_price).append("零售价 ").setForegroundColor(ColorUtils.getColor(R.color.myfont6)).append(FormatUtils.formatYuan(item.LsPrice)).create();
			}
	        holder.tv_min.setText(String.format("%d套起订",item.MinOrderQty));
            StringBuilder pkinfoSb=new StringBuilder();
            // Each packing spec above zero adds one line, with a newline only between lines. For
            // example, BigBoxSpec 10 and PackageSpec 50 give two lines.
            if(item.BigBoxSpec>0) pkinfoSb.append("大箱子:"+item.BigBoxSpec+"套/箱");
            if(item.SmallBoxSpec>0) {
                if(pkinfoSb.length()>0) pkinfoSb.append('\n');
                pkinfoSb.append("小箱子:"+item.SmallBoxSpec+"套/箱");
            }
            if(item.PackageSpec>0) {
                if(pkinfoSb.length()>0) pkinfoSb.append('\n');
                pkinfoSb.append("编织袋:"+item.PackageSpec+"件/包");
            }
            holder.tv_pack.setText(pkinfoSb.toString());
	        final Button btn_add = holder.btn_2;
			final Button btn_reduce = holder.btn_1;
			final TextView tv_num = holder.tv_num;
			// Add is enabled only when stock covers the minimum order and qty is still below
			// stock.
			btn_add.setEnabled(item.Stock>=item.MinOrderQty &&item.qty<item.Stock);
			btn_reduce.setEnabled(item.qty<=0?false:true);
			tv_num.setText(item.qty+"");
			tv_num.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// When stock cannot cover the minimum order, no dialog opens. Otherwise
					// ChangeNumDialog receives MinOrderQty and Stock.
					if(item.Stock<item.MinOrderQty) return;
					new ChangeNumDialog(context, item.MinOrderQty, item.Stock, new ChangeNumDialog.ChangeNumListener() {
						@Override
						public void onNumInsert(int num) {
							tv_num.setText(String.valueOf(num));
							item.qty=num;
							// Here the add button's state depends on num < Stock alone.
							btn_add.setEnabled(num<item.Stock);
							btn_reduce.setEnabled(num<=0?false:true);
							freshMoney();
						}
					}).show();
				}
			});
			btn_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int n = item.qty;
					// The first tap jumps straight to the minimum: with MinOrderQty 5, qty 0
					// becomes 5, and then 5 becomes 6. A qty of 3 would become 8.
					if (n < item.MinOrderQty){
						n += item.MinOrderQty;
					}else{
						n+=1;
					}
					tv_num.setText(String.valueOf(n));
					item.qty = n;
					btn_add.setEnabled(item.Stock>=item.MinOrderQty&&n < item.Stock);
					btn_reduce.setEnabled(n<=0?false:true);
					freshMoney();
				}
			});
			btn_reduce.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int n = item.qty;
					// Going down, a qty at or below the minimum drops to zero. With MinOrderQty 5,
					// 7 becomes 6 and 5 becomes 0.
					if (n >item.MinOrderQty){
						n-=1;
					}else{
						n =0;
					}
					tv_num.setText(String.valueOf(n));
					item.qty = n;
					btn_add.setEnabled( item.Stock>=item.MinOrderQty&&n < item.Stock);
					btn_reduce.setEnabled(n<=0?false:true);
					freshMoney();
				}
			});
	        return convertView;
	    }
	    /**
	     * In getView, btn_2 serves as the add button and btn_1 as the reduce button.
	     */
	    private static class ViewHolder {
			@ViewInject(R.id.tv_size)
			TextView tv_size;
			@ViewInject(R.id.tv_price)
			TextView tv_price;
			@ViewInject(R.id.tv_min)
			TextView tv_min;
			@ViewInject(R.id.tv_pack)
			TextView tv_pack;
			@ViewInject(R.id.btn_2)
			Button btn_2;
			@ViewInject(R.id.tv_num)
			TextView tv_num;
			@ViewInject(R.id.btn_1)
			Button btn_1;
	    }
	}
}
