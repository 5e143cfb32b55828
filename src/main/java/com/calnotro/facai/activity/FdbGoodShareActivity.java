/*
 * Shows a saved good's share page: toThis passes the FdbGoodSave as a serializable intent extra,
 * and onCreate loads its url into a WebFragment and shows its share_title as the header. The
 * right-hand header text opens a ShareView with the same fields.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.FdbGoodSave;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.widget.ShareView;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_fdbgoodshare)
public class FdbGoodShareActivity extends BaseActivity {
    private FdbGoodSave sharedata;

    public static void toThis(Context ctx, FdbGoodSave data) {
        Intent intent = new Intent(ctx, FdbGoodShareActivity.class);
        intent.putExtra("sharedata", data);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedata = (FdbGoodSave) getIntent().getSerializableExtra("sharedata");
        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, WebFragment.newInstance(sharedata.url)).commit();
        }
        setHeadTitle(sharedata.share_title);
        setRightText("分享");
    }

    @Override
    public void onRightClick(View v) {
        ShareView view = new ShareView(ctx);
        view.setData(sharedata.url, sharedata.share_title, sharedata.share_content, sharedata.share_pic);
        view.show();
    }
}
