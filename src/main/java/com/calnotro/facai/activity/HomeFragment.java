/*
 * Drives the home tab: a pull-to-refresh list whose HomeAdapter is filled piece by piece by five
 * independent GET requests (home data, packages, unread-message count, goods and flash sale). A
 * share-config fetch also runs once when the view is created. Each response updates only its own
 * part of the adapter, so the responses may arrive in any order. As the list scrolls past its
 * first row, the title bar and search box switch from a transparent white style to an opaque grey
 * one, and a back-to-top button fades in or out. A CountDownTimer, shared by initSeckill and
 * onDestroy, ticks the flash-sale countdown and fetches again when it runs out.
 */
package com.calnotro.facai.activity;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.adapter.HomeAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.HomeData;
import com.calnotro.facai.bean.HomeGoodsResp;
import com.calnotro.facai.bean.HomePack;
import com.calnotro.facai.bean.HomeSeckill;
import com.calnotro.facai.bean.MsgCountResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.HomeGoodsParams;
import com.calnotro.facai.http.HomeParams;
import com.calnotro.facai.http.IndexPackageParams;
import com.calnotro.facai.http.IndexSeckillParams;
import com.calnotro.facai.http.MsgCountParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.StatusBarUtils;
import com.calnotro.facai.utils.ViewUtils;
import com.squareup.otto.Subscribe;

import event.UserChangedEvent;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {
    /**
     * TAG is also the preferences key that stores the time of the last successful home-data load.
     */
    public static final String TAG = "HomeFragment";
    @ViewInject(R.id.sr_home)
    private SwipeRefreshLayout sr_home;
    @ViewInject(R.id.lv_home)
    private ListView lv_home;

    @ViewInject(R.id.backtop)
    private ImageView backtop;
    @ViewInject(R.id.ll_maintitle)
    private RelativeLayout ll_maintitle;
    @ViewInject(R.id.iv_msg)
    private ImageView iv_msg;
    @ViewInject(R.id.tv_message)
    private TextView tv_message;
    @ViewInject(R.id.view_shadow)
    private View view_shadow;
    @ViewInject(R.id.tv_search)
    private TextView tv_search;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;
    @ViewInject(R.id.ll_search)
    private LinearLayout ll_search;
    @ViewInject(R.id.view_msgtip)
    private View view_msgtip;

    private HomeAdapter adapter;

    @Event(R.id.backtop)
    private void backtop(View view) {
        lv_home.setSelection(0);
    }

    @Override
    public void fresh() {
        // The stored value must be a long, and the 0l default is boxed as a Long for the cast.
        // With nothing stored, the difference is huge and the data reloads. With a load at
        // t=100000 ms, a call at 150000 gives 50000 and nothing happens; a call at 170001 reloads.
        long l = (long) SpUtils.get(TAG, 0l);
        long current = System.currentTimeMillis();
        if ((current - l) > 60000) {
            loadData();
        }
    }

    @Subscribe
    public void freshUser(UserChangedEvent event) {
        // Called through the Otto bus when a UserChangedEvent is posted (LoginActivity.saveUser
        // posts one), so home is rebuilt for the current App.getUserLevel().
        loadData();
    }


    @Override
    public void onDestroy() {
        // Cancelling stops onTick from touching the adapter, and onFinish from starting another
        // fetch, after the fragment is destroyed.
        if (timer != null)
            timer.cancel();
        timer = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
        // Share config is fetched only here, not on refresh, and the raw response string is passed
        // to App unparsed.
        x
                .http()
                .get(new RequestParams(core.ApiUrls.AdUrls.shareConfigUrl()), new EmptyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        App.saveShare(result);
                    }
                });
    }

    private void initView() {
        // The button starts invisible; the scroll listener fades it in through showTop once the
        // list leaves its first row.
        backtop.setAlpha(0);
        adapter = new HomeAdapter(ctx);
        lv_home.setAdapter(adapter);
        sr_home.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ll_search.getLayoutParams();
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(ctx);
        // Adds the status bar height to the search bar's top margin by changing the existing
        // params object in place.
        params.topMargin += statusBarHeight;

        ViewUtils.setRoundedBackground(ll_search, Color.argb(76, 255, 255, 255));
        final int gray = ctx.getResources().getColor(R.color.myfont9);
        final int balck = ctx.getResources().getColor(R.color.myfont3);
        lv_home.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Records whether the back-to-top button is currently shown, so a fade runs only on a
            // change of state and not on every scroll callback.
            boolean show = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem 0 means the top row is still in view and keeps the transparent
                // style; index 1 or more switches to the opaque grey style.
                if (firstVisibleItem < 1) {
                    tv_search.setTextColor(Color.WHITE);
                    iv_search.setImageResource(R.drawable.icon_search_white);
                    view_shadow.setVisibility(View.GONE);
                    ll_maintitle.setBackgroundColor(Color.TRANSPARENT);
                    ViewUtils.setRoundedBackground(ll_search,
                            Color.argb(127, 255, 255, 255));
                    iv_msg.setImageResource(R.drawable.message_white);
                    tv_message.setTextColor(Color.WHITE);
                    if (show) {
                        show = false;
                        hideTop();
                    }
                } else {
                    tv_search.setTextColor(gray);
                    iv_search.setImageResource(R.drawable.icon_search_grey);
                    view_shadow.setVisibility(View.VISIBLE);
                    ll_maintitle.setBackgroundColor(Color.argb(242, 255, 255, 255));
                    ViewUtils.setRoundedBackground(ll_search,
                            Color.argb(25, 0, 0, 0));
                    iv_msg.setImageResource(R.drawable.message_gray);
                    tv_message.setTextColor(balck);
                    if (!show) {
                        show = true;
                        showTop();
                    }
                }
            }
        });
    }

    private void hideTop() {
        // Each fade starts from the full opposite alpha and lasts 640 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(backtop, "alpha", 1, 0);
        animator.setDuration(640);
        animator.start();
    }

    private void showTop() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(backtop, "alpha", 0, 1);
        animator.setDuration(640);
        animator.start();
    }

    private void loadData() {
        x
                .http()
                .get(new HomeParams(App.getUserLevel()), new EmptyCallback() {
                    @Override
                    public void onFinished() {
                        // onFinished stops the swipe spinner after success or error, but only this
                        // request does so, so the spinner can stop before the other four requests
                        // return.
                        sr_home.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(String result) {
                        HomeData homeData = GsonUtils.fromJson(result, HomeData.class);
                        adapter.setHomeData(homeData);
                        // The timestamp is written only on success, so after a failed load fresh()
                        // can retry at once.
                        SpUtils.put(TAG, System.currentTimeMillis());
                    }
                });
        x
                .http()
                .get(new IndexPackageParams(), new EmptyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        DataResp<ArrayList<HomePack>> resp = GsonUtils.fromJson(result, new TypeToken<
                                DataResp<ArrayList<HomePack>>>() {
                        }.getType());
                        // When data is missing, the adapter keeps the packages it already had.
                        if (resp.data != null) {
                            adapter.setPacks(resp.data);
                        }
                    }
                });
        x
                .http()
                .get(new MsgCountParams(), new EmptyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        MsgCountResp resp = GsonUtils.fromJson(result, MsgCountResp.class);
                        // The dot shows only when error is 0 and count is positive; any error or a
                        // zero count hides it.
                        if (resp.error == 0 && resp.count > 0) {
                            view_msgtip.setVisibility(View.VISIBLE);
                        } else {
                            view_msgtip.setVisibility(View.GONE);
                        }
                    }
                });
        x
                .http()
                .get(new HomeGoodsParams(), new EmptyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        HomeGoodsResp resp = GsonUtils.fromJson(result, HomeGoodsResp.class);
                        if (resp != null) {
                            adapter.setGoodsResp(resp);
                        }
                    }
                });
        // The flash-sale request is also started again by the timer's onFinish, so that section
        // refreshes on its own schedule apart from the other four requests.
        initSeckill();
    }

    private CountDownTimer timer;

    private void initSeckill() {
        x
                .http()
                .get(new IndexSeckillParams(), new EmptyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        DataResp<HomeSeckill> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<HomeSeckill>>() {
                        }.getType());
                        if (resp.data != null) {
                            adapter.setSeckill(resp.data);
                            // With no items, no timer is started, so an empty round is not fetched
                            // again until the next loadData.
                            if (resp.data.items != null && resp.data.items.size() > 0) {
                                // Any earlier timer is cancelled before it is replaced, so a
                                // refresh during a countdown does not leave two timers updating
                                // the same adapter.
                                if (timer != null) {
                                    timer.cancel();
                                }
                                timer = null;
                                // The duration is second_kill_time_left plus one second. For
                                // example, 59 seconds left gives a 60000 ms timer with 1000 ms
                                // ticks, and each tick passes the remaining milliseconds to the
                                // adapter. When the timer ends, onFinish fetches the next round.
                                timer = new CountDownTimer(1000l * (resp.data.second_kill_time_left + 1), 1000l) {
                                    @Override
                                    public void onTick(long l) {
                                        adapter.updateCountdown(l);
                                    }

                                    @Override
                                    public void onFinish() {
                                        initSeckill();
                                    }
                                };
                                timer.start();
                            }
                        }
                    }
                });
    }

    @Event(R.id.ll_search)
    private void toSearch(View view) {
        SearchActivity.toThis(ctx, 0);
    }

    @Event(R.id.iv_msg)
    private void toMsg(View view) {
        // The message centre opens only for a logged-in user; otherwise the method returns after
        // App.checkLogin.
        if (!App.checkLogin(ctx)) {
            return;
        }
        WebViewActivity.toThis(ctx, "消息中心", core.ApiUrls.AgreementUrls.messageCenterUrl());
    }
}
