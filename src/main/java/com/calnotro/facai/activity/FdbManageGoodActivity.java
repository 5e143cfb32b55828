/*
 * Shows one shop's goods as a paged list, loaded from the server and filtered by a top-level
 * category tab, by sub-categories checked in an end drawer, and by a status chosen from a header
 * popup. loadCate turns the categories into tabs. Selecting a tab runs cateCheck, which resets the
 * query state and calls loadGood. loadGood folds SKU rows into goods through dataConvert and then
 * replaces or appends the adapter data. The fields page, cate, status and singleChoice are the
 * query and mode state that these methods share. Batch and single-good operations send a modify
 * request, then update the affected goods in place and refresh their rows through notiGoodChange.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.jsetime.android.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.adapter.WeiShopSaleCateAdapter;
import com.calnotro.facai.adapter.WeiShopSaleGoodAdapter;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.FdbGoodShare;
import com.calnotro.facai.bean.WalletLogListResp;
import com.calnotro.facai.bean.WeiShopSaleGoodListRespData;
import com.calnotro.facai.bean.WeishopSaleCateItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AddallgoodParams;
import com.calnotro.facai.http.DelallgoodParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbStoreShareParams;
import com.calnotro.facai.http.WeiShopModifyGoodParams;
import com.calnotro.facai.http.WeishopSaleCateParams;
import com.calnotro.facai.http.WeishopSaleGoodListParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.widget.FdbGoodShareView;
import com.calnotro.facai.widget.ModifyWeiShopPriceDialog;
import com.squareup.otto.Subscribe;

import event.CateCheckEvent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import razerdp.basepopup.BasePopupWindow;

@ContentView(R.layout.activity_fdbmanagegood)
public class FdbManageGoodActivity extends BaseActivity {

    /**
     * Footer button of the drawer; cateCheckChange swaps its label and click handler depending on
     * whether any sub-category is checked.
     */
    @ViewInject(R.id.tv_drawleft)
    private TextView tv_drawleft;
    /**
     * Footer confirm button of the drawer; it is enabled, and applies the drawer selection, only
     * while the category adapter reports a checked item.
     */
    @ViewInject(R.id.tv_drawright)
    private TextView tv_drawright;

    /**
     * Sub-category list inside the drawer, filled by cateCheck with the items of the selected
     * tab's category.
     */
    @ViewInject(R.id.rv_cate)
    private RecyclerView rv_cate;

    /**
     * Bottom bar for single-choice mode; manage and onBackClick swap its visibility with ll_muti.
     */
    @ViewInject(R.id.ll_single)
    private LinearLayout ll_single;
    @ViewInject(R.id.ll_muti)
    private LinearLayout ll_muti;
    /**
     * One tab per top-level category, added in cateList order, so a tab position is also an index
     * into cateList.
     */
    @ViewInject(R.id.tabs)
    private TabLayout tabs;
    @ViewInject(R.id.rv_list)
    private RecyclerView rv_list;
    /**
     * tv_left and ib_left are swapped with each other in the same way as the two bottom bars when
     * the mode changes.
     */
    @ViewInject(R.id.tv_left)
    private TextView tv_left;

    @ViewInject(R.id.ib_left)
    private ImageButton ib_left;

    /**
     * Back-to-top button; the scroll listener in initView shows it only after the list has
     * scrolled far enough.
     */
    @ViewInject(R.id.backtop)
    private ImageView backtop;

    @ViewInject(R.id.drawer)
    private DrawerLayout drawer;

    private WeiShopSaleCateAdapter cateAdapter;
    private WeiShopSaleGoodAdapter goodAdapter;
    /**
     * Status filter sent with every goods request; cateCheck resets it to 0 and cateChange sets it
     * to the key picked in SaleGoodPop.
     */
    private int status;

    /**
     * Price multiplier as a percentage chosen in the sync popup, e.g. 150 is sent as 1.5; the
     * value 0 marks that the custom entry is selected.
     */
    public int multiple = 150;
    /**
     * Raw text of the custom multiplier, kept up to date on every edit and parsed only when the
     * add button is tapped.
     */
    private String diy = "";
    /**
     * Sync popup, built once by sync() and then reused, so its radio and text state persists
     * between openings.
     */
    private PopupWindow popup;
    /**
     * Page number for loadGood, starting at 1; it is incremented before a load-more request and
     * decremented again if that request fails.
     */
    private int page = 1;
    /**
     * Status filter popup, rebuilt on each category change; it stays null until the first tab is
     * selected, so onRightClick does nothing before then.
     */
    private BasePopupWindow pop;
    /**
     * Category filter sent to the server: either one cate_id as text from a tab, or the drawer's
     * getCheckedIds result; it is null until a tab is chosen.
     */
    private String cate;
    /**
     * True in single-choice mode and false in multi-select mode; dataConvert copies it onto every
     * good it builds.
     */
    private boolean singleChoice = true;
    /**
     * Categories from the last successful loadCate, indexed the same way as the tabs.
     */
    private ArrayList<WeishopSaleCateItem> cateList;
    @Event(R.id.iv_right)
    private void add(View view) {
        startActivity(new Intent(ctx, FdbAddGoodActivity.class));
    }

    /**
     * Runs for both selected and reselected tabs. The page and status are reset so the new
     * category starts from its first page with no status filter. A fresh SaleGoodPop drops the old
     * red highlight. The drawer list is replaced right away, while the goods arrive later through
     * the asynchronous loadGood.
     */
    private void cateCheck(int pos) {
        page = 1;
        status = 0;
        // Appending an empty string turns the numeric cate_id into the string form that
        // WeishopSaleGoodListParams takes.
        cate = cateList.get(pos).cate_id + "";
        pop = new SaleGoodPop(ctx);
        loadGood(true);
        cateAdapter.setNewData(cateList.get(pos).cate_item);
    }

    @ViewInject(R.id.cb_all)
    private CheckBox cb_all;

    /**
     * Reads the checkbox after the click has toggled it and pushes that state onto every good held
     * in the adapter.
     */
    @Event(R.id.cb_all)
    private void checkAll(View view) {
        goodAdapter.setAllChecked(cb_all.isChecked());
    }

    @Event(R.id.tv_drawopen)
    private void drawopen(View view) {
        drawer.openDrawer(Gravity.END);
    }

    /**
     * Wires the sync popup view; it is called once, when sync() creates the popup. The radio
     * buttons are not in a shared group, so each click sets multiple and then re-checks all four,
     * leaving exactly the clicked one checked.
     */
    private void initPopup(View view) {

        final RadioButton rb_150 = view.findViewById(R.id.rb_150);
        final RadioButton rb_200 = view.findViewById(R.id.rb_200);
        final RadioButton rb_300 = view.findViewById(R.id.rb_300);
        final RadioButton rb_diy = view.findViewById(R.id.rb_diy);
        View.OnClickListener oler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rb_150:
                        multiple = 150;
                        break;
                    case R.id.rb_200:
                        multiple = 200;
                        break;
                    case R.id.rb_300:
                        multiple = 300;
                        break;
                    case R.id.rb_diy:
                        // 0 is used only as the marker for the custom option; the add handler then
                        // reads diy instead of multiple.
                        multiple = 0;
                        break;
                }
                rb_150.setChecked(multiple == 150);
                rb_200.setChecked(multiple == 200);
                rb_300.setChecked(multiple == 300);
                rb_diy.setChecked(multiple == 0);
            }
        };
        rb_150.setOnClickListener(oler);
        rb_200.setOnClickListener(oler);
        rb_300.setOnClickListener(oler);
        rb_diy.setOnClickListener(oler);
        // Marks 150 at creation to match the initial value of multiple; later openings keep
        // whatever the user picked.
        rb_150.setChecked(true);

        EditText et_diy = view.findViewById(R.id.et_diy);
        et_diy.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                diy = editable.toString();
            }
        });
        view.findViewById(R.id.iv_fdb_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        // Works out the multiplier m before sending the request. For a preset, m is multiple /
        // 100, so 200 gives 2.0. For custom input, empty or non-numeric text makes parseDouble
        // throw, m stays 0, and the toast asks for a value; the text "0" is rejected in the same
        // way.
        view.findViewById(R.id.tv_onekeyadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double m = 0;
                if (rb_diy.isChecked()) {
                    try {
                        m = Double.parseDouble(diy);
                    } catch (Exception e) {
                    }
                    if (m == 0) {
                        ToastUtils.showShortToast("请填写自定义倍数");
                        return;
                    }
                } else {
                    // Dividing by 100f gives a float that is widened to double, e.g. 150 gives
                    // 1.5.
                    m = multiple / 100f;
                }
                showWait();
                // Sends the user's SysNo and the multiplier. On success the popup closes and the
                // list reloads from page 1 with the current cate and status.
                x.http().get(new AddallgoodParams(App.getUserModel().SysNo, m), new EmptyCallback() {

                    @Override
                    public void onFinished() {
                        hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {
                        CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                        // If the response is not correct, nothing changes on screen: no toast is
                        // shown and the popup stays open.
                        if (resp.isCorrect()) {
                            ToastUtils.showShortToast("同步商品成功");
                            popup.dismiss();
                            page = 1;
                            loadGood(true);
                        }
                    }
                });
            }
        });
        view.findViewById(R.id.tv_onekeydel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fires the delete-all request as soon as the button is tapped; on success it
                // follows the same close-and-reload path as the add button.
                showWait();
                x.http().get(new DelallgoodParams(App.getUserModel().SysNo), new EmptyCallback() {

                    @Override
                    public void onFinished() {
                        hideWait();
                    }

                    @Override
                    public void onSuccess(String result) {
                        CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                        if (resp.isCorrect()) {
                            ToastUtils.showShortToast("清除商品成功");
                            popup.dismiss();
                            page = 1;
                            loadGood(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds both adapters with no data and attaches the listeners. No tabs exist yet: loadCate
     * adds them later, and TabLayout selects the first tab it is given, which fires onTabSelected
     * and starts the first goods load.
     */
    private void initView() {
        setHeadTitle("商品管理");
        setRightText("状态");

        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);

        goodAdapter = new WeiShopSaleGoodAdapter(ctx, null);
        goodAdapter.setEnableLoadMore(true);
        // The page is advanced before the request; if the request fails, loadGood's onError steps
        // it back so the same page is asked for again.
        goodAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                loadGood(false);
            }
        });
        rv_list.setLayoutManager(new LinearLayoutManager(ctx, OrientationHelper.VERTICAL, false));
        rv_cate.setLayoutManager(new LinearLayoutManager(ctx, OrientationHelper.VERTICAL, false));
        rv_list.setAdapter(goodAdapter);
        cateAdapter = new WeiShopSaleCateAdapter(ctx, R.layout.item_weishop_cate2, null);
        rv_cate.setAdapter(cateAdapter);

        backtop.setVisibility(View.GONE);
        rv_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // findLastVisibleItemPosition is zero-based, so the button appears once the 12th
                // row (index 11) or any later row is on screen.
                LinearLayoutManager layoutManager = (LinearLayoutManager) rv_list.getLayoutManager();

                backtop.setVisibility(layoutManager.findLastVisibleItemPosition() > 10 ? View.VISIBLE : View.GONE);
            }
        });
        // Registered here, before loadCate runs, so the automatic selection of the first added tab
        // reaches cateCheck.
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                cateCheck(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reselecting the current tab reloads it and also clears any status filter.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                cateCheck(tab.getPosition());
            }
        });
    }

    /**
     * Switches to multi-select mode by swapping the bottom bars and the left header controls and
     * telling every good in the adapter to use multi-select.
     */
    @Event(R.id.ll_multi)
    private void manage(View view) {
        singleChoice = false;
        ll_single.setVisibility(View.GONE);
        ll_muti.setVisibility(View.VISIBLE);
        tv_left.setVisibility(View.VISIBLE);
        ib_left.setVisibility(View.GONE);
        goodAdapter.setAllSingleChoice(singleChoice);
        cb_all.setChecked(true);
    }

    /**
     * All three batch handlers act only on the goods that the adapter currently reports as
     * checked.
     */
    @Event(R.id.ll_multi_oper1)
    private void oper11(View view) {
        putaway(true, goodAdapter.getCheckedGoods());
    }

    @Event(R.id.ll_multi_oper2)
    private void oper12(View view) {
        putaway(false, goodAdapter.getCheckedGoods());
    }

    @Event(R.id.ll_multi_oper3)
    private void oper13(View view) {
        stopSale(goodAdapter.getCheckedGoods());
    }

    /**
     * Builds the popup on first use and reuses it afterwards. It is full-screen with a transparent
     * background, and it is touchable, outside-touchable and focusable so it can take input and be
     * closed from outside or with the back key.
     */
    @Event(R.id.tv_sync)
    private void sync(View view) {
        if (popup != null) {
            popup.showAtLocation(drawer, Gravity.BOTTOM, 0, 0);
        } else {
            View contentView = View.inflate(ctx, R.layout.dialog_fdb_onkey, null);
            popup = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popup.setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));
            popup.setAnimationStyle(R.style.PopupScaleAnimation);
            popup.setTouchable(true);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            initPopup(contentView);
            popup.showAtLocation(drawer, Gravity.BOTTOM, 0, 0);
        }
    }

    @Event(R.id.backtop)
    private void toTop(View view) {
        rv_list.scrollToPosition(0);
    }

    /**
     * Called by SaleGoodPop; it keeps the current cate, restarts from page 1 and filters by the
     * picked status key.
     */
    public void cateChange(WalletLogListResp.KeyValue item) {
        page = 1;
        status = item.key;
        loadGood(true);
    }

    /**
     * Otto handler for CateCheckEvent. It redraws the drawer list and rebinds both footer buttons.
     * With any item checked, the left button resets the checks and the right button closes the
     * drawer and loads goods for the checked ids. With nothing checked, the left button only
     * closes the drawer and the right button is disabled with an empty handler.
     */
    @Subscribe
    public void cateCheckChange(CateCheckEvent event) {
        cateAdapter.notifyDataSetChanged();

        if (cateAdapter.hasChecked()) {
            tv_drawleft.setText("重置");
            tv_drawright.setEnabled(true);
            tv_drawleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cateAdapter.clearChecked();
                }
            });
            tv_drawright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.closeDrawer(Gravity.END);
                    // The drawer selection replaces the tab's single cate_id while the current
                    // status filter is kept.
                    cate = cateAdapter.getCheckedIds();
                    page = 1;
                    loadGood(true);
                }
            });
        } else {
            tv_drawleft.setText("返回");
            tv_drawright.setEnabled(false);
            tv_drawleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawer.closeDrawer(Gravity.END);
                }
            });
            tv_drawright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
    }

    // 将相邻且 goods_id 相同的 SKU 合并为同一商品
    public ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> dataConvert(ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleSku> data) {
        // Only consecutive rows are merged. For goods_id values 5, 5, 7, 5 this gives three goods:
        // 5 with two SKUs, then 7, then 5 again. A null or empty input gives an empty list.
        ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods = new ArrayList<>();
        if (data != null && data.size() > 0) {
            goods.add(data.get(0).convertGood());
            for (int i = 1; i < data.size(); i++) {
                WeiShopSaleGoodListRespData.WeiShopSaleGood good = goods.get(goods.size() - 1);
                if (data.get(i).goods_id == good.goods_id) {
                    good.addSku(data.get(i));
                } else {
                    goods.add(data.get(i).convertGood());
                }
            }
        }
        // Stamps the current mode on newly loaded goods so that appended pages match what
        // setAllSingleChoice already applied to the rows on screen.
        for (WeiShopSaleGoodListRespData.WeiShopSaleGood good : goods) {
            good.singleChoice = singleChoice;
        }
        return goods;
    }

    /**
     * Linear search by goods_id; only the first matching row is redrawn, and an unknown id does
     * nothing.
     */
    public void notiGoodChange(int goodId) {
        for (int i = 0; i < goodAdapter.getData().size(); i++) {
            if (goodId == goodAdapter.getItem(i).goods_id) {
                goodAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * In multi-select mode a back press only returns to single-choice mode. view can be null when
     * the call comes from onKeyDown.
     */
    @Override
    public void onBackClick(View view) {
        if (singleChoice) {
            super.onBackClick(view);
        } else {
            singleChoice = true;
            ll_single.setVisibility(View.VISIBLE);
            ll_muti.setVisibility(View.GONE);
            goodAdapter.setAllSingleChoice(singleChoice);
            tv_left.setVisibility(View.GONE);
            ib_left.setVisibility(View.VISIBLE);

        }
    }

    /**
     * initView has to run before loadCate so that the tab listener exists when the first tab is
     * added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        loadCate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // onBackClick handles every back key press, and super.onKeyDown is skipped for it. In
        // single-choice mode the activity is closed by onBackClick.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键按标题栏返回处理
            onBackClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the status popup anchored under the header's right text; before any tab has been
     * selected pop is null and the tap is ignored.
     */
    @Override
    public void onRightClick(View view) {
        if (pop != null) {
            pop.showPopupWindow(findViewById(R.id.tv_right));
        }
    }

    /**
     * On success it stores the list and adds the tabs in the same order, so tab positions match
     * cateList indexes. On failure no tabs are added and no goods load is started.
     */
    private void loadCate() {
        showWait();
        x.http().get(new WeishopSaleCateParams(), new EmptyCallback() {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<WeishopSaleCateItem>> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<WeishopSaleCateItem>>>() {
                }.getType());
                if (resp.isCorrect()) {
                    cateList = resp.data;
                    for (WeishopSaleCateItem catebase : resp.data) {
                        tabs.addTab(tabs.newTab().setText(catebase.cate_name));
                    }
                }
            }
        });
    }

    /**
     * Reads page, cate and status at the moment of the call. needClear true replaces the list
     * (first page or a filter change), and false appends to it (load more).
     */
    private void loadGood(boolean needClear) {
        showWait();
        x.http().get(new WeishopSaleGoodListParams(page, cate, status), new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Only a failed load-more rolls back the page and marks the footer as failed; a
                // failed first-page load leaves the current list untouched.
                if (!needClear){
                    page--;
                    goodAdapter.loadMoreFail();
                }
            }

            @Override
            public void onSuccess(String result) {
                DataResp<WeiShopSaleGoodListRespData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<WeiShopSaleGoodListRespData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    // If the response has no Item list, neither the data nor the load-more state
                    // is changed.
                    if (resp.data.Item != null) {
                        if (needClear) {
                            goodAdapter.setNewData(dataConvert(resp.data.Item));
                        } else {
                            goodAdapter.addData(dataConvert(resp.data.Item));
                        }
                        // More pages remain while page < TotalPage: on page 2 of 3 the footer is
                        // reset for another load, and on page 3 of 3 loadMoreEnd(true) ends
                        // paging.
                        setHasMore(page < resp.data.TotalPage);
                        if (hasMore()) {
                            goodAdapter.loadMoreComplete();
                        } else {
                            goodAdapter.loadMoreEnd(true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends isunder as 1 when putaway is true and 0 otherwise. After success it updates each good
     * locally and redraws its row, so the list keeps its position without a reload.
     */
    public void putaway(boolean putaway, ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods) {
        WeiShopModifyGoodParams weiShopModifyGoodParams = new WeiShopModifyGoodParams(goods);
        weiShopModifyGoodParams.addParameter("isunder", putaway ? 1 : 0);
        showWait();
        x.http().get(weiShopModifyGoodParams, new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast(putaway ? "上架成功" : "下架成功");
                    for (WeiShopSaleGoodListRespData.WeiShopSaleGood good : goods) {
                        good.setPutaway(putaway);
                        notiGoodChange(good.goods_id);
                    }
                }
            }
        });
    }

    /**
     * Marks the given goods as stopped with status 1; on success each good is updated in place and
     * its row is redrawn.
     */
    public void stopSale(ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods) {
        WeiShopModifyGoodParams weiShopModifyGoodParams = new WeiShopModifyGoodParams(goods);
        weiShopModifyGoodParams.addParameter("status", 1);
        showWait();
        x.http().get(weiShopModifyGoodParams, new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("停售成功");
                    for (WeiShopSaleGoodListRespData.WeiShopSaleGood good : goods) {
                        good.setStopSale();
                        notiGoodChange(good.goods_id);
                    }
                }
            }
        });
    }

    /**
     * Requests a stock sync with stock 1 for the given goods; on success each good is flagged as
     * synced and its row is redrawn.
     */
    public void syncStock(ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods) {
        WeiShopModifyGoodParams weiShopModifyGoodParams = new WeiShopModifyGoodParams(goods);
        weiShopModifyGoodParams.addParameter("stock", 1);
        x.http().get(weiShopModifyGoodParams, new EmptyCallback(true) {

            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
                if (resp.isCorrect()) {
                    ToastUtils.showShortToast("同步库存成功");
                    for (WeiShopSaleGoodListRespData.WeiShopSaleGood good : goods) {
                        good.setSync(true);
                        notiGoodChange(good.goods_id);
                    }
                }
            }
        });
    }

    /**
     * Requires a non-empty list and uses only the first good's id. On a correct response that
     * carries data, it opens the share sheet with the returned url, title, description and
     * picture.
     */
    public void toShare(ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods) {
        ((BaseActivity) ctx).showWait();
        FdbStoreShareParams params = new FdbStoreShareParams(goods.get(0).goods_id);

        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<FdbGoodShare> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<FdbGoodShare>>() {
                }.getType());
                if (resp.isCorrect() && resp.data != null) {
                    FdbGoodShareView shareView = new FdbGoodShareView();
                    shareView.setData(resp.data.url, resp.data.title, resp.data.describe, resp.data.pic);
                    shareView.show(((BaseActivity) ctx).getSupportFragmentManager());
                }


            }
        });
    }


    /**
     * Status filter popup with three fixed entries, each a TextView laid out with weight 1 and
     * height 0 so all three share the container height equally. A tap highlights the entry, closes
     * the popup and passes the entry to the host activity.
     */
    public static class SaleGoodPop extends BasePopupWindow {

        public Context ctx;
        public List<TextView> tvs;
        public int red;
        public int black;

        public SaleGoodPop(Context context) {
            super((Activity) context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.ctx = context;
            red = context.getResources().getColor(R.color.common_red);
            black = context.getResources().getColor(R.color.myfont5);
            ViewGroup contianer = (LinearLayout) findViewById(R.id.popup_contianer);
            ArrayList<WalletLogListResp.KeyValue> sys = new ArrayList<>();
            sys.add(new WalletLogListResp.KeyValue(6001, "上架中"));
            sys.add(new WalletLogListResp.KeyValue(6002, "已下架"));
            sys.add(new WalletLogListResp.KeyValue(6003, "已停售"));

            // One LayoutParams instance is shared by all three TextViews because they are sized
            // identically.
            LinearLayout.LayoutParams lp_tv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            tvs = new ArrayList<>();
            for (int i = 0; i < sys.size(); i++) {
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(13);
                tv.setTextColor(black);
                // Copied into a final local so that each click listener captures its own entry.
                final WalletLogListResp.KeyValue item = sys.get(i);
                tv.setText(item.value);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        check(item);
                    }
                });
                tvs.add(tv);
                contianer.addView(tv, lp_tv);
            }
        }

        /**
         * Picks the entry to highlight by comparing label text, not keys; cateChange is called
         * only when the popup was built with a FdbManageGoodActivity context.
         */
        public void check(WalletLogListResp.KeyValue item) {
            for (TextView tv : tvs) {
                tv.setTextColor(tv.getText().toString().equals(item.value) ? red : black);
            }
            dismiss();
            if (ctx instanceof FdbManageGoodActivity) {
                ((FdbManageGoodActivity) ctx).cateChange(item);
            }
        }

        @Override
        public View onCreatePopupView() {
            return createPopupById(R.layout.pop_salegood);
        }

        @Override
        public View initAnimaView() {
            return getPopupWindowView().findViewById(R.id.popup_contianer);
        }

        /**
         * Scales in from 0 to full size around the view's top-right corner (pivot x 1, pivot y 0,
         * both relative to itself), fades in with the default alpha animation, and decelerates.
         */
        @Override
        protected Animation initShowAnimation() {
            AnimationSet set = new AnimationSet(true);
            Animation scaleAnimation = getScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            set.addAnimation(scaleAnimation);
            set.addAnimation(getDefaultAlphaAnimation());
            set.setInterpolator(new DecelerateInterpolator());
            return set;
        }

        /**
         * Returning null gives the popup no separate view whose tap closes it.
         */
        @Override
        public View getClickToDismissView() {
            return null;
        }

    }

    /**
     * Operation menu for a single good. One shared listener handles all six entries: it closes the
     * menu, wraps the good in a one-element list so the activity's batch methods can be reused,
     * and dispatches on the clicked view id. It acts only when the context is a
     * FdbManageGoodActivity.
     */
    public static class GoodOperPop extends BasePopupWindow {

        public Context ctx;
        public WeiShopSaleGoodListRespData.WeiShopSaleGood good;
        public View.OnClickListener listener;

        public GoodOperPop(Context context, WeiShopSaleGoodListRespData.WeiShopSaleGood item) {
            super((Activity) context, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            this.ctx = context;
            this.good = item;
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                    if (ctx instanceof FdbManageGoodActivity) {
                        FdbManageGoodActivity fdbManageGoodActivity = (FdbManageGoodActivity) ctx;
                        ArrayList<WeiShopSaleGoodListRespData.WeiShopSaleGood> goods = new ArrayList<>();
                        goods.add(good);
                        switch (view.getId()) {
                            case R.id.ll_oper1:
                                fdbManageGoodActivity.putaway(true, goods);
                                break;
                            case R.id.ll_oper2:
                                fdbManageGoodActivity.putaway(false, goods);
                                break;
                            case R.id.ll_oper3:
                                fdbManageGoodActivity.stopSale(goods);
                                break;
                            case R.id.ll_oper4:
                                // Price editing makes no request here; the dialog receives the
                                // good and handles the change itself.
                                ModifyWeiShopPriceDialog priceDialog = new ModifyWeiShopPriceDialog();
                                priceDialog.setData(goods.get(0));
                                priceDialog.show(((FdbManageGoodActivity) GoodOperPop.this.ctx).getSupportFragmentManager(), "ModifyWeiShopPriceDialog");
                                break;
                            case R.id.ll_oper5:
                                fdbManageGoodActivity.syncStock(goods);
                                break;

                            case R.id.ll_oper6:
                                fdbManageGoodActivity.toShare(goods);
                                break;
                        }
                    }
                }
            };
            findViewById(R.id.ll_oper1).setOnClickListener(listener);
            findViewById(R.id.ll_oper2).setOnClickListener(listener);
            findViewById(R.id.ll_oper3).setOnClickListener(listener);
            findViewById(R.id.ll_oper4).setOnClickListener(listener);
            findViewById(R.id.ll_oper5).setOnClickListener(listener);
            findViewById(R.id.ll_oper6).setOnClickListener(listener);
        }

        @Override
        public View onCreatePopupView() {
            return createPopupById(R.layout.pop_salegoodoper);
        }

        @Override
        public View getClickToDismissView() {
            return null;
        }

        /**
         * Returning null for the animated view and for the show animation means this menu gets no
         * custom show animation.
         */
        @Override
        public View initAnimaView() {
            return null;
        }

        @Override
        protected Animation initShowAnimation() {
            return null;
        }

        /**
         * Only delegates to the base implementation, with no change in behavior.
         */
        @Override
        public void showPopupWindow(View parent) {
            super.showPopupWindow(parent);
        }
    }
}
