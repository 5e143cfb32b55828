/*
 * Click handler for the heart icon in a GoodListRecyclerAdapter row. After a login check it shows
 * the host activity's wait indicator and sends a CollectParams GET through xUtils, with a
 * CollectCallback that reports back into this listener.
 */
package com.calnotro.facai.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.GoodItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.CollectParams;

import org.xutils.x;

class CollectClickListener implements View.OnClickListener {
    final GoodListRecyclerAdapter adapter;
    final GoodItem good;
    final BaseViewHolder holder;

    CollectClickListener(GoodListRecyclerAdapter adapter, GoodItem good, BaseViewHolder holder) {
        this.adapter = adapter;
        this.good = good;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // A failed login check ends the click before any request is sent or the wait is shown.
        if (!App.checkLogin(adapter.context)) return;
        ((BaseActivity) adapter.context).showWait();
        // The good's id and its current collect state go into the request; the true flag is passed
        // on to EmptyCallback.
        x.http().get(new CollectParams(good.SysNo, good.isCollect()), new CollectCallback(this, true));
    }
}
