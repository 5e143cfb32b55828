/*
 * Shows one product's detail screen for a sale that has a start and end time, loading it by the
 * number passed in the launching intent. onCreate sets up the header, asks for the cart badge and
 * then calls loadData. The load response fills the banner, prices, countdown, progress bar, HTML
 * detail, property list and buy button. It also stores the image list, SKU goods id and favourite
 * flag that the click handlers later use. When the countdown ends the page loads again, onDestroy
 * cancels the timer, and the cart badge is also refreshed whenever a CartChangedEvent is posted
 * through Otto.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.SpanUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.B2FGoodDetailResp;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.KeystrValuestr;
import com.calnotro.facai.bean.ShopcarNumResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.B2FGoodDetailParams;
import com.calnotro.facai.http.CollectParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetShopCarNumParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.StatusBarUtils;
import com.calnotro.facai.widget.BannerLayout;
import com.calnotro.facai.widget.BuyB2FView;
import com.calnotro.facai.widget.ObservableScrollView;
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

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

@ContentView(R.layout.activity_b2fgooddetail)
public class B2FGoodDetailActivity extends BaseActivity {

    @ViewInject(R.id.banner_good)
    private BannerLayout banner;
    @ViewInject(R.id.status_bar)
    private View statusBar;
    @ViewInject(R.id.rl_title)
    private RelativeLayout rl_title;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.view_div)
    private View view_div;
    @ViewInject(R.id.ib_back)
    private ImageButton ib_back;
    @ViewInject(R.id.bt_find)
    private Button bt_find;
    @ViewInject(R.id.sv_good)
    private ObservableScrollView sv_good;
    @ViewInject(R.id.tv_goodname)
    private TextView tv_goodname;
    @ViewInject(R.id.tv_saleprice)
    private TextView tv_saleprice;
    @ViewInject(R.id.tv_oldprice)
    private TextView tv_oldprice;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;

    @ViewInject(R.id.tv_salenum)
    private TextView tv_salenum;
    @ViewInject(R.id.tv_salepeople)
    private TextView tv_salepeople;

    @ViewInject(R.id.tv_h)
    private TextView tv_h;
    @ViewInject(R.id.tv_m)
    private TextView tv_m;

    @ViewInject(R.id.view_progress_grey)
    private View view_progress_grey;
    @ViewInject(R.id.tv_progress)
    private TextView tv_progress;
    @ViewInject(R.id.web_detail)
    private WebView web_detail;
    @ViewInject(R.id.properlist)
    private ListView properlist;
    @ViewInject(R.id.cart_number_black)
    private TextView cart_number_black;
    @ViewInject(R.id.bt_addtocar)
    private Button bt_addtocar;
    @ViewInject(R.id.iv_collect)
    private ImageView iv_collect;
    @ViewInject(R.id.tv_collect)
    private TextView tv_collect;

    /**
     * Image URLs from the last successful load, shared by the banner and the full-screen photo
     * viewer; stays null until a response carries at least one image.
     */
    private ArrayList<String> urls;
    /**
     * At most one countdown is kept here; start and stop both cancel the previous one and clear
     * the field.
     */
    private CountDownTimer timer;

    /**
     * Goods id of the first SKU; it stays 0 when the response has no SKUs, which makes toCollect
     * return without a request.
     */
    private int goodId;

    /**
     * Current favourite state; it is sent with the collect request and flipped only after the
     * server accepts the change.
     */
    private boolean isFav;

    /**
     * Makes the status bar translucent and sizes the placeholder view to its height so the header
     * sits below it.
     */
    private void initView() {
        StatusBarUtils.setTranslucent(this);
        statusBar.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(ctx);
        statusBar.setVisibility(View.VISIBLE);

        // Provisional banner height of three quarters of the screen width (1080 px wide gives 810
        // px); loadData replaces it once the first image's ratio is known.
        banner.getLayoutParams().height = DensityUtil.getScreenWidth() * 3 / 4;
        banner.setOnBannerItemClickListener(new BannerLayout.OnBannerItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Passes the whole URL list plus the tapped index so the viewer opens on the same
                // picture.
                PhotoPageActivity.toThis(ctx, urls, position);
            }
        });
    }

    /**
     * Missing extras read as 0. The wait dialog is hidden in onFinished, so it closes on both
     * success and failure. This method also runs again from the countdown's onFinish.
     */
    private void loadData() {
        Intent intent = getIntent();
        int B2fNo = intent.getIntExtra("B2fNo", 0);

        showWait();
        B2FGoodDetailParams params = new B2FGoodDetailParams(B2fNo);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String json) {
                final B2FGoodDetailResp resp = GsonUtils.fromJson(json, B2FGoodDetailResp.class);
                // An incorrect response closes the screen instead of showing partial data.
                if (resp.isCorrect()) {
                    // The scroll listener that recolours the header is only installed when the
                    // item has images; without images the header keeps its transparent look.
                    if (resp.Item.ImgUrl != null && resp.Item.ImgUrl.size() > 0) {
                        urls = resp.Item.ImgUrl;
                        ImageLoader.loadBitmap(ctx, urls.get(0), new SimpleTarget<Bitmap>() {
                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);

                                // Failure falls back to the same 3:4 height as initView so the
                                // scroll threshold matches the placeholder.
                                int imgHeight = DensityUtil.getScreenWidth() * 3 / 4;
                                banner.setBackgroundResource(R.drawable.img_disable_3_4);
                                sv_good.setScrollViewListener(new ImgScroll(imgHeight));
                            }

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                                // Keeps the image's aspect ratio at full screen width: an 800x600
                                // image on a 1080 px screen gives 1080*600/800 = 810. Multiplying
                                // first avoids integer division truncating to 0.
                                int imgHeight = DensityUtil.getScreenWidth() * resource.getHeight() / resource.getWidth();
                                banner.getLayoutParams().height = imgHeight;
                                banner.setViewUrls(urls);
                                // Using the banner height as the threshold makes the header turn
                                // solid exactly when the banner has scrolled out of view.
                                sv_good.setScrollViewListener(new ImgScroll(imgHeight));
                            }
                        });
                    }

                    tv_goodname.setText(resp.Item.Name);
                    tv_saleprice.setText("出厂价：" + FormatUtils.formatPrice(resp.Item.SalePrice));

                    SpanUtils oldSU = new SpanUtils();
                    oldSU.with(tv_oldprice)
                            .append("零售价 ").append(FormatUtils.formatYuan(resp.Item.LsPrice) + "/" + resp.Item.UnitName)
                            .setStrikethrough()
                            .create();

                    SpanUtils nowSU = new SpanUtils();
                    // With a discount the bold price is Price and the struck-through retail line
                    // stays visible; otherwise the bold price is the retail price itself, so the
                    // struck line is hidden to avoid showing it twice.
                    if (App.isDiscounted()) {
                        nowSU.append("聚单价 ").append(FormatUtils.formatYuan(resp.Item.Price)).setBold().append("/" + resp.Item.UnitName);
                    } else {
                        nowSU.append("零售价 ").append(FormatUtils.formatYuan(resp.Item.LsPrice)).setBold().append("/" + resp.Item.UnitName);
                        tv_oldprice.setVisibility(View.GONE);
                    }
                    nowSU.append("    定金 ").append(FormatUtils.formatYuan(resp.Item.DepositAmount)).setBold().append("/" + resp.Item.UnitName);
                    // Accounts that are not audited see the visibility hint instead of any price.
                    tv_price.setText(App.isAudited() ? nowSU.create() : App.getVisibilityHint());

                    tv_salenum.setText(String.valueOf(resp.Item.GatheredQty));
                    tv_salepeople.setText(String.valueOf(resp.Item.ViewNum));

                    // Times are compared in epoch seconds. Before the start the countdown runs to
                    // StartTime, during the sale to EndTime, and afterwards it is 0, which starts
                    // no timer. For example, now=1000 and StartTime=1600 give 600 seconds.
                    long now = System.currentTimeMillis() / 1000;
                    int timeSpan = now < resp.Item.StartTime ? (int) (resp.Item.StartTime - now) : (now < resp.Item.EndTime ? (int) (resp.Item.EndTime - now) : 0);
                    start(timeSpan);

                    // The label shows the percentage truncated to an int, so 99.9 shows as 99%. It
                    // turns white and enabled only from 100 upward.
                    tv_progress.setText((int) resp.Item.Percent + "%");
                    if (resp.Item.Percent >= 100) {
                        tv_progress.setTextColor(0xffffffff);
                        tv_progress.setEnabled(true);
                    }

                    //剩余道路
                    int greyWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dp2px(66);
                    double percent = resp.Item.Percent > 100 ? 100 : resp.Item.Percent;
                    double moveGreyWidth = greyWidth * percent / 100;
                    double moveProgressWidth = greyWidth * percent / 100; //要移动的距离
                    {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view_progress_grey.getLayoutParams();
                        // The grey remainder starts 23dp in from the left plus the moved width.
                        // The percentage label is shifted by the same width without that inset.
                        lp.leftMargin = (int) (DisplayUtils.dp2px(23) + moveGreyWidth);
                        view_progress_grey.setLayoutParams(lp);
                    }
                    {
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_progress.getLayoutParams();
                        lp.leftMargin = (int) moveProgressWidth;
                        tv_progress.setLayoutParams(lp);
                    }

                    if (resp.SkuList != null && resp.SkuList.size() > 0) {
                        // GoodsId arrives as a string and must be numeric for parseInt.
                        goodId = Integer.parseInt(resp.SkuList.get(0).GoodsId);
                    }

                    // An IsCollection value of 1 means the item is already a favourite; any other
                    // value means it is not.
                    isFav = resp.Item.IsCollection == 1;
                    showCollect();

                    if (TextUtils.isEmpty(resp.Item.ImageDetail)) {
                        web_detail.setVisibility(View.GONE);
                    } else {
                        web_detail.setVisibility(View.VISIBLE);
                        // The HTML is loaded with an empty base URL, so it has no page origin to
                        // resolve against.
                        web_detail.loadDataWithBaseURL("", resp.Item.ImageDetail, "text/html", "utf-8", null);
                    }

                    //属性
                    List<Map<String, String>> data = new ArrayList<>();
                    // Each property becomes a row map whose "key" and "value" entries match the
                    // from-array given to SimpleAdapter. Rows with an empty value are dropped.
                    for (KeystrValuestr str : resp.PropertieList) {
                        Map<String, String> map = new HashMap<>();
                        map.put("key", str.Key);
                        map.put("value", str.Value);

                        if (!TextUtils.isEmpty(str.Value)) {
                            data.add(map);
                        }
                    }

                    if (data.size() > 0) {
                        properlist.setVisibility(View.VISIBLE);
                        SimpleAdapter adapter = new SimpleAdapter(ctx, data, R.layout.item_property_fragment, new String[]{"key", "value"}, new int[]{R.id.tv_key,R.id.tv_value});
                        properlist.setAdapter(adapter);
                    } else {
                        properlist.setVisibility(View.GONE);
                    }

                    // 1 allows joining, 2 and 3 show ended, 0 shows not yet started, and 4 shows
                    // the server's own status text. Any other code leaves the button text and
                    // enabled state as they were.
                    switch (resp.Item.GatherStatusCode){
                        case 1:
                            bt_addtocar.setText("立即参与");
                            bt_addtocar.setEnabled(true);
                            break;
                        case 2:
                        case 3:
                            bt_addtocar.setText("已结束");
                            bt_addtocar.setEnabled(false);
                            break;
                        case 0:
                            bt_addtocar.setText("即将开始");
                            bt_addtocar.setEnabled(false);
                            break;
                        case 4:
                            bt_addtocar.setText(resp.Item.GatherStatus);
                            bt_addtocar.setEnabled(false);
                            break;
                    }

                    // An unaudited account overrides every status above and disables the button.
                    if (!App.isAudited()) {
                        bt_addtocar.setText("账号未审核");
                        bt_addtocar.setEnabled(false);
                    }

                    bt_addtocar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The buy dialog gets all SKUs and the sale number. The first image is
                            // used as the thumbnail, or an empty string when there are none.
                            BuyB2FView buyB2FView = new BuyB2FView(ctx, resp.SkuList, B2fNo);
                            if (resp.Item.ImgUrl != null && resp.Item.ImgUrl.size() > 0) {
                                buyB2FView.setGood(goodId, resp.Item.Name, resp.Item.ImgUrl.get(0));
                            } else {
                                buyB2FView.setGood(goodId, resp.Item.Name, "");
                            }
                            buyB2FView.show();
                        }
                    });
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Syncs the favourite label and icon with isFav; it must run after every change to isFav.
     */
    private void showCollect() {
        if (isFav) {
            tv_collect.setText("已收藏");
            iv_collect.setImageResource(R.drawable.icon_new_collect_yes);
        } else {
            tv_collect.setText("收藏");
            iv_collect.setImageResource(R.drawable.icon_new_collect_no);
        }
    }

    /**
     * Header styling driven by the scroll offset, with the threshold fixed when the listener is
     * created.
     */
    private class ImgScroll implements ObservableScrollView.ScrollViewListener {
        private int height;

        public ImgScroll(int height) {
            this.height = height;
        }

        @Override
        public void onScrollChanged(int x, int y, int oldx, int oldy) {
            // This runs on every scroll change and sets both states in full each time. At or past
            // the banner height the header is solid with a title and divider; above it the header
            // is transparent and the buttons keep their overlay look.
            if (y >= height) {
                tv_title.setVisibility(View.VISIBLE);
                view_div.setVisibility(View.VISIBLE);
                rl_title.setBackgroundColor(Color.parseColor("#f7f8f9"));
                statusBar.setBackgroundColor(Color.parseColor("#f7f8f9"));
                bt_find.setBackgroundColor(0);
                bt_find.setTextColor(Color.parseColor("#333333"));
                ib_back.setImageResource(R.drawable.detail_return);
            } else {
                tv_title.setVisibility(View.GONE);
                view_div.setVisibility(View.GONE);
                rl_title.setBackgroundColor(0);
                statusBar.setBackgroundColor(0);
                bt_find.setBackgroundResource(R.drawable.bg_good_find);
                bt_find.setTextColor(0xffffffff);
                ib_back.setImageResource(R.drawable.bt_good_back);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before loadData, because loadData's image callback replaces the banner
        // height and scroll listener that initView set up.
        super.onCreate(savedInstanceState);

        initView();
        // Called directly with null so the badge shows at once; the event argument is not read.
        freshCartNum(null);

        loadData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops a pending onFinish from calling loadData on a destroyed screen.
        stop();

        super.onDestroy();
    }

    /**
     * Otto subscriber, so every posted CartChangedEvent triggers a fresh badge request.
     */
    @Subscribe
    public void freshCartNum(CartChangedEvent event) {
        GetShopCarNumParams params = new GetShopCarNumParams();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String json) {
                ShopcarNumResp resp = GsonUtils.fromJson(json, ShopcarNumResp.class);
                // Counts of 100 or more show "...", and the badge is hidden when the count is 0 or
                // less.
                cart_number_black.setText(resp.badge >= 100 ? "..." : String.valueOf(resp.badge));
                cart_number_black.setVisibility(resp.badge > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 开启定时
     *
     * @param second 倒计时秒数
     */
    public void start(int second) {
        // Cancelling first keeps reloads from stacking timers. A non-positive value only clears
        // the old timer.
        stop();
        if (second > 0) {
            // One extra second is added, so the first tick right after start shows the full span.
            // For example, 3600 seconds first displays as 1 hour 0 minutes.
            timer = new CountDownTimer(1000L * (second + 1), 1000L) {
                @Override
                public void onTick(long time) {
                    showTime(time);
                }

                @Override
                public void onFinish() {
                    // Reloading fetches the new status, and the new times restart the countdown
                    // for the next phase.
                    loadData();//定时结束刷新页面
                }
            };
            timer.start();
        }
    }

    /**
     * 停止定时
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Converts milliseconds to hours and leftover minutes: 3725000 ms is 3725 s, which is 62
     * minutes, giving h=1 and m=2. Hours do not wrap at 24.
     */
    private void showTime(long time) {
        long second = time / 1000;
        long s = second % 60;
        int minute = (int) (second / 60);
        int h = minute / 60;
        int m = minute % 60;

        if (tv_h != null && tv_m != null) {
            tv_h.setText(String.valueOf(h));
            tv_m.setText(String.valueOf(m));
        }
    }

    /**
     * Entry point for other screens; the extra key must match the one read in loadData.
     */
    public static void toThis(Context ctx, int B2fNo) {
        Intent intent = new Intent(ctx, B2FGoodDetailActivity.class);
        intent.putExtra("B2fNo", B2fNo);
        ctx.startActivity(intent);
    }

    @Event(R.id.bt_find)
    private void toCart(View v) {
        // Opens the main screen on the tab with index 3.
        MainActivity.toThis(ctx, 3);
    }

    @Event(R.id.bt_addtocar)
    private void toTop(View v) {
        sv_good.smoothScrollTo(0,0);
    }

    @Event({R.id.ll_collect})
    private void toCollect(View v) {
        // Without a goods id from a successful load there is nothing to collect. The current isFav
        // tells the request which way to toggle, and the local flag flips only on a correct
        // response.
        if (goodId <= 0) return;

        showWait();
        CollectParams params = new CollectParams(goodId, isFav);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String json) {
                CommonResp resp = GsonUtils.fromJson(json, CommonResp.class);
                if (resp.isCorrect()) {
                    isFav = !isFav;
                    showCollect();
                }
            }
        });
    }
}
