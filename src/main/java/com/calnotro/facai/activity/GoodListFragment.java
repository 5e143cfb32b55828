/*
 * Shows a paged two-column grid of goods fetched over HTTP, in a mode picked by the fragment's
 * arguments: keyword search, sub-category, activity type, style or price filter, or ticket.
 * onViewCreated reads those arguments, builds the views and sends the first request. loadData asks
 * getParams for the request, fills or extends the shared goods list, and updates the count, the
 * empty-state panels and the paging state. Pull-to-refresh, load-more, the price and sales sort
 * popups and the left drawer of sub-categories each change page, priceSort, SaleSort or
 * categoryId, then call loadData again. A keyword search also fills a small guess-you-like grid,
 * and a download button saves every image URL from the last response to the gallery once storage
 * permission is granted.
 */
package com.calnotro.facai.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chanven.lib.cptr.loadmore.LoadMoreListener;

import com.chanven.lib.cptr.recyclerview.HeaderWrapperAdapter;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.calnotro.facai.App;
import com.calnotro.facai.adapter.GoodListRecyclerAdapter;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.bean.GoodListResp;
import com.calnotro.facai.bean.HomeGoodsItem;
import com.calnotro.facai.bean.HomeGoodsResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetGoodListParams;
import com.calnotro.facai.http.HomeGoodsParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.MediaFileUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.utils.ViewUtils;
import com.calnotro.facai.widget.GridOffsetsItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * The layout comes from the ContentView annotation. xUtils binds each ViewInject field from that
 * layout and wires each Event method to the click of its view id.
 */
@ContentView(R.layout.fragment_goodlist)
public class GoodListFragment extends BaseFragment {

    @ViewInject(R.id.ll_goodnum)
    private LinearLayout ll_goodnum;
    @ViewInject(R.id.tv_goodnum)
    private TextView tv_goodnum;
    @ViewInject(R.id.ll_goodnone)
    private LinearLayout ll_goodnone;
    @ViewInject(R.id.ll_searchnone)
    private LinearLayout ll_searchnone;
    @ViewInject(R.id.gv_good)
    private RecyclerView gv_good;
    @ViewInject(R.id.lv_category)
    private ListView lv_category;
    @ViewInject(R.id.ll_sort)
    private LinearLayout ll_sort;
    @ViewInject(R.id.tv_category)
    private TextView tv_category;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_style)
    private TextView tv_style;
    @ViewInject(R.id.iv_price)
    private ImageView iv_price;
    @ViewInject(R.id.iv_style)
    private ImageView iv_style;
    @ViewInject(R.id.ptr_good)
    private PtrClassicFrameLayout ptr_good;
    @ViewInject(R.id.drawer)
    private DrawerLayout drawer;
    /**
     * This field is bound to the same view id as backtop. It receives the top_img URL of each
     * successful response, while backtop's visibility follows scrolling.
     */
    @ViewInject(R.id.backtop)
    private ImageView iv_backtop;
    @ViewInject(R.id.backtop)
    private ImageView backtop;
    @ViewInject(R.id.iv_toright)
    private ImageView iv_toright;
    @ViewInject(R.id.iv_category)
    private ImageView iv_category;
    @ViewInject(R.id.divider)
    private View divider;
    @ViewInject(R.id.gv_love)
    private GridView gv_love;
    /**
     * Shows the down_img URL of each response. Clicking it runs downimg, which saves the img list.
     */
    @ViewInject(R.id.downimg)
    private ImageView iv_downimg;

    /**
     * Set only when the host is a GoodListActivity and null otherwise. It is used to retitle the
     * header when a sub-category is picked.
     */
    private GoodListActivity activity;
    /**
     * The backing list handed to GoodListRecyclerAdapter. loadData clears or appends to this same
     * instance and then notifies the wrapper adapter, so it must never be replaced.
     */
    private ArrayList<GoodItem> goods;
    /**
     * Wraps the goods adapter. Its item count drives the span lookup, which treats the last
     * position as a full-width footer.
     */
    private HeaderWrapperAdapter adapter;
    private Category3Adapter category3Adapter;

    /**
     * Starts at 1. Load-more raises it before the request and onFinished lowers it again if that
     * load fails. Refresh, a sort choice or a category choice reset it to 1.
     */
    private int page = 1;              //页码
    private int categoryId = 0;       //分类ID
    private String keyWord;            //关键词
    /**
     * Each sort field is -1 when unset, 0 after the ascending row and 1 after the descending row.
     * Picking any price row sets SaleSort back to -1, and picking a non-default sales row sets
     * priceSort back to -1.
     */
    private int priceSort = -1;        //价格排序
    private int SaleSort = -1;         //销量排序
    private PopupWindow pop_price;
    private PopupWindow pop_sale;
    private PopupWindow pop_style;
    /**
     * Labels for StyleAdapter. The label at index i is reported as id i+1 by checkedStyle.
     */
    final String[] styles = new String[]{"奢华", "花卉", "条格", "卡通", "素色", "喜庆"};
    /**
     * Holds the checked state for each entry of styles, at the same index, so both arrays must
     * keep the same length.
     */
    private boolean[] styleCheck = new boolean[6];
    /**
     * Resolved in onViewCreated. It is the idle text colour restored to the category, price and
     * sales tabs.
     */
    private int gray4;

    /**
     * activityType, style, price and ticket come from the arguments. Any positive value among them
     * selects a request branch in getParams.
     */
    private int activityType = 0;
    /**
     * Sent unchanged with the category request built in getParams.
     */
    private String styleId = "";
    private int style = 0;
    private int price = 0;
    /**
     * Image URLs from the latest successful response. It stays null until one arrives, and downimg
     * refuses to run while it is null or empty.
     */
    private ArrayList<String> img;
    private int ticket = 0;

    //静态工厂方法
    public static GoodListFragment newInstance(String keyword) {
        // Each factory stores exactly one argument. onViewCreated reads every key with a default,
        // so the keys not stored here become 0 or an empty string.
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GoodListFragment newCategoryInstance(int categoryId) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GoodListFragment newActivityInstance(int activityType) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ActivityType", activityType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The value is stored under the style key, so it ends up in the style field and not in
     * activityType.
     */
    public static GoodListFragment newStyleInstance(int activityType) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("style", activityType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The value is stored under the price key. getParams sends it with the style and price
     * request, and the sort bar stays visible.
     */
    public static GoodListFragment newPriceInstance(int activityType) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("price", activityType);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static GoodListFragment newTicketInstance(int ticket) {
        GoodListFragment fragment = new GoodListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ticket", ticket);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        // A host that is not a GoodListActivity leaves the activity field null, and the category
        // click checks for that.
        super.onAttach(activity);
        if (activity instanceof GoodListActivity) {
            this.activity = (GoodListActivity) activity;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getString with a default also returns the default when the stored value is null, so
        // keyWord is never null and keyWord.length() below cannot throw.
        categoryId = getArguments().getInt("categoryId", 0);
        keyWord = getArguments().getString("keyWord", "");
        activityType = getArguments().getInt("ActivityType", 0);

        style = getArguments().getInt("style", 0);
        price = getArguments().getInt("price", 0);
        ticket = getArguments().getInt("ticket", 0);

        // This is read before initView because the drawer and popup listeners use gray4 later to
        // restore tab colours.
        gray4 = getResources().getColor(R.color.myfont4);
        //数据初始化
        initEmpty();
        // initView must run before loadData, because the response callback writes into goods,
        // adapter and category3Adapter, which are created there.
        initView();

        // In search, activity, ticket or style mode, the sort bar is hidden and the drawer is
        // locked closed. Category and price modes keep both. For example, newPriceInstance(3)
        // gives price 3 with every other value at 0, so this block is skipped.
        if (keyWord.length() > 0 || activityType > 0 || ticket > 0 || style > 0) {
            ll_sort.setVisibility(View.INVISIBLE);
            iv_toright.setVisibility(View.GONE);
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // isFirst is true here, so this load also fills the drawer from sonCate. A failure on this
        // load does not change page.
        loadData(false, true);
    }

    /**
     * A checkbox list whose state lives in the fragment's styleCheck array, so the state outlives
     * the row views.
     */
    class StyleAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return styles.length;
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on each call and convertView is ignored. Each checkbox and its
            // listener therefore belong to exactly one position.
            View view1 = View.inflate(ctx, R.layout.item_style, null);
            CheckBox radioButton = (CheckBox) view1.findViewById(R.id.cb_style);
            radioButton.setText(styles[i]);
            radioButton.setChecked(styleCheck[i]);
            // The listener is attached after setChecked. Restoring the saved state therefore fires
            // no callback, and only user taps write back into styleCheck.
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    styleCheck[i] = b;
                }
            });
            return view1;
        }


        /**
         * Clears every flag and redraws, so all visible checkboxes show unchecked.
         */
        public void clearCheck() {
            for (int i = 0; i < styleCheck.length; i++) {
                styleCheck[i] = false;
            }
            notifyDataSetChanged();
        }

        /**
         * Joins the ids of the checked entries with commas. For example, checked indexes 0 and 2
         * give "1,3," and then "1,3" after trimming. With nothing checked the result is an empty
         * string.
         */
        public String checkedStyle() {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < styleCheck.length; i++) {
                if (styleCheck[i]) {

                    builder.append((i + 1) + ",");
                }
            }
            // Any non-empty result ends in a comma and is at least two characters long, for
            // example "1,". This test therefore trims only when something was appended.
            if (builder.length() > 1) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return builder.toString();
        }


    }


    /**
     * The guess-you-like grid shown under an empty search result. A null list counts as zero
     * cells.
     */
    class GridAdapter extends BaseAdapter {

        List<HomeGoodsItem> pics;

        public GridAdapter(List<HomeGoodsItem> items) {
            pics = items;
        }

        @Override
        public int getCount() {
            return pics == null ? 0 : pics.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            beanView holder = null;
            // A recycled view carries its holder in the tag, so the lookups and the added
            // ImageView happen only when a cell is first inflated.
            if (view != null && view.getTag() != null) {
                holder = (beanView) view.getTag();
            } else {
                view = View.inflate(ctx, R.layout.item_home_love, null);
                holder = new beanView();
                holder.ivlayout = (LinearLayout) view.findViewById(R.id.index_grid_item_iv);
                // The image view is built in code and added to the placeholder layout with a
                // computed height, so every cell gets the same fixed ratio.
                holder.imageView = new ImageView(ctx);
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Example: on a 1080-pixel-wide screen with density 3, 17dp is 51px, so the width
                // is (1080-51)/2 = 514 by integer division and the height is 514*3/4 = 385.
                int width = (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(17)) / 2; //每行两列
                int height = width * 3 / 4;//切割比例3/4
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                holder.ivlayout.addView(holder.imageView, layoutParams);
                holder.title = (TextView) view.findViewById(R.id.title);
                holder.price = (TextView) view.findViewById(R.id.price);
                holder.tolist = (TextView) view.findViewById(R.id.tolist);

                holder.tv_category = (TextView) view.findViewById(R.id.tv_category);
                holder.ll_category = (LinearLayout) view.findViewById(R.id.ll_category);

                view.setTag(holder);
            }
            final HomeGoodsItem picMod = pics.get(position);
            // The category strip is hidden when the item has no category name. Because views are
            // recycled, both branches must set visibility.
            if (TextUtils.isEmpty(picMod.CategoryName)) {
                holder.ll_category.setVisibility(View.GONE);
            } else {

                holder.ll_category.setVisibility(View.VISIBLE);
                holder.tv_category.setText(picMod.CategoryName);
            }
            ImageLoader.loadRoundedWithType(ctx, holder.imageView, picMod.ImgUrl, R.drawable.img_load_3_4, R.drawable.img_disable_3_4, DisplayUtils.dpToPx(3));
            holder.title.setText(picMod.Name);
            SpannableStringBuilder money = new SpannableStringBuilder("¥" + picMod.Price);
            // Applies size 15 from index 1 to three characters before the end, which skips the
            // currency sign. For example, a Price of "29.90" gives "¥29.90" with length 6, so the
            // span covers indexes 1 to 3, which is "29".
            SpanUtils2.setAbsoluteSize(money, 15, 1, money.length() - 3);
            holder.price.setText(money);
            // The link opens the goods list for this item's category. A tap anywhere else on the
            // cell opens the goods detail.
            holder.tolist.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodListActivity.toGoodList(ctx, picMod.CategoryName, picMod.CategoryId, null);
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoodDetailActivity.toGoodDetail(ctx, picMod.GoodsId);
                }
            });
            return view;
        }

        class beanView {
            LinearLayout ivlayout;
            ImageView imageView;
            TextView title;
            TextView price;
            TextView tolist;
            TextView tv_category;
            LinearLayout ll_category;

        }
    }


    /**
     * 搜索时加载猜你喜欢商品
     */
    private void initEmpty() {
        // Runs only for keyword searches. The other modes never show the search-empty panel that
        // holds this grid.
        if (!TextUtils.isEmpty(keyWord)) {
            x.http().get(new HomeGoodsParams(), new EmptyCallback() {
                @Override
                public void onSuccess(String result) {
                    HomeGoodsResp resp = GsonUtils.fromJson(result, HomeGoodsResp.class);
                    if (resp != null && resp.guess_you_like != null && resp.guess_you_like.items != null) {
                        // When there are more than six items, only a subList view of the first six
                        // is given to the grid.
                        if (resp.guess_you_like.items.size() > 6) {
                            List<HomeGoodsItem> items = resp.guess_you_like.items;
                            gv_love.setAdapter(new GridAdapter(items.subList(0, 6)));
                        } else {
                            gv_love.setAdapter(new GridAdapter(resp.guess_you_like.items));
                        }
                    }
                }
            });
        }
    }

    private void initView() {
        //listview宽度设置
        ViewGroup.LayoutParams layoutParams = lv_category.getLayoutParams();
        // The drawer list takes 64% of the screen width. For example, 1080px gives 691 after the
        // float result is truncated.
        layoutParams.width = (int) (DisplayUtils.getScreenWidth() * 0.64f);

        // The adapter starts with the fragment's categoryId selected. Its items arrive only with
        // the first response.
        category3Adapter = new Category3Adapter(categoryId);
        lv_category.setAdapter(category3Adapter);
        iv_toright.setVisibility(View.VISIBLE);
        ((AnimationDrawable) iv_toright.getDrawable()).start();
        //grid设置
        goods = new ArrayList<>();
        GoodListRecyclerAdapter goodListAdapter = new GoodListRecyclerAdapter(ctx, goods);
        // The span lookup and onFinished's loadMoreComplete both work through this wrapper, not
        // the inner adapter.
        adapter = new HeaderWrapperAdapter((RecyclerView.Adapter) goodListAdapter);
        final GridLayoutManager manager = new GridLayoutManager(ctx, 2, LinearLayoutManager.VERTICAL, false);
        //处理尾部view 占两格
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Only the final position reported by the wrapper spans both columns. For example,
                // with a count of 11, position 10 takes two spans and positions 0 to 9 take one.
                int itemCount = adapter.getItemCount();
                if (position == itemCount - 1) {
                    return 2;
                }
                return 1;
            }
        });
        gv_good.setLayoutManager(manager);
        gv_good.setAdapter(adapter);
        //滚动监听 top按钮
        gv_good.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // The check runs only when the scroll state changes. The button appears once the
                // first visible position is 8 or more, which is four two-column rows down.
                int max = layoutManager.findFirstVisibleItemPosition();
                backtop.setVisibility(max >= 8 ? View.VISIBLE : View.GONE);
            }
        });
        //间距
        GridOffsetsItemDecoration itemDecoration = new GridOffsetsItemDecoration(1);
        // Adds a 7dp vertical and 5dp horizontal gap between cells.
        itemDecoration.setVerticalItemOffsets(DisplayUtils.dpToPx(7));
        itemDecoration.setHorizontalItemOffsets(DisplayUtils.dpToPx(5));
        gv_good.addItemDecoration(itemDecoration);

        //刷新监听
        ptr_good.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Refresh restarts from page 1 and passes needClear, so the old list is replaced,
                // not extended.
                page = 1;
                loadData(true);
            }
        });
        //加载更多
        ptr_good.setLoadMoreEnable(true);
        ptr_good.setOnLoadMoreListener(new LoadMoreListener() {
            @Override
            public void loadMore() {
                // The page is raised before the request so getParams asks for the next one.
                // onFinished undoes this if the load fails.
                page++;
                loadData(false);
            }
        });

        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // While the drawer is open, the category tab is highlighted and the hint arrow is
                // hidden and its animation stopped.
                tv_category.setTextColor(getResources().getColor(R.color.btn_red));
                iv_category.setImageResource(R.drawable.screen_high);

                iv_toright.setVisibility(View.GONE);
                AnimationDrawable drawable = (AnimationDrawable) iv_toright.getDrawable();
                drawable.stop();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // The tab stays highlighted after closing only when isChecked reports a selection
                // other than the first sub-category.
                if (!category3Adapter.isChecked()) {
                    tv_category.setTextColor(gray4);
                }
                iv_toright.setVisibility(View.VISIBLE);
                ((AnimationDrawable) iv_toright.getDrawable()).start();
                iv_category.setImageResource(R.drawable.screen);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Load without the first-load extras. needClear decides whether the list is replaced or
     * extended.
     */
    private void loadData(final boolean needClear) {
        loadData(needClear, false);
    }


    /**
     * 获取请求参数
     */
    private GetGoodListParams getParams() {
        // The branches are checked in a fixed order: keyword, activity type, style or price,
        // ticket, then category. For example, an empty keyword with style 2 builds the style and
        // price request with the current page and sorts. The activity and ticket requests carry no
        // sort values.
        if (!TextUtils.isEmpty(keyWord)) {
            return new GetGoodListParams(keyWord, page, priceSort, SaleSort);
        } else if (activityType > 0) {
            return new GetGoodListParams(String.valueOf(activityType), page);
        } else if (style > 0 || price > 0) {
            return new GetGoodListParams(style, price, page, priceSort, SaleSort);
        } else if (ticket > 0) {
            return new GetGoodListParams(ticket, page);
        } else {
            return new GetGoodListParams(categoryId, page, styleId, priceSort, SaleSort);
        }

    }

    private void loadData(final boolean needClear, final boolean isFirst) {
        // The same param object is posted on the bus and sent, so the logged request matches the
        // one actually made.
        showWait();
        //获取参数
        final GetGoodListParams param = getParams();
        // A one-element array lets the anonymous callback set a flag that onFinished can read,
        // because captured locals must be effectively final.
        final boolean[] loaded = {false};
        x.http().get(param, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                // Posts the request text and the raw response on App.bus before parsing.
                App.bus.post(new TestService.HttpReqInfo(param.toString(), result));
                GoodListResp resp = GsonUtils.fromJson(result, GoodListResp.class);
                if (resp.isCorrect()) {
                    loaded[0] = true;
                    // Only refreshes and resets clear the list, so load-more results are appended
                    // after the items already held.
                    if (needClear) {
                        goods.clear();
                    }
                    tv_goodnum.setText("共有" + resp.totalnum + "件商品");
                    goods.addAll(resp.items);
                    img = resp.img;
                    ImageLoader.loadUrl(ctx, iv_backtop, resp.top_img);
                    ImageLoader.loadUrl(ctx, iv_downimg, resp.down_img);
                    adapter.notifyDataSetChanged();
                    // More pages are allowed while fewer items are held than totalnum reports. For
                    // example, with 40 held and a totalnum of 45, hasMore is true, and once 45 are
                    // held it becomes false.
                    setHasMore(goods.size() < resp.totalnum);
                    // The drawer items are set only by the first load, so picking a sub-category
                    // later does not replace the list being picked from.
                    if (isFirst) {
                        category3Adapter.setItems(resp.sonCate);
                    }
                }
            }

            @Override
            public void onFinished() {
                hideWait();
                // Only a failed load-more is rolled back. For example, if loading page 3 fails,
                // page returns to 2 so the next load-more asks for page 3 again. Refresh and reset
                // loads set page to 1 themselves.
                if (!loaded[0] && !needClear && !isFirst) {
                    page--;
                }
                ptr_good.refreshComplete();
                // The load-more footer is closed with the hasMore value last set by a successful
                // response.
                ptr_good.loadMoreComplete(hasMore());

                // When the list is empty, a search shows only the search-empty panel with its
                // guess-you-like grid. Other modes keep the count row and show the plain empty
                // panel.
                if (goods.size() == 0) {
                    if (!TextUtils.isEmpty(keyWord)) {
                        //搜索无商品
                        ll_goodnum.setVisibility(View.GONE);
                        ll_searchnone.setVisibility(View.VISIBLE);
                        ll_goodnone.setVisibility(View.GONE);
                    } else {
                        //普通无商品
                        ll_goodnum.setVisibility(View.VISIBLE);
                        ll_searchnone.setVisibility(View.GONE);
                        ll_goodnone.setVisibility(View.VISIBLE);
                    }
                } else {
                    //有商品
                    ll_searchnone.setVisibility(View.GONE);
                    ll_goodnone.setVisibility(View.GONE);
                    ll_goodnum.setVisibility(View.VISIBLE);

                }
            }
        });
    }

    /**
     * The price tab opens the price sort popup.
     */
    @Event(R.id.ll_price)
    private void toPrice(View view) {
        showPopPrice();
    }

    /**
     * The style tab opens the sales sort popup built by showPopStyle.
     */
    @Event(R.id.ll_style)
    private void toStyle(View view) {
        showPopStyle();
    }

    /**
     * Acts as a toggle: it closes the drawer if open, otherwise opens it.
     */
    @Event(R.id.ll_category)
    private void toCategory(View view) {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return;
        }
        drawer.openDrawer(Gravity.START);
    }

    @Event(R.id.backtop)
    private void toTop(View view) {
        // Jumps to the first item without animation.
        gv_good.scrollToPosition(0);
    }

    @Event(R.id.downimg)
    private void downimg(View view) {
        // There is nothing to save until a response has supplied image URLs.
        if (img == null || img.size() == 0) {
            ToastUtils.showShortToast("暂无商品图片");
            return;
        }
        // Saving to the gallery needs external storage write permission. If it is missing, it is
        // requested first, and a denial sends the user to the app's permission settings.
        if (XXPermissions.isHasPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            doDownimg();
        } else {
            ToastUtils.showShortToast("下载商品图片需要允许存储权限");
            // The cast requires ctx to be a BaseActivity here, or a ClassCastException is thrown.
            XXPermissions.with(((BaseActivity) ctx)).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> list, boolean b) {
                            doDownimg();
                        }

                        @Override
                        public void noPermission(List<String> list, boolean b) {
                            ToastUtils.showShortToast("下载商品图片需要允许存储权限");
                            XXPermissions.gotoPermissionSettings(ctx);
                        }
                    });
        }

    }

    /**
     * 下载图片
     */
    private void doDownimg() {
        // The dialog cannot be cancelled and its maximum is the URL count. It closes only after
        // every image has reported success or failure.
        final ProgressDialog alertDialog = new ProgressDialog(ctx);
        alertDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        alertDialog.setMessage("正在下载此系列全部图片...");
        alertDialog.setCancelable(false);// 不能取消
        alertDialog.setMax(img.size());
        alertDialog.show();
        // All loads start at once and finish in any order, so completion is judged only by the
        // shared progress count.
        for (int i = 0; i < img.size(); i++) {
            ImageLoader.loadBitmap(ctx, img.get(i), new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                    MediaFileUtils.saveImageWithPermission(ctx, resource);
                    // Each saved bitmap adds one to progress. When progress equals the URL count,
                    // the dialog is dismissed and the success toast is shown.
                    alertDialog.setProgress(alertDialog.getProgress() + 1);
                    if (alertDialog.getProgress() == img.size()) {
                        alertDialog.dismiss();
                        ToastUtils.showLongToast("已下载到相册");
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // A failed image still counts toward progress so the dialog can close. If the
                    // last image to finish fails, the dialog closes without the success toast. For
                    // example, with three URLs where the third to finish fails, the dialog closes
                    // with no toast.
                    alertDialog.setProgress(alertDialog.getProgress() + 1);
                    if (alertDialog.getProgress() == img.size()) {
                        alertDialog.dismiss();
                    }
                }
            });
        }
    }

    @Event(R.id.iv_found)
    private void toFind(View view) {
        // Opens MainActivity with 2, the same as toGood.
        MainActivity.toThis(ctx, 2);
    }

    @Event(R.id.iv_good)
    private void toGood(View view) {
        MainActivity.toThis(ctx, 2);
    }

    @Event(R.id.ib_open)
    private void toOpen(View view) {
        // Only opens the drawer. Unlike toCategory, it never closes it.
        drawer.openDrawer(Gravity.START);
    }

    /**
     * 显示销量排序弹框
     */
    public void showPopStyle() {
        // The popup is built once and reused, so row highlights and listeners persist between
        // openings. Later calls only show it. Tapping the half-transparent background dismisses
        // it.
        if (pop_sale == null) {
            View inflate = LayoutInflater.from(ctx).inflate(R.layout.pop_salesort, null);
            pop_sale = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.halftransparent));
            pop_sale.setBackgroundDrawable(dw);
            pop_sale.setTouchable(true);
            pop_sale.setOutsideTouchable(true);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopStyle();
                }
            });

            final TextView tv_default = (TextView) inflate.findViewById(R.id.tv_salesort_default);
            final TextView tv_aesc = (TextView) inflate.findViewById(R.id.tv_salesort_aesc);
            final TextView tv_desc = (TextView) inflate.findViewById(R.id.tv_salesort_desc);
            final ImageView iv_default = inflate.findViewById(R.id.iv_salesort_default);
            final ImageView iv_aesc = inflate.findViewById(R.id.iv_salesort_aesc);
            final ImageView iv_desc = inflate.findViewById(R.id.iv_salesort_desc);

            final int cgray = getResources().getColor(R.color.myfontb);
            final int cred = getResources().getColor(R.color.btn_red);
            // The default row clears only the sales sort. Any price sort chosen earlier stays in
            // effect.
            inflate.findViewById(R.id.ll_salesort_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_default.setTextColor(cred);
                    iv_default.setVisibility(View.VISIBLE);
                    tv_aesc.setTextColor(cgray);
                    iv_aesc.setVisibility(View.INVISIBLE);
                    tv_desc.setTextColor(cgray);
                    iv_desc.setVisibility(View.INVISIBLE);
                    SaleSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopStyle();
                }
            });
            // Each non-default row sets SaleSort, clears priceSort, and reloads from page 1 with
            // the list cleared.
            inflate.findViewById(R.id.ll_salesort_aesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_default.setTextColor(cgray);
                    iv_default.setVisibility(View.INVISIBLE);
                    tv_aesc.setTextColor(cred);
                    iv_aesc.setVisibility(View.VISIBLE);
                    tv_desc.setTextColor(cgray);
                    iv_desc.setVisibility(View.INVISIBLE);
                    SaleSort = 0;
                    priceSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopStyle();
                }
            });
            inflate.findViewById(R.id.ll_salesort_desc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_default.setTextColor(cgray);
                    iv_default.setVisibility(View.INVISIBLE);
                    tv_aesc.setTextColor(cgray);
                    iv_aesc.setVisibility(View.INVISIBLE);
                    tv_desc.setTextColor(cred);
                    iv_desc.setVisibility(View.VISIBLE);
                    SaleSort = 1;
                    priceSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopStyle();
                }
            });
            // On dismiss, each tab returns to gray unless its sort is set, so a chosen sort keeps
            // its tab red.
            pop_sale.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (SaleSort < 0) {
                        tv_style.setTextColor(gray4);
                    }
                    if (priceSort < 0) {
                        tv_price.setTextColor(gray4);
                    }
                    iv_style.setImageResource(R.drawable.screen);
                }
            });

        }
        // Showing highlights the sales tab and closes the drawer, so only one picker is open at a
        // time.
        if (!pop_sale.isShowing()) {

            ViewUtils.showPopupDropDown(pop_sale, divider, 0, 0);
            tv_style.setTextColor(getResources().getColor(R.color.btn_red));
            iv_style.setImageResource(R.drawable.screen_high);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            }
        }
    }

    public void hidePopStyle() {
        // Safe to call before the popup exists or while it is hidden.
        if (pop_sale != null && pop_sale.isShowing()) {
            pop_sale.dismiss();
        }
    }

    /**
     * 显示价格排序弹框
     */
    public void showPopPrice() {
        // Built once and reused like the sales popup. Every row here, including default, sets
        // SaleSort back to -1.
        if (pop_price == null) {
            View inflate = LayoutInflater.from(ctx).inflate(R.layout.pop_pricesort, null);
            pop_price = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.halftransparent));
            pop_price.setBackgroundDrawable(dw);
            pop_price.setTouchable(true);
            pop_price.setOutsideTouchable(true);
            inflate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hidePopPrice();
                }
            });
            final TextView tv_default = (TextView) inflate.findViewById(R.id.tv_pricesort_default);
            final TextView tv_aesc = (TextView) inflate.findViewById(R.id.tv_pricesort_aesc);
            final TextView tv_desc = (TextView) inflate.findViewById(R.id.tv_pricesort_desc);
            final ImageView iv_default = inflate.findViewById(R.id.iv_pricesort_default);
            final ImageView iv_aesc = inflate.findViewById(R.id.iv_pricesort_aesc);
            final ImageView iv_desc = inflate.findViewById(R.id.iv_pricesort_desc);


            final int cgray = getResources().getColor(R.color.myfontb);
            final int cred = getResources().getColor(R.color.btn_red);
            // The default row clears both sorts and reloads from page 1.
            inflate.findViewById(R.id.ll_pricesort_default).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_default.setTextColor(cred);
                    iv_default.setVisibility(View.VISIBLE);
                    tv_aesc.setTextColor(cgray);
                    iv_aesc.setVisibility(View.INVISIBLE);
                    tv_desc.setTextColor(cgray);
                    iv_desc.setVisibility(View.INVISIBLE);
                    priceSort = -1;
                    SaleSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopPrice();
                }
            });
            inflate.findViewById(R.id.ll_pricesort_aesc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_default.setTextColor(cgray);
                    iv_default.setVisibility(View.INVISIBLE);
                    tv_aesc.setTextColor(cred);
                    iv_aesc.setVisibility(View.VISIBLE);
                    tv_desc.setTextColor(cgray);
                    iv_desc.setVisibility(View.INVISIBLE);
                    priceSort = 0;
                    SaleSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopPrice();
                }
            });
            inflate.findViewById(R.id.ll_pricesort_desc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tv_default.setTextColor(cgray);
                    iv_default.setVisibility(View.INVISIBLE);
                    tv_aesc.setTextColor(cgray);
                    iv_aesc.setVisibility(View.INVISIBLE);
                    tv_desc.setTextColor(cred);
                    iv_desc.setVisibility(View.VISIBLE);
                    priceSort = 1;
                    SaleSort = -1;
                    page = 1;
                    loadData(true);
                    hidePopPrice();
                }
            });
            // Restores both tabs to gray unless their sorts are set, and resets the price icon.
            pop_price.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (priceSort < 0) {
                        tv_price.setTextColor(gray4);
                    }
                    if (SaleSort < 0) {
                        tv_style.setTextColor(gray4);
                    }
                    iv_price.setImageResource(R.drawable.screen);

                }
            });

        }
        // Highlights the price tab and closes the drawer whenever the popup is shown.
        if (!pop_price.isShowing()) {
            ViewUtils.showPopupDropDown(pop_price, divider, 0, 0);
            tv_price.setTextColor(getResources().getColor(R.color.btn_red));
            iv_price.setImageResource(R.drawable.screen_high);
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            }
        }
    }

    public void hidePopPrice() {
        // Does nothing when the popup was never built or is already hidden.
        if (pop_price != null && pop_price.isShowing()) {
            pop_price.dismiss();
        }
    }


    /**
     * Lists the sub-categories from the first response in the drawer. The selected row is matched
     * by cate_id against checkedId.
     */
    public class Category3Adapter extends BaseAdapter {

        /**
         * Starts as the fragment's categoryId and changes only on a row click.
         */
        private int checkedId;        //已选中的ID
        private ArrayList<GoodListResp.CateItem> items;

        public Category3Adapter(int checkId) {
            this.checkedId = checkId;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled through the holder in the tag, so every bind must reset the
            // colours and visibility for the selected and unselected states.
            if (view == null) {
                view = View.inflate(ctx, R.layout.item_category3, null);
                holder = new ViewHolder();
                holder.tv_category3 = (TextView) view.findViewById(R.id.tv_category3);
                holder.iv_category3 = (ImageView) view.findViewById(R.id.iv_category3);
                holder.view_category3 = view.findViewById(R.id.view_category3);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final int red = ctx.getResources().getColor(R.color.common_red);
            final int gray = ctx.getResources().getColor(R.color.myfontb);
            final GoodListResp.CateItem categoryItem = items.get(position);
            holder.tv_category3.setText(categoryItem.cate_name);
            // The selected row gets red text, a visible check icon and a red side bar. All other
            // rows are gray with the icon kept invisible.
            holder.tv_category3.setTextColor(categoryItem.cate_id == checkedId ? red : gray);
            holder.iv_category3.setVisibility(categoryItem.cate_id == checkedId ? View.VISIBLE : View.INVISIBLE);   //设置选中按钮可视
            holder.view_category3.setBackgroundColor(categoryItem.cate_id == checkedId ? red : gray); //设置竖列颜色

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sets the adapter's selection and the fragment's categoryId together, so the
                    // category branch of getParams requests the new id from page 1.
                    Category3Adapter.this.checkedId = categoryId = categoryItem.cate_id;
                    page = 1;
                    loadData(true);
                    notifyDataSetChanged();
                    if (activity != null) {
                        // The header title changes only when the host is a GoodListActivity.
                        activity.setHeadTitle(categoryItem.cate_name);
                    }
                    drawer.closeDrawer(Gravity.START);
                }
            });
            return view;
        }

        class ViewHolder {
            TextView tv_category3;
            ImageView iv_category3;
            View view_category3;
        }

        /**
         * True when the selection differs from the first item's id. For example, with ids [5, 8]
         * and checkedId 8 it is true. With no items it is false.
         */
        public boolean isChecked() {
            if (items == null || items.size() <= 0) {
                return false;
            }
            return checkedId != items.get(0).cate_id;
        }

        /**
         * Replaces the whole list and redraws. A null list shows zero rows.
         */
        public void setItems(ArrayList<GoodListResp.CateItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }
    }
}
