/*
 * Lets the user pick coupons for an order. The intent supplies the order price, a JSON list of
 * coupons and any earlier selection, and the activity keeps a per-coupon enabled map beside the
 * checked list. Tapping an enabled row toggles that coupon in the checked list, then checkEnable
 * recomputes which rows may still be tapped and the whole list is redrawn. Commit posts the
 * checked list on App.bus and closes, while the no-coupon button posts an empty list instead.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.TicketUseData;
import com.calnotro.facai.bean.TicketUseItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.widget.RangeofUseDialog;

import event.TicketSelectedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 使用优惠券
 *
 */
@ContentView(R.layout.activity_useticket)
public class UseTicketActivity extends BaseActivity {
	
	@ViewInject(R.id.lv_ticket)
	private ListView lv_ticket;
	
	/**
	 * Coupons parsed from the "data" extra; the adapter reads them by position.
	 */
	private List<TicketUseItem> tickets;
	/**
	 * Per coupon, whether its row accepts taps; it is keyed by the item, so lookups follow
	 * TicketUseItem's equals and hashCode.
	 */
	private HashMap<TicketUseItem,Boolean> ticketsEnable;
	/**
	 * Current selection, which is also the list that commit posts.
	 */
	private ArrayList<TicketUseItem> checkedtickets;
	/**
	 * Order total, 0 when the extra is absent; it is compared against MeetAmount thresholds in
	 * checkEnable.
	 */
	private double price;
	
	private void initView() {
		setHeadTitle("使用纺券");
		price = getIntent().getDoubleExtra("price", 0);
		String data = getIntent().getStringExtra("data");

		// Without an incoming selection the list starts empty, which makes checkEnable enable
		// every coupon.
		checkedtickets = (ArrayList<TicketUseItem>) getIntent().getSerializableExtra("useticket");
		if(checkedtickets==null){
			checkedtickets = new ArrayList<>();
		}
		TicketUseData ticketData = GsonUtils.fromJson(data, TicketUseData.class);
		tickets = ticketData.items;
		// Every coupon gets an entry here, so the Boolean lookups in getView and the listeners
		// always find a value; checkEnable then narrows it for the incoming selection.
		ticketsEnable = new HashMap<>();
		for (TicketUseItem ticket : tickets) {
			ticketsEnable.put(ticket, true);
		}
		ListView lv_ticket2 = (ListView) findViewById(R.id.lv_ticket);
		UseTicketAdapter ticketAdapter = new UseTicketAdapter();
		lv_ticket2.setAdapter(ticketAdapter);
		ticketAdapter.checkEnable();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	class UseTicketAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return tickets == null ? 0 : tickets.size();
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
			// Each row is inflated fresh and convertView is ignored, so no listener or background
			// carries over from another row.
			View inflate = LayoutInflater.from(ctx).inflate(R.layout.item_useticket, null,false);
			final CheckBox cb_ticket = (CheckBox) inflate.findViewById(R.id.cb_ticket);
			LinearLayout ll_child = (LinearLayout) inflate.findViewById(R.id.ll_total);
			TextView used_tv_amount = (TextView) inflate.findViewById(R.id.tv_amount);
			TextView used_tv_type = (TextView) inflate.findViewById(R.id.tv_type);
			TextView used_tv_info = (TextView) inflate.findViewById(R.id.tv_info);
			TextView used_tv_ticket_num = (TextView) inflate.findViewById(R.id.tv_ticket_num);
			TextView used_tv_limit = (TextView) inflate.findViewById(R.id.tv_limit);
			TextView used_tv_gettime = (TextView) inflate.findViewById(R.id.tv_gettime);
			final TicketUseItem item = tickets.get(position);
			// The box state comes from the selection list rather than from the CheckBox, so each
			// redraw shows the list as it is.
			cb_ticket.setChecked(checkedtickets.contains(item));
			cb_ticket.setEnabled(ticketsEnable.get(item));
			double amount = Double.parseDouble(item.Price);
			// Price is rounded half up for display, e.g. "9.5" becomes 10.0 and shows "10".
			used_tv_amount.setText(""+(int)(amount+0.5));
			used_tv_info.setText(item.CouponInfo);
			if(item.HaveCount>1){
				used_tv_ticket_num.setVisibility(View.VISIBLE);
				used_tv_ticket_num.setText(item.HaveCount+"");
			}else{
				used_tv_ticket_num.setVisibility(View.GONE);
			}
			String  rangeOfUse = item.RangeOfUse;
			used_tv_limit.setText((rangeOfUse!=null?rangeOfUse:""));
			String timeFrame = item.TimeFrame;
			used_tv_gettime.setText("有效期:"+(timeFrame!=null?timeFrame:""));
			used_tv_type.setText(item.CouponType.Value);
			View.OnClickListener ticketsClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The box still shows the state from the last draw, so checked means remove.
					// The rules are then recomputed and every row redrawn.
					if(cb_ticket.isChecked()){
						checkedtickets.remove(item);
					}else{
						checkedtickets.add(item);
					}
					checkEnable();
					notifyDataSetChanged();
				}

			};
			// Disabled rows get no click listener and the second background; their CheckBox was
			// disabled above.
			if(ticketsEnable.get(item)){
				inflate.setOnClickListener(ticketsClickListener);
				ll_child.setBackgroundResource(R.drawable.voucher_bg1);
			}else{
				inflate.setOnClickListener(null);
				ll_child.setBackgroundResource(R.drawable.voucher_bg2);
			}

			used_tv_limit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The range dialog opens only for coupon types whose Key is non-zero.
					if (item.CouponType.Key != 0) {
						new RangeofUseDialog.Builder(ctx)
								.setTitle(item.CouponInfo)
								.setRange(item.RangeOfUse2)
								.create().show();
					}

				}
			});

			return inflate;
		}

		/**
		 * Recomputes ticketsEnable from the selection using getType values 1, 2 and 3 and
		 * IsOverlay; with two or more selected it may also drop a type-1 coupon from the
		 * selection.
		 */
		private void checkEnable() {

			if(checkedtickets.size()==0){
				for (TicketUseItem item : tickets) {
					ticketsEnable.put(item, true);
				}
			}else if(checkedtickets.size()==1){
				for (TicketUseItem item : tickets) {
					ticketsEnable.put(item, true);
				}
				TicketUseItem item = checkedtickets.get(0);
				if(item.IsOverlay){
					// A stackable coupon that is not type 3 disables every other coupon that is
					// not type 3; type-3 coupons stay open.
					if(item.getType()!=3){
						for (TicketUseItem itemunCheck : tickets) {
							if(itemunCheck.getType()!=3&&!item.equals(itemunCheck)){
								ticketsEnable.put(itemunCheck, false);
							}
						}
					}else{
						// A selected type-3 coupon keeps type-1 coupons open only if the price
						// minus its Price still meets their MeetAmount. For example, price 100,
						// Price 20 and MeetAmount 80 gives 80 >= 80, enabled; MeetAmount 90 is
						// disabled.
						for (TicketUseItem itemunCheck : tickets) {
							if(itemunCheck.getType()==1){
								ticketsEnable.put(itemunCheck, (price-Double.parseDouble(item.Price)>=itemunCheck.MeetAmount));
							}
						}
					}
					// Non-stackable coupons cannot join a stackable one.
					for (TicketUseItem itemunCheck : tickets) {
						if(!itemunCheck.IsOverlay){
							ticketsEnable.put(itemunCheck, false);
						}
					}
				}else{
					// A non-stackable selection disables every other coupon.
					for (TicketUseItem itemunCheck : tickets) {
						if(!item.equals(itemunCheck)){
							ticketsEnable.put(itemunCheck, false);
						}

					}
				}
			}else{
				// Sums the Price of the selected type-3 coupons and remembers the last selected
				// type-1 coupon.
				double fullMoney = 0;
				TicketUseItem moneyTicket = null;
				for (TicketUseItem itemChecked : checkedtickets) {
					if(itemChecked.getType()==3){
						fullMoney+= Double.parseDouble(itemChecked.Price);
					}else if(itemChecked.getType()==1){
						moneyTicket = itemChecked;
					}
				}
				// If the remaining price no longer meets that type-1 coupon's threshold, it leaves
				// the selection, so commit will not post it.
				if(moneyTicket != null &&price - fullMoney < moneyTicket.MeetAmount){
					checkedtickets.remove(moneyTicket);
					ticketsEnable.put(moneyTicket, false);
				}

				for (TicketUseItem itemChecked : tickets) {
					if(itemChecked.getType()==1){
						ticketsEnable.put(itemChecked, (price-fullMoney>=itemChecked.MeetAmount));
					}
				}

				// Counts the selection by type; anything that is not type 1 or type 2 counts as
				// other.
				int moneyCount = 0;
				int delivery = 0;
				int other = 0;
				for (TicketUseItem itemChecked : checkedtickets) {
					if(itemChecked.getType()==1){
						moneyCount ++;
					}else if(itemChecked.getType()==2){
						delivery ++;
					} else{
						other++;
					}
				}

				for (TicketUseItem itemunCheck : tickets) {
					if(itemunCheck.getType()!=3){
						if(!checkedtickets.contains(itemunCheck)){
							// Unselected coupons that are not type 3 stay open only while no
							// type-1 or type-2 coupon is selected; type-1 coupons must also meet
							// their threshold.
							ticketsEnable.put(itemunCheck, (moneyCount+delivery) < 1);
							if(itemunCheck.getType()==1&&(moneyCount+delivery) < 1){
								ticketsEnable.put(itemunCheck, (price-fullMoney>=itemunCheck.MeetAmount));
							}
						}

					}
					if(itemunCheck.getType()==3){
						if(!checkedtickets.contains(itemunCheck)){
							// Unselected type-3 coupons stay open while fewer than 5 "other"
							// coupons are selected.
							ticketsEnable.put(itemunCheck, other < 5);
						}
					}
				}

				// Non-stackable coupons are then disabled, selected ones included, and those rows
				// stop responding to taps.
				for (TicketUseItem itemunCheck : tickets) {
					if(!itemunCheck.IsOverlay){
						ticketsEnable.put(itemunCheck, false);
					}
				}
			}
		}

	}

	@Event(R.id.btn_commit)
	private void commit(View v) {
		// Posts the selection list itself and closes.
		App.bus.post(new TicketSelectedEvent(checkedtickets));
		finish();
	}
	
	@Event(R.id.btn_nouse_ticket)
	private void nouseTicket(View v) {
		// Posts an empty selection, meaning no coupon is used.
		App.bus.post(new TicketSelectedEvent(new ArrayList<TicketUseItem>()));
		finish();
	}
}
