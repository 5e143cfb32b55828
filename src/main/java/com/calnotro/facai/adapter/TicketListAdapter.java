/*
 * Builds the rows of a coupon list whose items are claimable, already picked up or sold out, for
 * either an activity or a GetTicketDialog. The constructor used decides the host. With a dialog,
 * claim and use actions go to that dialog. Without one, context is cast to GetTicketActivity to
 * claim or to BaseActivity to finish. getView reuses rows through a TicketViewHolder tag and sets
 * each row's look and click handlers from the item's pickup and stock state.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.GetTicketActivity;
import com.calnotro.facai.bean.TicketAllDataItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.widget.GetTicketDialog;
import com.calnotro.facai.widget.TicketDetailDialog;

import java.util.List;

public class TicketListAdapter extends BaseAdapter {

    /**
     * context
     */
    private Context context;
    /**
     * 信息列表数据源
     */
    private List<TicketAllDataItem> tickets;
    /**
     * 控件基本宽度
     */
    private int itemWidth;
    private GetTicketDialog ticketDialog;

    public TicketListAdapter(Context context,
                             List<TicketAllDataItem> data) {
        this.context = context;
        tickets = data;
        // Row width is the screen width less a 10 dp margin on each side.
        itemWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(10) * 2;
    }

    public TicketListAdapter(GetTicketDialog dialog,
                             List<TicketAllDataItem> data) {
        ticketDialog = dialog;
        // The dialog's context serves inflation and resources, and a non-null ticketDialog
        // switches click handling to the dialog.
        context = ticketDialog.getContext();
        tickets = data;
        itemWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(10) * 2;
    }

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
        TicketViewHolder vHolder = null;
        View item = convertView;
        // Only a fresh row is inflated and sized; a recycled one is expected to carry a
        // TicketViewHolder tag.
        if (convertView == null) {
            vHolder = new TicketViewHolder();
            item = LayoutInflater.from(context).inflate(R.layout.item_getticket, null, false);
            vHolder.container = (LinearLayout) item.findViewById(R.id.ll_total);
            // Height keeps the card's 701:214 proportion. Multiplying before dividing keeps
            // integer division from dropping the ratio to zero, e.g. a width of 1040 gives 214 *
            // 1040 / 701 = 317.
            vHolder.container.setLayoutParams(new AbsListView.LayoutParams(itemWidth, 214 * itemWidth / 701));
            vHolder.amountView = (TextView) item.findViewById(R.id.tv_amount);
            vHolder.typeView = (TextView) item.findViewById(R.id.tv_type);
            vHolder.infoView = (TextView) item.findViewById(R.id.tv_info);
            vHolder.limitView = (TextView) item.findViewById(R.id.tv_limit);
            vHolder.getTimeView = (TextView) item.findViewById(R.id.tv_gettime);
            vHolder.rmbView = (TextView) item.findViewById(R.id.tv_rmb);
            vHolder.operView = (TextView) item.findViewById(R.id.tv_oper);
            vHolder.arrowView = (ImageView) item.findViewById(R.id.iv_arrow);
            vHolder.resultView = (ImageView) item.findViewById(R.id.iv_getresult);
            item.setTag(vHolder);
        } else {
            vHolder = (TicketViewHolder) item.getTag();
        }
        final TicketAllDataItem item0 = tickets.get(position);
        // Price must be a numeric string. Adding 0.5 before the int cast rounds to the nearest
        // whole amount, so 12.5 shows 13 and 9.4 shows 9.
        double priceDouble = Double.parseDouble(item0.Price);
        vHolder.amountView.setText("" + (int) (priceDouble + 0.5));
        vHolder.typeView.setText(item0.CouponType.Value);
        vHolder.infoView.setText(item0.CouponInfo);
        vHolder.limitView.setText(TextUtils.isEmpty(item0.RangeOfUse) ? "" : "使用范围:" + item0.RangeOfUse);
        String timeFrame = item0.TimeFrame;
        vHolder.getTimeView.setText("领取时间:" + (timeFrame == null ? "" : timeFrame));
        // A picked-up coupon wins first, then a zero stock count marks it sold out, and otherwise
        // it can be claimed.
        if (item0.IsPickUp) {
            vHolder.container.setBackgroundResource(R.drawable.voucher_bg1);
            vHolder.resultView.setImageResource(R.drawable.coupon_1);
            vHolder.operView.setText("立即使用");
            vHolder.operView.setTextColor(context.getResources().getColor(R.color.myfontb));
            vHolder.arrowView.setImageResource(R.drawable.arrow_2);
            // Recycled rows keep whatever listener the branch set last, so every branch that needs
            // a click sets its own; the sold-out branch clears any earlier operView listener.
            vHolder.operView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ticketDialog != null) {
                        ticketDialog.hide();
                    } else {
                        ((BaseActivity) context).finish();
                    }
                }
            });
        } else if (0 == item0.SurplusNb) {
            // Sold-out rows get no actions, so listeners a recycled row may carry are removed.
            vHolder.container.setBackgroundResource(R.drawable.voucher_bg2);
            vHolder.resultView.setImageResource(R.drawable.coupon_2);
            vHolder.container.setOnClickListener(null);
            vHolder.operView.setOnClickListener(null);
            vHolder.arrowView.setImageResource(R.drawable.arrow_2);
            vHolder.operView.setText("下次再来");
            vHolder.operView.setTextColor(context.getResources().getColor(R.color.myfontb));
        } else {
            vHolder.container.setBackgroundResource(R.drawable.voucher_bg1);
            // Clears the result badge a recycled picked-up or sold-out row may still show.
            vHolder.resultView.setImageBitmap(null);
            vHolder.arrowView.setImageResource(R.drawable.arrow_1);
            // Claiming goes to the dialog when there is one; otherwise context must be a
            // GetTicketActivity.
            vHolder.operView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ticketDialog != null) {
                        ticketDialog.userGetTicket(item0);
                    } else {
                        ((GetTicketActivity) context).userGetTicket(item0);
                    }
                }
            });
            vHolder.operView.setText("立即领取");
            vHolder.operView.setTextColor(context.getResources().getColor(R.color.common_red));
        }
        // On every row, the usage-range label opens the coupon's detail dialog by its SysNo.
        vHolder.limitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketDetailDialog.newInstance(context, item0.SysNo);
            }
        });
        return item;
    }

    /**
     * Caches a row's views so recycled rows skip findViewById.
     */
    class TicketViewHolder {
        LinearLayout container;
        TextView amountView;
        TextView typeView;
        TextView infoView;
        TextView limitView;
        TextView getTimeView;
        TextView rmbView;
        TextView operView;
        ImageView arrowView;
        ImageView resultView;
    }

}
