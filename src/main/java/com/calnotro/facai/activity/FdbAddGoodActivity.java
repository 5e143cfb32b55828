/*
 * Adds goods to the shop by browsing categories. loadData fetches the category list and adds one
 * tab per category. Selecting or reselecting a tab calls cateCheck, which fills the list header
 * with up to three recommended entries, builds the drawer's sub-category list and reloads goods
 * from page 1. loadGood reads the shared page and cate fields, so every caller sets both before
 * calling it. The end drawer lets the user check sub-categories and apply them as the filter, and
 * GoodAddedEvent removes the matching good from the list.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.adapter.WeiShopCateAdapter;
import com.calnotro.facai.adapter.WeiShopGoodAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.WeiShopGoodListRespData;
import com.calnotro.facai.bean.WeishopCateItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.WeishopCateParams;
import com.calnotro.facai.http.WeishopGoodListParams;
import com.calnotro.facai.utils.GsonUtils;
import com.squareup.otto.Subscribe;

import event.CateCheckEvent;
import event.GoodAddedEvent;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fdbaddgood)
public class FdbAddGoodActivity extends BaseActivity {
    @ViewInject(R.id.rv_list)
    private RecyclerView rv_list;
    @ViewInject(R.id.backtop)
    private ImageView backtop;
    @ViewInject(R.id.tabs)
    private TabLayout tabs;

    @ViewInject(R.id.tv_drawleft)private TextView tv_drawleft;
    @ViewInject(R.id.tv_drawright)private TextView tv_drawright;
    @ViewInject(R.id.drawer)private DrawerLayout drawer;
    @ViewInject(R.id.rv_cate)private RecyclerView rv_cate;
    /**
     * Rebuilt on every cateCheck and stays null until the first tab is selected.
     */
    private WeiShopCateAdapter cateAdapter;

    private WeiShopGoodAdapter goodAdapter;
    /**
     * Header view, inflated once in initView and added to goodAdapter, so data index i sits at
     * adapter position i+1.
     */
    private View head;
    private TextView top_tv1,top_tv2,top_tv3;
    private ImageView top_iv1,top_iv2,top_iv3;

    /**
     * Null until loadData succeeds; its indexes match tab positions because tabs are added in list
     * order.
     */
    private ArrayList<WeishopCateItem> cateList;

    /**
     * 1-based page number sent by loadGood; reset to 1 on every category change and moved by
     * load-more.
     */
    private int page = 1;
    /**
     * Category filter sent with the goods request: a single id from a tab or header entry, or
     * whatever getCheckedIds returns for the drawer.
     */
    private String cate;

    /**
     * Switches the screen to the category at the given tab position and loads its first page of
     * goods. With two recommended entries, slot 3 gets empty text and an empty image URL, and its
     * click is ignored because size > 2 fails.
     */
    private void cateCheck(int position){
        final ArrayList<WeishopCateItem> topList = cateList.get(position).recommend_list;
        // When recommend_list is null or empty, the header keeps the texts, images and click
        // listeners from the previously selected category.
        if (topList!=null && topList.size()>0) {
            top_tv1.setText(topList.get(0).cate_name);
            ImageLoader.loadUrl(ctx, top_iv1, topList.get(0).img);

            top_tv2.setText(topList.size() > 1 ? topList.get(1).cate_name : "");
            ImageLoader.loadUrl(ctx, top_iv2, topList.size() > 1 ? topList.get(1).img : "");

            top_tv3.setText(topList.size() > 2 ? topList.get(2).cate_name : "");
            ImageLoader.loadUrl(ctx, top_iv3, topList.size() > 2 ? topList.get(2).img : "");

            // No size check is needed here because the enclosing condition guarantees at least one
            // entry.
            head.findViewById(R.id.ll_top1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    page = 1;
                    cate = topList.get(0).cate_id + "";
                    loadGood(true);
                }
            });

            head.findViewById(R.id.ll_top2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList.size() > 1) {
                        page = 1;
                        cate = topList.get(1).cate_id + "";
                        loadGood(true);
                    }
                }
            });

            head.findViewById(R.id.ll_top3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (topList.size() > 2) {
                        page = 1;
                        cate = topList.get(2).cate_id + "";
                        loadGood(true);
                    }
                }
            });
        }

        // A new adapter each time, so the drawer lists only the sub-categories of this category.
        cateAdapter = new WeiShopCateAdapter(ctx, R.layout.item_weishop_cate2, cateList.get(position).cate);
        rv_cate.setAdapter(cateAdapter);


        // The top-level category id becomes the filter and the list is replaced from page 1.
        page = 1;
        cate = cateList.get(position).cate_id+"";
        loadGood(true);
    }

    /**
     * Must run before loadData: when the first tab is added it becomes selected and fires
     * onTabSelected, which loads the first category only if the listener is already registered.
     */
    private void initView() {
        setHeadTitle("添加商品");
        setRightText("更多");

        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);// 设置tablayout模式

        // Starts with no data; the header added below takes adapter position 0.
        goodAdapter = new WeiShopGoodAdapter(ctx, R.layout.item_weishop_good, null);
        goodAdapter.setEnableLoadMore(true);
        goodAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is bumped before the request. If it returns no items, the page stays
                // advanced and the next load-more asks for the page after it; a failed request
                // steps the page back.
                page++;
                loadGood(false);
            }
        });


        rv_list.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));
        rv_cate.setLayoutManager(new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false));

        rv_list.setAdapter(goodAdapter);

        backtop.setVisibility(View.GONE);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv_list.getLayoutManager();
                // Positions include the header, so the button appears once the last visible
                // position reaches 11, roughly the tenth good.
                backtop.setVisibility(layoutManager.findLastVisibleItemPosition() > 10 ? View.VISIBLE : View.GONE);
            }
        });

        //添加推荐
        head = View.inflate(ctx,R.layout.item_weishop_good_head,null);
        top_iv1 = (ImageView)head.findViewById(R.id.top_iv1);
        top_iv2 = (ImageView)head.findViewById(R.id.top_iv2);
        top_iv3 = (ImageView)head.findViewById(R.id.top_iv3);
        top_tv1 = (TextView)head.findViewById(R.id.top_tv1);
        top_tv2 = (TextView)head.findViewById(R.id.top_tv2);
        top_tv3 = (TextView)head.findViewById(R.id.top_tv3);
        // Opens the end drawer through the same path as the title bar's right text.
        head.findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FdbAddGoodActivity.this.onRightClick(null);
            }
        });
        goodAdapter.addHeaderView(head);

        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                cateCheck(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting the current tab also resets to page 1 and rebuilds the drawer list.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                cateCheck(tab.getPosition());
            }
        });
    }

    /**
     * Only onSuccess is overridden. On a correct response the list is stored and one tab per entry
     * is added in order, which starts the first load through the tab listener.
     */
    private void loadData(){
        x.http().get(new WeishopCateParams(), new EmptyCallback(){
            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<WeishopCateItem>> resp = GsonUtils.fromJson(result,new TypeToken<DataResp<ArrayList<WeishopCateItem>>>(){}.getType());
                if (resp.isCorrect()){
                    cateList = resp.data;
                    for (WeishopCateItem item:resp.data){
                        tabs.addTab(tabs.newTab().setText(item.cate_name));
                    }
                }
            }
        });
    }

    /**
     * needClear replaces the list; otherwise the new page is appended to it. A response with a
     * null or empty Item list empties the list when needClear is set, and otherwise leaves the
     * adapter and the load-more state untouched.
     */
    private void loadGood(final boolean needClear){
        // Paired with hideWait in onFinished.
        showWait();
        x.http().get(new WeishopGoodListParams(page,cate), new EmptyCallback(true){
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A first-page load leaves page at 1. A load-more undoes the page++ from the
                // listener and marks the load as failed.
                if (!needClear){
                    page--;
                    goodAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(String result) {
                DataResp<WeiShopGoodListRespData> resp = GsonUtils.fromJson(result,new TypeToken<DataResp<WeiShopGoodListRespData>>(){}.getType());
                if (resp.isCorrect()){
                    if (resp.data.Item!= null && resp.data.Item.size() > 0){
                        if (needClear){
                            goodAdapter.setNewData(resp.data.Item);
                        }else {
                            goodAdapter.addData(resp.data.Item);
                        }

                        // More pages exist while page < TotalPage. For example, page 2 of 3 gives
                        // loadMoreComplete, and page 3 of 3 gives loadMoreEnd.
                        setHasMore(page < resp.data.TotalPage);

                        if (hasMore()){
                            goodAdapter.loadMoreComplete();
                        }else {
                            goodAdapter.loadMoreEnd(true);
                        }
                    }else if (needClear){
                        goodAdapter.setNewData(null);
                    }
                }
            }
        });
    }

    /**
     * Views must be wired before the category request, whose response adds the tabs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadData();
    }

    @Event(R.id.backtop)
    private void toTop(View view){
        // Bound to the back-to-top image; position 0 is the header.
        rv_list.scrollToPosition(0);
    }

    @Subscribe
    public void addGoodComplete(GoodAddedEvent event){
        for (int i=0;i<goodAdapter.getData().size();i++){
            if (event.sysNo == goodAdapter.getData().get(i).SysNo){
                goodAdapter.getData().remove(i);
                // adapter positions are shifted by the header view
                goodAdapter.notifyItemRemoved(i+1);
                return;
            }
        }
    }

    @Subscribe
    public void cateCheckChange(CateCheckEvent event){
        cateAdapter.notifyDataSetChanged();
        if (cateAdapter.hasChecked()){
            tv_drawleft.setText("重置");
            tv_drawright.setEnabled(true);

            tv_drawleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cateAdapter.clearChecked();
                }
            });

            tv_drawright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(Gravity.END);
                    // The checked ids replace the tab's category as the filter, and the list
                    // reloads from page 1.
                    cate = cateAdapter.getCheckedIds();
                    page = 1;
                    loadGood(true);
                }
            });
        }else {
            tv_drawleft.setText("返回");
            tv_drawright.setEnabled(false);

            tv_drawleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawer.closeDrawer(Gravity.END);
                }
            });

            // Overwrites the apply listener set while something was checked, so the right button
            // does nothing now.
            tv_drawright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    @Override
    public void onRightClick(View view) {
        drawer.openDrawer(Gravity.END);
    }
}
