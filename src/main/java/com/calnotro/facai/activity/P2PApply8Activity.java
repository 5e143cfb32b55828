/*
 * Completion screen of the application flow. onCreate titles the page and ticks all four step
 * indicators, and the single button hands off to MainActivity, passing 2 to its toThis.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_p2papply8)
public class P2PApply8Activity extends BaseActivity {

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;
    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;
    @ViewInject(R.id.cb_step4)
    private CheckBox cb_step4;

    @Event(R.id.bt_goshop)
    private void goshop(View view) {
        MainActivity.toThis(ctx, 2);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("申请完成");
        // Unlike the earlier steps, this screen also ticks the fourth indicator.
        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);
        cb_step4.setChecked(true);

    }


}
