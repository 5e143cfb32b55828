/*
 * Final basic-information step: it receives the P2PBasicInfo built in step 4, collects region,
 * street address, bank card number, reserved phone and issuing bank, and posts the completed
 * object. A correct response opens P2PApply6Activity with the customer phone from step 4. On
 * creation it also refreshes the stored region data: it sends the cached version number, and when
 * the reply carries a newer version, it saves the whole response to "p2pcity.json" and records
 * that version. The region picker opens only when it reports that it has data.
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

import app.citypicker.P2PPickerPopup;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.P2PAddress;
import com.calnotro.facai.bean.P2PBasicInfo;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PAddressParams;
import com.calnotro.facai.http.P2PBasicInfoParams;
import com.calnotro.facai.utils.FileUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils2;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2papply5)
public class P2PApply5Activity extends BaseActivity {

    /**
     * Region codes from the picker, not display names; null until a full three-level choice is
     * made.
     */
    private String province, city, area;

    /**
     * Deserialized from the "info" extra; commit fills in the remaining fields and posts this same
     * object.
     */
    private P2PBasicInfo info;

    @ViewInject(R.id.cb_step1)
    private CheckBox cb_step1;
    @ViewInject(R.id.cb_step2)
    private CheckBox cb_step2;
    @ViewInject(R.id.cb_step3)
    private CheckBox cb_step3;
    @ViewInject(R.id.tv_address)
    private TextView tv_address;
    @ViewInject(R.id.et_address)
    private EditText et_address;
    @ViewInject(R.id.et_bankid)
    private EditText et_bankid;
    @ViewInject(R.id.et_backphone)
    private EditText et_backphone;
    @ViewInject(R.id.tv_bank)
    private TextView tv_bank;

    /**
     * The chosen index is sent as open_bank_name, so this order defines the values the server
     * receives.
     */
    public static final String BANK[] = new String[]{"浦发银行", "招商银行", "兴业银行", "光大银行", "广发银行",
            "建设银行", "中国民生银行", "广州银行股份有限公司", "平安银行", "中国工商银行", "中国农业银行", "中国银行",
            "交通银行", "中国邮政储蓄银行", "中信银行", "华夏银行", "江苏银行股份有限公司", "北京银行"};

    /**
     * -1 means no bank chosen; it is also passed as the initial checked item so nothing is
     * highlighted at first.
     */
    private int bank = -1;

    public static void toThis(Context context, P2PBasicInfo info) {
        Intent intent = new Intent(context, P2PApply5Activity.class);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    @Event(R.id.tv_address)
    private void setAddress(View view) {
        P2PPickerPopup picker = new P2PPickerPopup(ctx);
        picker.setOnCityItemClickListener(new P2PPickerPopup.OnP2PSelectedListener() {
            @Override
            public void onSelected(P2PAddress... citySelected) {
                // Selections with fewer than three levels are ignored and earlier values are kept.
                // The text joins the three entries with hyphens, while only their codes are
                // stored.
                if (citySelected.length >= 3) {
                    tv_address.setText(citySelected[0] + "-" + citySelected[1] + "-" + citySelected[2]);
                    province = citySelected[0].code;
                    city = citySelected[1].code;
                    area = citySelected[2].code;
                }
            }
        });
        // If the picker reports no data, a toast asks the user to reopen the app instead of
        // showing an empty list.
        if (picker.hasData()) picker.show();
        else ToastUtils.showShortToast("省市区初始化错误，请重新打开APP");
    }

    @Event(R.id.tv_bank)
    private void setBank(View view) {
        new AlertDialog.Builder(ctx)
                .setTitle("银行卡开户行")
                .setSingleChoiceItems(BANK, bank, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bank = which;
                        tv_bank.setText(BANK[bank]);
                        dialog.dismiss();
                    }
                }).show();
    }

    @Event(R.id.btn_commit)
    private void commit(View view) {
        // Only province and area are tested, since onSelected sets all three codes together. The
        // checks then run in order: address, card number, reserved phone and bank, returning at
        // the first failure.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(area)) {
            ToastUtils.showShortToast("请选择地区");
            return;
        }
        if (TextUtils.isEmpty(et_address.getText().toString())) {
            ToastUtils.showShortToast("请填写地址");
            return;
        }
        if (TextUtils.isEmpty(et_bankid.getText().toString())) {
            ToastUtils.showShortToast("请填写银行卡号");
            return;
        }
        // The reserved phone must pass PhoneUtils2.isMobile, so a non-empty but invalid number is
        // rejected with the same message as an empty one.
        if (!PhoneUtils2.isMobile(et_backphone.getText().toString())) {
            ToastUtils.showShortToast("请填写银行预留手机号");
            return;
        }
        if (bank == -1) {
            ToastUtils.showShortToast("请填写银行开户行");
            return;
        }

        // Copied only after every check passes. A failed post leaves these values on info, and a
        // retry overwrites them.
        info.reside_province = province;
        info.reside_city = city;
        info.reside_area = area;
        info.reside_addr = et_address.getText().toString();
        info.bank_card_id = et_bankid.getText().toString();
        info.bank_phone_no = et_backphone.getText().toString();
        info.open_bank_name = bank;

        P2PBasicInfoParams params = new P2PBasicInfoParams(info);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String json) {
                CommonResp data = GsonUtils.fromJson(json, CommonResp.class);
                if (data.isCorrect()) {
                    // The next step is keyed by the phone number that step 4 stored in cust_tel.
                    P2PApply6Activity.toThis(ctx, info.cust_tel);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the caller used toThis, which puts a P2PBasicInfo under "info".
        info = (P2PBasicInfo) getIntent().getSerializableExtra("info");
        setHeadTitle("基本信息");
        cb_step1.setChecked(true);
        cb_step2.setChecked(true);
        cb_step3.setChecked(true);

        loadData();
    }

    private void loadData() {
        // Defaults to 0, so the first run always asks for the data with version 0.
        int ver = (int) SpUtils.get("address_ver", 0);
        P2PAddressParams params = new P2PAddressParams(ver);
        showWait();
        x.http().post(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String json) {
                DataResp<ArrayList<P2PAddress>> data = GsonUtils.fromJsonByType(json,
                        new TypeToken<DataResp<ArrayList<P2PAddress>>>() {
                        }.getType());
                // Saves only when the reply is newer: a stored 3 and a returned 5 writes the file
                // and stores 5, while a returned 3 leaves both unchanged.
                if (data.isCorrect() && data.version > ver) {
                    // The whole JSON response is written, not just the parsed list.
                    FileUtils.saveTextFile(ctx, "p2pcity.json", json);
                    SpUtils.put("address_ver", data.version);
                }
            }
        });
    }
}
