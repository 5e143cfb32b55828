/*
 * Handles the server reply to a favourite toggle started by CollectClickListener, reading the
 * good, holder and adapter from that listener. On a correct CommonResp it shows a toast, flips the
 * good's collect flag and redraws that row. The wait indicator shown before the request is hidden
 * in onFinished.
 */
package com.calnotro.facai.adapter;

import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

class CollectCallback extends EmptyCallback {
    final CollectClickListener clickListener;

    CollectCallback(CollectClickListener clickListener, boolean loadingDialog) {
        super(loadingDialog);
        this.clickListener = clickListener;
    }

    @Override
    public void onFinished() {
        ((BaseActivity) clickListener.adapter.context).hideWait();
    }

    @Override
    public void onSuccess(String result) {
        // The toast text is picked from the collect state before the flip below: an
        // already-collected good reports a removal, any other good reports an addition.
        CommonResp resp = GsonUtils.fromJson(result, CommonResp.class);
        if (resp.isCorrect()) {
            ToastUtils.showShortToast(clickListener.good.isCollect() ? "取消收藏成功" : "添加收藏成功");
            clickListener.good.setCollect(!clickListener.good.isCollect());
            // Redrawing the row reruns the adapter's convert, which swaps the heart icon to match
            // the flipped flag.
            clickListener.adapter.notifyItemChanged(clickListener.holder.getLayoutPosition());
        }
    }
}
