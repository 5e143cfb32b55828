/*
 * Shows a submission screen that waits for a loan contract to become signable. onCreate reads the
 * loan values from the intent, styles the two notes and starts a countdown in handler; every fifth
 * tick handler calls loadData, which polls the check endpoint. Once a response brings a contract
 * URL, loadData stops the countdown and turns tv_contract into a button that opens the contract
 * screen with the stored values.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.DianRongContractResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PCheckParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpanUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2pdianrongcontract)
public class P2PDianRongContractActivity extends BaseActivity {
    @ViewInject(R.id.tv_time)
    private TextView tv_time;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.tv_contract)
    private TextView tv_contract;
    private int load_no;
    private String days;
    private String money;
    private String inte;
    private String order;
    /**
     * The message's what field is the seconds left, and each message posts the next one with what
     * - 1 one second later. Starting from 60, polls happen at 60, 55, ... 5, twelve in all; at 0
     * the button stays disabled with the waiting-for-review text and no further message is posted.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what > 0) {
                tv_contract.setText(String.format("签署合同（请等待%d秒）", msg.what));
                tv_contract.setEnabled(false);
                sendEmptyMessageDelayed(msg.what - 1, 1000);
                if (msg.what % 5 == 0) {
                    loadData();
                }
            } else {
                tv_contract.setText("签署合同（等待审核）");
                tv_contract.setEnabled(false);
            }
        }
    };

    private void initView() {
        setHeadTitle("提交成功");
        // Offsets 25 to 30 cover the "1个工作日" part of the first note and 8 to 12 the "24小时" part of
        // the second, so changing either text means moving these offsets.
        int red = getResources().getColor(R.color.common_red);
        SpannableStringBuilder time = new SpannableStringBuilder("您的借款申请提交成功，审核后即可签署借款合同，最长1个工作日内审核完成。");
        SpanUtils2.setForegroundColor(time, red, 25, 30);
        tv_time.setText(time);
        SpannableStringBuilder tips = new SpannableStringBuilder("签署协议后，预计24小时内放款。");
        SpanUtils2.setForegroundColor(tips, red, 8, 12);
        tv_tips.setText(tips);
    }

    private void loadData() {
        P2PCheckParams params = new P2PCheckParams(load_no);
        x.http().post(params, new EmptyCallback(false) {
            @Override
            public void onSuccess(String result) {
                DianRongContractResp resp = GsonUtils.fromJson(result, DianRongContractResp.class);
                // Removing every pending message stops both the countdown text and further polls;
                // without it the next tick would overwrite the enabled button text and disable it
                // again.
                if (resp.error == 0 && !TextUtils.isEmpty(resp.cont_url)) {
                    handler.removeCallbacksAndMessages(null);
                    tv_contract.setText("签署合同");
                    tv_contract.setEnabled(true);
                    tv_contract.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            P2PContractActivity.toThis(ctx, load_no, "签署合同", resp.cont_url, days, money, inte, order,false);
                        }
                    });
                }
            }
        });
    }

    public static void toThis(Context ctx, int load_no, String days, String money, String inte, String order) {
        Intent intent = new Intent(ctx, P2PDianRongContractActivity.class);
        intent.putExtra("load_no", load_no);
        intent.putExtra("days", days);
        intent.putExtra("money", money);
        intent.putExtra("inte", inte);
        intent.putExtra("order", order);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        load_no = getIntent().getIntExtra("load_no", 0);
        days = getIntent().getStringExtra("days");
        money = getIntent().getStringExtra("money");
        inte = getIntent().getStringExtra("inte");
        order = getIntent().getStringExtra("order");
        initView();
        // Sent with no delay, so the first tick and the first poll run right away.
        handler.sendEmptyMessage(60);
    }

    @Override
    protected void onDestroy() {
        // Clears pending ticks so the handler stops touching views and polling once the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
