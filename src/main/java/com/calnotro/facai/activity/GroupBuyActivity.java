/*
 * Collects a group-buy request. Name and phone are prefilled from the app's user data, and the
 * region comes from a city picker popup. The form is checked for a network connection, then
 * validated, then posted as form fields. A JSON "title" of "succeed" closes the screen, and any
 * other title is shown as a toast.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.citypicker.CityPickerPopup;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.PcdItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.ToastUtils;

import core.ApiUrls;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_groupbuy)
public class GroupBuyActivity extends BaseActivity {

    @ViewInject(R.id.et_name)
    private EditText et_name;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_want)
    private EditText et_want;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;

    @Event(R.id.bt_commit)
    private void commit(View v) {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String want = et_want.getText().toString().trim();
        String address = tv_address.getText().toString().trim();

        // The network check comes first; the overload below then validates each field in order and
        // stops at the first one that fails.
        if (checkNet()) {
            commit(name, phone, address, want);
        }
    }

    private void initView() {
        setHeadTitle("我要团购");
        // Prefills are editable, so the values validated on submit are whatever the fields hold at
        // that moment.
        et_name.setText(App.getUserModel().UserName);
        et_phone.setText(App.getUsername());
    }

    @Event(R.id.ll_inputaddress)
    private void setAdd(View v) {
        CityPickerPopup popup = new CityPickerPopup(ctx);
        popup.show();
        popup.setOnCityItemClickListener(new CityPickerPopup.OnCitySelectedListener() {
            @Override
            public void onSelected(PcdItem... items) {
                // Joins the three picked levels with hyphens into one string such as "A-B-C",
                // which is later sent as the "add" field.
                String text = items[0].name + "-" + items[1].name + "-" + items[2].name;
                tv_address.setText(text);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void commit(String name, String phone, String address, String want) {
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShortToast("请输入姓名");
            return;
        }
        // matches() tests the whole string, so the phone must be exactly 11 digits starting with
        // 1: "13812345678" passes, while "1381234567" or "+8613812345678" fails.
        String regex = "1[0-9]{10}";
        if (!phone.matches(regex)) {
            ToastUtils.showShortToast("请输入正确的手机号");
            return;
        }
        // The address label stays empty until a region is picked, so this blocks a submit without
        // one.
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShortToast("请选择地区");
            return;
        }
        if (TextUtils.isEmpty(want)) {
            ToastUtils.showShortToast("请输入您的需求");
            return;
        }

        showWait();
        RequestParams params = new RequestParams(ApiUrls.AdUrls.groupBuyUrl());
        params.addBodyParameter("full_name", name);
        params.addBodyParameter("tel", phone);
        params.addBodyParameter("add", address);
        params.addBodyParameter("msg", want);
        x.http().post(params, new EmptyCallback(true) {

            @Override
            public void onSuccess(String result) {
                // Bad JSON or a missing title is caught and only printed; onFinished still closes
                // the wait dialog.
                try {
                    JSONObject json = new JSONObject(result);
                    String title = json.getString("title");
                    if ("succeed".equals(title)) {
                        ToastUtils.showShortToast("提交成功");
                        finish();
                    } else {
                        ToastUtils.showShortToast(title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                hideWait();
            }
        });
    }
}
