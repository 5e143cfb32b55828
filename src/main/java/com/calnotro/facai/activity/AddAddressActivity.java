/*
 * Creates a new delivery address or edits an existing one, depending on whether an AddressItem
 * arrives in the intent. initView fills the form and the region code/description fields from that
 * item. The region picker and the contact picker then overwrite parts of the form. On submit, add
 * copies the form into an AddressItem carrying sysNo and sends it, closing the screen only on a
 * correct response.
 */
package com.calnotro.facai.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.calnotro.facai.bean.AddressItem;
import com.calnotro.facai.bean.CommonResp;
import com.calnotro.facai.bean.PcdItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.AddAddressParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.KeyboardUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;

import app.citypicker.CityPickerPopup;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_addaddress)
public class AddAddressActivity extends BaseActivity {

    /**
     * A null address opens the form in create mode; a non-null one opens it in edit mode for that
     * address.
     */
    public static void toThis(Context context, AddressItem address) {
        Intent intent = new Intent(context, AddAddressActivity.class);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @ViewInject(R.id.name)
    private EditText name;
    @ViewInject(R.id.phone)
    private EditText phone;
    @ViewInject(R.id.adddetail)
    private EditText adddetail;
    @ViewInject(R.id.add)
    private TextView add;
    @ViewInject(R.id.switch_default)
    private CheckBox switch_default;
    @ViewInject(R.id.tv_shenhe)
    private TextView tv_shenhe;
    @ViewInject(R.id.confirm)
    private Button confirm;
    /**
     * pcdCode holds three region ids joined by "-", and pcdDescription holds the matching names.
     * They come from the edited address or from the city picker.
     */
    private String pcdCode, pcdDescription;
    private int sysNo; // the address being edited; 0 adds a new one

    @Event(R.id.add_address)
    private void add(View view) {
        // Fields are trimmed before use. If hasEmpty reports a missing field, no request is sent.
        AddressItem address = new AddressItem();
        address.SysNo = sysNo;
        address.ReceiverName = name.getText().toString().trim();
        address.ReceiverMobile = phone.getText().toString().trim();
        address.Address = adddetail.getText().toString().trim();
        address.IsDefault = switch_default.isChecked();
        address.setPCDCode(pcdCode);
        address.setPCDDescription(pcdDescription);
        if (address.hasEmpty()) return;
        showWait();
        AddAddressParams params = new AddAddressParams(address);
        // The same call serves create and edit; sysNo tells them apart. The screen closes only on
        // a correct response, and the wait indicator is hidden either way.
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String content) {
                CommonResp resp = GsonUtils.fromJson(content, CommonResp.class);
                if (resp.isCorrect())
                    finish();
            }
        });
    }

    private void initView() {
        SpannableStringBuilder builder = new SpannableStringBuilder(tv_shenhe.getText());
        // Colours the last 11 characters of the layout's text, so this depends on that text's
        // length.
        SpanUtils2.setForegroundColor(builder, Color.parseColor("#28a2d1"), builder.length() - 11, builder.length());
        tv_shenhe.setText(builder);
        AddressItem address = (AddressItem) getIntent().getSerializableExtra("address");
        // Create mode hides the review hint and checks the default option.
        if (address == null) {
            setHeadTitle("新建收货地址");
            tv_shenhe.setVisibility(View.GONE);
            switch_default.setChecked(true);
        } else {
            setHeadTitle("修改收货地址");
            sysNo = address.SysNo;
            name.setText(address.ReceiverName);
            phone.setText(address.ReceiverMobile);
            pcdCode = address.PCDCode;
            pcdDescription = address.PCDDescription;
            add.setText(pcdDescription);
            adddetail.setText(address.Address);
            switch_default.setChecked(address.IsDefault);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Event(R.id.address_select_address)
    private void setAdd(View view) {
        KeyboardUtils.hideSoftInput(phone, ctx);
        CityPickerPopup popup = new CityPickerPopup(ctx);
        popup.show();
        popup.setOnCityItemClickListener(new CityPickerPopup.OnCitySelectedListener() {
            @Override
            public void onSelected(PcdItem... citySelected) {
                // Expects three picked levels. For example, ids 11, 1101 and 110101 give
                // "11-1101-110101"; the names are joined the same way for display.
                pcdCode = citySelected[0].id + "-" + citySelected[1].id + "-" + citySelected[2].id;
                pcdDescription = citySelected[0].name + "-" + citySelected[1].name + "-" + citySelected[2].name;
                add.setText(pcdDescription);
            }
        });
    }

    @Event(R.id.tv_shenhe)
    private void shenhe(View view) {
        // Dials a fixed number when the review hint is tapped.
        PhoneUtils.dialPhone(ctx, "13000000000");
    }

    @Event(R.id.iv_contacts)
    private void selectcontacts(View view) {
        // Request code 1234 must match the check in onActivityResult. Without the permission, the
        // picker opens only after it is granted.
        if (XXPermissions.isHasPermission(this, Manifest.permission.READ_CONTACTS)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1234);
        } else {
            XXPermissions.with(this)
                    .permission(Manifest.permission.READ_CONTACTS)
                    .request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1234);
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            ToastUtils.showShortToast("请授权通讯录权限");
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the contact pick. getContactInfo's first element fills the name and its
        // second fills the phone number.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String[] contact = PhoneUtils.getContactInfo(ctx, uri);
            name.setText(contact[0]);
            phone.setText(contact[1]);
        }
    }

}
