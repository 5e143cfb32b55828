/*
 * Lists P2P products in a pull-to-refresh ListView backed by P2PListAdapter2, with a radio group
 * choosing all, dianrong or ximu. initView wires the handlers and then checks one radio button.
 * That fires the checked-change listener, which sets type and sends the first list request.
 * onViewCreated separately fetches the list ad module content_41 for the adapter. The host's state
 * string, set by P2PHomeFragment, decides whether the radio group is shown or is replaced by a
 * fixed title with one tab preselected.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.adapter.P2PListAdapter2;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.HomeMod;
import com.calnotro.facai.bean.P2PADResp;
import com.calnotro.facai.bean.P2PListRespData;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PDianRongListParams;
import com.calnotro.facai.utils.GsonUtils;

import core.ApiUrls;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * P2P列表
 */
@ContentView(R.layout.fragment_p2plist)
public class P2PListFragment extends BaseFragment {

    @ViewInject(R.id.ptr_p2p)
    private PtrClassicFrameLayout ptr_p2p;
    @ViewInject(R.id.lv_p2plist)
    private ListView lv_p2plist;
    @ViewInject(R.id.rg_p2p)
    private RadioGroup rg_p2p;
    @ViewInject(R.id.rb_p2p_all)
    private RadioButton rb_p2p_all;
    @ViewInject(R.id.rb_p2p_dianrong)
    private RadioButton rb_p2p_dianrong;
    @ViewInject(R.id.rb_p2p_ximu)
    private RadioButton rb_p2p_ximu;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Created in initView before any request is sent, because both response callbacks write into
     * it.
     */
    private P2PListAdapter2 adapter;
    //列表类型:0-全部,1-点融,2-惜木
    private int type;
    /**
     * Sent with each list request; pull-to-refresh resets it to 1, and switching tabs leaves it as
     * it is.
     */
    private int page = 1;

    @Event(R.id.iv_back)
    private void back(View v) {
        ((P2PEnterActivity) ctx).finish();
    }

    @Event(R.id.tv_right)
    private void right(View v) {
        MainActivity.toThis(ctx, 0);
    }

    private void initView() {
        ptr_p2p.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                page = 1;
                loadList();
            }
        });
        adapter = new P2PListAdapter2(ctx);
        lv_p2plist.setAdapter(adapter);

        // The listener is registered before the setChecked calls below, so checking the initial
        // button triggers the first loadList.
        rg_p2p.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_p2p_all:
                        type = 0;
                        loadList();
                        break;
                    case R.id.rb_p2p_dianrong:
                        type = 1;
                        loadList();
                        break;
                    case R.id.rb_p2p_ximu:
                        type = 2;
                        loadList();
                        break;
                }
            }
        });

        // A state other than "all" or "dianrong", including "ximu", "none" or null, hides the
        // group and preselects the ximu tab.
        if (ctx instanceof P2PEnterActivity) {
            if ("all".equals(((P2PEnterActivity) ctx).getState())) {
                //表示全开通
                rg_p2p.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.GONE);
                rb_p2p_all.setChecked(true);
            } else {
                rg_p2p.setVisibility(View.GONE);
                tv_title.setVisibility(View.VISIBLE);
                if ("dianrong".equals(((P2PEnterActivity) ctx).getState())) {
                    rb_p2p_dianrong.setChecked(true);
                } else {
                    rb_p2p_ximu.setChecked(true);
                }
            }
        } else {
            // A host other than P2PEnterActivity always starts on the all tab.
            rb_p2p_all.setChecked(true);
        }
    }

    private void loadData() {
        RequestParams params = new RequestParams(ApiUrls.AdUrls.getP2PListAdUrl());
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                P2PADResp resp = GsonUtils.fromJson(result, P2PADResp.class);
                // If content_41 is missing or has no items, the adapter is never given an ad
                // module.
                HomeMod mod = resp.content_41;
                if (mod == null || mod.item == null || mod.item.size() <= 0) {
                    return;
                }
                adapter.setHomeMod(resp.content_41);
            }
        });
    }

    private void loadList() {
        P2PDianRongListParams params;
        // Type 0 uses the page-only constructor; type 1 passes false and type 2 passes true as the
        // first argument.
        if (type == 0) {
            params = new P2PDianRongListParams(page);
        } else if (type == 1) {
            params = new P2PDianRongListParams(false, page);
        } else {
            params = new P2PDianRongListParams(true, page);
        }
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<P2PListRespData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<P2PListRespData>>() {}.getType());
                // A failed response or null data leaves the adapter's current list and balance in
                // place.
                if (resp.isCorrect() && resp.data != null) {
                    adapter.setItemsAndBalance(resp.data.list, resp.data.bal_stat);
                }
            }

            @Override
            public void onFinished() {
                hideWait();
                ptr_p2p.refreshComplete();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadData();
    }
}
