/*
 * A profile screen fragment that renders the stored user, loads sign-in and order counts, and
 * routes menu taps to other screens. On view creation, onViewCreated fills the version and
 * agreement links, calls initView to draw the user header from App.getUserModel(), and calls
 * loadData to start three requests. It also requests a message count and growth data once;
 * growthData is kept as shared state and later read by goVipLevel. fresh reloads the user from the
 * server and redraws, while freshUser redraws from the stored model when an Otto UserChangedEvent
 * arrives.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.jsetime.android.R;

import com.blankj.utilcode.util.SpanUtils;
import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.bean.BailingResp;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.MsgCountResp;
import com.calnotro.facai.bean.OrderListResp;
import com.calnotro.facai.bean.SignInfo;
import com.calnotro.facai.bean.UserModel;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.BailingParams;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetOrderListParams;
import com.calnotro.facai.http.GetSignInfoParams;
import com.calnotro.facai.http.GrowthParams;
import com.calnotro.facai.http.LoginStatusParams;
import com.calnotro.facai.http.MsgCountParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.PhoneUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.widget.CustomDialog;
import com.squareup.otto.Subscribe;

import core.ApiUrls;
import core.AppInfo;
import event.UserChangedEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout and the view fields below are declared for xUtils injection, and initView, loadData
 * and every response callback write to these fields, so they are meant to run from onViewCreated
 * onward.
 */
@ContentView(R.layout.fragment_me)
public class MeFragment extends BaseFragment {
    /**
     * Holds the total count from the GetOrderListParams(1, 1) request in loadData, and is hidden
     * whenever that total is zero.
     */
    @ViewInject(R.id.tv_unpaynum)
    private TextView tv_unpaynum;
    @ViewInject(R.id.tv_paynum)
    private TextView tv_paynum;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.iv_touxiang)
    private ImageView iv_touxiang;
    @ViewInject(R.id.iv_tosign)
    private ImageView iv_tosign;
    /**
     * loadData hides ll_tosign and shows ll_hasSigned when the sign-info response reports IsSign;
     * no code here switches them back the other way.
     */
    @ViewInject(R.id.ll_hasSigned)
    private LinearLayout ll_hasSigned;
    @ViewInject(R.id.ll_tosign)
    private LinearLayout ll_tosign;
    @ViewInject(R.id.ll_togrowth)
    private LinearLayout ll_togrowth;
    @ViewInject(R.id.tv_tosign)
    private TextView tv_tosign;
    @ViewInject(R.id.rl_me_head)
    private RelativeLayout rl_me_head;
    @ViewInject(R.id.mine_tv_signed_number)
    private TextView mTvHasSignedNumber;
    @ViewInject(R.id.tv_kefu)
    private TextView tv_kefu;
    @ViewInject(R.id.tv_sms_kefu)
    private TextView tv_sms_kefu;

    @ViewInject(R.id.tv_viplevel)
    private TextView tv_viplevel;


    /**
     * The message dot is visible only when the count response has error 0 and count above 0; any
     * other response hides it.
     */
    @ViewInject(R.id.view_msgtip)
    private View view_msgtip;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;
    @ViewInject(R.id.tv_protocol)
    private TextView tv_protocol;
    /**
     * The three svip views are made visible only in the App.isSuperUser() branch of initView.
     */
    @ViewInject(R.id.ll_svip)
    private LinearLayout ll_svip;

    @ViewInject(R.id.tv_svip_time)
    private TextView tv_svip_time;
    @ViewInject(R.id.iv_icon_svip)
    private ImageView iv_icon_svip;

    /**
     * Stays null until the GrowthParams request succeeds, and goVipLevel treats null the same as a
     * status other than 1.
     */
    private GrowthResp growthData;

    /**
     * Opens the goods page without the login or audit checks that most other menu handlers run
     * first.
     */
    @Event(R.id.ll_woyouhaohuo)//我有好货
    private void go_woyouhaohuo(View view) {
        WebViewActivity.toThis(ctx, "我有好货", ApiUrls.AgreementUrls.getGoodsUrl());
    }

    /**
     * Redraws the header from App's stored user; the name and avatar are set only when logged in
     * with a non-empty value, so otherwise the views keep their earlier content. The click
     * listeners read App.getUserModel() at tap time, so they always use the model saved most
     * recently.
     */
    private void initView() {
        if (App.isLoggedIn() && !TextUtils.isEmpty(App.getUserModel().UserName)) {
            tv_name.setText(App.getUserModel().UserName);
        }
        if (App.isLoggedIn() && !TextUtils.isEmpty(App.getUserModel().HeadPicture)) {
            ImageLoader.loadCircle(ctx, iv_touxiang, "http://appimages.example/" + App.getUserModel().HeadPicture, R.drawable.nohead, R.drawable.nohead);
        }
        if (App.getUserModel() != null) {
            tv_kefu.setText("我的专属客服：" + App.getUserModel().getKeFu());
        }
        tv_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.getUserModel() != null) {
                    PhoneUtils.dialPhone(ctx, App.getUserModel().CusMgPhoneNo);
                }
            }
        });
        tv_sms_kefu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (App.getUserModel() != null) {
                    PhoneUtils.sendSms(ctx, App.getUserModel().CusMgPhoneNo);
                }
            }
        });
        // Appending "" turns the level into a String; passing a bare int to TextView.setText would
        // be taken as a string resource id. For example, level 3 is shown as "3".
        tv_viplevel.setText(App.getUserLevel() + "");
        // Only restyles toward the super-user look; there is no else branch, so the views are not
        // reset if the user stops being a super user while this view exists.
        if (App.isSuperUser()) {
            rl_me_head.setBackgroundResource(R.drawable.bg_me_head);
            ll_tosign.setBackgroundResource(R.drawable.bg_me_tosign);
            iv_tosign.setImageResource(R.drawable.icon_my_tosign);
            ll_hasSigned.setBackgroundResource(R.drawable.bg_me_signed);
            rl_me_head.setBackgroundResource(R.drawable.bg_me_head);
            tv_tosign.setTextColor(Color.WHITE);
            ll_togrowth.setVisibility(View.GONE);
            ll_svip.setVisibility(View.VISIBLE);
            iv_icon_svip.setVisibility(View.VISIBLE);
            tv_svip_time.setVisibility(View.VISIBLE);
            tv_svip_time.setText("|  " + FormatUtils.formatDateFromSeconds(App.getUserModel().svipTime) + "到期");
            // Caps the name at the screen width minus 230dp; on a 1080px-wide screen at density 3
            // that is 1080 - 690 = 390px.
            tv_name.setMaxWidth(DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(230.0f));
        }
        // Returning false leaves the long press unconsumed, so the view's default long-press
        // handling still runs.
        tv_name.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
    }


    @Event(R.id.tv_myaddress)
    private void toAddress(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        Intent addre = new Intent(ctx, AddressManageActivity.class);
        startActivity(addre);
    }

    /**
     * Like most handlers here, it checks checkLogin first and then checkAudit, and returns early
     * on the first false so no screen opens.
     */
    @Event(R.id.tv_myfav)
    private void showfav(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        Intent i = new Intent(ctx, MyCollectionActivity.class);
        startActivity(i);
    }

    @Event(R.id.tv_myshared)
    private void showMyshared(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        // bailingClick is public and static, so it repeats both checks itself for any caller that
        // has not run them.
        bailingClick(ctx);
    }

    @Event(R.id.tv_setting)
    private void toSetting(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        Intent i = new Intent(ctx, SettingActivity.class);
        startActivity(i);
    }

    @Event(R.id.ll_userinfo)
    private void showJies(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        Intent i = new Intent(ctx, EditUserInfoActivity.class);
        startActivity(i);
    }

    @Event(R.id.iv_edituserinfo)
    private void toEditUserInfo(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        Intent i = new Intent(ctx, EditUserInfoActivity.class);
        startActivity(i);
    }

    @Event(R.id.iv_message)
    private void toMessage(View view) {
        toMsg();
    }

    /**
     * Shared by the message icon and the message text, so both use the same login gate and page.
     */
    private void toMsg() {
        if (!App.checkLogin(ctx)) {
            return;
        }
        WebViewActivity.toThis(ctx, "消息中心", ApiUrls.AgreementUrls.getMessageUrl());
    }

    @Event(R.id.tv_message)
    private void showMessage(View view) {
        toMsg();
    }

    @Event(R.id.tv_myreturn)
    private void toReturn(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        Intent i = new Intent(ctx, ReturnListActivity.class);
        startActivity(i);
    }

    @Event(R.id.tv_myticket)
    private void toticket(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        Intent i = new Intent(ctx, MyTicketActivity.class);
        startActivity(i);
    }

    @Event(R.id.tv_mypoint)
    private void topoint(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        Intent i = new Intent(ctx, MyPointActivity.class);
        startActivity(i);
    }

    @Event(R.id.tv_order0)
    private void showOrder(View view) {
        // The order handlers pass tab indexes 0 to 4 straight to OrderListActivity and do no login
        // check here.
        OrderListActivity.toThis(ctx, 0);
    }

    @Event(R.id.tv_order1)
    private void showOrder1(View view) {
        OrderListActivity.toThis(ctx, 1);
    }

    @Event(R.id.tv_order2)
    private void showOrder2(View view) {
        OrderListActivity.toThis(ctx, 2);
    }

    @Event(R.id.tv_order3)
    private void showOrder3(View view) {
        OrderListActivity.toThis(ctx, 3);
    }

    @Event(R.id.tv_order4)
    private void showOrder4(View view) {
        OrderListActivity.toThis(ctx, 4);
    }

    @Event(R.id.rl_sign)
    private void toSign(View view) {
        // Passes true, which makes loadData run checkLogin, passes the flag to GetSignInfoParams,
        // and turns on the centered toast when the response reports the user already signed.
        loadData(true);
    }

    @Event(R.id.tv_complain)
    private void showKef3(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        ComplainActivity.toThis(ctx, "在线投诉");
    }

    @Event(R.id.tv_wallet)
    private void toWallet(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        // When showWallet is false, the audit dialog is shown only if ctx is a MainActivity; in
        // any other host the tap does nothing.
        if (App.getUserModel().showWallet) {
            Intent i = new Intent(ctx, WalletActivity.class);
            startActivity(i);
        } else {
            if (ctx instanceof MainActivity) {
                ((MainActivity) ctx).showAuditDialog();
            }
        }
    }

    @Event(R.id.rl_svip_level)
    private void svipLevelClick(View view) {
        goVipLevel();
    }
    @Event(R.id.rl_vip_level)
    private void vipLevelClick(View view) {
        goVipLevel();
    }

    /**
     * Depends on growthData from the request started in onViewCreated; until it arrives, or when
     * status is not 1, only the toast is shown.
     */
    public void goVipLevel() {
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        if (growthData != null && growthData.status == 1) {
            WebViewActivity.toThis(ctx, "", growthData.url);
        } else {
            ToastUtils.showShortToast("该功能暂未开通");
        }
    }

    @Event(R.id.ll_weishop_manage)
    private void toManage(View view) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        Intent i = new Intent(ctx, FdbEnterActivity.class);
        ctx.startActivity(i);
    }


    /**
     * A user click goes through checkLogin, which can act on the user, while a background call
     * just returns when logged out. After that, three independent requests run, and their
     * callbacks update separate views in whatever order they finish.
     */
    private void loadData(boolean UserClick) {
        if (UserClick && !App.checkLogin(ctx)) {
            return;
        }
        if (!App.isLoggedIn()) {
            return;
        }
        GetSignInfoParams params = new GetSignInfoParams(UserClick);
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                TestService.sendInfo(params, result);
                DataResp<SignInfo> obj = GsonUtils.fromJson(result, new TypeToken<DataResp<SignInfo>>() {
                }.getType());
                // On an incorrect response nothing changes. For example, IsSign true with SingDays
                // 5 puts the 5-day text on the signed label and swaps the two layouts.
                if (obj.isCorrect()) {
                    if (obj.data.IsSign) {
                        mTvHasSignedNumber.setText("已连续签到" + obj.data.SingDays + "天");
                        ll_tosign.setVisibility(View.GONE);
                        ll_hasSigned.setVisibility(View.VISIBLE);
                        if (UserClick) {
                            Toast toast = Toast.makeText(ctx, "已连续签到" + obj.data.SingDays + "天", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            }
        });

        // The response for argument 1 goes to tv_unpaynum and the one for argument 2 goes to
        // tv_paynum, and only TotalCount is used. A total of 0 sets "0" but hides the view, while
        // 3 shows "3".
        GetOrderListParams params2 = new GetOrderListParams(1, 1);
        x.http().get(params2, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                OrderListResp resp = GsonUtils.fromJson(result, OrderListResp.class);
                if (resp.error == 0) {
                    tv_unpaynum.setText(resp.TotalCount + "");
                    tv_unpaynum.setVisibility(resp.TotalCount > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
        GetOrderListParams params3 = new GetOrderListParams(2, 1);
        x.http().get(params3, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                OrderListResp resp = GsonUtils.fromJson(result, OrderListResp.class);
                if (resp.error == 0) {
                    tv_paynum.setText(resp.TotalCount + "");
                    tv_paynum.setVisibility(resp.TotalCount > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Saves the fetched user before calling initView and loadData, because both read App's stored
     * user and login state. On a non-zero error nothing is saved or redrawn.
     */
    @Override
    public void fresh() {
        LoginStatusParams params = new LoginStatusParams();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                DataResp<UserModel> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<UserModel>>() {
                }.getType());
                if (resp.error == 0) {
                    App.saveUser(resp.data);
                    initView();
                    loadData(false);
                }
            }
        });
    }

    /**
     * Runs for each UserChangedEvent delivered by Otto; unlike fresh it makes no login-status
     * request and redraws from the model already stored.
     */
    @Subscribe
    public void freshUser(UserChangedEvent e) {
        initView();
        loadData(false);
    }

    /**
     * Asks the server whether P2P is open for the user; if not, shows the contact dialog.
     */
    public static void bailingClick(final Context ctx) {
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) {
            return;
        }
        ((BaseActivity) ctx).showWait();
        // Pairs showWait with hideWait in onFinished, which xUtils calls after success, error or
        // cancel. The casts need ctx to be a BaseActivity.
        x.http().get(new BailingParams(), new EmptyCallback() {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String result) {
                BailingResp resp = GsonUtils.fromJson(result, BailingResp.class);
                // An incorrect response shows nothing beyond the wait indicator being hidden; a
                // correct one opens either the dialog or P2PEnterActivity, depending on isP2pOpen.
                if (resp.isCorrect()) {
                    if (!resp.isP2pOpen()) {
                        p2pOpenDialog(ctx);
                    } else {
                        P2PEnterActivity.toThis(ctx);
                    }
                }
            }
        });
    }

    /**
     * Builds the contact dialog; the number is read through App.getUserModel() with no null check, so
     * this must only be reached while a user is loaded, as bailingClick guarantees through
     * checkLogin.
     */
    public static void p2pOpenDialog(Context ctx) {
        // The phone number is the last part of the text, so the span below is measured back from
        // the end.
        String str = "      该产品暂未对你开放\n开通请联系：" + App.getUserModel().CusMgPhoneNo;

        SpannableString ss = new SpannableString(str);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                PhoneUtils.dialPhone(ctx, App.getUserModel().CusMgPhoneNo);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Draws the number in blue without an underline, overriding ClickableSpan's
                // default link style.
                ds.setColor(Color.parseColor("#007aff"));
                ds.setUnderlineText(false);
            }
        }, ss.length() - App.getUserModel().CusMgPhoneNo.length(), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // The single positive button only dismisses the dialog; dialing happens through the
        // clickable number in the message.
        CustomDialog dialog = new CustomDialog.Builder(ctx)
                .setMessage(ss)
                .setPositive(Color.parseColor("#007aff"), 0)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The agreement spans only receive taps because LinkMovementMethod is set on tv_protocol
        // before the text.
        tv_version.setText(AppInfo.getVersionName());
        tv_protocol.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds three segments: two clickable links, each opening its page in WebViewActivity,
        // with a separator between them that is colored but not clickable.
        tv_protocol.setText(new SpanUtils()
                .append("用户协议")
                .setClickSpan(com.blankj.utilcode.util.ColorUtils.getColor(R.color.btn_blue), true
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WebViewActivity.toThis(ctx, "用户协议", ApiUrls.AgreementUrls.getUserAgreementUrl());

                            }
                        })
                .append("  |  ")
                .setForegroundColor(com.blankj.utilcode.util.ColorUtils.getColor(R.color.btn_blue))
                .append("隐私政策")
                .setClickSpan(com.blankj.utilcode.util.ColorUtils.getColor(R.color.btn_blue), true
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WebViewActivity.toThis(ctx, "隐私政策", ApiUrls.AgreementUrls.getPrivacyUrl());
                            }
                        }
                )
                .create());
        // The message count and growth requests below run only here, not from fresh or freshUser,
        // so they happen once for each created view.
        initView();
        loadData(false);

        x.http().get(new MsgCountParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                MsgCountResp resp = GsonUtils.fromJson(result, MsgCountResp.class);
                if (resp.error == 0) {
                    if (resp.count > 0) {
                        view_msgtip.setVisibility(View.VISIBLE);
                    } else {
                        view_msgtip.setVisibility(View.GONE);
                    }
                } else {
                    view_msgtip.setVisibility(View.GONE);
                }
            }
        });
        // Stores the parsed response whatever its status; goVipLevel is the one place that checks
        // status == 1 before opening the url.
        x.http().get(new GrowthParams(), new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                growthData = GsonUtils.fromJson(result, GrowthResp.class);
            }
        });
    }

    /**
     * Gson fills these fields by name. goVipLevel treats status 1 as enabled and then opens url in
     * WebViewActivity with an empty title.
     */
    private static class GrowthResp {

        public int status;
        public String url;
    }
}
