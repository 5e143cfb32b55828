/*
 * Lists the user's loans: onCreate attaches P2PListAdapter and calls loadData, which fills the
 * adapter from the home request when the response is correct. After the request ends, whether it
 * succeeded or not, showGuide may display a two-step guide overlay, once, tracked by the p2p_guide
 * flag in SpUtils.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.adapter.P2PListAdapter;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PHomeParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ViewUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2phome)
public class P2PHomeActivity extends BaseActivity {

    @ViewInject(R.id.lv_p2plist)
    private ListView lv_p2plist;


    private P2PListAdapter adapter;

    private void loadData() {
        P2PHomeParams params = new P2PHomeParams();
        showWait();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
                // Running from onFinished means the guide appears only after the wait indicator is
                // gone, even if loading failed.
                showGuide();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<P2PData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<P2PData>>() {
                }.getType());
                if (resp.isCorrect()) {
                    adapter.setData(resp.data);
                }
            }
        });
    }

    private void showGuide() {
        /**
         * sp中标记是否已显示过
         */
        if ((boolean) SpUtils.get("p2p_guide", false)) return;
        View p1 = View.inflate(ctx, R.layout.pop_p2p_guide1, null);
        View p2 = View.inflate(ctx, R.layout.pop_p2p_guide2, null);
        // The second popup is built up front so the first one's close listener can show it: the
        // first closes, then the second appears at the bottom.
        final PopupWindow p2pw2 = ViewUtils.createClosablePopup(ctx, p2, null);
        ViewUtils.createClosablePopup(ctx, p1, new ViewUtils.OnCloseListener() {
            @Override
            public void onClose() {
                p2pw2.showAtLocation(p2, Gravity.BOTTOM, 0, 0);
            }
        }).showAtLocation(p1, Gravity.BOTTOM, 0, 0);
        // The flag is stored as soon as the first popup is shown, so leaving early still counts as
        // having seen the guide.
        SpUtils.put("p2p_guide", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("贷款管理");
        // The adapter must exist before loadData, since the callback writes into it.
        adapter = new P2PListAdapter(ctx);
        lv_p2plist.setAdapter(adapter);
        loadData();
    }

}
