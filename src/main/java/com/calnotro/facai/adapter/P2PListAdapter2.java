/*
 * Builds the rows of a loan list: row 0 shows the credit balance, row 1 a promotional banner, and
 * the rest one loan each, with an empty-state row when there are no loans. Callers push data
 * through setItemsAndBalance and setHomeMod. Each stores references and calls
 * notifyDataSetChanged, so getView rebuilds rows from the shared fields. getView inflates a new
 * row on each call and picks labels, colors and button actions from the loan's loan_status string
 * and its isXiMu flag. Row and button taps open the contract, repayment, prepayment or detail
 * screens with values taken from the loan.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.activity.P2PContractActivity;
import com.calnotro.facai.activity.P2PDetailActivity;
import com.calnotro.facai.activity.P2PDianRongContractActivity;
import com.calnotro.facai.activity.P2PPrepaymentActivity;
import com.calnotro.facai.activity.P2PRepaymentActivity;
import com.calnotro.facai.bean.HomeMod;
import com.calnotro.facai.bean.HomePic;
import com.calnotro.facai.bean.P2PItem;
import com.calnotro.facai.bean.P2PListRespData;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.ViewUtils;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.ColorArcProgressBar;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class P2PListAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Loans shown from position 2 on; when this is null or empty, getCount reports 3 rows so the
     * empty-state layout can appear.
     */
    private ArrayList<P2PItem> items;
    /**
     * Credit figures for the first row; while null, position 0 is a blank View.
     */
    private P2PListRespData.Blance balance;

    /**
     * Screen width in pixels, read once at construction; it is used as the banner width and to
     * derive the banner height.
     */
    private int screenWidth;
    /**
     * Banner data for position 1; while null, that row is a blank View.
     */
    private HomeMod homeMod;

    /**
     * Status badge fills: yellow for waiting and signing states, green for loaned or repaid, red
     * for overdue or awaiting repayment, gray for denied or failed signing.
     */
    private final int yellowColor = Color.parseColor("#ffc500");
    private final int grayColor = Color.parseColor("#dedede");
    private final int greenColor = Color.parseColor("#7dd449");
    private final int redColor = Color.parseColor("#ff6f7e");

    public P2PListAdapter2(Context context) {
        this.context = context;
        screenWidth = DisplayUtils.getScreenWidth();
    }

    /**
     * Returns a single clickable ImageView when mod holds one picture and a BannerLayout when it
     * holds several. Both take the full screen width and the given height. When mod or its list is
     * null or empty, it returns an empty View.
     */
    private View createBannerView(final HomeMod mod, int measuredHeight) {
        if (mod!=null&&mod.item!=null&&mod.item.size()>0) {
            AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(screenWidth, measuredHeight);
            if (mod.item.size() == 1) {
                ImageView singleView = new ImageView(context);
                singleView.setLayoutParams(params);
                ImageLoader.loadUrl(context, singleView, mod.item.get(0).link_image);
                singleView.setOnClickListener(
                    new HomeAdapter.PicClickListener(context, mod.item.get(0)));
                return singleView;
            } else {
                BannerLayout banner = new BannerLayout(context);
                banner.setLayoutParams(params);
                banner.setViewUrls(HomeAdapter.getBannerUrls(mod));
                // The banner reports only an index, so the picture is looked up in mod.item by
                // that position. The shared picture click handler is then run directly with a null
                // view.
                banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        HomePic homePic = mod.item.get(position);
                        new HomeAdapter.PicClickListener(context, homePic).onClick(null);
                    }
                });
                return banner;
            }
        }
        return new View(context);
    }

    /**
     * Reads the balance field without a null check, so it must only run while balance is set;
     * getView checks this first.
     */
    private View createBalanceView() {
        View view = View.inflate(context, R.layout.item_p2plist_first_new, null);
        // Amounts are formatted to two decimals before ViewUtils.buildStyledText styles them; for
        // example, total_bal 5000 gives 授信额度:¥5000.00元.
        String totalFormatText =
            String.format("授信额度:" + "\u00A5" + "%.2f" + "元", balance.total_bal);
        CharSequence totalSpannable = ViewUtils.buildStyledText(totalFormatText, 10, 3);
        ((TextView) view.findViewById(R.id.tv_total)).setText(totalSpannable);

        String spendFormatText =
            String.format("已用额度:" + "\u00A5" + "%.2f" + "元", balance.spending_bal);
        CharSequence spendSpannable = ViewUtils.buildStyledText(spendFormatText, 10 ,3);
        ((TextView) view.findViewById(R.id.tv_spend)).setText(spendSpannable);

        // The arc's maximum is the total credit and its current value is the available balance,
        // not the spent amount shown above it.
        ColorArcProgressBar arcProgressBar = view.findViewById(R.id.bar);
        arcProgressBar.setMaxValues((float) balance.total_bal);
        arcProgressBar.setCurrentValues((float) balance.available_bal);

        ImageView arrowView = view.findViewById(R.id.iv_p2p_arrow);
        // The arrow's drawable in the layout has to be an AnimationDrawable or this cast throws;
        // starting it makes the arrow animate as soon as the row is built.
        AnimationDrawable drawable = (AnimationDrawable) arrowView.getDrawable();
        drawable.start();
        return view;
    }

    /**
     * Shows the status description popup at the bottom of the window; a tap on any loan's status
     * badge opens it.
     */
    private void showDescPopup() {
        View ctView = View.inflate(context, R.layout.pop_p2p_des, null);
        final PopupWindow popupWindow = ViewUtils.createClosablePopup(context, ctView, null);
        popupWindow.showAtLocation(ctView, Gravity.BOTTOM, 0, 0);
    }

    public void setHomeMod(HomeMod homeMod) {
        this.homeMod = homeMod;
        notifyDataSetChanged();
    }

    /**
     * Both references are kept as given, and the list redraws at once.
     */
    public void setItemsAndBalance(ArrayList<P2PItem> items, P2PListRespData.Blance balance) {
        this.items = items;
        this.balance = balance;
        notifyDataSetChanged();
    }

    /**
     * With n loans the count is n + 2; for example, 4 loans give 6 rows, and positions 2 to 5 map
     * to items 0 to 3.
     */
    @Override
    public int getCount() {
        // 前两行为额度和横幅,无数据时第三行为空布局
        return items == null || items.size() <= 0 ? 3 : items.size() + 2;
    }

    /**
     * Rows are not backed by item objects or ids: getItem returns null and getItemId returns 0 for
     * every position.
     */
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
        if (position == 0) {
            if (balance == null) return new View(context);
            return createBalanceView();
        }

        if (position == 1) {
            // Local copy of the field, null-checked before the banner is built.
            HomeMod homeMod = this.homeMod;
            if (homeMod == null) return new View(context);
            // The banner height keeps a 138:750 ratio to the screen width; for example, 1080 px
            // wide gives 1080 * 138 / 750 = 198 after integer division.
            int measuredHeight = screenWidth * 138 / 750;
            return createBannerView(homeMod, measuredHeight);
        }

        // Position 2 shows the empty layout only when there are no loans; otherwise it falls
        // through and renders items.get(0).
        if (position == 2) {
            if (items == null || items.size() == 0) {
                return View.inflate(context, R.layout.item_p2plist_empty, null);
            }
        }

        // A fresh row is inflated and its views are injected into a new holder on each call, so
        // every field below starts from the layout's defaults.
        P2PItemHolder holder = new P2PItemHolder();
        View view = View.inflate(context, R.layout.item_p2plist_new, null);
        x.view().inject(holder, view);

        // Rows 0 and 1 are the header rows, so the loan index is position - 2.
        final P2PItem p2pItem = items.get(position - 2);
        holder.noText.setText(" " + "单号：" + p2pItem.out_list_code);
        holder.icon.setImageResource(p2pItem.isXiMu()?R.drawable.icon_ximu:R.drawable.icon_dianrong);
        String inteText = String.format("%.2f", p2pItem.inte);
        holder.inteText.setText(ViewUtils.buildStyledText(inteText, 14, 2));

        // The second styling argument depends on lender type: 1 for isXiMu loans, 2 otherwise.
        holder.timeText.setText(
            ViewUtils.buildStyledText(p2pItem.loan_period, 14, p2pItem.isXiMu()?1:2));
        // A missing date shows a dash placeholder instead of an empty label.
        holder.startDateText.setText(
            "贷款日：" + (TextUtils.isEmpty(p2pItem.action_date) ? "———" : p2pItem.action_date));
        holder.endDateText.setText(
            "到期日：" + (TextUtils.isEmpty(p2pItem.end_date) ? "———" : p2pItem.end_date));
        String loanText = String.format("%.2f", p2pItem.apply_bal);
        holder.moneyText.setText(ViewUtils.buildStyledText(loanText, 14, 2));

        // Maps each known loan_status to a badge label and color; a status not listed here keeps
        // the layout's default text and background.
        if ("WAIT_LOAN_CONFIRM".equals(p2pItem.loan_status)) {
            holder.statusText.setText("待放款");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(yellowColor));
        } else if ("WAIT_COLLECTION_CONFIRM".equals(p2pItem.loan_status)) {
            holder.statusText.setText("待确认\n收款");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(yellowColor));
        } else if ("ALREADY_LOAN".equals(p2pItem.loan_status)) {
            holder.statusText.setText("已放款");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(greenColor));
        } else if ("ALREADY_PAYMENT".equals(p2pItem.loan_status)) {
            holder.statusText.setText("已还款");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(greenColor));
        } else if ("ALREADY_OVERDUE".equals(p2pItem.loan_status)) {
            holder.statusText.setText("已逾期");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(redColor));
        } else if ("WAIT_REPAYMENT".equals(p2pItem.loan_status)) {
            holder.statusText.setText("待还款");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(redColor));
        } else if ("WAIT_CUST_CONT_SIGN".equals(p2pItem.loan_status)) {
            holder.statusText.setText("待签\n合同");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(yellowColor));
        } else if ("CUST_SIGN".equals(p2pItem.loan_status)) {
            holder.statusText.setText("已签\n合同");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(yellowColor));
        } else if ("DENIED".equals(p2pItem.loan_status)) {
            holder.statusText.setText("资金方\n拒绝");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(grayColor));
        } else if ("CUST_SIGN_FAIL".equals(p2pItem.loan_status)) {
            holder.statusText.setText("合同签\n署失败");
            holder.statusText.setBackgroundDrawable(ViewUtils.createOvalDrawable(grayColor));
        }

        // Every badge, whatever the status, opens the same description popup.
        holder.statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDescPopup();
            }
        });

        // Both signing states get a contract button; a failed signing only changes the label so it
        // asks for re-signing.
        if("WAIT_CUST_CONT_SIGN".equals(p2pItem.loan_status)||
            "CUST_SIGN_FAIL".equals(p2pItem.loan_status)) {
            holder.operButton.setText("签署合同");
            if("CUST_SIGN_FAIL".equals(p2pItem.loan_status)){
                holder.operButton.setText("重新签署合同");
            }

            holder.operButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a XiMu loan with a non-empty url opens P2PContractActivity. Any other
                    // loan opens P2PDianRongContractActivity, including a XiMu loan whose url is
                    // empty. Amounts are passed as raw double text followed by 元.
                    if (p2pItem.isXiMu() && !TextUtils.isEmpty(p2pItem.url)) {
                        P2PContractActivity
                            .toThis(context, p2pItem.load_no, "签署合同", p2pItem.url,
                                p2pItem.loan_period,
                                p2pItem.apply_bal + "元", p2pItem.inte + "元", p2pItem.out_list_code,
                                p2pItem.isXiMu());
                    } else {
                        P2PDianRongContractActivity
                            .toThis(context, p2pItem.load_no, p2pItem.loan_period,
                                p2pItem.apply_bal + "元", p2pItem.inte + "元", p2pItem.out_list_code);
                    }
                }
            });
        }else if("ALREADY_LOAN".equals(p2pItem.loan_status)|| "ALREADY_OVERDUE".equals(p2pItem.loan_status)
        || "WAIT_REPAYMENT".equals(p2pItem.loan_status)){
            // Loaned, overdue and awaiting-repayment loans get a repay button that opens the
            // repayment screen for the loan's lender type.
            holder.operButton.setText("我要还款");
            holder.operButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    P2PRepaymentActivity.toThis(context,p2pItem.isXiMu());
                }
            });
        }else{
            // All other statuses show an empty button label with no click action.
            holder.operButton.setText("");
            holder.operButton.setOnClickListener(null);
        }

        // Early repayment is offered only for XiMu loans that are loaned or awaiting repayment.
        if(p2pItem.isXiMu() && ("WAIT_REPAYMENT".equals(p2pItem.loan_status)||"ALREADY_LOAN".equals(p2pItem.loan_status))){
            holder.prepayButton.setText("提前还款");
            holder.prepayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the principal and the principal plus interest as two-decimal strings;
                    // for example, apply_bal 1000 and inte 12.5 give 1000.00 and 1012.50.
                    P2PPrepaymentActivity.start(context,p2pItem.xm_list_code,String.format("%.2f",p2pItem.apply_bal),
                        String.format("%.2f",p2pItem.apply_bal + p2pItem.inte));
                }
            });
        }else{
            holder.prepayButton.setText("");
            holder.prepayButton.setOnClickListener(null);
        }

        // A tap elsewhere on the row opens the loan detail for load_no and the lender type.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P2PDetailActivity.toThis(context, p2pItem.load_no,p2pItem.isXiMu());
            }
        });
        return view;
    }

    /**
     * Views of one loan row, filled by xUtils injection from the ids in item_p2plist_new.
     */
    private static class P2PItemHolder {

        @ViewInject(R.id.tv_p2p_no)
        private TextView noText;

        @ViewInject(R.id.tv_prepay)
        private TextView prepayButton;

        @ViewInject(R.id.tv_oper) private TextView operButton;
        @ViewInject(R.id.tv_inte) private TextView inteText;
        @ViewInject(R.id.tv_p2p_time) private TextView timeText;
        @ViewInject(R.id.tv_p2p_status)
        private TextView statusText;
        @ViewInject(R.id.tv_p2p_start)
        private TextView startDateText;
        @ViewInject(R.id.tv_p2p_end) private TextView endDateText;
        @ViewInject(R.id.tv_p2p_money)  private TextView moneyText;
        @ViewInject(R.id.iv_icon) private ImageView icon;
    }
}
