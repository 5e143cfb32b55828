/*
 * Base for the app's activities: onCreate prepares one shared wait dialog, runs xUtils view
 * injection and registers the activity with App.bus, and onDestroy undoes that registration.
 * Subclasses then call the header and footer helpers. Each helper looks up an optional view by id
 * in the current layout and does nothing when that view is absent. showWait and hideWait toggle
 * the single dialog, and getResources is overridden so every resource lookup through the activity
 * sees a default configuration.
 */
package com.calnotro.facai.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.activity.FootFragment;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.NetworkUtils;

import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {
    protected Context ctx;

    /**
     * Created in onCreate, so showWait and hideWait may only be called after onCreate has run.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Returns the connectivity result unchanged. The no-network toast is shown only when that
     * result is false.
     */
    public boolean checkNet() {
        boolean connected = NetworkUtils.isConnected(this);
        if (!connected) {
            Toast.makeText(this, R.string.nonet, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public void exitApp() {
        com.blankj.utilcode.util.AppUtils.exitApp();
    }

    @Override
    public Resources getResources() {//还原字体大小
        // A Configuration reset with setToDefaults has fontScale 1, and updateConfiguration
        // applies it to the shared Resources on every call, so text sizes ignore the system font
        // setting.
        Resources resources = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return resources;
    }

    public void hideWait() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.ctx = this;
        Window window = getWindow();
        // 设置导航栏颜色
        window.setNavigationBarColor(Color.WHITE);
        mProgressDialog = new ProgressDialog(ctx);
        mProgressDialog.setMessage(getString(R.string.wait));
        // Outside touches do not dismiss the dialog, so it stays on screen until hideWait is
        // called.
        mProgressDialog.setCanceledOnTouchOutside(false);
        x.view().inject(this);
        // This registration is paired with the unregister call in onDestroy.
        App.bus.register(this);
    }

    @Override
    protected void onDestroy() {
        App.bus.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void onRightClick(View view) {

    }

    /**
     * Does nothing unless the layout has an fl_foot container. When it does, the container is made
     * visible and a FootFragment built with menu is added to it. When iv_abovemenu3 is present,
     * clicking it calls menuCheck(2) on the footer created here.
     */
    public void setFoot(int menu) {
        FrameLayout front = (FrameLayout) this.findViewById(R.id.fl_foot);
        if (front != null) {
            FootFragment footFragment = FootFragment.newInstance(menu);
            front.setVisibility(View.VISIBLE);
            // A footer restored on re-creation is kept rather than joined by a second one.
            if (getSupportFragmentManager().findFragmentById(R.id.fl_foot) == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_foot, footFragment)
                        .commit();
            }
            View iv_abovemenu3 = this.findViewById(R.id.iv_abovemenu3);
            if (iv_abovemenu3 != null) {
                iv_abovemenu3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        footFragment.menuCheck(2);
                    }
                });
            }
        }
    }

    public void setHeadTitle(String title) {
        TextView tv_title = this.findViewById(R.id.tv_title);
        // A null or empty title leaves the current text as it is.
        if (tv_title != null && !TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
    }

    public void setRightImage(@DrawableRes int resId) {
        ImageButton iv_right = this.findViewById(R.id.iv_right);
        if (iv_right != null) {
            // Any id above zero shows the button with that image, and zero or less hides it; for
            // example, setRightImage(0) hides the button.
            if (resId > 0) {
                iv_right.setVisibility(View.VISIBLE);
                iv_right.setImageResource(resId);
            } else {
                iv_right.setVisibility(View.GONE);
            }
        }
    }

    public void setRightText(String title) {
        TextView tv_right = this.findViewById(R.id.tv_right);
        if (tv_right != null) {
            // Null or empty text hides the view instead of showing a blank label.
            if (!TextUtils.isEmpty(title)) {
                tv_right.setVisibility(View.VISIBLE);
                tv_right.setText(title);
            } else {
                tv_right.setVisibility(View.GONE);
            }
        }
    }

    public void setRightText(String title, @DrawableRes int resId) {
        TextView tv_right = this.findViewById(R.id.tv_right);
        setRightText(title);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first. The icon goes on the left, 4 dp from the text, even when an
        // empty title has hidden the view.
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_right.setCompoundDrawablePadding(DisplayUtils.dp2px(4.0F));
        tv_right.setCompoundDrawables(drawable, null, null, null);
    }

    public void showWait() {
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

}
