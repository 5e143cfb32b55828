/*
 * Shows a monthly sign-in calendar and the user's point totals, and lets the user sign in from an
 * icon. onCreate sizes the date label and the SignView from the screen width and then calls
 * sign(false). Its onFinished always calls loadData, so the calendar is rebuilt after every sign
 * query, whether or not it succeeded. loadData fetches point records and passes them to onReday,
 * which turns this month's records into one SignView entry per day. While the reply says the user
 * has not signed, tapping the icon calls sign(true), which repeats the same cycle.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.PointItem;
import com.calnotro.facai.bean.QueryPointData;
import com.calnotro.facai.bean.SignInfo;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetPointParams;
import com.calnotro.facai.http.GetSignInfoParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpanUtils2;
import com.calnotro.facai.widget.SignView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mypoint)
public class MyPointActivity extends BaseActivity {

    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.tv_today)
    private TextView tv_today;
    @ViewInject(R.id.sign)
    private SignView sign;
    @ViewInject(R.id.iv_tosign)
    private ImageView iv_tosign;
    @ViewInject(R.id.tv_pointnum)
    private TextView tv_pointnum;

    private void loadData() {
        showWait();
        GetPointParams params = new GetPointParams(1, 40, 1);
        // The callback's onFinished runs after success and after failure, so the wait indicator
        // opened just above is always closed.
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                // The TypeToken keeps the generic type, so Gson builds QueryPointData inside
                // DataResp; the cast only restores that type for the compiler.
                DataResp<QueryPointData> dataResp = (DataResp<QueryPointData>) GsonUtils.fromJson(result, new TypeToken<DataResp<QueryPointData>>() {
                }.getType());
                // On a reply that is not correct the calendar is left as it was.
                if (dataResp.isCorrect()) {
                    onReday(dataResp.data.PageData.items);
                }
            }
        });
    }

    /**
     * Maps day-of-month to points for the current month, then emits one entry per calendar day: 3
     * for days after today, 4 for today, 1 with the points for earlier days with a positive
     * record, and 2 for earlier days without one.
     */
    private void onReday(List<PointItem> itemList) {
        Calendar calendar = Calendar.getInstance();
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDate = calendar.get(Calendar.DATE);
        int nowMonthMaxDate = calendar.getActualMaximum(Calendar.DATE);

        SparseIntArray sparseIntArray = new SparseIntArray();
        for (PointItem item : itemList) {
            // Only records with SourceType 1 count as sign-ins; all others are skipped.
            if (item.SourceType != 1) {
                continue;
            }
            // OpDateTime holds epoch seconds as text, so it is scaled to milliseconds; text that
            // is not a number throws NumberFormatException.
            Date date = new Date(Long.parseLong(item.OpDateTime) * 1000);
            // This is break, not continue: the loop stops at the first record from another month,
            // so current-month records must come before any older ones in the list.
            if (date.getMonth() != nowMonth) {
                break;
            }
            // Several records on one day overwrite each other, and the last one read wins.
            sparseIntArray.put(date.getDate(), item.ChangeValue);
        }

        List<SignView.SignEntity> signEntities = new ArrayList<>();
        // Index i stands for day i + 1. On the 5th of a 30-day month, i 0–3 are past days, i 4 is
        // today and i 5–29 are future days.
        for (int i = 0; i < nowMonthMaxDate; i++) {
            // SparseIntArray.get returns 0 for a missing day, so a day with no record and a day
            // whose record is 0 both end up in state 2.
            if (i > nowDate - 1) {
                //未到日期
                signEntities.add(new SignView.SignEntity(3, 0));
            } else if (i == nowDate - 1) {
                //今天
                signEntities.add(new SignView.SignEntity(4, 0));
            } else {
                //到了 判断是否领取了积分
                if (sparseIntArray.get(i + 1) > 0) {
                    //领了
                    signEntities.add(new SignView.SignEntity(1, sparseIntArray.get(i + 1)));
                } else {
                    //没领
                    signEntities.add(new SignView.SignEntity(2, 0));
                }
            }
        }
        sign.setData(signEntities);
    }

    /**
     * Sends dosign with the sign-info request, then fills the totals, the rules and the icon from
     * the reply, and afterwards reloads the calendar.
     */
    private void sign(boolean dosign) {
        showWait();
        GetSignInfoParams params = new GetSignInfoParams(dosign);
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onFinished() {
                hideWait();
                // Runs after success and after failure alike, so a tap on the icon also refreshes
                // the calendar; loadData opens its own wait indicator right after this one closes.
                loadData();
            }

            @Override
            public void onSuccess(String result) {
                DataResp<SignInfo> dataResp = (DataResp<SignInfo>) GsonUtils.fromJson(result, new TypeToken<DataResp<SignInfo>>() {
                }.getType());
                // On a bad reply or null data the views keep their earlier text, but the calendar
                // still reloads from onFinished.
                if (!dataResp.isCorrect() || dataResp.data == null) {
                    return;
                }
                //累计签到积分
                String text1 = "累计签到：" + dataResp.data.SignTotalPoint + "纺币";
                SpannableStringBuilder spannableString1 = new SpannableStringBuilder(text1);
                // Start 5 skips the five-character prefix and end length-2 drops the two-character
                // suffix, so only the number is styled. With a total of 120 the text has length 10
                // and the span [5, 8) covers "120".
                SpanUtils2.setForegroundColor(spannableString1, Color.parseColor("#ffe50a"), 5, spannableString1.length() - 2);
                SpanUtils2.setAbsoluteSize(spannableString1, 15, 5, spannableString1.length() - 2);
                //当前可用积分
                String text2 = "当前可用：" + dataResp.data.Point + "纺币";
                SpannableStringBuilder spannableString2 = new SpannableStringBuilder(text2);
                // The same offsets apply because this prefix is also five characters and the
                // suffix two.
                SpanUtils2.setForegroundColor(spannableString2, Color.parseColor("#ffe50a"), 5, spannableString2.length() - 2);
                SpanUtils2.setAbsoluteSize(spannableString2, 15, 5, spannableString2.length() - 2);

                // append modifies spannableString1 in place and keeps the spans copied from
                // spannableString2, so both numbers stay styled.
                tv_pointnum.setText(spannableString1.append(" | ").append(spannableString2));

                // With a null or empty rule list, tv_tips keeps its earlier text.
                if (dataResp.data.SignRule != null && dataResp.data.SignRule.size() > 0) {
                    //积分规则
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0; i < dataResp.data.SignRule.size(); i++) {
                        // Rules ["a", "b"] produce "1、a\n2、b\n".
                        builder.append(String.valueOf(i + 1)).append('、').append(dataResp.data.SignRule.get(i)).append('\n');
                    }
                    // Drops the trailing newline; the rule list is known to be non-empty here, so
                    // the builder has at least one character.
                    builder.deleteCharAt(builder.length() - 1);
                    tv_tips.setText(builder.toString());
                }

                //签到图标
                iv_tosign.setImageResource(dataResp.data.IsSign ? R.drawable.signed : R.drawable.sign);
                // Once signed, the click listener is removed so taps do nothing. The streak toast
                // shows only when this call came from a tap (dosign).
                if (dataResp.data.IsSign) {
                    //已经签到过
                    iv_tosign.setOnClickListener(null);
                    if (dosign) {
                        Toast toast = Toast.makeText(ctx, "已连续签到" + dataResp.data.SingDays + "天", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // Sets a fresh listener on each unsigned reply; a tap calls sign(true).
                    iv_tosign.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sign(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightText("纺币明细", R.drawable.icon_pointlist);
        tv_today.setText(FormatUtils.formatTodayDate());
        int screenWidth = DisplayUtils.getScreenWidth();
        // The casts require tv_today and sign to sit directly in a RelativeLayout; otherwise
        // ClassCastException is thrown.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_today.getLayoutParams();
        // Sizes follow a layout 750 units wide scaled to the screen. At 1080 px this margin is
        // 144, and below the sign view gets height 705 (705.6 truncated) and a top margin of 36.
        params.topMargin = screenWidth * 100 / 750;
        tv_today.setLayoutParams(params);

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sign.getLayoutParams();
        params1.width = screenWidth;
        params1.height = screenWidth * 490 / 750;
        params1.topMargin = screenWidth * 25 / 750;
        sign.setLayoutParams(params1);

        // This first query only reads the sign state; the calendar loads from its onFinished.
        sign(false);
    }

    @Override
    public void onRightClick(View view) {
        //查看纺币列表
        startActivity(new Intent(ctx, PointListActivity.class));
    }
}
