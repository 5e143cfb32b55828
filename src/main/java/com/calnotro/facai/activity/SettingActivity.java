/*
 * Lets the signed-in user open password change, switch push on or off, clear caches and log out,
 * and shows the app version and the current cache size. The push switch writes its state to
 * preferences and turns push on or off at once. Clearing caches keeps the stored user by reading
 * it before the clean and saving it back after. Logout asks for confirmation, tells the server,
 * then clears the local session and posts UserChangedEvent on App.bus.
 */
package com.calnotro.facai.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.CleanUtils;
import com.blankj.utilcode.util.FileUtils;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.LoginOutParams;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;

import core.AppInfo;
import event.UserChangedEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Settings of the logged-in user: password change, the push switch (kept as "push_switch", read by
 * App.initPush), clearing the cache, the version, and logging out.
 */
@ContentView(R.layout.activity_setting)
public class SettingActivity extends BaseActivity {
    @ViewInject(R.id.cb_push)
    private CheckBox cb_push;
    @ViewInject(R.id.tv_cache)
    private TextView tv_cache;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @Event(R.id.ll_modifypwd)
    private void modifyPassword(View view) {
        ModifyPasswordActivity.toThis(ctx, App.getUsername(), false);
    }

    @Event(R.id.ll_clearcache)
    private void clearCache(View view) {
        // App keeps the logged-in user in the cache folder: it is put back once the folder is clean.
        UserModel user = App.getUserModel();
        // The image loader's memory and disk caches are cleared first, then the whole internal and
        // external cache folders.
        x.image().clearMemCache();
        x.image().clearCacheFiles();
        CleanUtils.cleanInternalCache();
        CleanUtils.cleanExternalCache();
        // A null user means no user was stored, so nothing is put back.
        if (user != null) {
            App.saveUser(user);
        }
        ToastUtils.showShortToast("缓存已清除");
        // Recomputes the size shown, reflecting whatever remains after the clean, including the
        // user saved back.
        showCacheSize();
    }

    @Event(R.id.bt_logout)
    private void logout(View view) {
        new CustomDialog.Builder(ctx)
                .setTitle("温馨提示")
                .setMessage("确定要退出登录吗？")
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doLogout();
                    }
                })
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * The server session is ended first; the local session is cleared whatever the answer.
     */
    private void doLogout() {
        App.loggingOut = true;
        showWait();
        x.http().get(new LoginOutParams(), new EmptyCallback(false) {
            @Override
            public void onFinished() {
                hideWait();
                App.logout();
                App.bus.post(new UserChangedEvent());
                finish();
            }
        });
    }

    private void showCacheSize() {
        // Bytes of the internal plus the external cache, shown in megabytes with two decimals:
        // 3,145,728 bytes shows as 3.00M.
        long length = FileUtils.getLength(getCacheDir());
        // getExternalCacheDir returns null when shared storage is unavailable, and then only the
        // internal folder counts.
        if (getExternalCacheDir() != null) {
            length += FileUtils.getLength(getExternalCacheDir());
        }
        tv_cache.setText(String.format("%.2fM", length / 1024f / 1024f));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("设置");
        tv_version.setText(AppInfo.getVersionName());
        showCacheSize();
        // Defaults to on when the key has never been written.
        cb_push.setChecked((Boolean) SpUtils.get("push_switch", true));
        // The listener is attached after setChecked, so restoring the saved state does not trigger
        // an enable or disable call.
        cb_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SpUtils.put("push_switch", isChecked);
                if (isChecked) {
                    App.enablePush(SettingActivity.this);
                } else {
                    App.disablePush(SettingActivity.this);
                }
            }
        });
    }
}
