/*
 * Hosts P2PRepaymentFragment in fl_content and hands it the channel flag that toThis puts into the
 * launch intent. onCreate reads the flag before building the fragment.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_p2prepayment)
public class P2PRepaymentActivity extends BaseActivity {
    private boolean isXiMu = false;

    /**
     * The flag is the only extra. If it is absent, onCreate falls back to false.
     */
    public static void toThis(Context context, boolean isXiMu) {
        Intent intent = new Intent(context, P2PRepaymentActivity.class);
        intent.putExtra("isXiMu", isXiMu);
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isXiMu = getIntent().getBooleanExtra("isXiMu", false);
        // The fragment is added only on first creation; after a configuration change the restored
        // one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, P2PRepaymentFragment.newInstance(isXiMu)).commit();
        }
    }

}
