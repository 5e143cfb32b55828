/*
 * Drives the wallet list. With the header flag on, position 0 is a balance summary and position 1
 * a filter bar, followed by wallet log rows or a single empty-state row; with it off, only the
 * rows or the empty row appear. setItems, setWallet and setFilterState each store their value and
 * redraw the list. Header, filter and empty rows are inflated fresh on every call, while log rows
 * are recycled through a tagged ItemViewHolder. Tapping a log row whose type is not 2, or one of
 * its extra entries, opens WalletLogDetailActivity, and the filter and help controls call back
 * into WalletActivity when that is the context.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.activity.CashActivity;
import com.calnotro.facai.activity.WalletActivity;
import com.calnotro.facai.activity.WalletLogDetailActivity;
import com.calnotro.facai.bean.WalletLogItem;
import com.calnotro.facai.bean.WalletResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.widget.ColorArcProgressBar;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WalletAdapter extends BaseAdapter {

    private Context context;
    private boolean showHeader = false;
    private List<WalletLogItem> items;
    private WalletResp wallet;
    /**
     * Values 1, 2 and 3 check the all, in and out buttons; the default 0 checks none.
     */
    private int filterState;

    public WalletAdapter(Context context, boolean walletHead) {
        this.context = context;
        this.showHeader = walletHead;
    }

    public void setItems(List<WalletLogItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With the header on, 5 items give 2 + 5 = 7 rows and no items give 3 (header, filter bar,
        // empty row); with the header off, the same cases give 5 and 1.
        boolean isEmpty = items == null || items.size() == 0;
        if (!isEmpty) {
            if (showHeader) {
                return 2 + items.size();
            } else {
                return items.size();
            }
        } else {
            if (showHeader) {
                return 3;
            } else {
                return 1;
            }
        }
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
        // This must match getCount: with the header on and no items, position 2 is the only
        // position that reaches the empty branch.
        boolean isEmpty = items == null || items.size() == 0;
        if (showHeader) {
            if (position == 0) {
                convertView = View.inflate(context, R.layout.item_wallet_first, null);
                bindHeader(convertView);
            } else if (position == 1) {
                convertView = View.inflate(context, R.layout.item_wallet_head, null);
                bindFilterHead(convertView);
            } else if (isEmpty) {
                convertView = View.inflate(context, R.layout.item_wallet_empty, null);
                bindEmptyView(convertView);
            } else {
                // Item indices are offset by the two header rows, so position 2 shows the first
                // item.
                convertView = bindItem(items.get(position - 2), convertView);
            }
        } else {
            if (isEmpty) {
                convertView = View.inflate(context, R.layout.item_wallet_empty, null);
                bindEmptyView(convertView);
            } else {
                convertView = bindItem(items.get(position), convertView);
            }
        }
        return convertView;
    }

    private View bindItem(final WalletLogItem item, View convertView) {
        ItemViewHolder v;
        // Header, filter and empty views are inflated without a tag, so a recycled one of those is
        // never reused here and a log layout is inflated instead.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_walletlog, null);
            v = new ItemViewHolder();
            x.view().inject(v, convertView);
            convertView.setTag(v);
        } else {
            v = (ItemViewHolder) convertView.getTag();
        }
        // Only types 0 and 1 have their own icon; any other value, including 2, gets the lock
        // icon.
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
        int colorRed = context.getResources().getColor(R.color.common_red);
        int colorGreen = context.getResources().getColor(R.color.wallet_green);
        int colorText = context.getResources().getColor(R.color.myfonta);
        v.sourceText.setText(item.source);
        v.timeText.setText(item.createTime);
        // Type 2 rows hide the time line and show the extra container instead; their creation time
        // moves into the change text, set in small neutral text in place of an amount.
        v.timeText.setVisibility(item.active_type == 2 ? View.GONE : View.VISIBLE);
        v.extraContainer.setVisibility(item.active_type == 2 ? View.VISIBLE : View.GONE);
        v.balanceText.setText("余额：" + FormatUtils.formatPrice(item.balance));
        if (item.active_type == 2) {
            v.changeText.setText(item.createTime);
            v.changeText.setTextSize(12f);
            v.changeText.setTextColor(colorText);
        } else {
            v.changeText.setTextSize(16f);
            // Type 0 amounts are green with a minus sign; every other type except 2, not just 1,
            // is red with a plus sign.
            v.changeText.setTextColor(item.active_type == 0 ? colorGreen : colorRed);
            v.changeText.setText((item.active_type == 0 ? "-" : "+") + FormatUtils.formatPrice(item.amount));
        }
        // The container is emptied first because a recycled row may still hold the extra views of
        // another item.
        v.extraContainer.removeAllViews();
        if (item.extraItem != null && item.extraItem.size() > 0) {
            for (int i = 0; i < item.extraItem.size(); i++) {
                View extraItem = View.inflate(context, R.layout.item_walletloglock, null);
                TextView sourceText = (TextView) extraItem.findViewById(R.id.tv_source);
                TextView moneyText = (TextView) extraItem.findViewById(R.id.tv_walletmoney);
                final WalletLogItem extra = item.extraItem.get(i);
                sourceText.setText(extra.source);
                moneyText.setText(FormatUtils.formatPrice(extra.amount));
                // Each extra entry opens its own detail page, using the id captured through the
                // final local.
                extraItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WalletLogDetailActivity.toThis(context, extra.id, false);
                    }
                });
                v.extraContainer.addView(extraItem);
            }
        }
        // Clearing the listener matters on recycled views, which may still carry the click handler
        // of an earlier row whose type was not 2.
        if (item.active_type == 2) {
            convertView.setOnClickListener(null);
        } else {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WalletLogDetailActivity.toThis(context, item.id, false);
                }
            });
        }
        return convertView;
    }

    private void bindEmptyView(View v) {
        // The empty-state button closes the hosting activity, which requires the context to be a
        // BaseActivity.
        View returnText = v.findViewById(R.id.empty_btn);
        returnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) context).finish();
            }
        });
    }

    private void bindHeader(View v) {
        ImageView headImage = (ImageView) v.findViewById(R.id.iv_head);
        // Avatar and name are set only when present, so otherwise the layout defaults stay; the
        // avatar path is prefixed with the image server address and falls back to the nohead
        // drawable.
        if (!TextUtils.isEmpty(App.getUserModel().HeadPicture)) {
            ImageLoader.loadCircle(context, headImage, "http://appimages.shop.example/" + App.getUserModel().HeadPicture, R.drawable.nohead, R.drawable.nohead);
        }
        TextView nameText = (TextView) v.findViewById(R.id.tv_name);
        if (!TextUtils.isEmpty(App.getUserModel().UserName)) {
            nameText.setText(App.getUserModel().UserName);
        }
        TextView balanceText = (TextView) v.findViewById(R.id.tv_balance);
        TextView non_present_amount = (TextView) v.findViewById(R.id.tv_non_present_amount);
        TextView walletLockText = (TextView) v.findViewById(R.id.tv_lock);
        TextView walletUnpaidText = (TextView) v.findViewById(R.id.tv_unpaid);
        ColorArcProgressBar progressBar = (ColorArcProgressBar) v.findViewById(R.id.bar);
        // Without wallet data, the amount fields keep their layout text and the cash button gets
        // no listener.
        if (wallet != null) {
            balanceText.setText(FormatUtils.formatPrice(wallet.walletBalance));
            non_present_amount.setText(FormatUtils.formatPrice(wallet.non_present_amount));
            walletLockText.setText(FormatUtils.formatPrice(wallet.lockInAmount));
            walletUnpaidText.setText(FormatUtils.formatPrice(wallet.unpaidAmount));
            progressBar.setMaxValues((float) wallet.walletBalance);
            progressBar.setCurrentValues((float) wallet.availableBalance);
            View cashBtn = v.findViewById(R.id.bt_cash);
            cashBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The wallet field is read at tap time, not at bind time, so the cash screen
                    // gets whatever setWallet stored last.
                    CashActivity.toThis(context, wallet.availableBalance, wallet.non_present_amount);
                }
            });
        }

        // The recharge button only calls App.showNotOpened.
        View rechangeBtn = v.findViewById(R.id.bt_recharge);
        rechangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.showNotOpened();
            }
        });
        // The help icon and the help text both open the same help, and only when the context is a
        // WalletActivity.
        v.findViewById(R.id.iv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof WalletActivity) {
                    ((WalletActivity) context).showHelp();
                }
            }
        });
        v.findViewById(R.id.tv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof WalletActivity) {
                    ((WalletActivity) context).showHelp();
                }
            }
        });
    }

    private void bindFilterHead(View v) {
        RadioButton all = (RadioButton) v.findViewById(R.id.rb_all);
        RadioButton in = (RadioButton) v.findViewById(R.id.rb_in);
        RadioButton out = (RadioButton) v.findViewById(R.id.rb_out);
        all.setChecked(filterState == 1);
        in.setChecked(filterState == 2);
        out.setChecked(filterState == 3);
        // Filter taps are wired only under WalletActivity, which receives the chosen state; the
        // checked button shown comes only from filterState, so it changes only through
        // setFilterState.
        if (context instanceof WalletActivity) {
            all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((WalletActivity) context).changeState(1);
                }
            });
            in.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((WalletActivity) context).changeState(2);
                }
            });
            out.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((WalletActivity) context).changeState(3);
                }
            });
        }
    }

    /**
     * Each setter stores its value and then calls notifyDataSetChanged, which rebuilds the header
     * and filter rows because those are never recycled.
     */
    public void setFilterState(int filterState) {
        this.filterState = filterState;
        notifyDataSetChanged();
    }

    public void setWallet(WalletResp wallet) {
        this.wallet = wallet;
        notifyDataSetChanged();
    }

    /**
     * Filled by x.view().inject from the annotated ids and kept in the row's tag, where bindItem
     * finds it for reuse.
     */
    class ItemViewHolder {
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
