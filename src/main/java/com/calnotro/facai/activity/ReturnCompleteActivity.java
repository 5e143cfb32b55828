/*
 * Shows the confirmation screen after a return step succeeds, then fetches the return address from
 * the server and fills in the address, phone and receiver views. toThis passes an isCarry flag,
 * and onCreate uses it to pick one of two layouts: carry mode hides the mailing and address
 * sections and swaps in the logistics message, while the other mode hides the carry-success panel.
 * The address request runs in both modes. Every exit goes through the overridden finish, which
 * brings up ReturnListActivity.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jsetime.android.R;

import core.ApiUrls;

import com.calnotro.facai.bean.ReturnResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_returncomplete)
public class ReturnCompleteActivity extends BaseActivity {
    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;
    @ViewInject(R.id.ll_carry)  //物流提交成功
    private LinearLayout ll_carry;
    @ViewInject(R.id.tv_returnfee)
    private TextView tv_returnfee;  //运费说明
    @ViewInject(R.id.ll_commit)
    private LinearLayout ll_commit;  //需要邮寄
    @ViewInject(R.id.tv_infotitle)
    private TextView tv_infotitle;
    @ViewInject(R.id.tv_infomsg)
    private TextView tv_infomsg;

    /**
     * Tapping tv_notview closes the screen through the overridden finish, so it also returns to
     * the return list.
     */
    @Event(R.id.tv_notview)
    private void notview(View view) {
        finish();
    }

    /**
     * Called only from the address request's success callback, and only when showdata is non-null.
     * Tapping the phone number dials the same data.tel through PhoneUtils.
     */
    private void showAddr(ReturnResp.ReturnData data) {
        ((TextView) findViewById(R.id.tv_addr)).setText(data.addr);
        ((TextView) findViewById(R.id.tv_phone)).setText(data.tel);
        ((TextView) findViewById(R.id.tv_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhoneUtils.dialPhone(ctx, data.tel);
            }
        });
        ((TextView) findViewById(R.id.tv_person)).setText(data.receiver);
    }

    /**
     * Entry point. Pass true after the logistics number has been submitted; pass false when the
     * goods still have to be mailed (ReturnEditActivity passes false after a commit).
     */
    public static void toThis(Context ctx, boolean isCarry) {
        Intent intent = new Intent(ctx, ReturnCompleteActivity.class);
        intent.putExtra("isCarry", isCarry);
        ctx.startActivity(intent);
    }

    @Event(R.id.tv_check)
    private void view(View view) {
        //条款
        ReturnAgreeActivity.toThis(ctx, "退货条款", ApiUrls.AgreementUrls.getReturnAgreementUrl(), false);
    }

    /**
     * super.finish() runs first, so this screen is already closing when the list opens.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing ReturnListActivity in the task and removes the
     * activities stacked above it.
     */
    @Override
    public void finish() {
        super.finish();
        Intent intent = new Intent(ctx, ReturnListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("提交成功");
        // A missing extra defaults to false, which gives the mailing layout.
        boolean isCarry = getIntent().getBooleanExtra("isCarry", false);
        if (isCarry) {
            //物流单号提交成功
            ll_commit.setVisibility(View.GONE);
            ll_address.setVisibility(View.GONE);
            tv_infotitle.setText("物流信息提交成功！");
            tv_infomsg.setText("收到商品后，将在3个工作日内完成质检，若质量问题与您描述的相符，则进入退款环节。");
        } else {
            ll_carry.setVisibility(View.GONE);
        }
        //获取返回地址
        showWait();
        RequestParams params = new RequestParams(ApiUrls.AdUrls.getReturnAddressUrl());
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                ReturnResp resp = GsonUtils.fromJson(result, ReturnResp.class);
                // A missing or unparsable response, or one without showdata, leaves the address
                // views untouched.
                if (null != resp && null != resp.showdata) {
                    showAddr(resp.showdata);
                }
            }
        });
    }
}
