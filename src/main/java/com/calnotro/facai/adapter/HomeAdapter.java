/*
 * Builds the scrollable home screen as a fixed sequence of rows in a list: banner, menu grid,
 * headlines, flash sale, new arrivals, posters, horizontal goods strips, packages,
 * recommendations, a second banner and a goods grid. The setters store the data that getView
 * reads, and setHomeData, setPacks and setSeckill also refresh the list. getView builds a new view
 * for every row on every call instead of reusing convertView. The seckill row stores its hour,
 * minute and second TextViews in fields, and updateCountdown later writes to them. Taps on images
 * go through PicClickListener, which picks a screen or action from the image's optiontype.
 */
package com.calnotro.facai.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.ColorUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.App;
import com.calnotro.facai.activity.B2FGoodListActivity;
import com.calnotro.facai.activity.ComplainActivity;
import com.calnotro.facai.activity.EventActivity;
import com.calnotro.facai.activity.FindGoodFragment;
import com.calnotro.facai.activity.GetTicketActivity;
import com.calnotro.facai.activity.GoodDetailActivity;
import com.calnotro.facai.activity.GoodListActivity;
import com.calnotro.facai.activity.GoodPackageActivity;
import com.calnotro.facai.activity.GroupBuyActivity;
import com.calnotro.facai.activity.MainActivity;
import com.calnotro.facai.activity.MyCollectionActivity;
import com.calnotro.facai.activity.MyPointActivity;
import com.calnotro.facai.activity.MyTicketActivity;
import com.calnotro.facai.activity.OrderListActivity;
import com.calnotro.facai.activity.ReturnListActivity;
import com.calnotro.facai.activity.SeckillListActivity;
import com.calnotro.facai.activity.ShareActivity;
import com.calnotro.facai.activity.WalletActivity;
import com.calnotro.facai.activity.WebViewActivity;
import com.calnotro.facai.bean.ActivityTipResp;
import com.calnotro.facai.bean.EventResp;
import com.calnotro.facai.bean.HeadLineModel;
import com.calnotro.facai.bean.HomeAdResp;
import com.calnotro.facai.bean.HomeData;
import com.calnotro.facai.bean.HomeGoodsItem;
import com.calnotro.facai.bean.HomeGoodsModel;
import com.calnotro.facai.bean.HomeGoodsResp;
import com.calnotro.facai.bean.HomeMod;
import com.calnotro.facai.bean.HomePack;
import com.calnotro.facai.bean.HomePic;
import com.calnotro.facai.bean.HomeSeckill;
import com.calnotro.facai.bean.PackListResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.EventParams;
import com.calnotro.facai.http.PackageListParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.MarqueeView;
import com.calnotro.facai.wxapi.WeiXinUtil;
import com.rd.PageIndicatorView;
import com.rd.animation.type.AnimationType;

import core.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Every row position is fixed, so getView switches on position rather than on item type, and
 * getItem and getItemId return placeholder values.
 */
public class HomeAdapter extends BaseAdapter {

    private Context context;
    private HomeData homeData;
    private HomeGoodsResp goodsResp;
    private ArrayList<HomePack> packs;
    /**
     * Flash-sale data and the tip image for it; setSeckill assigns both together, so tip is only
     * refreshed when seckill is.
     */
    private HomeSeckill seckill;
    private ActivityTipResp.Tip tip;

    /**
     * These point at the countdown TextViews of the most recently built seckill row. They stay
     * null until createSeckillView runs with non-empty seckill data, and updateCountdown checks
     * for that.
     */
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    /**
     * Read once in the constructor; every row height below is scaled from this width.
     */
    private int screenWidth;

    public HomeAdapter(Context ctx) {
        context = ctx;
        screenWidth = DisplayUtils.getScreenWidth();
    }

    @Override
    public int getCount() {
        // Before home data arrives, only the banner and menu placeholders are shown. Because 17 is
        // returned only when homeData is non-null, positions 2 to 16 are only requested after it
        // is set, which is why several cases below use homeData without a null check.
        if (homeData == null) {
            return 2;
        }
        // content_12 banner  0
        // content_32 menu    1
        return 17;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position maps to a fixed section order. Sections whose data is missing, empty or hidden
        // come back as an empty View, so the position numbers stay the same whatever data is
        // present.
        switch (position) {
            case 0:// content_12 banner
                if (homeData != null && homeData.content_12 != null && homeData.content_12.item.size() > 0) {
                    return createBannerView(homeData.content_12, 350);
                }
                // Placeholder with the same height formula the banner uses for 350. For example, a
                // 1080 px screen gives 350*1080/640 = 590 px, so the list keeps that space free
                // until the banner data arrives.
                View v = new View(context);
                v.setLayoutParams(new AbsListView.LayoutParams(screenWidth, 350 * screenWidth / 640));
                return v;
            case 1:// content_32 menu
                if (homeData != null && homeData.content_32 != null && homeData.content_32.item.size() > 0) {
                    return createMenuView(homeData.content_32);
                }
                // Holds a height in proportion to the screen width until menu data arrives; with a
                // width of 1080 it is 322*1080/750 = 463 px.
                View mm = new View(context);
                mm.setLayoutParams(new AbsListView.LayoutParams(screenWidth, 322 * screenWidth / 750));
                return mm;
            case 2:// 头条 toutiao
                return createHeadlineView();
            case 3:// 限时秒杀 second_kill
                return createSeckillView();
            case 4:// 今日上新 content_33
                return createTodayView(homeData.content_33);
            case 5:// 海报	content_6
                return createPosterView(homeData.content_6);
            case 6:// 春夏上新 商品
                // Goods sections depend on goodsResp, which arrives separately from homeData, so
                // each one is null-checked on its own.
                if (goodsResp != null) {
                    return createGoodsBanner(goodsResp.new_spring_and_summer);
                }
                return new View(context);
            case 7:// 海报	content_35
                return createPosterView(homeData.content_35);
            case 8:// 精选 商品
                if (goodsResp != null) {
                    return createGoodsBanner(goodsResp.xiaofang_carefully_chose);
                }
                return new View(context);
            case 9:// 海报	content_37
                return createPosterView(homeData.content_37);
            case 10:// 上新 商品
                if (goodsResp != null) {
                    return createGoodsBanner(goodsResp.xiaofang_new);
                }
                return new View(context);
            case 11:// 海报	content_7
                return createPosterView(homeData.content_7);
            case 12:// 热销 商品
                if (goodsResp != null) {
                    return createGoodsBanner(goodsResp.xiaofang_hot);
                }
                return new View(context);
            case 13:// 优惠套餐
                return createPackageView();
            case 14:// 推荐
                if (goodsResp != null) {
                    return createRecommendView(goodsResp.xiaofang_recommend);
                }
                return new View(context);
            // The same banner builder with a shorter height factor: 180*1080/640 = 303 px on a
            // 1080 px screen.
            case 15:// banner content_15
                return createBannerView(homeData.content_15, 180);
            case 16:// 猜你喜欢
                if (goodsResp != null) {
                    return createLoveView(goodsResp.guess_you_like);
                }
                return new View(context);
            default:
                return new View(context);
        }
    }

    /**
     * Setting this raises getCount from 2 to 17 on the refresh that follows.
     */
    public void setHomeData(HomeData homeData) {
        this.homeData = homeData;
        notifyDataSetChanged();
    }

    /**
     * Stores the goods without calling notifyDataSetChanged, so goods rows show the new data the
     * next time getView runs for them.
     */
    public void setGoodsResp(HomeGoodsResp resp) {
        this.goodsResp = resp;
    }

    public void setPacks(ArrayList<HomePack> datas) {
        this.packs = datas;
        notifyDataSetChanged();
    }

    /**
     * Also reloads the activity tip from SpUtils so the seckill header image matches this data.
     */
    public void setSeckill(HomeSeckill ss) {
        seckill = ss;
        tip = SpUtils.getActivityTip();
        notifyDataSetChanged();
    }

    // 横向推荐商品列表
    private View createRecommendView(HomeGoodsModel mod) {
        if (mod == null || mod.items == null || mod.items.size() <= 0) {
            return new View(context);
        }
        View rmv = LayoutInflater.from(context).inflate(R.layout.home_tuijian_new, null);
        TextView tvTuijian = (TextView) rmv.findViewById(R.id.tv_tuijian);
        if (!TextUtils.isEmpty(mod.title)) {
            tvTuijian.setText(mod.title);
        }
        RecyclerView rv = (RecyclerView) rmv.findViewById(R.id.rv_tuijian);
        // A horizontal RecyclerView inside a vertical list row; TuiJianAdapter binds each item and
        // opens its detail page on an image tap.
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(new TuiJianAdapter(context, mod.items));
        return rmv;
    }

    // 优惠套餐列表
    private View createPackageView() {
        // Hidden when setPacks has not been called or gave an empty list.
        if (packs == null || packs.size() <= 0) {
            return new View(context);
        }
        View hpv = LayoutInflater.from(context).inflate(R.layout.home_package, null);
        // "More" runs searchPackages with an empty name, the same call that PicClickListener makes
        // for optiontype 18.
        hpv.findViewById(R.id.ll_packmore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPackages(context, "");
            }
        });
        ListView lvPack = (ListView) hpv.findViewById(R.id.lv_homepack);
        lvPack.setAdapter(new PackAdapter(context, packs));
        return hpv;
    }

    // 用PackageId获取该组包的详情
    public static void openPackageList(Context ctx, int PackageId) {
        // Asks for page 1 with up to 10 packages for this id. ctx must be a BaseActivity because
        // of the casts for the wait dialog; onFinished hides the dialog after both success and
        // error.
        PackageListParams params = new PackageListParams(1, 10, PackageId);
        ((BaseActivity) ctx).showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity)ctx).hideWait();
            }
            @Override
            public void onSuccess(String result) {
                PackListResp resp = GsonUtils.fromJson(result, PackListResp.class);
                // Opens the package screen only for a correct response with at least one package;
                // an empty result closes the wait dialog and does nothing else.
                if (resp.isCorrect() && resp.datas != null && resp.datas.size() > 0) {
                    GoodPackageActivity.toThis(ctx, resp.datas);
                }
            }
        });
    }

    /**
     * Same flow as openPackageList, but searches by name and asks for up to 50 packages on page 1.
     */
    public static void searchPackages(Context ctx, String packageName) {
        PackageListParams params = new PackageListParams(1, 50, packageName);
        ((BaseActivity) ctx).showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity)ctx).hideWait();
            }
            @Override
            public void onSuccess(String result) {
                PackListResp resp = GsonUtils.fromJson(result, PackListResp.class);
                if (resp.isCorrect() && resp.datas != null && resp.datas.size() > 0) {
                    GoodPackageActivity.toThis(ctx, resp.datas);
                }
            }
        });
    }

    // 轮播图，只有一张时显示单图
    private View createBannerView(HomeMod mod, int height) {
        // Returns an empty view when the module is missing, has no items, or isShow reports it
        // hidden.
        if (mod == null || mod.item == null || mod.item.size() <= 0 || !mod.isShow()) {
            return new View(context);
        }
        // Width is the full screen width and height scales with it: height 350 on a 1080 px screen
        // gives 590 px.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(screenWidth, height * screenWidth / 640);
        // One image needs no paging, so a plain ImageView with the same size replaces the
        // BannerLayout.
        if (mod.item.size() == 1) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(lp);
            ImageLoader.loadUrl(context, imageView, mod.item.get(0).link_image);
            imageView.setOnClickListener(new PicClickListener(context, mod.item.get(0)));
            return imageView;
        }
        BannerLayout bl = new BannerLayout(context);
        bl.setLayoutParams(lp);
        bl.setViewUrls(getBannerUrls(mod));
        // getBannerUrls keeps the order of mod.item, so the index the banner reports maps straight
        // back to the matching HomePic. onClick receives null as its view because PicClickListener
        // does not use the view.
        bl.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                HomePic pic = mod.item.get(position);
                new PicClickListener(context, pic).onClick(null);
            }
        });
        return bl;
    }

    // 今日上新
    private View createTodayView(HomeMod mod) {
        // Fills up to four fixed slots from the first four items; any further items are ignored,
        // and slots with no item keep the layout's default content and get no click listener.
        if (mod == null || mod.item.size() <= 0 || !mod.isShow()) {
            return new View(context);
        }

        View view = View.inflate(context, R.layout.home_today, null);
        // Row height is 404/750 of the width plus a 10 dp margin; a 1080 px screen gives 581 px
        // plus dp(10).
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(screenWidth, 404 * screenWidth / 750 + DisplayUtils.dp(10));
        view.setLayoutParams(lp);

        ImageView iv1 = (ImageView) view.findViewById(R.id.iv_today1);
        ImageView iv2 = (ImageView) view.findViewById(R.id.iv_today2);
        ImageView iv3 = (ImageView) view.findViewById(R.id.iv_today3);
        ImageView iv4 = (ImageView) view.findViewById(R.id.iv_today4);

        ImageLoader.loadUrl(context, iv1, mod.item.get(0).link_image);
        iv1.setOnClickListener(new PicClickListener(context, mod.item.get(0)));
        if (mod.item.size() > 1) {
            ImageLoader.loadUrl(context, iv2, mod.item.get(1).link_image);
            iv2.setOnClickListener(new PicClickListener(context, mod.item.get(1)));
        }
        if (mod.item.size() > 2) {
            ImageLoader.loadUrl(context, iv3, mod.item.get(2).link_image);
            iv3.setOnClickListener(new PicClickListener(context, mod.item.get(2)));
        }
        if (mod.item.size() > 3) {
            ImageLoader.loadUrl(context, iv4, mod.item.get(3).link_image);
            iv4.setOnClickListener(new PicClickListener(context, mod.item.get(3)));
        }

        return view;
    }

    // 限时秒杀
    private View createSeckillView() {
        // Returns an empty view until setSeckill supplies at least one item.
        if (seckill == null || seckill.items.size() <= 0) {
            return new View(context);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.home_seckill, null);

        TextView tvTimeTip = (TextView) view.findViewById(R.id.tv_timetip);
        ImageView ivSectitleimg = (ImageView) view.findViewById(R.id.iv_sectitleimg);
        if (tip != null && !TextUtils.isEmpty(tip.home_img)) {
            ImageLoader.loadUrl(context, ivSectitleimg, tip.home_img);
        }
        // Keeps the newest countdown views in the fields so later updateCountdown calls reach this
        // row.
        hourView = (TextView) view.findViewById(R.id.tv_sec_h);
        minuteView = (TextView) view.findViewById(R.id.tv_sec_m);
        secondView = (TextView) view.findViewById(R.id.tv_sec_s);
        TextView btnSeckill = (TextView) view.findViewById(R.id.tv_seckill);

        // second_kill_type 1 labels the countdown as time to the end; any other value labels it as
        // time to the start.
        tvTimeTip.setText(seckill.second_kill_type == 1 ? "距结束" : "距开始");
        btnSeckill.setText(seckill.index_second_kill_word);
        btnSeckill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转秒杀页面
                context.startActivity(new Intent(context, SeckillListActivity.class));
            }
        });

        LinearLayout llGoods = (LinearLayout) view.findViewById(R.id.ll_seckillgoods);
        // Adds one cell per item with no upper limit; every cell and the header button open the
        // same seckill list screen.
        for (HomeSeckill.HomeSeckillItem item : seckill.items) {
            View sv = View.inflate(context, R.layout.item_home_seckill, null);
            ImageView ivSeckill = (ImageView) sv.findViewById(R.id.iv_seckill);
            TextView tvSeckillPrice = (TextView) sv.findViewById(R.id.tv_seckill_price);
            ImageLoader.loadRounded(context, ivSeckill, item.ImgUrl, R.drawable.img_load_1_1, R.drawable.img_disable_1_1, DisplayUtils.dp(4));
            // Shows the price only when App.isAudited is true; otherwise it shows the fixed
            // pending text at size 9.
            if (App.isAudited()) {
                SpannableStringBuilder s2 = new SpannableStringBuilder(FormatUtils.formatYuan(item.SecKillPrice));
                // Sets the first character and the last two characters of the formatted price to
                // size 8.
                SpanUtils2.setAbsoluteSize(s2, 8, 0, 1);
                SpanUtils2.setAbsoluteSize(s2, 8, s2.length() - 2, s2.length());
                tvSeckillPrice.setText(s2);
            } else {
                tvSeckillPrice.setTextSize(9);
                tvSeckillPrice.setText("待审核");
            }
            sv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转秒杀页面
                    context.startActivity(new Intent(context, SeckillListActivity.class));
                }
            });
            llGoods.addView(sv);
        }

        return view;
    }

    // 海报
    private View createPosterView(HomeMod mod) {
        // Each item becomes one full-width rounded image stacked vertically under the module name.
        if (mod == null || mod.item.size() <= 0 || !mod.isShow()) {
            return new View(context);
        }
        View pv = LayoutInflater.from(context).inflate(R.layout.home_poster, null);
        TextView tvTitle = (TextView) pv.findViewById(R.id.tv_poster);
        LinearLayout llPics = (LinearLayout) pv.findViewById(R.id.ll_poster_pics);

        if (!TextUtils.isEmpty(mod.name)) {
            tvTitle.setText(mod.name);
        }

        for (int i = 0; i < mod.item.size(); i++) {
            ImageView iv = new ImageView(context);
            // Keeps the inline 640:284 ratio over the width minus two 5 dp margins; with width
            // 1080 and dp(5) = 15, 284*1050/640 = 465 px.
            int height = 284 * (screenWidth - DisplayUtils.dp(5) * 2) / 640;// 宽640，高284
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lp.bottomMargin = DisplayUtils.dp(5);
            llPics.addView(iv, lp);

            final HomePic pic = mod.item.get(i);
            ImageLoader.loadRounded(context, iv, pic.link_image, 0, 0, DisplayUtils.dp(3));
            iv.setOnClickListener(new PicClickListener(context, pic));
        }

        return pv;
    }

    // 头条
    private View createHeadlineView() {
        // Hidden when there are no headline entries.
        if (homeData == null || homeData.toutiao == null || homeData.toutiao.size() <= 0) {
            return new View(context);
        }
        View hv = LayoutInflater.from(context).inflate(R.layout.home_headline, null);

        // The icon and every marquee entry open the same headline page; the tapped entry's
        // position is not used.
        hv.findViewById(R.id.iv_headline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.toThis(context, "星光头条", ApiUrls.AgreementUrls.getHeadlineUrl());
            }
        });

        MarqueeView marqueeView = (MarqueeView) hv.findViewById(R.id.marqueeView);
        ArrayList<String> titles = new ArrayList<>();
        // The marquee shows only post_title, in list order.
        for (HeadLineModel m : homeData.toutiao) {
            titles.add(m.post_title);
        }
        marqueeView.startWithList(titles);
        marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
            @Override
            public void onItemClick(int position, TextView textView) {
                WebViewActivity.toThis(context, "星光头条", ApiUrls.AgreementUrls.getHeadlineUrl());
            }
        });

        return hv;
    }

    // 商品横滑区，每页最多三个商品
    private View createGoodsBanner(HomeGoodsModel mod) {
        if (mod == null || mod.items == null || mod.items.size() <= 0) {
            return new View(context);
        }
        // Row height is one third of the width minus 20 px, plus 70 dp for the text; 1080 px gives
        // 353 px plus dp(70).
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(screenWidth, (screenWidth - 10 * 2) / 3 + DisplayUtils.dp(70));
        // Three or fewer goods fit on one row, so no ViewPager or indicator is needed.
        if (mod.items.size() <= 3) {
            View row = createGoodsRow(mod.items.subList(0, mod.items.size()));
            row.setLayoutParams(lp);
            return row;
        }
        View gv = View.inflate(context, R.layout.home_goodsbannner, null);
        ViewPager viewPager = (ViewPager) gv.findViewById(R.id.banner);

        gv.setLayoutParams(lp);

        List<View> goodsViews = new ArrayList<>();
        // Builds at most three pages. With 8 items the pages hold items 0-2, 3-5 and 6-7. The
        // third page takes every item from index 6 on, and createGoodsRow renders at most the
        // first three of the list it gets.
        if (mod.items.size() > 6) {
            goodsViews.add(createGoodsRow(mod.items.subList(0, 3)));
            goodsViews.add(createGoodsRow(mod.items.subList(3, 6)));
            goodsViews.add(createGoodsRow(mod.items.subList(6, mod.items.size())));
        } else if (mod.items.size() > 3) {
            goodsViews.add(createGoodsRow(mod.items.subList(0, 3)));
            goodsViews.add(createGoodsRow(mod.items.subList(3, mod.items.size())));
        } else {
            goodsViews.add(createGoodsRow(mod.items.subList(0, mod.items.size())));
        }
        // The row views are made up front and kept by BannerPagerAdapter, which attaches them as
        // the pager asks.
        viewPager.setAdapter(new BannerPagerAdapter(goodsViews));

        // The indicator follows the pager's page changes once setViewPager has linked them.
        PageIndicatorView indicatorView = (PageIndicatorView) gv.findViewById(R.id.pageIndicatorView);
        indicatorView.setViewPager(viewPager);
        indicatorView.setUnselectedColor(Color.parseColor("#d7d7d7"));
        indicatorView.setSelectedColor(Color.parseColor("#f54748"));
        indicatorView.setRadius(4);
        indicatorView.setPadding(8);
        indicatorView.setAnimationType(AnimationType.WORM);

        return gv;
    }

    // 一行最多三个商品
    private View createGoodsRow(List<HomeGoodsItem> items) {
        // Each row has exactly three slots; slots past items.size() keep the layout's default
        // content and get no click listener.
        View row = View.inflate(context, R.layout.item_home_goodbanner, null);
        final GoodBannerHolder h = new GoodBannerHolder();
        // Fills the holder's @ViewInject fields from the matching ids in the inflated row, so this
        // must run before any h field is used.
        x.view().inject(h, row);

        if (items.size() > 0) {
            final HomeGoodsItem item1 = items.get(0);
            ImageLoader.loadRounded(context, h.image1, item1.ImgUrl, R.drawable.img_load_1_1, R.drawable.img_disable_1_1, DisplayUtils.dp(3));
            h.name1.setText(item1.Name);
            // Unaudited users see App.getVisibilityHint at size 11 instead of a price; the same
            // rule repeats for each slot.
            if (App.isAudited()) {
                h.price1.setText(buildPriceText(item1.Price));
            } else {
                h.price1.setText(App.getVisibilityHint());
                h.price1.setTextSize(11);
            }
            h.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, item1.GoodsId);
                }
            });
        }
        if (items.size() > 1) {
            final HomeGoodsItem item2 = items.get(1);
            ImageLoader.loadRounded(context, h.image2, item2.ImgUrl, R.drawable.img_load_1_1, R.drawable.img_disable_1_1, DisplayUtils.dp(3));
            h.name2.setText(item2.Name);
            if (App.isAudited()) {
                h.price2.setText(buildPriceText(item2.Price));
            } else {
                h.price2.setText(App.getVisibilityHint());
                h.price2.setTextSize(11);
            }
            h.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, item2.GoodsId);
                }
            });
        }
        if (items.size() > 2) {
            final HomeGoodsItem item3 = items.get(2);
            ImageLoader.loadRounded(context, h.image3, item3.ImgUrl, R.drawable.img_load_1_1, R.drawable.img_disable_1_1, DisplayUtils.dp(3));
            h.name3.setText(item3.Name);
            if (App.isAudited()) {
                h.price3.setText(buildPriceText(item3.Price));
            } else {
                h.price3.setText(App.getVisibilityHint());
                h.price3.setTextSize(11);
            }
            h.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, item3.GoodsId);
                }
            });
        }
        return row;
    }

    /**
     * Formats the price and sets size 13 from index 1 up to three characters before the end. A
     * 7-character string gets the range 1 to 4.
     */
    private SpannableStringBuilder buildPriceText(double price) {
        SpannableStringBuilder sb = new SpannableStringBuilder(FormatUtils.formatYuan(price));
        // Strings of 4 characters or fewer are left alone; at length 4 the range 1 to 1 would be
        // empty.
        if (sb.length() > 4) {
            SpanUtils2.setAbsoluteSize(sb, 13, 1, sb.length() - 3);
        }
        return sb;
    }

    // 猜你喜欢
    private View createLoveView(HomeGoodsModel mod) {
        if (mod == null || mod.items == null || mod.items.size() <= 0) {
            return new View(context);
        }
        View lv = LayoutInflater.from(context).inflate(R.layout.home_love, null);
        TextView tvLove = (TextView) lv.findViewById(R.id.tv_love);
        if (!TextUtils.isEmpty(mod.title)) {
            tvLove.setText(mod.title);
        }
        GridView gvLove = (GridView) lv.findViewById(R.id.gv_love);
        // GoodsGridAdapter is an inner class, so it reads this adapter's context and screenWidth
        // directly.
        gvLove.setAdapter(new GoodsGridAdapter(mod.items));
        return lv;
    }

    /**
     * Returns image URLs in mod.item order; createBannerView relies on that order to map banner
     * clicks back to items. mod and mod.item must be non-null.
     */
    public static ArrayList<String> getBannerUrls(HomeMod mod) {
        ArrayList<String> urls = new ArrayList<>();
        for (HomePic item : mod.item) {
            urls.add(item.link_image);
        }
        return urls;
    }

    /**
     * Callers check that mod and its items exist before calling; only a hidden menu is skipped here.
     */
    private View createMenuView(HomeMod mod) {
        if (!mod.isShow()) {
            return new View(context);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.home_menus, null);
        GridView gv = (GridView) view.findViewById(R.id.gv_menu);
        gv.setAdapter(new MenuAdapter(context, mod.item));
        return view;
    }

    /**
     * time is in milliseconds and hours are not limited to 24. For example, 3,725,000 ms is 3725
     * s, so s = 5, total minutes = 62, h = 1, m = 2, shown as 01:02:05.
     */
    public void updateCountdown(long time) {
        int s = (int) (time / 1000 % 60);
        int m = (int) (time / 1000 / 60);
        int h = m / 60;
        m = m % 60;

        // Each view is null until a seckill row has been built, so calls before then change
        // nothing.
        if (hourView != null) {
            hourView.setText(FormatUtils.padTwoDigits(h));
        }
        if (minuteView != null) {
            minuteView.setText(FormatUtils.padTwoDigits(m));
        }
        if (secondView != null) {
            secondView.setText(FormatUtils.padTwoDigits(s));
        }
    }

    /**
     * 商品行 子项
     */
    private static class GoodBannerHolder {
        /**
         * The fields are filled by x.view().inject in createGoodsRow, not by findViewById.
         */
        @ViewInject(R.id.iv_good1)
        private ImageView image1;

        @ViewInject(R.id.iv_good2)
        private ImageView image2;

        @ViewInject(R.id.iv_good3)
        private ImageView image3;

        @ViewInject(R.id.tv_name1)
        private TextView name1;

        @ViewInject(R.id.tv_name2)
        private TextView name2;

        @ViewInject(R.id.tv_name3)
        private TextView name3;

        @ViewInject(R.id.tv_price1)
        private TextView price1;

        @ViewInject(R.id.tv_price2)
        private TextView price2;

        @ViewInject(R.id.tv_price3)
        private TextView price3;
    }

    /**
     * banner用adapter
     */
    public static class BannerPagerAdapter extends PagerAdapter {
        /**
         * Holds every page view for the adapter's whole life; the pager never gets fresh views.
         */
        private List<View> views;
        public BannerPagerAdapter(List<View> views) {
            this.views = views;
        }
        @Override
        public int getCount() {
            return views.size();
        }
        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
        /**
         * destroyItem leaves pages attached, so a page asked for again may already be a child of
         * the pager. It is removed first because adding a view that already has a parent throws.
         */
        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            View v = views.get(position);
            if (group.equals(v.getParent())) {
                group.removeView(v);
            }
            group.addView(v);
            return v;
        }
        /**
         * Intentionally empty: every page stays in the pager and in the list.
         */
        @Override
        public void destroyItem(ViewGroup group, int position, Object o) {
        }
    }

    /**
     * Lists the package rows. Each row opens openPackageList for its package_id, so the context
     * must be a BaseActivity.
     */
    private static class PackAdapter extends BaseAdapter {
        private Context context;
        private List<HomePack> packs;

        public PackAdapter(Context ctx, List<HomePack> datas) {
            context = ctx;
            packs = datas;
        }

        @Override
        public int getCount() {
            return packs == null ? 0 : packs.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final PackHolder packHolder;
            // Standard holder reuse: injected once per new row view and read back from the tag on
            // recycle.
            if (view == null) {
                view = View.inflate(context, R.layout.item_home_pack, null);
                packHolder = new PackHolder();
                x.view().inject(packHolder, view);
                view.setTag(packHolder);
            } else {
                packHolder = (PackHolder) view.getTag();
            }
            final HomePack pack = packs.get(i);
            ImageLoader.loadRounded(context, packHolder.packImage, pack.img, R.drawable.img_load_3_4, R.drawable.img_disable_3_4, DisplayUtils.dp(5));
            packHolder.packName.setText(pack.package_name);
            if (App.isAudited()) {
                // Enlarges everything after the first character of the price to size 16.
                SpannableStringBuilder s = new SpannableStringBuilder(FormatUtils.formatYuan(pack.package_price));
                SpanUtils2.setAbsoluteSize(s, 16, 1, s.length());
                packHolder.packPrice.setText(s);
            } else {
                packHolder.packPrice.setText(App.getVisibilityHint());
            }
            // %.0f rounds the saving to a whole number with half-up rounding, so 12.5 shows as 13.
            packHolder.packDiscount.setText(String.format("立省\u00a5%.0f", pack.package_discount_amount));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPackageList(context, pack.package_id);
                }
            });
            return view;
        }

        private static class PackHolder {
            @ViewInject(R.id.iv_pack)
            private ImageView packImage;

            @ViewInject(R.id.tv_packname)
            private TextView packName;

            @ViewInject(R.id.tv_packprice)
            private TextView packPrice;

            @ViewInject(R.id.tv_packdiscount)
            private TextView packDiscount;
        }
    }

    /**
     * Binds the guess-you-like grid. Each cell has a category badge, a 3:4 image, a price, and two
     * tap targets.
     */
    class GoodsGridAdapter extends BaseAdapter {
        List<HomeGoodsItem> items;
        public GoodsGridAdapter(List<HomeGoodsItem> datas) {
            items = datas;
        }
        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
            final GoodsGridHolder gh;
            // A recycled view with no tag did not come from this adapter, so it is inflated again
            // rather than cast.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.item_home_love, null);
                gh = new GoodsGridHolder();
                gh.imageContainer = (LinearLayout) convertView.findViewById(R.id.index_grid_item_iv);
                gh.goodsImage = new ImageView(context);
                gh.goodsImage.setScaleType(ImageView.ScaleType.FIT_CENTER);// 设置图片显示模式
                // Half the screen minus 17 dp, with height three quarters of that. With width 1080
                // and dp(17) = 51: (1080-51)/2 = 514, and the height is 385.
                int imageWidth = (screenWidth - DisplayUtils.dp(17)) / 2; // 图片控件的宽度
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageWidth * 3 / 4);
                gh.imageContainer.addView(gh.goodsImage, imageParams);
                gh.titleView = (TextView) convertView.findViewById(R.id.title);
                gh.priceView = (TextView) convertView.findViewById(R.id.price);
                gh.toListView = (TextView) convertView.findViewById(R.id.tolist);
                gh.categoryView = (TextView) convertView.findViewById(R.id.tv_category);
                gh.categoryLayout = (LinearLayout) convertView.findViewById(R.id.ll_category);

                convertView.setTag(gh);
            } else {
                gh = (GoodsGridHolder) convertView.getTag();
            }

            final HomeGoodsItem item = items.get(position);
            if (TextUtils.isEmpty(item.CategoryName)) {
                // An item with no category hides the whole badge row. Because the setting is set
                // again on every bind, a recycled cell never shows an earlier item's category.
                gh.categoryLayout.setVisibility(View.GONE);
            } else {
                gh.categoryLayout.setVisibility(View.VISIBLE);
                gh.categoryView.setText(item.CategoryName);
            }

            ImageLoader.loadRoundedWithType(context, gh.goodsImage, item.ImgUrl, R.drawable.img_load_3_4, R.drawable.img_disable_3_4, DisplayUtils.dp(3));
            gh.titleView.setText(item.Name);
            // Enlarges the middle digits at size 15 when the string is longer than 4, the same
            // rule as buildPriceText.
            SpannableStringBuilder s = new SpannableStringBuilder(FormatUtils.formatYuan(item.Price));
            if (s.length() > 4) {
                SpanUtils2.setAbsoluteSize(s, 15, 1, s.length() - 3);
            }
            // In discount mode the LsPrice text is added after two spaces and only that added part
            // is coloured.
            if (App.isDiscounted()) {
                int length = s.length();
                s.append("  " + FormatUtils.formatYuan(item.LsPrice));
                SpanUtils2.setForegroundColor(s, ColorUtils.getColor(R.color.myfont9), length, s.length());
            }
            // The whole price text, discount part included, is replaced by the visibility hint for
            // unaudited users.
            gh.priceView.setText(App.isAudited() ? s : App.getVisibilityHint());
            gh.toListView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping "to list" opens the item's category list, while tapping anywhere
                    // else on the cell opens the item itself.
                    GoodListActivity.toGoodList(context, item.CategoryName, item.CategoryId, null);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, item.GoodsId);
                }
            });
            return convertView;
        }

        class GoodsGridHolder {
            LinearLayout imageContainer;
            ImageView goodsImage;
            TextView titleView;
            TextView priceView;
            TextView toListView;
            TextView categoryView;
            LinearLayout categoryLayout;
        }
    }

    /**
     * Menu grid cells, each one an image that dispatches through PicClickListener.
     */
    private static class MenuAdapter extends BaseAdapter {
        private Context context;
        private List<HomePic> pics;

        public MenuAdapter(Context ctx, List<HomePic> pics) {
            context = ctx;
            this.pics = pics;
        }

        @Override
        public int getCount() {
            return pics == null ? 0 : pics.size();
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
            // Size is only set when a cell is first created; recycled cells keep it. With width
            // 1080 the cell is 216 wide and 161*216/150 = 231 tall.
            if (convertView == null) {
                convertView = new ImageView(context);
                ((ImageView)convertView).setScaleType(ImageView.ScaleType.FIT_CENTER);
                // 每项宽为屏幕的1/5，宽高比150:161
                int screenWidth = DisplayUtils.getScreenWidth() / 5;
                int height = 161 * screenWidth / 150;
                convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, height));
            }
            // Image and listener are rebound on every call, so a recycled cell always acts for its
            // current position.
            HomePic pic = pics.get(position);
            ImageLoader.loadUrl(context, (ImageView) convertView, pic.link_image);
            convertView.setOnClickListener(new PicClickListener(context, pic));
            return convertView;
        }
    }

    /**
     * 图片点击监听类
     */
    public static class PicClickListener implements View.OnClickListener {
        /**
         * Every tap is driven only by the fields of pic; the extra constructors copy other
         * response types into a HomePic so they share the same dispatch.
         */
        private Context context;
        private HomePic pic;
        public PicClickListener(Context ctx, HomePic pic) {
            context = ctx;
            this.pic = pic;
        }
        /**
         * optType, id, url, content and visitImg map onto optiontype, data, link_url, link_name
         * and link_image.
         */
        public PicClickListener(Context ctx, EventResp.EventOtherItem item) {
            context = ctx;
            HomePic pic = new HomePic();
            pic.optiontype = item.optType;
            pic.data = item.id;
            pic.link_url = item.url;
            pic.link_name = item.content;
            pic.link_image = item.visitImg;

            this.pic = pic;
        }
        public PicClickListener(Context ctx, HomeAdResp.HomeAdItem item) {
            context = ctx;
            HomePic pic = new HomePic();
            pic.optiontype = item.optType;
            pic.data = item.id;
            pic.link_url = item.url;
            pic.link_name = item.content;
            pic.link_image = item.imgUrl;

            this.pic = pic;
        }
        @Override
        public void onClick(View v) {
            // Cases that need login or audit return early when a check fails; returning and
            // breaking have the same effect here. Unknown types do nothing.
            switch (pic.optiontype) {
                // 1 跳到商品详情页
                case 1:
                    GoodDetailActivity.toGoodDetail(context, pic.data);
                    break;
                // 2 跳商品列表页面
                case 2:
                    GoodListActivity.toGoodList(context, pic.link_name, pic.data, null);
                    break;
                // 3 访问商品专题
                case 3:
                    // Requires an activity context that is a BaseActivity, for the wait dialog and
                    // for the event request.
                    final BaseActivity ba = (BaseActivity)context;
                    ba.showWait();
                    // The wait dialog is shown before the request and hidden in onFinished, after
                    // both success and error.
                    x.http().get(new EventParams(pic.data), new EmptyCallback(true) {
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            GoodListActivity.toActivity(context, pic.link_name, pic.data);
                        }
                        @Override
                        public void onSuccess(String result) {
                            EventResp resp = GsonUtils.fromJson(result, EventResp.class);
                            // A failed or themeless event falls back to the plain goods list for
                            // pic.data; only a non-zero theme opens the event screen.
                            if (!resp.isCorrect() || resp.items == null || resp.items.theme == 0) {
                                GoodListActivity.toActivity(context, pic.link_name, pic.data);
                            } else {
                                EventActivity.toThis(context, pic.data, pic.link_name);
                            }
                        }
                        @Override
                        public void onFinished() {
                            ba.hideWait();
                        }
                    });
                    break;
                // 4 访问 秒杀页面
                case 4:
                    context.startActivity(new Intent(context, SeckillListActivity.class));
                    break;
                // 5 访问领券列表页面
                case 5:
                    if (!App.checkLogin(context)) return;
                    if (!App.checkAudit(context)) return;
                    // Inside MainActivity, unaudited users get the audit dialog instead of the
                    // ticket screen; from any other context they go straight to it.
                    if (!App.isAudited() && context instanceof MainActivity) {
                        ((MainActivity)context).showAuditDialog();
                        break;
                    }
                    context.startActivity(new Intent(context, GetTicketActivity.class));
                    break;
                // 6 访问H5页面
                case 6:
                    if (!TextUtils.isEmpty(pic.link_url)) {
                        WebViewActivity.toThis(context, pic.link_name, pic.link_url);
                    }
                    break;
                // 7 提示 data 中的文案
                case 7:
                    if (!TextUtils.isEmpty(pic.data)) {
                        ToastUtils.showShortToast(pic.data);
                    }
                    break;
                // 8 切换到找货页
                case 8:
                    // Numeric data sets the tab index before switching; non-numeric data resets it
                    // to 0, and empty data leaves the earlier index unchanged.
                    if (!TextUtils.isEmpty(pic.data)) {
                        try {
                            int idx = Integer.parseInt(pic.data);
                            FindGoodFragment.index = idx;
                        } catch (Exception e) {
                            FindGoodFragment.index = 0;
                        }
                    }
                    // Switches the tab in place when already in MainActivity, and otherwise starts
                    // MainActivity at tab 2.
                    if (context instanceof MainActivity) {
                        ((MainActivity)context).toFragment(2);
                    } else {
                        MainActivity.toThis(context, 2);
                    }
                    break;
                // 9 订单列表
                case 9:
                    if (!App.checkLogin(context)) return;
                    if (!App.checkAudit(context)) return;
                    if (!App.isAudited() && context instanceof MainActivity) {
                        ((MainActivity)context).showAuditDialog();
                        break;
                    }
                    OrderListActivity.toThis(context, 3);
                    break;
                // 10 我的积分
                case 10:
                    if (!App.checkLogin(context)) return;
                    if (!App.checkAudit(context)) return;
                    if (!App.isAudited() && context instanceof MainActivity) {
                        ((MainActivity)context).showAuditDialog();
                        break;
                    }
                    context.startActivity(new Intent(context, MyPointActivity.class));
                    break;
                // 11 团购页面
                case 11:
                    context.startActivity(new Intent(context, GroupBuyActivity.class));
                    break;
                // 12 在线投诉
                case 12:
                    if (!App.checkLogin(context)) return;
                    ComplainActivity.toThis(context, "在线投诉");
                    break;
                // 13 分享好友
                case 13:
                    // Share opens only when share data with a non-empty url is present; otherwise
                    // the tap does nothing.
                    if (App.getShareData() != null && !TextUtils.isEmpty(App.getShareData().url)) {
                        context.startActivity(new Intent(context, ShareActivity.class));
                    }
                    break;
                // 14 我的钱包
                case 14:
                    if (!App.checkLogin(context)) return;
                    if (!App.checkAudit(context)) return;
                    // App.getUserModel() is expected to be non-null after checkLogin passes.
                    if (App.getUserModel().showWallet) {
                        context.startActivity(new Intent(context, WalletActivity.class));
                    } else {
                        ToastUtils.showShortToast("钱包未开通");
                    }
                    break;
                // Types 15, 16, 17 and 21 all show the same not-opened message.
                case 15:
                    App.showNotOpened();
                    break;
                case 16:
                    App.showNotOpened();
                    break;
                case 17:
                    App.showNotOpened();
                    break;
                // 18 优惠套餐
                case 18:
                    // Same empty-name search as the "more" button in the package row.
                    searchPackages(context, "");
                    break;
                // 19 我的收藏
                case 19:
                    if (!App.checkLogin(context)) return;
                    if (!App.checkAudit(context)) return;
                    context.startActivity(new Intent(context, MyCollectionActivity.class));
                    break;
                // 20 退换货/拒收
                case 20:
                    if (!App.checkLogin(context)) return;
                    if (!App.checkAudit(context)) return;
                    context.startActivity(new Intent(context, ReturnListActivity.class));
                    break;
                case 21:
                    App.showNotOpened();
                    break;
                // 22 返厂商品列表
                case 22:
                    if (!App.checkLogin(context)) return;
                    // Requires login only, not audit, and passes pic.data on unchanged.
                    B2FGoodListActivity.toThis(context, pic.data);
                    break;
                // 23 我的券
                case 23:
                    if (!App.checkLogin(context)) return;
                    context.startActivity(new Intent(context, MyTicketActivity.class));
                    break;
                // 24 打开微信小程序
                case 24:
                    // Passes pic.data straight through, with no check on the context or on login.
                    WeiXinUtil.wxMiniapp(pic.data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 推荐商品
     */
    public static class TuiJianAdapter extends BaseQuickAdapter<HomeGoodsItem, BaseViewHolder> {

        private Context context;

        /**
         * Each item uses the item_home_tuijian_new layout; the context is kept for image loading
         * and navigation.
         */
        public TuiJianAdapter(Context ctx, List<HomeGoodsItem> items) {
            super(R.layout.item_home_tuijian_new, items);
            context = ctx;
        }

        @Override
        protected void convert(BaseViewHolder helper, final HomeGoodsItem item) {
            helper.setText(R.id.tv_name, item.Name);
            SpannableStringBuilder s = new SpannableStringBuilder(FormatUtils.formatYuan(item.Price));
            // Sets the middle of the price to size 12 when longer than 4 characters; unaudited
            // users see the visibility hint instead.
            if (s.length() > 4) {
                SpanUtils2.setAbsoluteSize(s, 12, 1, s.length() - 3);
            }
            helper.setText(R.id.tv_price, App.isAudited() ? s : App.getVisibilityHint());

            // The click listener goes on the image only, so tapping the name or price does not
            // open the detail page.
            ImageView iv = (ImageView) helper.getView(R.id.iv_tuijian);
            ImageLoader.loadRounded(context, iv, item.ImgUrl, R.drawable.img_load_1_1, R.drawable.img_disable_1_1, DisplayUtils.dp(3));
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoodDetailActivity.toGoodDetail(context, item.GoodsId);
                }
            });
        }
    }
}
