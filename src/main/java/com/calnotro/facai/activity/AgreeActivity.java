/*
 * Shows an agreement page inside a WebFragment, using the title and URL passed in the intent
 * extras. The agree button is enabled only while the checkbox is checked. Pressing it posts an
 * agree request, and P2PApply1Activity opens afterwards unless the request failed. toThis builds
 * the intent with the extras that onCreate reads.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AgreeParams;
import com.calnotro.facai.http.EmptyCallback;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_agree)
public class AgreeActivity extends BaseActivity {
    @ViewInject(R.id.bt_agree)
    private Button bt_agree;
    @ViewInject(R.id.cb_agree)
    private CheckBox cb_agree;
    private WebFragment web;

    @Event(R.id.bt_agree)
    private void toAgree(View view) {
        AgreeParams params = new AgreeParams(ctx);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            // Each press creates a new callback, so the flag starts false for every request.
            // onError sets it before onFinished reads it.
            private boolean failed;

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed = true;
                // The base callback's own error handling still runs after the flag is set.
                super.onError(ex, isOnCallback);
            }

            @Override
            public void onFinished() {
                hideWait();
                // P2PApply1Activity opens in onFinished, but only when the agree request did not
                // fail.
                if (!failed) {
                    startActivity(new Intent(ctx,P2PApply1Activity.class));
                }
            }
        });
    }

    /**
     * The extra keys here must match the ones read in onCreate. A missing extra reaches
     * setHeadTitle and WebFragment as null.
     */
    public static void toThis(Context ctx,String title,String url){
        Intent intent = new Intent(ctx,AgreeActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("url",url);
        ctx.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        web = WebFragment.newInstance(url);

        setHeadTitle(title);
        // On recreation the fragment manager restores the fragment that was added earlier, so
        // adding it only on a fresh start keeps it from appearing twice.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_web,web)
                    .commit();
        }

        // The button's state is set from the checkbox once here, and the listener keeps the two in
        // step afterwards.
        bt_agree.setEnabled(cb_agree.isChecked());
        cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                bt_agree.setEnabled(isChecked);
            }
        });
    }

}
