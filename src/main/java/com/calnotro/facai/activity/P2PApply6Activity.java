/*
 * Collects two emergency contacts (name, mobile number and relationship) for one step of a
 * multi-step application, checks them and posts them to the server; a correct response opens
 * P2PApply7Activity. The applicant's own number arrives as the "phone" extra set by toThis and is
 * read in onCreate, so that commit can reject contacts that reuse it. The two relationship pickers
 * store the chosen row index in relative1 and relative2. commit requires both to be set and sends
 * those indexes as they are.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PContactsParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils2;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply6)
public class P2PApply6Activity extends BaseActivity {

    @ViewInject(R.id.et_name1)
    private EditText et_name1;
    @ViewInject(R.id.et_name2)
    private EditText et_name2;
    @ViewInject(R.id.et_phone1)
    private EditText et_phone1;
    @ViewInject(R.id.et_phone2)
    private EditText et_phone2;
    @ViewInject(R.id.tv_relative1)
    private TextView tv_relative1;
    @ViewInject(R.id.tv_relative2)
    private TextView tv_relative2;

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;
    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;

    /**
     * Applicant's own number from the launching intent. It is null if the screen was started
     * without the "phone" extra; then phone1.equals(phone) is simply false and only the two
     * contacts are compared with each other.
     */
    private String phone;

    /**
     * The row index in these arrays is what gets submitted, not the label, so reordering entries
     * changes the submitted codes. RELATIVE2 starts with the same five entries as RELATIVE1 and
     * adds four more.
     */
    public static final String[] RELATIVE1 = {"亲属", "父母", "配偶", "兄弟姐妹", "子女"};
    public static final String[] RELATIVE2 = {"亲属", "父母", "配偶", "兄弟姐妹", "子女", "朋友", "同事", "同学", "旁系亲属"};
    /**
     * -1 means nothing has been chosen yet. It is also passed to the dialog as the checked item,
     * and -1 there shows no preselected row.
     */
    private int relative1 = -1;
    private int relative2 = -1;

    /**
     * Checks run in form order and stop at the first failure, so only one toast is shown per tap
     * and nothing is sent until every check passes.
     */
    @Event(R.id.bt_commit)
    private void commit(View view) {
        String  name1   = et_name1.getText().toString();
        String  name2   = et_name2.getText().toString();
        String  phone1  = et_phone1.getText().toString();
        String  phone2  = et_phone2.getText().toString();

        if (TextUtils.isEmpty(name1)) {
            ToastUtils.showShortToast("请填写紧急联系人1姓名");
            return;
        }
        if (!PhoneUtils2.isMobile(phone1)) {
            ToastUtils.showShortToast("请填写紧急联系人1手机");
            return;
        }
        if (relative1 == -1) {
            ToastUtils.showShortToast("请选择紧急联系人1亲属关系");
            return;
        }

        if (TextUtils.isEmpty(name2)) {
            ToastUtils.showShortToast("请填写紧急联系人2姓名");
            return;
        }
        if (!PhoneUtils2.isMobile(phone2)) {
            ToastUtils.showShortToast("请填写紧急联系人2手机");
            return;
        }
        if (relative2 == -1) {
            ToastUtils.showShortToast("请选择紧急联系人2亲属关系");
            return;
        }
        // Duplicates are checked only after both contacts pass. For example, phone1 equal to the
        // applicant's number, or both contacts sharing one number, stops here.
        if (phone1.equals(phone) || phone2.equals(phone) || phone1.equals(phone2)) {
            ToastUtils.showShortToast("紧急联系人手机不能重复");
            return;
        }


        P2PContactsParams params = new P2PContactsParams(name1, phone1, relative1, name2, phone2, relative2);
        // showWait is paired with hideWait in onFinished, which xUtils calls after success, error
        // or cancel, so the spinner is cleared either way.
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String s) {
                CommonResp resp = GsonUtils.fromJson(s, CommonResp.class);
                // Only a response that reports itself correct moves on to the next step; otherwise
                // the user stays on this form.
                if (resp.isCorrect()) {
                    startActivity(new Intent(ctx, P2PApply7Activity.class));
                }
            }
        });

    }

    @Event(R.id.ll_relative1)
    private void setRelativ1(View view) {
        new AlertDialog.Builder(ctx)
                .setTitle("亲属关系")
                .setSingleChoiceItems(RELATIVE1, relative1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row. Storing it both preselects that row when the
                        // dialog reopens and lets commit see a value other than -1.
                        relative1 = which;
                        tv_relative1.setText(RELATIVE1[relative1]);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Event(R.id.ll_relative2)
    private void setRelativ2(View view) {
        new AlertDialog.Builder(ctx)
                .setTitle("亲属关系")
                .setSingleChoiceItems(RELATIVE2, relative2, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        relative2 = which;
                        tv_relative2.setText(RELATIVE2[relative2]);
                        dialog.dismiss();
                    }
                })
                .show();

    }

    /**
     * Entry point for this step; it puts the applicant's number under the "phone" key that
     * onCreate reads back.
     */
    public static void toThis(Context context, String phone) {
        Intent intent = new Intent(context, P2PApply6Activity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");

        setHeadTitle("基本信息");
        // The first three step indicators are shown as done on this screen.
        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);
    }
}
