/*
 * Lets the user edit one value chosen by the integer "req" extra and hands it back to the caller
 * as the "result" extra with RESULT_OK. onCreate uses req to pick the title, hint, input type and
 * visible widgets, then preloads the "content" extra. onRightClick reads back the matching field,
 * rejects empty input with a toast and finishes. For the address case, address() opens a city
 * picker whose choice fills tv_shopaddress, and that text is put in front of the typed street part
 * on save. The req value read in onCreate is the only state that setup and saving share.
 */
package com.calnotro.facai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.citypicker.CityPickerPopup;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.PcdItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.ToastUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 修改单项信息（店铺名称，联系电话，店铺地址，每单运费）
 */
@ContentView(R.layout.activity_fdbedititem)
public class FdbEditItemActivity extends BaseActivity {
    @ViewInject(R.id.div)
    private View div;
    @ViewInject(R.id.div_top)
    private View div_top;
    @ViewInject(R.id.et_edit)
    private EditText et_edit;
    @ViewInject(R.id.tv_shopaddress)
    private TextView tv_shopaddress;
    @ViewInject(R.id.ll_address)
    private LinearLayout ll_address;
    @ViewInject(R.id.et_editshare)
    private EditText et_editshare;

    // 编辑的请求码
    private int req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightText("保存");

        req = getIntent().getIntExtra("req", 0);
        String content = getIntent().getStringExtra("content");

        // Each case configures the screen for one req value. Any other value leaves the layout
        // defaults.
        switch (req) {
            // 店铺名称
            case 2001:
                setHeadTitle("店铺名称");
                et_edit.setHint("(限定20字以内)");
                break;
            // 联系电话
            case 2002:
                setHeadTitle("联系电话");
                et_edit.setHint("请输入店铺联系电话");
                et_edit.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            // 店铺地址
            case 2003:
                setHeadTitle("店铺地址");
                et_edit.setHint("请输入店铺地址");
                // Only the address case shows the region row, and onRightClick requires its picked
                // text.
                div.setVisibility(View.VISIBLE);
                ll_address.setVisibility(View.VISIBLE);
                break;
            // 每单运费
            case 2004:
                setHeadTitle("每单运费");
                et_edit.setHint("请输入每单运费");
                et_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            // 低于此金额收取运费
            case 2014:
                setHeadTitle("低于此金额收取运费");
                et_edit.setHint("请输入包邮金额");
                et_edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            // 分享标题
            case 2005:
                setHeadTitle("分享标题");
                // This default title is replaced by the passed content when one is given, because
                // that step runs after the switch.
                et_edit.setText("发现一家好店推荐给你：床上用品专卖");
                break;
            // 分享内容
            case 2006:
                setHeadTitle("分享内容");
                // The share-content case hides the single-line field and uses et_editshare
                // instead, so every read for req 2006 must go to et_editshare.
                et_edit.setVisibility(View.GONE);
                div_top.setVisibility(View.GONE);
                et_editshare.setVisibility(View.VISIBLE);
                et_editshare.setText("自家小店，想找最新优质床上用品？来这里提供优质家纺家居用品。");
                et_editshare.setSelection(et_editshare.length());
                break;
            default:
                break;
        }

        // Empty or missing content keeps whatever the switch set, such as the default share texts.
        if (!TextUtils.isEmpty(content)) {
            if (req != 2006) {
                et_edit.setText(content);
            } else {
                et_editshare.setText(content);
            }
        }
        // Puts the cursor at the end. This runs for every req, including 2006, where et_edit is
        // hidden.
        et_edit.setSelection(et_edit.length());
    }

    @Override
    public void onRightClick(View v) {
        // Read for every req. For 2003 it is only the part typed after the picked region, and for
        // 2006 it is not used.
        String result = et_edit.getText().toString().trim();

        Intent intent = new Intent();
        if (req == 2003) {

            // The region is checked before the typed part, so a missing region is reported first.
            // The saved value joins the two with no separator, for example "A-B-C" plus "No. 5"
            // gives "A-B-CNo. 5".
            String shopAddressPart = tv_shopaddress.getText().toString().trim();
            if (TextUtils.isEmpty(shopAddressPart)) {
                ToastUtils.showShortToast("请选择地址");
                return;
            }

            intent.putExtra("result", shopAddressPart + result);

        } else if (req == 2006) {

            String shareContent = et_editshare.getText().toString().trim();
            intent.putExtra("result", shareContent);

            // The extra is already put, but returning here skips setResult, so the caller receives
            // nothing.
            if (TextUtils.isEmpty(shareContent)) {
                ToastUtils.showShortToast("请输入分享内容");
                return;
            }

        } else {
            intent.putExtra("result", result);
        }


        // Empty checks for the values read from et_edit. Returning keeps the screen open and sets
        // no result. Case 2003 checks the typed street part here, and 2006 was already checked
        // above.
        switch (req) {
            // 店铺名称
            case 2001:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showShortToast("请输入店铺名称");
                    return;
                }
                break;
            // 联系电话
            case 2002:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showShortToast("请输入店铺联系电话");
                    return;
                }
                break;
            // 店铺地址
            case 2003:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showShortToast("请输入店铺地址");
                    return;
                }
                break;
            // 每单运费
            case 2004:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showShortToast("请输入每单运费");
                    return;
                }
                break;
            // 分享标题
            case 2005:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showShortToast("请输入分享标题");
                    return;
                }
                break;
            case 2014:
                if (TextUtils.isEmpty(result)) {
                    ToastUtils.showShortToast("请输入包邮金额");
                    return;
                }
                break;
            default:
                break;
        }

        // Reached only after the checks pass, so the caller never receives an empty value for the
        // listed cases.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 选择地址
     */
    @Event(R.id.tv_address)
    private void address(View v) {
        // The picker's result lands only in tv_shopaddress. Nothing is returned until the user
        // presses save.
        CityPickerPopup picker = new CityPickerPopup(ctx);
        picker.setOnCityItemClickListener(new CityPickerPopup.OnCitySelectedListener() {
            @Override
            public void onSelected(PcdItem... citySelected) {
                // Joins the names of the first three selected items with hyphens, so it needs at
                // least three items. For example, X, Y and Z give "X-Y-Z".
                String shopAddressPart = citySelected[0].name + "-" + citySelected[1].name
                        + "-" + citySelected[2].name;
                tv_shopaddress.setText(shopAddressPart);
            }
        });
        picker.show();
    }
}
