/*
 * Phone-and-password sign-in screen that also links to password reset, registration and WeChat
 * login. On create, and on every new intent, it fills the fields from the saved username and
 * password and logs in straight away if both are present and checkNet passes. A successful
 * response saves the credentials and the user, posts UserChangedEvent on the app bus and finishes.
 * Error 100 opens a dialog that highlights a phone number found in the message and offers to dial
 * it, while any other error shows a toast. finish() is overridden so that leaving this screen
 * always leaves MainActivity in the stack.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.LoginParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SimpleTextWatcher;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.utils.ViewUtils;
import com.calnotro.facai.widget.CustomDialog;
import com.calnotro.facai.wxapi.WeiXinUtil;

import core.AppInfo;
import core.NetErrorHandler;
import event.UserChangedEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.bt_login)
    private Button bt_login;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.cb_vis)
    private CheckBox cb_vis;
    /**
     * Built once in onCreate with the title and the cancel button, then given a message and a dial
     * button in showDialog. Login responses arrive asynchronously after onCreate returns, so the
     * builder is set before showDialog can run.
     */
    private CustomDialog.Builder builder;


    @Event(R.id.tv_close)
    private void close(View view) {
        finish();
    }

    @Event(R.id.bt_login)
    private void login(View view) {
        final String phone = et_phone.getText().toString().trim();
        final String pwd = et_pwd.getText().toString().trim();

        // Only emptiness is checked here; the 11-character phone rule is enforced by checkEnable,
        // which keeps the button disabled until it is met.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastRes(R.string.phone_error);
            return;
        }
        if (pwd.length() < 1) {
            ToastUtils.showToastRes(R.string.pwd_error);
            return;
        }

        // When checkNet returns false, no request is sent.
        if (checkNet())
            login(phone, pwd);
    }

    @Event(R.id.tv_forget)
    private void forget(View view) {
        ModifyPasswordActivity.toThis(ctx, null, true);
    }

    @Event(R.id.tv_reg)
    private void toReg(View view) {
        startActivity(new Intent(ctx, RegGetCodeActivity.class));
    }

    @Event(R.id.iv_wx)
    private void wxlogin(View view) {
        WeiXinUtil.wxLogin("wx_login");
    }

    private void autoLogin() {
        String username = (String) SpUtils.get("username", "");
        String password = (String) SpUtils.get("password", "");
        et_phone.setText(username);
        et_pwd.setText(password);
        // Both saved values must be non-empty; with either one missing, the fields are filled as
        // they are and no request is sent.
        if (!TextUtils.isEmpty(username)
                && !TextUtils.isEmpty(password)
                && checkNet()
        ) {
            login(username, password);
        }
    }

    /**
     * Called only on error 0, so a failed attempt never overwrites the saved pair that autoLogin
     * replays.
     */
    private void loginSuccess(final String phone, final String pwd) {
        SpUtils.put("username", phone);
        SpUtils.put("password", pwd);
    }

    @Override
    public void finish() {
        // If MainActivity is already in the stack, a plain finish returns to it; otherwise
        // MainActivity is started first. The close button, saveUser and onResume all go through
        // this override.
        if (com.blankj.utilcode.util.ActivityUtils.isActivityExistsInStack(MainActivity.class)) {
            super.finish();
        } else {
            startActivity(new Intent(ctx, MainActivity.class));
            super.finish();
        }
    }

    private void saveUser(UserModel user) {
        App.saveUser(user);
        // The event is posted after App has stored the user, so subscribers such as
        // HomeFragment.freshUser reload with the new user level.
        App.bus.post(new UserChangedEvent());
        finish();
    }

    private void login(final String phone, final String pwd) {
        LoginParams params = new LoginParams(phone, pwd);
        showWait();
        x
                .http()
                .get(params, new EmptyCallback(true) {
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The base handling runs first, then NetErrorHandler reacts with this
                        // activity as its context.
                        super.onError(ex, isOnCallback);
                        NetErrorHandler.handle(LoginActivity.this);
                    }

                    @Override
                    public void onSuccess(String result) {
                        DataResp<UserModel> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<UserModel>>() {
                        }.getType());
                        // On error 0 the credentials are saved before the user, and saveUser then
                        // finishes the activity. Error 100 opens the contact dialog, and any other
                        // code shows the server message, or "登录失败" when the message is empty.
                        if (resp.error == 0) {
                            loginSuccess(phone, pwd);
                            saveUser(resp.data);
                        } else if (resp.error == 100) {
                            showDialog(resp.msg);
                        } else {
                            ToastUtils.showShortToast(TextUtils.isEmpty(resp.msg) ? "登录失败" : resp.msg);
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Clears the indicator opened by showWait in login, whether the request
                        // succeeded or failed.
                        hideWait();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        initView();
        autoLogin();

        builder = new CustomDialog.Builder(ctx);
        builder.setTitle("温馨提示")
                .setPositive(0xff307dcc, 0)
                .setNegative(0xfff54748, 0)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void handleIntent(Intent intent) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        // A new intent to an existing instance replays the saved credentials again.
        autoLogin();

    }


    private void initView() {
        checkEnable();
        et_phone.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkEnable();
            }
        });
        et_pwd.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                checkEnable();
            }
        });
        cb_vis.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ViewUtils.setPasswordVisible(et_pwd, isChecked);
            }
        });
        tv_version.setText(AppInfo.getVersionName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so this screen closes itself, through the overridden finish,
        // whenever a user is already logged in.
        if (App.isLoggedIn()) finish();
    }

    private void checkEnable() {
        String phone = et_phone.getText().toString().trim();
        String pwd = et_pwd.getText().toString().trim();
        // Enabled only when the trimmed phone is exactly 11 characters and the password is not
        // empty; a 10-digit phone, for example, keeps the button disabled.
        boolean enable = phone.length() == 11 && pwd.length() > 0;
        bt_login.setEnabled(enable);
    }

    private void showDialog(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // An empty message shows nothing. If no phone number is extracted from the message, it
            // is only shown as a toast.
            final String phone = FormatUtils.extractPhoneNumber(msg);
            if (!TextUtils.isEmpty(phone)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(msg);
                // indexOf finds the first occurrence, so only that occurrence of the number is
                // coloured.
                SpanUtils2.setForegroundColor(builder, 0xff307dcc, msg.indexOf(phone), msg.indexOf(phone) + phone.length());
                this.builder.setMessage(builder)
                        .setNegativeButton("马上联系", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                PhoneUtils.dialPhone(ctx, phone);
                            }
                        });
                this.builder.create().show();
            } else {
                ToastUtils.showShortToast(msg);
            }
        }
    }
}
