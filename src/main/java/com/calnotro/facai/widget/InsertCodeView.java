/*
 * Asks the server for an SMS code for a phone number and type, then shows a bottom popup with a
 * resend countdown and an on-screen keypad. The four radio buttons act as digit cells, and
 * rb_index marks the cell that the next key fills. show triggers sendCode, and a successful
 * response opens the popup, starts the timer, stores the expected hash in code, and registers an
 * SMS receiver if the activity supports one. When a key lands on the fourth cell, the four digits
 * are joined and checked against that hash. A match closes the popup and reports the digits to the
 * listener; a mismatch shows the error text. ctx must be a BaseActivity, because sendCode casts it
 * to one.
 */
package com.calnotro.facai.widget;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.App;
import com.calnotro.facai.activity.AbsReceiveSMSActivity;
import com.calnotro.facai.activity.TestService;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.SendCodeRespData;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.SendCodeParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.Md5Utils;

import org.xutils.x;

public class InsertCodeView implements View.OnClickListener {
    private Context ctx;
    private PopupWindow popwindow;
    private View popview;
    private CountDownTimer timer;
    private TextView tv_codeerror;

    private Button bt_resend;
    private RadioGroup rg_code;
    private RadioButton rb_code1;
    private RadioButton rb_code2;
    private RadioButton rb_code3;
    private RadioButton rb_code4;
    /**
     * The four digit cells in reading order. rb_index stays between 0 and 3 and always names the
     * checked cell.
     */
    private RadioButton[] rbs;
    private int rb_index = 0;

    private InsertCodeListener insertListener;

    /**
     * Holds the hash returned by the last successful send, not the plain code. It stays null until
     * then, and equalsIgnoreCase against null is false, so no input can match before a send
     * succeeds.
     */
    private String code;
    private String phone;
    /**
     * Selects both the request type sent to the server and the hashing scheme used in numIsRight.
     */
    private int type;

    public InsertCodeView(Context ctx, String phone, int type) {
        this.ctx = ctx;
        this.phone = phone;
        this.type = type;

        popview = View.inflate(ctx, R.layout.pop_insertcode, null);
        popwindow = new PopupWindow(popview, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);//宽高
        popwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popwindow.setAnimationStyle(R.style.PopupAnimation);//动画
        popwindow.setTouchable(true);// 设置popupwindow可点击
        popwindow.setOutsideTouchable(true);// 设置popupwindow外部可点击
        popwindow.setFocusable(true);

        initView();
    }

    private void initView() {
        popview.findViewById(R.id.iv_back).setOnClickListener(this);
        popview.findViewById(R.id.iv_close).setOnClickListener(this);
        popview.findViewById(R.id.bt_resend).setOnClickListener(this);
        popview.findViewById(R.id.key0).setOnClickListener(this);
        popview.findViewById(R.id.key1).setOnClickListener(this);
        popview.findViewById(R.id.key2).setOnClickListener(this);
        popview.findViewById(R.id.key3).setOnClickListener(this);
        popview.findViewById(R.id.key4).setOnClickListener(this);
        popview.findViewById(R.id.key5).setOnClickListener(this);
        popview.findViewById(R.id.key6).setOnClickListener(this);
        popview.findViewById(R.id.key7).setOnClickListener(this);
        popview.findViewById(R.id.key8).setOnClickListener(this);
        popview.findViewById(R.id.key9).setOnClickListener(this);
        popview.findViewById(R.id.key_delete).setOnClickListener(this);

        tv_codeerror = (TextView) popview.findViewById(R.id.tv_codeerror);
        bt_resend = (Button) popview.findViewById(R.id.bt_resend);
        rg_code = (RadioGroup) popview.findViewById(R.id.rg_code);
        rb_code1 = (RadioButton) popview.findViewById(R.id.rb_code1);
        rb_code2 = (RadioButton) popview.findViewById(R.id.rb_code2);
        rb_code3 = (RadioButton) popview.findViewById(R.id.rb_code3);
        rb_code4 = (RadioButton) popview.findViewById(R.id.rb_code4);

        TextView tv_phone = (TextView) popview.findViewById(R.id.tv_phone);
        tv_phone.setText(phone);

        // This order fixes the digit order used when keyinsert joins the cells.
        rbs = new RadioButton[] {rb_code1, rb_code2, rb_code3, rb_code4};
        rb_code1.setChecked(true);
        // Keeps rb_index in step when the user taps a cell directly, so the next key overwrites
        // that cell. The setChecked calls made by keyinsert and delete also pass through here and
        // set the same index.
        rg_code.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_code1: {
                        rb_index = 0;
                        break;
                    }
                    case R.id.rb_code2: {
                        rb_index = 1;
                        break;
                    }
                    case R.id.rb_code3: {
                        rb_index = 2;
                        break;
                    }
                    case R.id.rb_code4: {
                        rb_index = 3;
                        break;
                    }
                }
            }
        });
    }

    private static final String SALT = "YOUR_SALT_HERE";

    // compares the typed code against the hash sent by the server
    private static boolean numIsRight(String code, String pwd, int type) {
        // Type 1 compares a single MD5 of the typed digits. Every other type hashes the digits,
        // appends SALT, and hashes twice more. The comparison ignores case, so upper-case and
        // lower-case hex both match.
        if (type == 1) {
            if (Md5Utils.md5(code).equalsIgnoreCase(pwd)) {
                return true;
            } else {
                return false;
            }
        }
        if (Md5Utils.md5(Md5Utils.md5(Md5Utils.md5(code) + SALT)).equalsIgnoreCase(pwd)) {
            return true;
        } else {
            return false;
        }
    }

    private void showInput(int retryTime) {
        // Clears any error left from an earlier wrong attempt.
        tv_codeerror.setVisibility(View.INVISIBLE);
        // retryTime is in seconds. For example, 60 gives a 60000 ms countdown with a tick each
        // second, and the resend button stays disabled until onFinish enables it again.
        timer = new CountDownTimer(retryTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                bt_resend.setEnabled(false);
                bt_resend.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                bt_resend.setEnabled(true);
                bt_resend.setText("重新发送");
            }
        };
        timer.start();
    }

    public void autoComplete(String code) {
        // Restarts at the first cell and feeds the first four characters through keyinsert. For
        // "5831", cells 0 to 3 are filled and the fourth call runs the check. A code shorter than
        // four characters makes substring throw.
        rb_index = 0;
        rbs[0].setChecked(true);
        keyinsert(code.substring(0, 1));
        keyinsert(code.substring(1, 2));
        keyinsert(code.substring(2, 3));
        keyinsert(code.substring(3, 4));
    }

    public void hide() {
        // The timer is only cancelled when the popup was showing at the time of the call.
        if (popwindow.isShowing()) {
            popwindow.dismiss();
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    public void keyinsert(String key) {
        // Writes into the current cell. Below the last cell, the index advances and the next cell
        // is checked, so the highlight follows the typing.
        rbs[rb_index].setText(key);
        if (rb_index < 3) {
            rb_index++;
            rbs[rb_index].setChecked(true);
        } else {
            // The check runs every time a key lands on the last cell, so retyping only the last
            // digit after an error checks the code again.
            String inputCode = rbs[0].getText().toString() + rbs[1].getText().toString() + rbs[2].getText().toString() + rbs[3].getText().toString();
            if (numIsRight(inputCode, code, type)) {
                // Both hiding the popup and reporting the code depend on a listener having been
                // set.
                if (insertListener != null) {
                    /**
                     * 前进关闭输入验证码弹框
                     */
                    hide();
                    insertListener.codeIsRight(inputCode);
                }
            } else {
                //请检查验证码后重新输入
                tv_codeerror.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_close: {
                hide();
                break;
            }
            case R.id.bt_resend: {
                sendCode();
                break;
            }
            case R.id.key0: {
                keyinsert("0");
                break;
            }
            case R.id.key1: {
                keyinsert("1");
                break;
            }
            case R.id.key2: {
                keyinsert("2");
                break;
            }
            case R.id.key3: {
                keyinsert("3");
                break;
            }
            case R.id.key4: {
                keyinsert("4");
                break;
            }
            case R.id.key5: {
                keyinsert("5");
                break;
            }
            case R.id.key6: {
                keyinsert("6");
                break;
            }
            case R.id.key7: {
                keyinsert("7");
                break;
            }
            case R.id.key8: {
                keyinsert("8");
                break;
            }
            case R.id.key9: {
                keyinsert("9");
                break;
            }
            case R.id.key_delete: {
                // Clears the current cell and then steps back one cell without clearing it. For
                // example, after three digits the index is 3, on an empty cell; delete clears cell
                // 3 and moves to cell 2, and the next key overwrites the digit there.
                rbs[rb_index].setText("");
                if (rb_index > 0) {
                    rb_index--;
                    rbs[rb_index].setChecked(true);
                }
                break;
            }
        }
    }

    public void sendCode() {
        ((BaseActivity) ctx).showWait();
        // The wait indicator is cleared in onFinished, which the HTTP callback runs after either a
        // success or a failure.
        final SendCodeParams params = new SendCodeParams(phone, type);
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
            }

            @Override
            public void onSuccess(String result) {
                // Posts the raw request and response pair on the app-wide event bus before the
                // response is parsed.
                App.bus.post(new TestService.HttpReqInfo(params.toString(), result));
                DataResp<SendCodeRespData> data = GsonUtils.fromJson(result, new TypeToken<DataResp<SendCodeRespData>>(){}.getType());
                if (data.isCorrect()) {
                    // The first successful send opens the popup. A resend keeps the popup open and
                    // only restarts the countdown and replaces the expected hash.
                    if (!popwindow.isShowing()) {
                        popwindow.showAtLocation(popview, Gravity.BOTTOM, 0, 0);
                    }
                    showInput(data.data.retransmissionTime);
                    // Replacing the hash means only the code from the latest send can match.
                    code = data.data.identifyingCode;
                    if (ctx instanceof AbsReceiveSMSActivity) {
                        ((AbsReceiveSMSActivity) ctx).regReciverSms();
                    }
                } else {
                    // A response the server marks as incorrect closes the popup; if it was never
                    // shown, nothing happens.
                    hide();
                }
            }
        });
    }

    public void setInsertListener(InsertCodeListener insertListener) {
        this.insertListener = insertListener;
    }

    public void show() {
        if (!popwindow.isShowing()) {
            // Nothing is shown right away; the popup appears only after sendCode gets a successful
            // response.
            sendCode();
        }
    }

    public interface InsertCodeListener {
        /**
         * Receives the four typed digits in plain form, not the hash.
         */
        void codeIsRight(String pwd);
    }

}
