/*
 * Binds wallet log entries to reused row views through a holder that xUtils injects. Each row's
 * icon, amount colour and sign come from active_type. A locked entry (type 2) hides its time line,
 * shows that time where the amount would be and lists its tappable parts in a container beneath.
 * Every row that is not locked opens the detail screen for its own id, and the isCash flag is
 * passed through unchanged.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.WalletLogDetailActivity;
import com.calnotro.facai.bean.WalletLogItem;
import com.calnotro.facai.utils.FormatUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Rows of the full wallet log (WalletLogListActivity), drawn like the log rows of WalletAdapter:
 * active_type 0 is money out, 1 money in, 2 a locked sum listing its parts. Tapping a row (or a
 * part) opens its detail; isCash picks the withdrawal detail there.
 */
public class WalletLogAdapter extends BaseAdapter {

    private final Context context;
    private final boolean isCash;
    /**
     * Null until setData is called; getCount reports zero meanwhile.
     */
    private List<WalletLogItem> items;

    public WalletLogAdapter(Context context, boolean isCash) {
        this.context = context;
        this.isCash = isCash;
    }

    /**
     * The list is kept by reference; later changes show after the next setData or notify.
     */
    public void setData(List<WalletLogItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public WalletLogItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v;
        if (convertView == null) {
            // Holder fields are injected once per inflated row and found again through the view's
            // tag when the row is reused.
            convertView = View.inflate(context, R.layout.item_walletlog, null);
            v = new ViewHolder();
            x.view().inject(v, convertView);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        final WalletLogItem item = items.get(position);
        // Any type other than 0 or 1 gets the lock icon, but only 2 gets the locked layout below;
        // a type 3, for example, shows the lock icon with a red "+" amount.
        switch (item.active_type) {
            case 0:
                v.logIcon.setImageResource(R.drawable.wallet_out);
                break;
            case 1:
                v.logIcon.setImageResource(R.drawable.wallet_in);
                break;
            default:
                v.logIcon.setImageResource(R.drawable.wallet_lock);
                break;
        }
        boolean locked = item.active_type == 2;
        v.sourceText.setText(item.source);
        v.timeText.setText(item.createTime);
        // Locked rows show the date in the amount column, so the time line is hidden and the date
        // is not shown twice.
        v.timeText.setVisibility(locked ? View.GONE : View.VISIBLE);
        v.balanceText.setText("余额：" + FormatUtils.formatPrice(item.balance));
        if (locked) {
            v.changeText.setText(item.createTime);
            // Size and colour are set in both branches because a reused view may still carry the
            // other style.
            v.changeText.setTextSize(12f);
            v.changeText.setTextColor(context.getResources().getColor(R.color.myfonta));
        } else {
            v.changeText.setTextSize(16f);
            v.changeText.setTextColor(context.getResources().getColor(
                    item.active_type == 0 ? R.color.wallet_green : R.color.common_red));
            // Money out gets a minus and green, money in a plus and red; type 0 with amount 12.5,
            // for example, shows "-" followed by formatPrice(12.5).
            v.changeText.setText((item.active_type == 0 ? "-" : "+") + FormatUtils.formatPrice(item.amount));
        }
        // Parts are rebuilt every time, so a reused row never keeps another row's parts.
        v.extraContainer.removeAllViews();
        // The container is visible only for locked rows, so parts of an unlocked entry are built
        // but stay hidden.
        v.extraContainer.setVisibility(locked ? View.VISIBLE : View.GONE);
        if (item.extraItem != null) {
            for (final WalletLogItem extra : item.extraItem) {
                View extraView = View.inflate(context, R.layout.item_walletloglock, null);
                ((TextView) extraView.findViewById(R.id.tv_source)).setText(extra.source);
                ((TextView) extraView.findViewById(R.id.tv_walletmoney)).setText(FormatUtils.formatPrice(extra.amount));
                extraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each part opens the detail for its own id, not its parent's.
                        WalletLogDetailActivity.toThis(context, extra.id, isCash);
                    }
                });
                v.extraContainer.addView(extraView);
            }
        }
        if (locked) {
            // The listener is cleared because a reused view could still hold an earlier row's
            // listener; tapping the locked row itself opens nothing.
            convertView.setOnClickListener(null);
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WalletLogDetailActivity.toThis(context, item.id, isCash);
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        @ViewInject(R.id.iv_log)
        private ImageView logIcon;
        @ViewInject(R.id.tv_log)
        private TextView sourceText;
        @ViewInject(R.id.tv_logtime)
        private TextView timeText;
        @ViewInject(R.id.ll_loglock)
        private LinearLayout extraContainer;
        @ViewInject(R.id.tv_balance)
        private TextView balanceText;
        @ViewInject(R.id.tv_change)
        private TextView changeText;
    }
}
