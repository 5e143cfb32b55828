/*
 * Shows the P2P introduction by hosting a WebFragment for the introduce URL in fl_content, with
 * back finishing the host activity.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseFragment;

import core.ApiUrls;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * P2P说明
 */
@ContentView(R.layout.fragment_p2pintroduce)
public class P2PIntroduceFragment extends BaseFragment {

    @Event(R.id.iv_back)
    private void back(View v) {
        ((P2PEnterActivity) ctx).finish();
    }

    @Event(R.id.tv_right)
    private void right(View v) {
        MainActivity.toThis(ctx, 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check stops a second WebFragment being added when the view is recreated and the
        // child manager has already restored the first one.
        if (getChildFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_content, WebFragment.newInstance(ApiUrls.AgreementUrls.getP2PIntroduceUrl())).commit();
        }
    }
}
