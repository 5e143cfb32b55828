/*
 * Shows the P2P entry screen, with an ad banner on top and one card for each product returned by
 * the status request, stacked in ll_p2phome after its first child. onViewCreated sizes the banner
 * and hooks pull-to-refresh, then sends the status request and the ad request separately.
 * Pull-to-refresh and fresh() rerun only the status request. Each status response rebuilds the
 * cards through getItemView and tells the host P2PEnterActivity which products are open, as "all",
 * "ximu", "dianrong" or "none". ctx is cast to P2PEnterActivity without a check, so the fragment
 * relies on being hosted there.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DianRongStatusItem;
import com.calnotro.facai.bean.HomeMod;
import com.calnotro.facai.bean.HomePic;
import com.calnotro.facai.bean.P2PADResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PDianRongStatusParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.widget.BannerLayout;

import core.ApiUrls;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * P2P首页
 */
@ContentView(R.layout.fragment_p2phome)
public class P2PHomeFragment extends BaseFragment {

    @ViewInject(R.id.banner_p2p)
    private BannerLayout banner;
    @ViewInject(R.id.ptr_p2plist)
    private PtrClassicFrameLayout ptr_p2plist;
    @ViewInject(R.id.ll_p2phome)
    private LinearLayout ll_p2phome;

    /**
     * Finishes the whole host activity rather than popping this fragment.
     */
    @Event(R.id.iv_back)
    private void back(View v) {
        ((P2PEnterActivity) ctx).finish();
    }

    @Event(R.id.tv_right)
    private void right(View v) {
        MainActivity.toThis(ctx, 0);
    }

    private void initView() {
        int windowWidth = DisplayUtils.getScreenWidth();
        // Keeps a 750:302 width-to-height ratio; multiplying before dividing avoids losing
        // precision, e.g. a 1080 px screen gives 1080*302/750 = 434 px (434.88 truncated by
        // integer division).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(windowWidth, windowWidth * 302 / 750);
        banner.setLayoutParams(layoutParams);

        // Pull-to-refresh reloads only the status cards, not the banner; loadData's onFinished
        // calls refreshComplete to end the pull state.
        ptr_p2plist.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData();
            }
        });
    }

    private void loadAD() {
        RequestParams params = new RequestParams(ApiUrls.AdUrls.getP2PHomeAdUrl());
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                // content_40 carries the banner module; if it or its item list is missing or
                // empty, the banner keeps whatever it showed before.
                P2PADResp resp = GsonUtils.fromJson(result, P2PADResp.class);
                HomeMod mod = resp.content_40;
                if (mod == null || mod.item == null || mod.item.size() <= 0) {
                    return;
                }
                banner.setViewUrls(HomeAdapter.getBannerUrls(resp.content_40));
                // Auto-play runs only with two or more pictures, so a single picture stays still.
                if (resp.content_40.item.size() > 1) {
                    banner.startAutoPlay();
                } else {
                    banner.stopAutoPlay();
                }
                banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The click position is looked up in the same resp.content_40.item list
                        // that fed setViewUrls, and the picture is handled by
                        // HomeAdapter.PicClickListener with a null view.
                        HomePic pic = resp.content_40.item.get(position);
                        new HomeAdapter.PicClickListener(ctx, pic).onClick(null);
                    }
                });
            }
        });
    }

    private void loadData() {
        // Paired with hideWait in onFinished, so the wait indicator closes on success and on
        // failure alike.
        showWait();
        RequestParams params = new P2PDianRongStatusParams();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<DianRongStatusItem>> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<DianRongStatusItem>>>() {}.getType());
                if (resp.isCorrect()) {
                    // A failed or empty response leaves the old cards and the host state
                    // untouched.
                    if (resp.data != null && resp.data.size() > 0) {
                        // Keeps child 0 of ll_p2phome and removes every later child, so a refresh
                        // replaces the old cards instead of adding to them.
                        if (ll_p2phome.getChildCount() > 1) {
                            ll_p2phome.removeViews(1, ll_p2phome.getChildCount() - 1);
                        }
                        // Both flags start false. Any item that is not XiMu counts as the other
                        // product, and if several items share a kind, the last one wins, e.g.
                        // [XiMu open, other closed] gives "ximu".
                        boolean isXimuOpen = false;
                        boolean isDianrongOpen = false;
                        for (DianRongStatusItem i : resp.data) {
                            ll_p2phome.addView(getItemView(i));
                            if (i.isXiMu()) {
                                isXimuOpen = i.isOpen();
                            } else {
                                isDianrongOpen = i.isOpen();
                            }
                        }
                        if (isDianrongOpen && isXimuOpen) {
                            //全开通
                            ((P2PEnterActivity) ctx).setState("all");
                        } else if (isXimuOpen) {
                            //仅开通惜木
                            ((P2PEnterActivity) ctx).setState("ximu");
                        } else if (isDianrongOpen) {
                            //仅开通点融
                            ((P2PEnterActivity) ctx).setState("dianrong");
                        } else {
                            //均未开通
                            ((P2PEnterActivity) ctx).setState("none");
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
                ptr_p2plist.refreshComplete();
            }
        });
    }

    /**
     * Inflates a fresh card and injects a new holder for each item. item.status picks one of three
     * layouts: 6 shows balances and a view link; 0, 4 and 5 show a disabled label with its tip;
     * any other value shows an action button.
     */
    private View getItemView(DianRongStatusItem item) {
        View itemView = View.inflate(ctx, R.layout.item_p2phome, null);
        ItemViewHolder holder = new ItemViewHolder();
        x.view().inject(holder, itemView);

        holder.tv_name.setText(item.code_name);
        holder.tv_tip.setText(item.status_tips);
        holder.tv_inte.setText(item.inte);
        holder.tv_limit.setText(item.limit);

        // Joins tips with " | ", e.g. ["a","b","c"] becomes "a | b | c". A null or empty list
        // leaves tv_tips as the layout defines it.
        if (item.tips != null && item.tips.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < item.tips.size(); i++) {
                sb.append(item.tips.get(i));
                if (i != item.tips.size() - 1) {
                    sb.append(" | ");
                }
            }
            holder.tv_tips.setText(sb.toString());
        }

        // Status 6 hides limit, rate and tip, and shows the three balances; tv_view switches the
        // host to its fragment index 3.
        if (item.status == 6) {
            holder.tv_limit.setVisibility(View.GONE);
            holder.ll_inte.setVisibility(View.GONE);
            holder.div_tip.setVisibility(View.GONE);
            holder.tv_tip.setVisibility(View.GONE);
            holder.tv_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((P2PEnterActivity) ctx).toFragment(3);
                }
            });
            holder.tv_total.setText(getMoney(item.total_bal));
            holder.tv_spending.setText(getMoney(item.spending_bal));
            holder.tv_available.setText(getMoney(item.available_bal));
        } else if (item.status != 5 && item.status != 4 && item.status != 0) {
            holder.tv_view.setVisibility(View.GONE);
            holder.ll_money.setVisibility(View.GONE);
            holder.div_money.setVisibility(View.GONE);
            holder.tv_disable.setVisibility(View.GONE);
            holder.div_tip.setVisibility(View.GONE);
            holder.tv_tip.setVisibility(View.GONE);
            holder.tv_enable.setText(item.status_text);
            holder.tv_enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1: XiMu opens the service agreement page, and any other product opens
                    // its apply_url in a web view.
                    if (item.status == 1) {
                        if (item.isXiMu()) {
                            AgreeActivity.toThis(ctx, "服务协议", ApiUrls.AgreementUrls.getServiceAgreementUrl());
                        } else {
                            WebViewActivity.toThis(ctx, "", item.apply_url);
                        }
                    } else if (item.status == 2) {
                        if (item.isXiMu()) {
                            // Reads item.step for XiMu at status 2. Step status 3 opens
                            // P2PApply3Activity, 4 opens P2PModifyActivity with marry_state, and
                            // other values do nothing.
                            int status = item.step.status;
                            if (status == 3) {
                                P2PApply3Activity.toThis(ctx, true);
                            } else if (status == 4) {
                                P2PModifyActivity.toThis(ctx, item.step.marry_state);
                            }
                        } else {
                            WebViewActivity.toThis(ctx, "", item.apply_url);
                        }
                    }
                }
            });
        } else {
            // Statuses 0, 4 and 5 show status_text as a disabled label and keep the tip visible.
            holder.tv_view.setVisibility(View.GONE);
            holder.ll_money.setVisibility(View.GONE);
            holder.div_money.setVisibility(View.GONE);
            holder.tv_enable.setVisibility(View.GONE);
            holder.tv_disable.setText(item.status_text);
            holder.tv_tip.setText(item.status_tips);
        }

        return itemView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
        loadAD();
    }

    @Override
    public void fresh() {
        loadData();
    }

    /**
     * Formats the amount, then sets size 11 on its last three characters, e.g. if formatPrice
     * returns "1234.50", only ".50" is resized. Strings shorter than four characters keep one
     * size.
     */
    private CharSequence getMoney(double money) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(FormatUtils.formatPrice(money));
        if (ssb.length() >= 4) {
            SpanUtils2.setAbsoluteSize(ssb, 11, ssb.length() - 3, ssb.length());
        }
        return ssb;
    }

    /**
     * Holds the views of one card, filled by x.view().inject; each card gets its own holder and
     * nothing is reused.
     */
    private static class ItemViewHolder {
        @ViewInject(R.id.tv_name)
        private TextView tv_name;
        @ViewInject(R.id.tv_tip)
        private TextView tv_tip;
        @ViewInject(R.id.tv_inte)
        private TextView tv_inte;
        @ViewInject(R.id.tv_limit)
        private TextView tv_limit;
        @ViewInject(R.id.ll_inte)
        private LinearLayout ll_inte;
        @ViewInject(R.id.div_tip)
        private View div_tip;
        @ViewInject(R.id.tv_view)
        private TextView tv_view;
        @ViewInject(R.id.div_money)
        private View div_money;
        @ViewInject(R.id.ll_money)
        private LinearLayout ll_money;
        @ViewInject(R.id.tv_total)
        private TextView tv_total;
        @ViewInject(R.id.tv_spending)
        private TextView tv_spending;
        @ViewInject(R.id.tv_available)
        private TextView tv_available;
        @ViewInject(R.id.tv_disable)
        private TextView tv_disable;
        @ViewInject(R.id.tv_enable)
        private TextView tv_enable;
        @ViewInject(R.id.tv_tips)
        private TextView tv_tips;
    }
}
