/*
 * Shows one loan's detail screen: toThis packs the loan number and the isXiMu flag into the
 * intent, onCreate reads them back and calls loadData, which fetches the record and fills the text
 * views when the response is correct. The status code is mapped to a label and to one of four
 * colors held in fields. isXiMu plays no part in loading and is only passed on when the repayment
 * date view is tapped.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PDetailRespData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PDetailParams;
import com.calnotro.facai.utils.GsonUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2pdetail)
public class P2PDetailActivity extends BaseActivity {
    /**
     * Loan number from the intent; 0 when the extra is absent, and sent as-is in the request.
     */
    private int load_no;
    private boolean isXiMu;
    @ViewInject(R.id.tv_company)
    private TextView tv_company;
    @ViewInject(R.id.tv_date)
    private TextView tv_date;
    @ViewInject(R.id.tv_repay)
    private TextView tv_repay;
    @ViewInject(R.id.tv_repay_real)
    private TextView tv_repay_real;
    @ViewInject(R.id.tv_paycapital)
    private TextView tv_paycapital;
    @ViewInject(R.id.tv_payedcapital)
    private TextView tv_payedcapital;
    @ViewInject(R.id.tv_payinterest)
    private TextView tv_payinterest;
    @ViewInject(R.id.tv_payedinterest)
    private TextView tv_payedinterest;
    @ViewInject(R.id.tv_paydefaultinte)
    private TextView tv_paydefaultinte;
    @ViewInject(R.id.tv_payeddefaultinte)
    private TextView tv_payeddefaultinte;
    @ViewInject(R.id.tv_status)
    private TextView tv_status;

    /**
     * The extras must use the same keys onCreate reads, or the screen falls back to loan 0 and
     * false.
     */
    public static void toThis(Context ctx, int load_no, boolean isXiMu) {
        Intent intent = new Intent(ctx, P2PDetailActivity.class);
        intent.putExtra("load_no", load_no);
        intent.putExtra("isXiMu", isXiMu);
        ctx.startActivity(intent);
    }

    private void loadData() {
        // The wait indicator is hidden in onFinished, which follows both success and failure, so
        // it does not stay on screen after an error.
        showWait();
        P2PDetailParams params = new P2PDetailParams(load_no);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                // The anonymous TypeToken keeps the generic argument so Gson can build
                // P2PDetailRespData inside DataResp; a plain class literal would lose it.
                DataResp<P2PDetailRespData> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<P2PDetailRespData>>() {
                }.getType());
                // When the response is not correct nothing is updated and the views keep their
                // layout text.
                if (resp.isCorrect()) {
                    tv_company.setText(resp.data.load_company);
                    tv_date.setText(resp.data.load_date);
                    tv_repay.setText(resp.data.repay_date);
                    tv_repay_real.setText(resp.data.act_date);
                    tv_paycapital.setText(resp.data.s_capi);
                    tv_payedcapital.setText(resp.data.r_capi);
                    tv_payinterest.setText(resp.data.s_fine);
                    tv_payedinterest.setText(resp.data.r_fine);
                    tv_paydefaultinte.setText(resp.data.sa_fine);
                    tv_payeddefaultinte.setText(resp.data.ra_fine);
                    // Each known status code maps to a label and a color: yellow for steps still
                    // waiting on loan release, confirmation or signing, green for released or
                    // repaid, red for overdue or awaiting repayment, gray for refusal or failed
                    // signing. Any other value, null included, leaves tv_status as it was.
                    String status = resp.data.status;
                    if ("WAIT_LOAN_CONFIRM".equals(status)) {
                        tv_status.setText("待放款");
                        tv_status.setTextColor(yellow);
                    } else if ("WAIT_COLLECTION_CONFIRM".equals(status)) {
                        tv_status.setText("待确认收款");
                        tv_status.setTextColor(yellow);
                    } else if ("ALREADY_LOAN".equals(status)) {
                        tv_status.setText("已放款");
                        tv_status.setTextColor(green);
                    } else if ("ALREADY_PAYMENT".equals(status)) {
                        tv_status.setText("已还款");
                        tv_status.setTextColor(green);
                    } else if ("ALREADY_OVERDUE".equals(status)) {
                        tv_status.setText("已逾期");
                        tv_status.setTextColor(red);
                    } else if ("WAIT_REPAYMENT".equals(status)) {
                        tv_status.setText("待还款");
                        tv_status.setTextColor(red);
                    } else if ("WAIT_CUST_CONT_SIGN".equals(status)) {
                        tv_status.setText("待签合同");
                        tv_status.setTextColor(yellow);
                    } else if ("CUST_SIGN".equals(status)) {
                        tv_status.setText("已签合同");
                        tv_status.setTextColor(yellow);
                    } else if ("DENIED".equals(status)) {
                        tv_status.setText("资金方拒绝");
                        tv_status.setTextColor(gray);
                    } else if ("CUST_SIGN_FAIL".equals(status)) {
                        tv_status.setText("合同签署失败");
                        tv_status.setTextColor(gray);
                    }
                }
            }
        });
    }



    /**
     * The repayment date view doubles as the entry to the repayment screen, which receives the
     * isXiMu flag carried from the intent.
     */
    @Event(R.id.tv_repay)
    private void repay(View view) {
        P2PRepaymentActivity.toThis(ctx, isXiMu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("借款详情");
        // Read before loadData so the request carries the passed loan number.
        load_no = getIntent().getIntExtra("load_no", 0);
        isXiMu = getIntent().getBooleanExtra("isXiMu",false);
        loadData();
    }

    /**
     * Field initializers run during construction, before onCreate, so these colors are ready when
     * the network callback uses them.
     */
    private final int yellow = Color.parseColor("#ffa10e");
    private final int gray = Color.parseColor("#808080");
    private final int green = Color.parseColor("#4daf11");
    private final int red = Color.parseColor("#f54648");
}
