/*
 * Shows one activity's themed page: it first fetches the theme, then builds the list and its
 * header from it, then loads goods page by page as the user scrolls. initList and the first
 * loadGoods run only after the theme reply, because the adapter, layout manager and header all
 * read theme. Paging state is shared between the scroll listener and the goods callback, and the
 * loading flag keeps a second request from starting while one is in flight. Coupon images in the
 * header claim their coupon; activity images open the screen their optType names.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.adapter.EventGoodListAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.EventResp;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.bean.GoodListResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.EventParams;
import com.calnotro.facai.http.GetGoodListParams;
import com.calnotro.facai.http.GetTicketParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 活动专题: the themed page of one activity. HomeAdapter opens it for a topic whose theme is not
 * 0 (otherwise the plain GoodListActivity is used). The theme (from get_activity_theme) gives the
 * page colours, head images, coupons to receive, links to other activities and how the goods are
 * shown; the goods are the activity's goods list (goods_list with ActivityType), page by page.
 * Theme 1 lists one good a row, any other theme two a row.
 */
@ContentView(R.layout.activity_event)
public class EventActivity extends BaseActivity {

    @ViewInject(R.id.rv_event)
    private RecyclerView rv_event;

    private String activityType;
    /**
     * Null until the theme request succeeds; if that request fails, initList never runs and the
     * list gets no adapter.
     */
    private EventResp.EventRespData theme;
    private EventGoodListAdapter adapter;
    private LinearLayout header;
    /**
     * Last page loaded with a correct reply; it advances only then, so a failed page is asked for
     * again on the next scroll.
     */
    private int page = 1;
    /**
     * Running count of goods received, compared with the server's totalnum to decide hasMore.
     */
    private int loaded;
    /**
     * True from a goods request until its onFinished, whatever the outcome.
     */
    private boolean loading;
    private boolean hasMore = true;

    /**
     * An empty or missing title shows as 活动专题 in onCreate.
     */
    public static void toThis(Context ctx, String activityType, String title) {
        Intent intent = new Intent(ctx, EventActivity.class);
        intent.putExtra("activityType", activityType);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityType = getIntent().getStringExtra("activityType");
        String title = getIntent().getStringExtra("title");
        setHeadTitle(TextUtils.isEmpty(title) ? "活动专题" : title);
        setRightText("找货", R.drawable.findgood);
        loadTheme();
    }

    @Override
    public void onRightClick(View view) {
        MainActivity.toThis(ctx, 2);
    }

    private void loadTheme() {
        // The wait shown here is hidden by the first loadGoods's onFinished on success, or by
        // onError below.
        showWait();
        x.http().get(new EventParams(activityType), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                EventResp resp = GsonUtils.fromJson(result, EventResp.class);
                if (resp.isCorrect() && resp.items != null) {
                    theme = resp.items;
                } else {
                    // Without a theme the goods still show, as a plain two-column list.
                    theme = new EventResp.EventRespData();
                }
                initList();
                loadGoods(1);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                hideWait();
            }
        });
    }

    private void initList() {
        if (!TextUtils.isEmpty(theme.bgHex)) {
            try {
                // Accepts the colour with or without a leading #, so "ff6600" becomes "#ff6600"; a
                // value Color.parseColor rejects throws, is caught, and leaves the default
                // background.
                rv_event.setBackgroundColor(Color.parseColor(theme.bgHex.startsWith("#") ? theme.bgHex : "#" + theme.bgHex));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Starts empty; the first page arrives through setNewData in loadGoods.
        adapter = new EventGoodListAdapter(ctx, new ArrayList<GoodItem>(), theme.theme);
        adapter.setDisplayOptions(theme.showOriginalPrice, theme.showQty, theme.showTime);
        header = new LinearLayout(ctx);
        header.setOrientation(LinearLayout.VERTICAL);
        // RecyclerView.LayoutParams because the header becomes a row of the RecyclerView itself.
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buildHeader();
        adapter.addHeaderView(header);

        // Declared as LinearLayoutManager because GridLayoutManager extends it, so the scroll
        // listener can call findLastVisibleItemPosition for either layout.
        final LinearLayoutManager layoutManager;
        if (theme.theme == 1) {
            layoutManager = new LinearLayoutManager(ctx);
        } else {
            final GridLayoutManager grid = new GridLayoutManager(ctx, 2);
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header rows span both columns.
                    return position < adapter.getHeaderLayoutCount() ? 2 : 1;
                }
            });
            layoutManager = grid;
        }
        rv_event.setLayoutManager(layoutManager);
        rv_event.setAdapter(adapter);
        rv_event.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only on a downward scroll with the last row visible; for example with one
                // header row and 20 goods, getItemCount is 21 and the next page loads once
                // position 20 shows.
                if (dy > 0 && hasMore && !loading
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    loadGoods(page + 1);
                }
            }
        });
    }

    /**
     * Head images, coupons and activity links, each image at full width keeping the size the
     * theme gives for it.
     */
    private void buildHeader() {
        // Cleared first so building again never duplicates images.
        header.removeAllViews();
        addImage(theme.mainImg, 0, 0, null);
        addImage(theme.titleImg, 0, 0, null);
        if (theme.bindingCoupon != null) {
            for (final EventResp.EventCouponItem coupon : theme.bindingCoupon) {
                // A coupon already received shows visitedImg when one is set, otherwise visitImg;
                // a coupon with no image URL gets no view and so no click.
                final ImageView iv = addImage(coupon.isReceived == 1 && !TextUtils.isEmpty(coupon.visitedImg) ? coupon.visitedImg : coupon.visitImg,
                        coupon.visitImgWidth, coupon.visitImgHeight, null);
                if (iv != null) {
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            receiveCoupon(coupon, iv);
                        }
                    });
                }
            }
        }
        if (theme.bindingActivity != null) {
            for (final EventResp.EventOtherItem item : theme.bindingActivity) {
                addImage(item.visitImg, item.visitImgWidth, item.visitImgHeight, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openOther(item);
                    }
                });
            }
        }
    }

    /**
     * Returns null and adds nothing when the URL is empty.
     */
    private ImageView addImage(String url, int width, int height, View.OnClickListener listener) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ImageView iv = new ImageView(ctx);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        int screenWidth = DisplayUtils.getScreenWidth();
        // Without a size from the theme the image gets a 3:1 strip.
        int viewHeight = width > 0 && height > 0 ? screenWidth * height / width : screenWidth / 3;
        iv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, viewHeight));
        ImageLoader.loadUrl(ctx, iv, url);
        if (listener != null) {
            iv.setOnClickListener(listener);
        }
        header.addView(iv);
        return iv;
    }

    private void receiveCoupon(final EventResp.EventCouponItem coupon, final ImageView iv) {
        // Stops here when App.checkLogin reports no login.
        if (!App.checkLogin(ctx)) {
            return;
        }
        // Checks the local flag first, so a received coupon sends no request.
        if (coupon.isReceived == 1) {
            ToastUtils.showShortToast("您已领取过该券");
            return;
        }
        showWait();
        x.http().get(new GetTicketParams(coupon.couponId), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("领取成功");
                    // Marks the shared coupon object, so a later tap stops at the check above; the
                    // image is swapped in place without rebuilding the header.
                    coupon.isReceived = 1;
                    if (!TextUtils.isEmpty(coupon.visitedImg)) {
                        ImageLoader.loadUrl(ctx, iv, coupon.visitedImg);
                    }
                }
            }
        });
    }

    /**
     * optType follows the home page's link types: 1 a good (id in content), 2 a category list,
     * 3 another activity, 4 the seckill list, 5 the coupon centre, 6 a web page (url).
     */
    private void openOther(EventResp.EventOtherItem item) {
        switch (item.optType) {
            case 1:
                GoodDetailActivity.toGoodDetail(ctx, item.content);
                break;
            case 2:
                GoodListActivity.toGoodList(ctx, "", item.content, null);
                break;
            case 3:
                GoodListActivity.toActivity(ctx, "", item.content);
                break;
            case 4:
                startActivity(new Intent(ctx, SeckillListActivity.class));
                break;
            case 5:
                // The coupon centre needs a login; the other link types open without one.
                if (!App.checkLogin(ctx)) return;
                startActivity(new Intent(ctx, GetTicketActivity.class));
                break;
            case 6:
                // A web link without a URL does nothing.
                if (!TextUtils.isEmpty(item.url)) {
                    WebViewActivity.toThis(ctx, "", item.url);
                }
                break;
            default:
                break;
        }
    }

    private void loadGoods(final int toPage) {
        // Set before the request so scrolls during it start nothing.
        loading = true;
        x.http().get(new GetGoodListParams(activityType, toPage), new EmptyCallback(true) {
            @Override
            public void onFinished() {
                loading = false;
                // Also closes the wait from loadTheme on the first page; later pages show none.
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                GoodListResp resp = GsonUtils.fromJson(result, GoodListResp.class);
                if (resp.isCorrect()) {
                    // A correct reply with no items counts as an empty page.
                    ArrayList<GoodItem> items = resp.items == null ? new ArrayList<GoodItem>() : resp.items;
                    // Page 1 replaces the list and resets the count; later pages append and add to
                    // it.
                    if (toPage == 1) {
                        loaded = items.size();
                        adapter.setNewData(items);
                    } else {
                        loaded += items.size();
                        adapter.addData(items);
                    }
                    page = toPage;
                    // Example: totalnum 45 in pages of 20 gives loaded 20, 40, 45, and after the
                    // third page 45 < 45 is false, so loading stops. A totalnum of 0 or less keeps
                    // loading until a page comes back empty.
                    hasMore = !items.isEmpty() && (resp.totalnum <= 0 || loaded < resp.totalnum);
                }
            }
        });
    }
}
