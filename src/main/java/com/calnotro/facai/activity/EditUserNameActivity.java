/*
 * Single-field name editor that is opened with the current name in the "name" extra and prefills
 * the field with it. Pressing OK starts EditUserInfoActivity with the field text as the "name"
 * extra, which that activity reads in onNewIntent. The text is sent untrimmed, and
 * EditUserInfoActivity trims it when committing.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.jsetime.android.R;

import com.calnotro.facai.common.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_editusername)
public class EditUserNameActivity extends BaseActivity {

    @ViewInject(R.id.et_name)
    private EditText et_name;

    @Event(R.id.btn_ok)
    private void complete(View view) {
        // An empty field is passed on unchanged, and EditUserInfoActivity then keeps its current
        // name.
        String name = et_name.getText().toString();
        EditUserInfoActivity.toThis(ctx, name);

    }

    public static void toThis(Context ctx, String name) {
        Intent intent = new Intent(ctx, EditUserNameActivity.class);
        intent.putExtra("name", name);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("资料修改");
        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name)) {
            et_name.setText(name);
        }
    }
}
