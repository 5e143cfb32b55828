/*
 * Fills a ListView with a borrower's credit summary followed by one row per loan, and handles the
 * actions those rows offer. Row 0 is the summary built from the P2PData given to setData. Later
 * rows are loans at index position minus one, or a single empty-state row when there are none.
 * Loan rows show a coloured status badge and, depending on the status, a contract-signing link or
 * a repayment action. Repayment, from a row or from the summary, goes through
 * requestRepayBankInfo, which fetches the bank details once, caches them in repayBankData and
 * shows them in a bottom popup.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.activity.WebViewActivity;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PData;
import com.calnotro.facai.bean.P2PItem;
import com.calnotro.facai.bean.RepayBankData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.RepayBankParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ViewUtils;
import com.calnotro.facai.widget.ColorArcProgressBar;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class P2PListAdapter extends BaseAdapter {
    /**
     * context
     */
    private Context context;
    /**
     * Badge colours: yellow for loan, collection and contract steps still pending, green for
     * loaned or repaid, red for overdue or awaiting repayment, and gray for refused or failed
     * signing.
     */
    private final int colorYellow = Color.parseColor("#ffc500");
    private final int colorGray = Color.parseColor("#dedede");
    private final int colorGreen = Color.parseColor("#7dd449");
    private final int colorRed = Color.parseColor("#ff6f7e");
    private P2PData p2pData;
    /**
     * Set by the first successful bank-info request and reused afterwards. It stays null after a
     * failed or rejected request, so the next tap asks again.
     */
    private RepayBankData repayBankData;

    public P2PListAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setData(P2PData p2pData) {
        this.p2pData = p2pData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One summary row plus either the empty-state row (2 in all when data or its list is
        // missing or empty) or one row per loan, so 3 loans give 4 rows.
        if (p2pData == null || p2pData.list == null || p2pData.list.size() == 0) {
            return 2;
        }
        return p2pData.list.size() + 1;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // Before any data is set, row 0 is a blank View. Otherwise the summary is inflated
            // anew on every call rather than recycled.
            return p2pData == null ? new View(context) : createFirstItemView();
        }
        // Reached only when the list is empty, where getCount reports just this second row.
        if (position == 1 && (p2pData == null || p2pData.list == null || p2pData.list.size() == 0)) {
            View emptyView = View.inflate(context, R.layout.item_p2plist_empty, null);
            // The empty-state button finishes the host, so context must be a BaseActivity.
            emptyView.findViewById(R.id.empty_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context).finish();
                }
            });
            return emptyView;
        }
        P2PItemViewHolder holder;
        View view = convertView;
        // The summary and empty-state views carry no tag, so when one of them comes back as
        // convertView a fresh loan row is inflated instead of reusing it.
        if (view == null || view.getTag() == null) {
            holder = new P2PItemViewHolder();
            view = View.inflate(context, R.layout.item_p2plist, null);
            // xUtils fills the holder's annotated fields from the inflated row by their view ids.
            x.view().inject(holder, view);
            view.setTag(holder);
        } else {
            holder = (P2PItemViewHolder) view.getTag();
        }
        // Row 1 shows list index 0, so the summary row is skipped.
        final P2PItem listItem = p2pData.list.get(position - 1);
        holder.noView.setText(" 单号：" + listItem.out_list_code);
        // %.2f gives two decimals before styling, e.g. 1234.5 becomes 1234.50.
        holder.inteView.setText(ViewUtils.buildStyledText(String.format("%.2f", listItem.inte), 14, 2));
        holder.timeView.setText(ViewUtils.buildStyledText(listItem.loan_period, 14, 1));
        // Missing dates show a dash line instead of an empty label.
        holder.startView.setText("贷款日：" + (TextUtils.isEmpty(listItem.action_date) ? "———" : listItem.action_date));
        holder.endView.setText("到期日：" + (TextUtils.isEmpty(listItem.end_date) ? "———" : listItem.end_date));
        holder.moneyView.setText(ViewUtils.buildStyledText(String.format("%.2f", listItem.apply_bal), 14, 2));
        // Maps each known loan_status code to a badge label and an oval background in the matching
        // colour.
        if ("WAIT_LOAN_CONFIRM".equals(listItem.loan_status)) {
            holder.statusView.setText("待放款");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorYellow));
        } else if ("WAIT_COLLECTION_CONFIRM".equals(listItem.loan_status)) {
            holder.statusView.setText("待确认\n收款");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorYellow));
        } else if ("ALREADY_LOAN".equals(listItem.loan_status)) {
            holder.statusView.setText("已放款");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorGreen));
        } else if ("ALREADY_PAYMENT".equals(listItem.loan_status)) {
            holder.statusView.setText("已还款");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorGreen));
        } else if ("ALREADY_OVERDUE".equals(listItem.loan_status)) {
            holder.statusView.setText("已逾期");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorRed));
        } else if ("WAIT_REPAYMENT".equals(listItem.loan_status)) {
            holder.statusView.setText("待还款");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorRed));
        } else if ("WAIT_CUST_CONT_SIGN".equals(listItem.loan_status)) {
            holder.statusView.setText("待签\n合同");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorYellow));
        } else if ("CUST_SIGN".equals(listItem.loan_status)) {
            holder.statusView.setText("已签\n合同");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorYellow));
        } else if ("DENIED".equals(listItem.loan_status)) {
            holder.statusView.setText("资金方\n拒绝");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorGray));
        } else if ("CUST_SIGN_FAIL".equals(listItem.loan_status)) {
            holder.statusView.setText("合同签\n署失败");
            holder.statusView.setBackgroundDrawable(ViewUtils.createOvalDrawable(colorGray));
        }
        // The badge opens the same explanation popup as the summary's description link.
        holder.statusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescPopup();
            }
        });
        // Signing statuses open the contract page in a web view, but only when the item has a URL;
        // a failed signing shows the re-sign label.
        if ("WAIT_CUST_CONT_SIGN".equals(listItem.loan_status) || "CUST_SIGN_FAIL".equals(listItem.loan_status)) {
            holder.operView.setText("签署合同");
            if ("CUST_SIGN_FAIL".equals(listItem.loan_status)) {
                holder.operView.setText("重新签署合同");
            }
            holder.operView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(listItem.url)) {
                        WebViewActivity.toThis(context, "合同签署", listItem.url);
                    }
                }
            });
        } else if ("ALREADY_LOAN".equals(listItem.loan_status) || "ALREADY_OVERDUE".equals(
        listItem.loan_status) || "WAIT_REPAYMENT".equals(listItem.loan_status)) {
            // Loaned, overdue and awaiting-repayment loans offer repayment, which shows the bank
            // details to pay into.
            holder.operView.setText("我要还款");
            holder.operView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestRepayBankInfo();
                }
            });
        } else {
            // Other statuses clear both text and listener, so a recycled row does not keep an
            // earlier row's action.
            holder.operView.setText("");
            holder.operView.setOnClickListener(null);
        }

        return view;
    }

    private View createFirstItemView() {
        View view = View.inflate(context, R.layout.item_p2plist_first, null);
        ((TextView) view.findViewById(R.id.tv_total)).setText(ViewUtils.buildStyledText(String.format("授信额度:¥%.2f元", p2pData.total_bal), 10, 3));
        ((TextView) view.findViewById(R.id.tv_spend)).setText(ViewUtils.buildStyledText(String.format("已用额度:¥%.2f元", p2pData.spending_bal), 10, 3));
        ColorArcProgressBar bar = ((ColorArcProgressBar) view.findViewById(R.id.bar));
        // The arc runs from total credit as its maximum to available credit as its current value,
        // while the text lines show total and used credit.
        bar.setMaxValues((float) p2pData.total_bal);
        bar.setCurrentValues((float) p2pData.available_bal);
        // The layout must give this image an AnimationDrawable, otherwise the cast below throws;
        // the animation starts as soon as the view is built.
        ImageView arrow = (ImageView) view.findViewById(R.id.iv_p2p_arrow);
        ((AnimationDrawable) arrow.getDrawable()).start();
        view.findViewById(R.id.tv_p2p_des).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescPopup();
            }
        });
        view.findViewById(R.id.tv_p2p_repayknow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestRepayBankInfo();
            }
        });
        return view;
    }

    private void showBankInfoPopup() {
        // Reads repayBankData, so it is called only once the details are cached.
        View v = View.inflate(context, R.layout.pop_p2p_bankinfo, null);
        ((TextView) v.findViewById(R.id.tv_bank1)).setText(repayBankData.capitalBankName);
        ((TextView) v.findViewById(R.id.tv_bank2)).setText(repayBankData.capitalBankNo);
        ((TextView) v.findViewById(R.id.tv_bank3)).setText(repayBankData.capitalOpenBank);

        PopupWindow pop = ViewUtils.createClosablePopup(context, v, null);
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void showDescPopup() {
        View v = View.inflate(context, R.layout.pop_p2p_des, null);
        PopupWindow pop = ViewUtils.createClosablePopup(context, v, null);
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    private void requestRepayBankInfo() {
        // Only the first call goes to the network, under a wait indicator that onFinished hides.
        // Later calls show the cached details at once.
        if (repayBankData == null) {
            ((BaseActivity) context).showWait();
            x.http().get(new RepayBankParams(), new EmptyCallback() {
                @Override
                public void onFinished() {
                    ((BaseActivity) context).hideWait();
                }

                @Override
                public void onSuccess(String result) {
                    TypeToken<DataResp<RepayBankData>> token = new TypeToken<DataResp<RepayBankData>>() {};
                    // Details are cached and shown only when the parsed DataResp reports
                    // isCorrect(); otherwise nothing is shown and nothing is cached.
                    DataResp<RepayBankData> retData = GsonUtils.fromJson(result, token.getType());
                    if (retData.isCorrect()) {
                        repayBankData = retData.data;
                        showBankInfoPopup();
                    }
                }
            });
        } else {
            showBankInfoPopup();
        }
    }

    /**
     * Holds a loan row's views, filled by xUtils injection in getView and kept as the row's tag.
     */
    private static class P2PItemViewHolder {
        @ViewInject(R.id.tv_p2p_no)
        private TextView noView;
        @ViewInject(R.id.tv_inte)
        private TextView inteView;
        @ViewInject(R.id.tv_p2p_time)
        private TextView timeView;
        @ViewInject(R.id.tv_p2p_status)
        private TextView statusView;
        @ViewInject(R.id.tv_oper)
        private TextView operView;
        @ViewInject(R.id.tv_p2p_start)
        private TextView startView;
        @ViewInject(R.id.tv_p2p_end)
        private TextView endView;
        @ViewInject(R.id.tv_p2p_money)
        private TextView moneyView;
    }
}
