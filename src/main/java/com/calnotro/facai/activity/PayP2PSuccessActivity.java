/*
 * Shows a confirmation after a loan-backed payment is submitted. The period, amount and interest
 * arrive as intent extras, and each value is shown in red after its label. Two links lead to the
 * order detail and to P2PEnterActivity. On creation the screen also posts AgreeParams built from
 * the loan id, without checking the response.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AgreeParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.SpanUtils2;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_payp2psuccess)
public class PayP2PSuccessActivity extends BaseActivity {
    /**
     * Each value is passed as an extra and read back in onCreate under the same key. A missing
     * loan id reads as 0.
     */
    public static void toThis(Context context, int loan, String days, String money, String inte, String order) {
        Intent intent = new Intent(context, PayP2PSuccessActivity.class);
        intent.putExtra("loan", loan);
        intent.putExtra("days", days);
        intent.putExtra("money", money);
        intent.putExtra("inte", inte);
        intent.putExtra("order", order);
        context.startActivity(intent);
    }

    @ViewInject(R.id.tv_days)
    private TextView tv_days;

    @ViewInject(R.id.tv_money)
    private TextView tv_money;

    @ViewInject(R.id.tv_inte)
    private TextView tv_inte;

    @ViewInject(R.id.tv_order)
    private TextView tv_order;

    @ViewInject(R.id.tv_p2plist)
    private TextView tv_p2plist;

    private int redColor;
    private int loan;

    /**
     * Only the value is colored, because the span starts at the title's length. Example: "借款周期："
     * has five characters, so with "30" the red span covers indices 5 to 7.
     */
    public CharSequence getText(String title, String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title + text);
        return SpanUtils2.setForegroundColor(builder, redColor, title.length(), builder.length());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHeadTitle("提交成功");

        redColor = getResources().getColor(R.color.common_red);
        final String days = getIntent().getStringExtra("days");
        String money = getIntent().getStringExtra("money");
        String inte = getIntent().getStringExtra("inte");
        loan = getIntent().getIntExtra("loan", 0);
        final String order = getIntent().getStringExtra("order");

        tv_days.setText(getText("借款周期：", days));
        tv_money.setText(getText("借款金额：", money));
        tv_inte.setText(getText("预计利息：", inte));

        tv_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderDetailActivity.toOrderDetail(ctx, order);
            }
        });
        tv_p2plist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                P2PEnterActivity.toThis(ctx, 0);
            }
        });

        AgreeParams agreeParams = new AgreeParams(ctx, loan);
        // This runs on every onCreate, so a recreated activity sends the request again.
        x.http().post(agreeParams, new EmptyCallback(false));
    }
}
