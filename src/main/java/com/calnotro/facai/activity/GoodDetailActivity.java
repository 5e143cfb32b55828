/*
 * Loads one good and shows it, starting four independent requests from onCreate: cart count,
 * detail, recommended goods and the user's store status. The detail and store replies may arrive
 * in either order; both end in initFdb, which shows the store bar only once resp is loaded and
 * shopOpened is true, with inStore carrying the in-store flag between the two replies. The buy
 * button's text and action follow audit state, SKUs and stock, and a sold-out good opens the
 * restock view instead of the buy panel. An activity countdown reloads the detail when it runs out
 * and is cancelled on destroy.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.adapter.RecommendPackAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DetailGoodResp;
import com.calnotro.facai.bean.FdbGoodShare;
import com.calnotro.facai.bean.KeystrValuestr;
import com.calnotro.facai.bean.RecommendPackResp;
import com.calnotro.facai.bean.ShopcarNumResp;
import com.calnotro.facai.bean.WeiShopInfoResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbStoreShareParams;
import com.calnotro.facai.http.GetGoodDetailParams;
import com.calnotro.facai.http.GetShopCarNumParams;
import com.calnotro.facai.http.RecommPackageParams;
import com.calnotro.facai.http.WeishopInfoParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.Add2StoreView;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.BuyView;
import com.calnotro.facai.widget.FdbShareView;
import com.calnotro.facai.widget.ObservableScrollView;
import com.calnotro.facai.widget.ReplenishView;
import com.calnotro.facai.widget.SetStorePriceDialog;
import com.squareup.otto.Subscribe;

import event.CartChangedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 商品详情: one good (goods_details) laid out like the seckill and gathering details: image banner,
 * name, prices, activity countdown, restock times, properties, detail HTML, goods recommended with
 * it, collect, cart badge and the BuyView panel to add SKUs to the cart. A good without stock
 * offers the restock request (ReplenishView) instead of the panel.
 * Users who run an opened store (fdb) get a store bar: a good not yet in their store can be added
 * (Add2StoreView) or added and shared (SetStorePriceDialog); a good in the store is shared
 * directly (toShare). The store dialogs call initFdb(true) back once the good is in the store.
 */
@ContentView(R.layout.activity_gooddetail)
public class GoodDetailActivity extends BaseActivity {

    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.bt_find)
    private Button bt_find;
    @ViewInject(R.id.sv_good)
    private ObservableScrollView sv_good;
    @ViewInject(R.id.banner_good)
    private BannerLayout banner;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_oldprice)
    private TextView tv_oldprice;
    @ViewInject(R.id.tv_svipprice)
    private TextView tv_svipprice;
    @ViewInject(R.id.tv_hdname)
    private TextView tv_hdname;
    @ViewInject(R.id.tv_sale)
    private TextView tv_sale;
    @ViewInject(R.id.ll_category)
    private LinearLayout ll_category;
    @ViewInject(R.id.tv_category)
    private TextView tv_category;
    @ViewInject(R.id.ll_countdown)
    private LinearLayout ll_countdown;
    @ViewInject(R.id.tv_countdown_name)
    private TextView tv_countdown_name;
    @ViewInject(R.id.tv_countdown)
    private TextView tv_countdown;
    @ViewInject(R.id.tv_restock)
    private TextView tv_restock;
    @ViewInject(R.id.tv_returnrate)
    private TextView tv_returnrate;
    @ViewInject(R.id.properlist)
    private ListView properlist;
    @ViewInject(R.id.web_detail)
    private WebView web_detail;
    @ViewInject(R.id.ll_recommend)
    private LinearLayout ll_recommend;
    @ViewInject(R.id.ll_recommend_goods)
    private LinearLayout ll_recommend_goods;
    @ViewInject(R.id.iv_collect)
    private ImageView iv_collect;
    @ViewInject(R.id.tv_collect)
    private TextView tv_collect;
    @ViewInject(R.id.cart_number_black)
    private TextView cart_number_black;
    @ViewInject(R.id.bt_addtocar)
    private Button bt_addtocar;
    @ViewInject(R.id.ll_fdb)
    private LinearLayout ll_fdb;
    @ViewInject(R.id.tv_addstore)
    private TextView tv_addstore;
    @ViewInject(R.id.tv_share)
    private TextView tv_share;

    /**
     * Starts as the intent's id and is replaced by resp.SpuId when that is positive; collect and
     * share requests use it.
     */
    private int goodId;
    private int activityType;
    /**
     * Null until the first correct detail reply; the click handlers return early while it is null.
     */
    private DetailGoodResp resp;
    /**
     * Banner images, also handed to the photo viewer with the tapped position.
     */
    private ArrayList<String> urls;
    /**
     * Mirrors the server's collect state and flips only after a confirmed collect request.
     */
    private boolean isFav;
    /**
     * The user runs an opened store, so the store bar applies.
     */
    private boolean shopOpened;
    /**
     * Whether the good is already in the user's store, set by every initFdb call.
     */
    private boolean inStore;
    /**
     * The running activity countdown, or null when none runs.
     */
    private CountDownTimer timer;

    public static void toGoodDetail(Context ctx, int goodId) {
        // Opens the detail with activityType 0, no activity.
        toGoodDetail(ctx, goodId, 0);
    }

    /**
     * Ids that come as text (home links, cart lines) are parsed; a bad id opens nothing.
     */
    public static void toGoodDetail(Context ctx, String goodId) {
        try {
            // " 12 " opens good 12; a non-numeric or null id throws and is caught, so nothing
            // opens.
            toGoodDetail(ctx, Integer.parseInt(goodId.trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * activityType is the good's activity (1 seckill, 2 deposit presale), 0 for none; it is sent
     * with the detail request so the activity prices come back.
     */
    public static void toGoodDetail(Context ctx, int goodId, int activityType) {
        Intent intent = new Intent(ctx, GoodDetailActivity.class);
        intent.putExtra("goodId", goodId);
        intent.putExtra("activityType", activityType);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras default to 0 when missing.
        goodId = getIntent().getIntExtra("goodId", 0);
        activityType = getIntent().getIntExtra("activityType", 0);
        // Views are set up before any request, so every reply finds the banner size, scroll
        // listener and hidden store bar already in place.
        initView();
        freshCartNum(null);
        loadData();
        loadRecommend();
        loadShop();
    }

    private void initView() {
        tv_title.setText("商品详情");
        tv_title.setVisibility(View.GONE);
        tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // Square banner until the images come; goods images are square.
        final int bannerHeight = DensityUtil.getScreenWidth();
        // The banner height is the screen width.
        banner.getLayoutParams().height = bannerHeight;
        banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (urls != null && urls.size() > 0) {
                    PhotoPageActivity.toThis(ctx, urls, position);
                }
            }
        });
        sv_good.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                // Past the banner the title bar turns opaque with dark icons, as on the other
                // detail screens.
                if (y >= bannerHeight) {
                    tv_title.setVisibility(View.VISIBLE);
                    rl_title.setBackgroundColor(Color.parseColor("#f7f8f9"));
                    bt_find.setBackgroundColor(0);
                    bt_find.setTextColor(Color.parseColor("#333333"));
                    ib_back.setImageResource(R.drawable.detail_return);
                } else {
                    tv_title.setVisibility(View.GONE);
                    rl_title.setBackgroundColor(0);
                    bt_find.setBackgroundResource(R.drawable.bg_good_find);
                    bt_find.setTextColor(Color.WHITE);
                    ib_back.setImageResource(R.drawable.bt_good_back);
                }
            }
        });
        // Hidden until initFdb has both the detail and the store status.
        ll_fdb.setVisibility(View.GONE);
    }

    private void loadData() {
        showWait();
        // Also runs again when the countdown ends; each run shows the wait and onFinished hides
        // it.
        x.http().get(new GetGoodDetailParams(goodId, activityType), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DetailGoodResp detail = GsonUtils.fromJson(result, DetailGoodResp.class);
                if (detail.isCorrect()) {
                    resp = detail;
                    // Replaced by an empty list, so the size checks in showDetail, initFdb and
                    // toBuy never meet null.
                    if (resp.SkuList == null) {
                        resp.SkuList = new ArrayList<>();
                    }
                    showDetail();
                } else {
                    // A good that cannot be loaded (taken down, wrong id) closes the page.
                    finish();
                }
            }
        });
    }

    private void showDetail() {
        // From here on goodId is the SPU id the server returned, which collect and share use.
        if (resp.SpuId > 0) {
            goodId = resp.SpuId;
        }
        urls = resp.ImgUrl;
        if (urls != null && urls.size() > 0) {
            banner.setViewUrls(urls);
        } else {
            banner.setBackgroundResource(R.drawable.img_disable_1_1);
        }
        tv_name.setText(resp.Name);
        tv_title.setText(resp.Name);
        if (resp.ShowSaleNum) {
            tv_sale.setVisibility(View.VISIBLE);
            // For example SaleNum 12 with no UnitName reads 已售12件.
            tv_sale.setText("已售" + resp.SaleNum + (resp.UnitName == null ? "件" : resp.UnitName));
        } else {
            tv_sale.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(resp.CategoryName)) {
            ll_category.setVisibility(View.VISIBLE);
            tv_category.setText(resp.CategoryName);
        } else {
            ll_category.setVisibility(View.GONE);
        }
        showPrice();
        // Restarts the countdown from the reply, so a reload after an activity ends replaces the
        // old timer.
        startCountDown(resp.count_down);

        String restock = resp.getTime();
        // The restock text comes from resp.getTime(); empty hides the row.
        tv_restock.setVisibility(TextUtils.isEmpty(restock) ? View.GONE : View.VISIBLE);
        tv_restock.setText(restock);
        tv_returnrate.setVisibility(TextUtils.isEmpty(resp.return_rate) ? View.GONE : View.VISIBLE);
        // The text is set even when the row is hidden.
        tv_returnrate.setText("回款率：" + resp.return_rate);

        // The server marks a collected good with IsCollection 1.
        isFav = resp.IsCollection == 1;
        showCollect();

        if (TextUtils.isEmpty(resp.ImageDetails)) {
            web_detail.setVisibility(View.GONE);
        } else {
            web_detail.setVisibility(View.VISIBLE);
            // The detail HTML is loaded with an empty base URL.
            web_detail.loadDataWithBaseURL("", resp.ImageDetails, "text/html", "utf-8", null);
        }

        List<Map<String, String>> data = new ArrayList<>();
        if (resp.PropertieList != null) {
            for (KeystrValuestr item : resp.PropertieList) {
                // Properties without a value are left out, as on the other detail screens.
                if (!TextUtils.isEmpty(item.Value)) {
                    Map<String, String> map = new HashMap<>();
                    map.put("key", item.Key);
                    map.put("value", item.Value);
                    data.add(map);
                }
            }
        }
        if (data.size() > 0) {
            properlist.setVisibility(View.VISIBLE);
            properlist.setAdapter(new SimpleAdapter(ctx, data, R.layout.item_property_fragment,
                    new String[]{"key", "value"}, new int[]{R.id.tv_key, R.id.tv_value}));
        } else {
            properlist.setVisibility(View.GONE);
        }

        // Checked in order: a logged-in but unaudited user first, then a good with no SKUs, then
        // zero stock; only the last two leave the button enabled.
        if (!App.isAudited() && App.isLoggedIn()) {
            bt_addtocar.setText("账号未审核");
            bt_addtocar.setEnabled(false);
        } else if (resp.SkuList.size() == 0) {
            bt_addtocar.setText("已下架");
            bt_addtocar.setEnabled(false);
        } else if (resp.getStock() == 0) {
            // Sold out: the button asks for a restock instead.
            bt_addtocar.setText("到货通知");
            bt_addtocar.setEnabled(true);
        } else {
            bt_addtocar.setText("加入购物车");
            bt_addtocar.setEnabled(true);
        }
        // The detail's hasShop flag is the good's in-store state.
        initFdb(resp.hasShop == 1);
    }

    private static String range(double min, double max) {
        // Prints min-max only when max is more than half a cent above min, each part formatted by
        // FormatUtils.formatPrice; 9.99 and 9.994 give a single price.
        if (max > min + 0.005) {
            return FormatUtils.formatPrice(min) + "-" + FormatUtils.formatPrice(max);
        }
        return FormatUtils.formatPrice(min);
    }

    private void showPrice() {
        // Reset first so a reload after a countdown leaves no prices from the previous state.
        tv_svipprice.setVisibility(View.GONE);
        tv_hdname.setVisibility(View.GONE);
        tv_oldprice.setText("");
        if (!App.isAudited()) {
            // Unaudited or anonymous users see the hint instead of prices.
            tv_price.setText(App.getVisibilityHint());
            return;
        }
        // is_hd 1 switches to the activity prices, with the optional activity name and old price
        // shown struck through.
        if (resp.is_hd == 1) {
            tv_price.setText("¥" + range(resp.min_hd_price, resp.max_hd_price));
            if (!TextUtils.isEmpty(resp.hd_price_name)) {
                tv_hdname.setVisibility(View.VISIBLE);
                tv_hdname.setText(resp.hd_price_name);
            }
            // The old price appears only when its maximum is above half a cent.
            if (resp.max_old_price > 0.005) {
                tv_oldprice.setText((TextUtils.isEmpty(resp.old_price_name) ? "" : resp.old_price_name) + "¥" + range(resp.min_old_price, resp.max_old_price));
            }
        } else {
            // A MaxPrice not above Price gives a single price: Price 20 with MaxPrice 0 prints ¥
            // and the one formatted price.
            double max = resp.MaxPrice > resp.Price ? resp.MaxPrice : resp.Price;
            tv_price.setText("¥" + range(resp.Price, max));
            // The struck-through price needs App.isDiscounted() and a positive max_ls_price.
            if (App.isDiscounted() && resp.max_ls_price > 0.005) {
                tv_oldprice.setText("¥" + range(resp.min_ls_price, resp.max_ls_price));
            }
            // The super price row shows only when its minimum is above half a cent.
            if (resp.min_svip_price > 0.005) {
                tv_svipprice.setVisibility(View.VISIBLE);
                tv_svipprice.setText("超级价 ¥" + range(resp.min_svip_price, resp.max_svip_price));
            }
        }
    }

    /**
     * count_down is the seconds left of the good's activity; at 0 the row is hidden, and when it
     * runs out the page reloads to get the prices after the activity.
     */
    private void startCountDown(int seconds) {
        // Any previous timer is cancelled first, so a reload never leaves two timers running.
        stopCountDown();
        if (seconds <= 0) {
            ll_countdown.setVisibility(View.GONE);
            return;
        }
        ll_countdown.setVisibility(View.VISIBLE);
        tv_countdown_name.setText(TextUtils.isEmpty(resp.count_down_name) ? "距结束" : resp.count_down_name);
        // 1000L makes the product a long; as an int it would overflow for counts above about 24.8
        // days.
        timer = new CountDownTimer(1000L * seconds, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // For example 90061 seconds left gives d 1, h 1, m 1, s 1 and reads 1天01:01:01
                // when padTwoDigits pads to two digits.
                long s = millisUntilFinished / 1000;
                long d = s / 86400;
                long h = s % 86400 / 3600;
                long m = s % 3600 / 60;
                tv_countdown.setText((d > 0 ? d + "天" : "") + FormatUtils.padTwoDigits((int) h) + ":"
                        + FormatUtils.padTwoDigits((int) m) + ":" + FormatUtils.padTwoDigits((int) (s % 60)));
            }

            @Override
            public void onFinish() {
                // Reloading fetches the prices after the activity and restarts or hides the
                // countdown through showDetail.
                loadData();
            }
        };
        timer.start();
    }

    private void stopCountDown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled here so no tick or reload runs after the activity is gone.
        stopCountDown();
        super.onDestroy();
    }

    /**
     * Goods recommended with this one, each with its own collect and buy buttons.
     */
    private void loadRecommend() {
        // Uses goodId from the intent, since it runs before the detail reply replaces it.
        x.http().get(new RecommPackageParams(goodId), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                RecommendPackResp packResp = GsonUtils.fromJson(result, RecommendPackResp.class);
                // Cleared before filling, so a second reply cannot double the rows.
                ll_recommend_goods.removeAllViews();
                if (packResp.isCorrect() && packResp.Items != null && packResp.Items.size() > 0) {
                    ll_recommend.setVisibility(View.VISIBLE);
                    RecommendPackAdapter adapter = new RecommendPackAdapter(ctx, packResp.Items);
                    // The list sits inside the page's scroll view, so its rows are laid out
                    // flat instead of in a scrolling list.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ll_recommend_goods.addView(adapter.getView(i, null, ll_recommend_goods));
                    }
                } else {
                    ll_recommend.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The store bar is offered only to users whose store is opened.
     */
    private void loadShop() {
        // Without a login shopOpened stays false and the store bar never shows.
        if (!App.isLoggedIn()) {
            return;
        }
        x.http().get(new WeishopInfoParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                WeiShopInfoResp shop = GsonUtils.fromJson(result, WeiShopInfoResp.class);
                // Any nonzero open_status counts as opened; a failed or empty reply counts as not
                // opened.
                shopOpened = shop.isCorrect() && shop.data != null && shop.data.open_status != 0;
                // Passes the flag the detail reply already stored; if the detail has not arrived
                // yet, resp is null and the bar stays hidden until showDetail calls initFdb again.
                initFdb(inStore);
            }
        });
    }

    /**
     * Sets the store bar for a good that is (hasShop true) or is not in the user's store. The
     * store dialogs call it with true after adding the good.
     */
    public void initFdb(boolean hasShop) {
        // Stored before the early return, so a later store reply still knows whether the good is
        // in the store.
        inStore = hasShop;
        // No bar without an opened store, a loaded detail, or at least one SKU.
        if (!shopOpened || resp == null || resp.SkuList == null || resp.SkuList.size() == 0) {
            ll_fdb.setVisibility(View.GONE);
            return;
        }
        ll_fdb.setVisibility(View.VISIBLE);
        if (hasShop) {
            tv_addstore.setText("已在店铺");
            tv_addstore.setEnabled(false);
            tv_share.setText("分享商品");
        } else {
            tv_addstore.setText("加入店铺");
            tv_addstore.setEnabled(true);
            tv_share.setText("上架并分享");
        }
    }

    @Event(R.id.tv_addstore)
    private void toAddStore(View v) {
        // A good already in the store cannot be added again.
        if (resp == null || inStore) {
            return;
        }
        Add2StoreView view = new Add2StoreView();
        view.setSkus(resp.SkuList);
        view.show(getSupportFragmentManager(), "Add2StoreView");
    }

    @Event(R.id.tv_share)
    private void toShareClick(View v) {
        if (resp == null) {
            return;
        }
        // A good in the store is shared at once; otherwise the price dialog adds it first.
        if (inStore) {
            toShare();
        } else {
            // Adds the good with its store prices first; the dialog calls toShare afterwards.
            SetStorePriceDialog dialog = new SetStorePriceDialog();
            dialog.setData(resp.SkuList, true);
            dialog.show(getSupportFragmentManager());
        }
    }

    /**
     * Asks the store for the share data of this good and opens the share dialog.
     */
    public void toShare() {
        showWait();
        // Sent as a POST with the current goodId, which is the SPU id once the detail has loaded.
        x.http().post(new FdbStoreShareParams(goodId), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<FdbGoodShare> share = GsonUtils.fromJson(result, new TypeToken<DataResp<FdbGoodShare>>() {
                }.getType());
                // The share dialog opens only for a correct reply carrying data; otherwise nothing
                // happens beyond hiding the wait.
                if (share.isCorrect() && share.data != null) {
                    FdbShareView dialog = new FdbShareView();
                    dialog.setData(share.data.url, share.data.title, share.data.describe, share.data.pic);
                    dialog.show(getSupportFragmentManager(), "FdbShareView");
                }
            }
        });
    }

    @Event(R.id.bt_addtocar)
    private void toBuy(View v) {
        if (resp == null) {
            return;
        }
        // Login and audit are checked before stock, so even the restock view needs an audited
        // login.
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        if (resp.getStock() == 0) {
            // The restock view gets an empty unit when UnitName is null.
            new ReplenishView(ctx, resp.SkuList, resp.UnitName == null ? "" : resp.UnitName).show();
            return;
        }
        // The buy panel falls back to 件 when UnitName is null or empty.
        BuyView buyView = new BuyView(ctx, TextUtils.isEmpty(resp.UnitName) ? "件" : resp.UnitName, resp.SkuList, true);
        // Passes the SPU id when positive, else goodId, and the first image URL, or an empty
        // string when there is none.
        buyView.setGood(resp.SpuId > 0 ? resp.SpuId : goodId, resp.Name,
                resp.ImgUrl != null && resp.ImgUrl.size() > 0 ? resp.ImgUrl.get(0) : "");
        buyView.show();
    }

    private void showCollect() {
        if (isFav) {
            tv_collect.setText("已收藏");
            iv_collect.setImageResource(R.drawable.icon_new_collect_yes);
        } else {
            tv_collect.setText("收藏");
            iv_collect.setImageResource(R.drawable.icon_new_collect_no);
        }
    }

    @Event(R.id.ll_collect)
    private void toCollect(View v) {
        if (resp == null || !App.checkLogin(ctx)) {
            return;
        }
        showWait();
        // The current state goes with the request; it flips only once the server confirms.
        x.http().get(new CollectParams(goodId, isFav), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp collect = GsonUtils.fromJson(result, CommonResp.class);
                if (collect.isCorrect()) {
                    // Flipped only after the server confirms, so a failed request leaves icon and
                    // state unchanged.
                    isFav = !isFav;
                    ToastUtils.showShortToast(isFav ? "添加收藏成功" : "取消收藏成功");
                    showCollect();
                }
            }
        });
    }

    @Event(R.id.bt_find)
    private void toFind(View v) {
        // Same destination as the 找货 button on the event page: MainActivity with 2.
        MainActivity.toThis(ctx, 2);
    }

    @Event(R.id.rl_cart)
    private void toCart(View v) {
        // Opens MainActivity with 3.
        MainActivity.toThis(ctx, 3);
    }

    @Event(R.id.ib_top)
    private void toTop(View v) {
        // Scrolling to the top also restores the transparent title bar through the scroll
        // listener.
        sv_good.smoothScrollTo(0, 0);
    }

    @Subscribe
    public void freshCartNum(CartChangedEvent event) {
        if (!App.isLoggedIn()) {
            cart_number_black.setVisibility(View.GONE);
            return;
        }
        x.http().get(new GetShopCarNumParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                ShopcarNumResp num = GsonUtils.fromJson(result, ShopcarNumResp.class);
                // A count of 100 or more shows ...; a count of 0 or less hides the badge.
                cart_number_black.setText(num.badge >= 100 ? "..." : String.valueOf(num.badge));
                cart_number_black.setVisibility(num.badge > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }
}
