/*
 * Main tabbed screen: a radio group switches between tab fragments held in a five-slot array, and
 * the cart button opens a separate cart activity instead of a tab. onCreate binds the tab listener
 * first, then selects a tab from the intent's "index" extra, and starts network loads for the cart
 * badge, home ads, an activity tip and the login state. The ad request's completion leads to the
 * account-audit prompt, and onStart refreshes the user each time the screen becomes visible. Tab
 * selection always goes through setChecked on a radio button, so the listener is the single place
 * where fragments are created, refreshed and shown.
 */
package com.calnotro.facai.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.CacheDiskStaticUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.HomeAdResp;
import com.calnotro.facai.bean.ShopcarNumResp;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ExitActivity;
import com.calnotro.facai.http.ActivityTipParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetShopCarNumParams;
import com.calnotro.facai.http.HomeAdParams;
import com.calnotro.facai.http.LoginStatusParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.SpUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.utils.StatusBarUtils;
import com.calnotro.facai.widget.BindingADView;
import com.calnotro.facai.widget.CustomDialog;
import com.calnotro.facai.widget.HomeAdView;
import com.squareup.otto.Subscribe;

import core.ApiUrls;
import event.CartChangedEvent;
import core.NetErrorHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_main)
public class MainActivity extends ExitActivity{

    /**
     * Disk-cache key holding a JSON array of the ad sysNO values returned by the last ad request,
     * used to suppress non-repeating ads on later launches.
     */
    public static final String HOME_AD_KEY = "HOME_AD";

    @ViewInject(R.id.tv_cartnum)
    private TextView tv_cartnum;
    @ViewInject(R.id.status_bar)
    private View statusBar;
    @ViewInject(R.id.rl_head)
    private View head;
    @ViewInject(R.id.rb_home)
    private RadioButton rb_home;
    @ViewInject(R.id.rb_find)
    private RadioButton rb_find;
    @ViewInject(R.id.rb_cart)
    private RadioButton rb_cart;
    @ViewInject(R.id.rb_me)
    private RadioButton rb_me;
    @ViewInject(R.id.rg_button)
    private RadioGroup radioGroup;
    @ViewInject(R.id.rb_cheap)
    private RadioButton rb_cheap;
    @ViewInject(R.id.ll_tologin)
    private View ll_tologin;

    private PopupWindow popwindow;

    /**
     * Indexed by tab slot: 0 home, 1 find, 2 cheap, 4 me; slot 3 stays null because the cart tab
     * opens an activity, so every loop over this array must skip nulls.
     */
    private BaseFragment[] frags = new BaseFragment[5];
    private FragmentManager fm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightImage(R.drawable.icon_search_white);

        // initView must run before handleIntent, because handleIntent selects a tab with
        // setChecked and only the listener set in initView turns that into a visible fragment.
        initView();
        handleIntent(getIntent());
        // Null is passed because the handler never reads the event.
        freshCartNum(null);
        NetErrorHandler.register(this);
        initAD();
        App.syncCookies();
        loadActivityTip();
        App.checkPush(this);
        showBindingAD();
    }

    private void initAD() {
        x.http().get(new HomeAdParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                HomeAdResp resp = GsonUtils.fromJson(result, HomeAdResp.class);
                // All ids are cached, including those filtered out below, so an ad seen once keeps
                // counting as seen on the next launch.
                if (resp.isCorrect() && resp.items != null && resp.items.size() > 0) {
                    ArrayList<Integer> oldIds = null;
                    String homeAD = CacheDiskStaticUtils.getString(HOME_AD_KEY);
                    ArrayList<Integer> ids = new ArrayList<>();
                    if (!TextUtils.isEmpty(homeAD))
                        oldIds = GsonUtils.fromJson(homeAD,
                                new TypeToken<ArrayList<Integer>>() {
                                }.getType());
                    Iterator<HomeAdResp.HomeAdItem> iterator = resp.items.iterator();
                    while (iterator.hasNext()) {
                        HomeAdResp.HomeAdItem item = iterator.next();
                        ids.add(item.sysNO);
                        // Example: cached [5,7], response items 5 (isRepeat 0), 7 (isRepeat 1), 9:
                        // cache becomes [5,7,9] and items 7 and 9 are shown. On a first launch
                        // oldIds is null, so nothing is removed.
                        if (item.isRepeat == 0 && oldIds != null && oldIds.contains(item.sysNO))
                            iterator.remove();
                    }
                    CacheDiskStaticUtils.put(HOME_AD_KEY, GsonUtils.toJson(ids));
                    // Checked again because the filter above may have removed every item.
                    if (resp.items.size() > 0) {
                        HomeAdView homeAdView = new HomeAdView();
                        homeAdView.setData(resp.items);
                        homeAdView.show(getSupportFragmentManager(), "HomeAdView");
                    }
                }
            }

            @Override
            public void onFinished() {
                // Placed in onFinished rather than onSuccess so the audit prompt is reached
                // whether or not any ad was shown.
                showAuditDialog();
            }
        });
    }

    private void initView() {
        StatusBarUtils.setTranslucent(this);
        statusBar.getLayoutParams().height = StatusBarUtils.getStatusBarHeight(ctx);
        fm = getSupportFragmentManager();
        for (int i = 0; i < frags.length; i++) {
            // After the activity is recreated the fragment manager still holds the tabs by their
            // "tabN" tags, so they are re-linked here instead of added twice.
            frags[i] = (BaseFragment) fm.findFragmentByTag("tab" + i);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                case R.id.rb_home:
                    // Each tab fragment is created and added on first selection only; later
                    // selections call fresh() on the existing instance instead.
                    if (frags[0]==null) {
                        frags[0] = new HomeFragment();
                        fm.beginTransaction().add(R.id.container,frags[0],"tab0").commit();
                    } else {
                        frags[0].fresh();
                    }
                    showFragment(0);
                    break;
                case R.id.rb_find:
                    if (frags[1]==null) {
                        frags[1] = new FindGoodFragment();
                        fm.beginTransaction().add(R.id.container,frags[1],"tab1").commit();
                    } else {
                        frags[1].fresh();
                    }
                    showFragment(1);
                    break;
                case R.id.rb_cheap:
                    if (frags[2]==null) {
                        frags[2] = GoodListFragment.newActivityInstance(4);
                        fm.beginTransaction().add(R.id.container,frags[2],"tab2").commit();
                    } else {
                        frags[2].fresh();
                    }
                    showFragment(2);
                    break;
                case R.id.rb_cart:
                    // clearCheck fires this listener again with id -1, which matches no case; the
                    // previously shown fragment stays visible behind the cart activity and no
                    // radio button remains checked.
                    radioGroup.clearCheck();
                    startActivity(new Intent(ctx,ShopCarActivity.class));
                    break;
                case R.id.rb_me:
                    if (frags[4]==null) {
                        frags[4] = new MeFragment();
                        fm.beginTransaction().add(R.id.container,frags[4],"tab4").commit();
                    } else {
                        frags[4].fresh();
                    }
                    showFragment(4);
                    break;
                }
            }
        });
    }

    @Override
    public void onBackClick(View view) {
        // setChecked only fires the listener when the state changes, so if home is already checked
        // this does nothing.
        rb_home.setChecked(true);
    }

    @Override
    public void onRightClick(View view) {
        SearchActivity.toThis(ctx,1);
    }

    /**
     * Precondition: frags[position] must already be created, which the radio listener guarantees
     * by adding it just before calling here.
     */
    public void showFragment(int position){
        // Hiding runs as its own transaction committed before the show transaction, so every tab
        // ends hidden except the one shown.
        hideFragment();
        androidx.fragment.app.FragmentTransaction t = fm.beginTransaction();
        t.show(frags[position]);
        t.commit();
        // Example: position 2 shows the status bar spacer and the header titled weekly new
        // arrivals; positions 0 and 4 hide both, since those fragments draw their own top area.
        if (position > 0 && position < 4){
            statusBar.setVisibility(View.VISIBLE);
        } else {
            statusBar.setVisibility(View.GONE);
        }
        switch (position) {
        case 0:
        case 4:
            head.setVisibility(View.GONE);
            break;
        case 1:
            setHeadTitle("找货");
            head.setVisibility(View.VISIBLE);
            break;
        case 2:
            setHeadTitle("每周上新");
            head.setVisibility(View.VISIBLE);
            break;
        }
    }

    public void hideFragment() {
        androidx.fragment.app.FragmentTransaction t = fm.beginTransaction();
        for (BaseFragment frag : frags){
            if (frag != null){
                t.hide(frag);
            }
        }
        t.commit();
    }

    public static void toThis(Context ctx, int toFrag) {
        Intent intent;
        // toFrag 3 is the cart, which is an activity, so it is started directly rather than routed
        // through this screen.
        if (toFrag == 3) {
            intent = new Intent(ctx, ShopCarActivity.class);
        } else {
            intent = new Intent(ctx, MainActivity.class);
            intent.putExtra("index", toFrag);
        }
        ctx.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Without an "index" extra the home tab is selected.
        toFragment(intent.getIntExtra("index", 0));
        handleURL2Open();
    }

    private void handleURL2Open() {
        String url2open = (String) SpUtils.get("url2open", "");
        if (!TextUtils.isEmpty(url2open)) {
            WebFragment.parseURL(ctx, url2open);
        }
        // Removed even when empty so a stored URL is opened at most once.
        SpUtils.remove("url2open");
    }

    public void toFragment(int position) {
        // Button order differs from the frags slots: position 1 checks rb_cheap, which shows
        // frags[2], and position 2 checks rb_find, which shows frags[1]. Positions outside 0..4
        // are ignored.
        RadioButton[] buttons = new RadioButton[]{rb_home, rb_cheap, rb_find, rb_cart, rb_me};
        if (position >= 0 && position < buttons.length)
            buttons[position].setChecked(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        freshCartNum(null);
    }

    @Subscribe
    public void freshCartNum(CartChangedEvent event){
        GetShopCarNumParams params = new GetShopCarNumParams();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                ShopcarNumResp resp = GsonUtils.fromJson(result, ShopcarNumResp.class);
                // Example: badge 100 or more shows "...", 42 shows "42", and 0 hides the badge
                // entirely.
                tv_cartnum.setText(resp.badge >= 100 ? "..." : String.valueOf(resp.badge));
                tv_cartnum.setVisibility(resp.badge > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        freshUser();
    }

    public void freshUser() {
        x.http().get(new LoginStatusParams(), new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                DataResp<UserModel> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<UserModel>>() {}.getType());
                // On any non-zero error the saved user and the login prompt are left unchanged.
                if (resp.error == 0) {
                    App.saveUser(resp.data);
                    ll_tologin.setVisibility(App.isLoggedIn() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    private void checkPermission() {
        String WRITE_SD = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
        // When both permissions are already held, startup runs without asking.
        if (XXPermissions.isHasPermission(this, WRITE_SD, READ_PHONE_STATE)) {
            App.onStartup();
            return;
        }
        XXPermissions.with(this)
                .permission(WRITE_SD)
                .permission(READ_PHONE_STATE)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean all) {
                        App.checkPush(MainActivity.this);
                        App.onStartup();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        App.onStartup();
                    }
                });
    }

    /**
     * 显示用户和隐私协议及权限说明
     */
    private void showPermissionDialog() {
        // A stored agreement skips the dialog on every later launch.
        boolean hasAgreePrivacy = (boolean) SpUtils.get("protocol_agree", false);
        if (hasAgreePrivacy) {
            App.checkPush(this);
            App.onStartup();
            return;
        }
        CustomDialog.Builder builder = new CustomDialog.Builder(ctx);
        SpanUtils spanUtils = new SpanUtils()
                .append("尊敬的用户，为了向您提供更好的服务，启动时需要获取以下权限，建议您允许授权。")
                .append("\n1、存储权限：用于记录错误日志、保存商品图片到相册；")
                .append("\n2、设备信息权限：用于读取设备硬件信息，增强用户登录的安全性；")
                .append("\n我们非常重视您的个人信息和隐私保护。请仔细阅读")
                .append("《示例商城用户和隐私协议》")
                .setClickSpan(ColorUtils.getColor(R.color.btn_blue), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.toThis(ctx, "示例商城用户和隐私协议", ApiUrls.AgreementUrls.getPrivacyUrl());
                    }
                })
                .append("。如您同意以上协议内容，请点击“同意并继续”，开始使用我们的产品和服务。");
        builder.setTitle("用户和隐私协议")
                .setMessage(spanUtils.create(), 3)
                .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 退出应用
                        exitApp();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the permission request so agreeing is
                        // remembered even if the permission prompt is dismissed.
                        SpUtils.put("protocol_agree", true);
                        dialog.dismiss();
                        checkPermission();
                    }
                })
                .create().show();
    }

    /**
     * Invoked reflectively by xUtils' click binding, hence the unused-warning suppression.
     */
    @SuppressWarnings("unused")
    @Event(R.id.ll_tologin)
    private void toLogin(View v){
        App.checkLogin(ctx);
    }

    @SuppressWarnings("unused")
    @Event(R.id.iv_abovemenu3)
    private void toMenu3(View v){
        // Goes through the radio button so the listener creates or refreshes the find tab.
        rb_find.setChecked(true);
    }

    public void showDialog() {
        // The popup fills the whole window and is anchored at the bottom; focusable and
        // outside-touchable let a touch outside the content or the back key close it.
        View contentView = View.inflate(ctx, R.layout.pop_p2p_toapply, null);
        popwindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popwindow.setAnimationStyle(R.style.PopupAnimation);
        popwindow.setTouchable(true);// 设置点击窗体事件可生效
        popwindow.setOutsideTouchable(true);//设置点击窗体之外事件可生效
        popwindow.setFocusable(true);
        contentView.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
            }
        });
        contentView.findViewById(R.id.bt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the description page without dismissing the popup, unlike the close and
                // right buttons.
                WebViewActivity.toThis(ctx, "开通说明", ApiUrls.AgreementUrls.getOpenDescUrl());
            }
        });
        contentView.findViewById(R.id.bt_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDialog();
                AgreeActivity.toThis(ctx, "服务协议", ApiUrls.AgreementUrls.getServiceUrl());
            }
        });
        //显示在底部
        popwindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Expects showDialog to have run first, since popwindow is only assigned there.
     */
    public void hideDialog() {
        if (popwindow.isShowing())
            popwindow.dismiss();
    }

    public void loadActivityTip() {
        x.http().get(new ActivityTipParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                // Stores the raw response string unparsed, for later readers of "activity_tip".
                SpUtils.put("activity_tip", result);
            }
        });
    }

    public void showAuditDialog() {
        // Shown only to a logged-in user whose account is not yet audited.
        if (!App.isLoggedIn() || App.getUserModel().IsAudit)
            return;
        CustomDialog.Builder dialog = new CustomDialog.Builder(ctx);
        dialog.setTitle("温馨提示")
                .setPositive(0xFF307DCC, 0)
                .setNegative(0xFFF54748, 0)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final String phone = App.getUserModel().CusMgPhoneNo;
        String message = "该账户未审核，快速审核请联系" + App.getUserModel().CusMgName + phone;
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(message);
        // Colors the first occurrence of the phone number in the message; normally that is the
        // tail, since the number is appended last.
        SpanUtils2.setForegroundColor(spanBuilder, 0xFF307DCC, message.indexOf(phone), message.indexOf(phone) + phone.length());
        dialog.setMessage(spanBuilder);

        dialog.setNegativeButton("马上联系", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PhoneUtils.dialPhone(ctx, phone);
            }
        });
        dialog.create().show();
    }

    /**
     * 引导用户绑定微信
     */
    public void showBindingAD() {
        // The loggingOut check keeps the prompt from appearing while a logout is still in
        // progress, even if the user still reads as logged in.
        if (App.isLoggedIn() && !App.getUserModel().isBindingWx && !App.loggingOut) {
            new BindingADView().show(getSupportFragmentManager(), "BindingADView");
        }
    }
}
