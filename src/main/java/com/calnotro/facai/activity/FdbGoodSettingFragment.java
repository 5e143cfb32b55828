/*
 * Loads one good's detail from the server, fills a settings form with it, lets the user edit
 * prices, times, a quantity limit, a rule and contact fields through dialogs, then posts the
 * result and opens the share screen. onViewCreated reads the id that newInstance stored and calls
 * loadData. A successful response sets data, the editable fields and the rules array, then
 * initView fills the views. The click handlers only change those fields and their labels, and
 * commit reads them back into FdbGoodSettingParams, so commit and the editors rely on a load
 * having succeeded first.
 */
package com.calnotro.facai.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.FdbGoodDetail;
import com.calnotro.facai.bean.FdbGoodSave;
import com.calnotro.facai.bean.FdbResp;
import com.calnotro.facai.bean.FdbTemplate;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.common.ImageLoader;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.FdbGoodDetailParams;
import com.calnotro.facai.http.FdbGoodSettingParams;
import com.calnotro.facai.utils.FormatUtils;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.widget.InsertPriceDialog;

import java.util.ArrayList;
import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_fdbgoodsetting)
public class FdbGoodSettingFragment extends BaseFragment {
    @ViewInject(R.id.iv_good)
    private ImageView iv_good;
    @ViewInject(R.id.tv_good)
    private TextView tv_good;
    @ViewInject(R.id.tv_price)
    private TextView tv_price;
    @ViewInject(R.id.tv_rule)
    private TextView tv_rule;
    @ViewInject(R.id.tv_start_price)
    private TextView tv_start_price;
    @ViewInject(R.id.tv_end_price)
    private TextView tv_end_price;
    @ViewInject(R.id.tv_start_time)
    private TextView tv_start_time;
    @ViewInject(R.id.tv_end_time)
    private TextView tv_end_time;
    @ViewInject(R.id.tv_limit)
    private TextView tv_limit;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_storeaddress)
    private EditText et_storeaddress;
    @ViewInject(R.id.et_storename)
    private EditText et_storename;
    @ViewInject(R.id.iv_tem)
    private ImageView iv_tem;
    @ViewInject(R.id.et_freight)
    private EditText et_freight;
    @ViewInject(R.id.iv_big)
    private ImageView iv_big;

    /**
     * Display texts for the rule choices, one per entry of data.r in the same order, so an index
     * here is also an index into data.r.
     */
    private String[] rules;
    /**
     * Index of the chosen rule in both rules and data.r; starts at the first entry.
     */
    private int rule = 0;
    /**
     * Editable start and end prices, seeded from data.g_p and data.f_p on load and overwritten by
     * the price dialogs.
     */
    private double st_price;
    private double end_price;
    /**
     * Start and end times, edited in place by the pickers; initView truncates them to the whole
     * hour, and the pickers keep minute at 0.
     */
    private Calendar st;
    private Calendar end;
    /**
     * Quantity limit, seeded from data.g_q and changed by setLimit.
     */
    private int limit;
    /**
     * Detail from the last successful load; null until then, and every handler and commit
     * dereference it.
     */
    private FdbGoodDetail data;

    @Event(R.id.commit)
    private void commit(View v) {
        // Copies the edited state into the request, so data, st and end must already be set by a
        // successful loadData.
        FdbGoodSettingParams par = new FdbGoodSettingParams();
        par.id = data.id;
        par.g_p = st_price;
        par.f_p = end_price;
        // The server gets the chosen entry's r_i rather than the index, taken from data.r at the
        // same position as the rule text shown.
        par.r_id = data.r.get(rule).r_i;
        // Times are sent as whole seconds since the epoch; for example 1,700,000,000,000 ms
        // becomes 1,700,000,000.
        par.s_t = st.getTimeInMillis() / 1000;
        par.e_t = end.getTimeInMillis() / 1000;
        par.g_q = limit;
        par.c_t = et_phone.getText().toString();
        par.c_a = et_storeaddress.getText().toString();
        par.c_n = et_storename.getText().toString();
        ArrayList<FdbTemplate> templates = data.p;
        // Only the first template is sent, and p_i stays unset when the list is null or empty.
        if (!(templates == null || templates.size() <= 0)) {
            par.p_i = data.p.get(0).p_i;
        }
        // A blank or non-integer freight such as "12.5" makes parseInt throw, and the field falls
        // back to 0.
        try {
            par.freight = Integer.parseInt(et_freight.getText().toString());
        } catch (Exception e) {
            par.freight = 0;
        }
        // The wait indicator is hidden in onFinished, not in onSuccess, so it also goes away when
        // the request fails.
        showWait();
        x.http().post(par, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                FdbResp<FdbGoodSave> resp = GsonUtils.fromJson(result, new TypeToken<FdbResp<FdbGoodSave>>() {
                }.getType());
                // On a correct response the share screen opens with the saved data, and the host
                // is finished when it is FdbGoodSettingActivity so back does not return to the
                // form; any other response leaves the form open.
                if (resp.isCorrect()) {
                    FdbGoodShareActivity.toThis(ctx, resp.data);
                    if (ctx instanceof FdbGoodSettingActivity) {
                        ((FdbGoodSettingActivity) ctx).finish();
                    }
                }
            }
        });
    }

    private void initView() {
        // Runs only after loadData has set data and rules; it shows the loaded values and builds
        // st and end from the server times.
        ImageLoader.loadUrl(ctx, iv_good, data.g_i);
        tv_good.setText(data.g_n);
        tv_price.setText("¥" + FormatUtils.formatPrice(data.g_p));
        // rule is still 0 at this point, so the first rule text is shown.
        tv_rule.setText(rules[rule]);
        tv_start_price.setText("¥" + FormatUtils.formatPrice(data.g_p) + "元");
        tv_end_price.setText("¥" + FormatUtils.formatPrice(data.f_p) + "元");
        st = FormatUtils.parseCalendar(data.s_t);
        // Minutes and seconds are cleared so both times are whole hours, matching the pickers; for
        // example 14:37:20 becomes 14:00:00.
        st.set(Calendar.MINUTE, 0);
        st.set(Calendar.SECOND, 0);
        end = FormatUtils.parseCalendar(data.e_t);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        tv_start_time.setText(FormatUtils.formatDateMinute(st.getTime()));
        tv_end_time.setText(FormatUtils.formatDateMinute(end.getTime()));
        tv_limit.setText(data.g_q + "件");
        et_phone.setText(data.c_t);
        et_storeaddress.setText(data.c_a);
        et_storename.setText(data.c_n);
        ArrayList<FdbTemplate> templates = data.p;
        // The template thumbnail is loaded only when at least one template exists.
        if (!(templates == null || templates.size() <= 0)) {
            ImageLoader.loadUrlSourceOnly(ctx, iv_tem, data.p.get(0).p_img);
        }
    }

    private void loadData(String id) {
        FdbGoodDetailParams par = new FdbGoodDetailParams(id);
        showWait();
        x.http().get(par, new EmptyCallback(true) {
            @Override
            public void onFinished() {
                hideWait();
            }

            @Override
            public void onSuccess(String result) {
                FdbResp<FdbGoodDetail> resp = GsonUtils.fromJson(result, new TypeToken<FdbResp<FdbGoodDetail>>() {
                }.getType());
                if (resp.isCorrect()) {
                    data = resp.data;
                    st_price = data.g_p;
                    end_price = data.f_p;
                    limit = data.g_q;
                    // rules is rebuilt from data.r so that its order matches the r_i values commit
                    // reads by the same index.
                    rules = new String[resp.data.r.size()];
                    for (int i = 0; i < rules.length; i++) {
                        rules[i] = resp.data.r.get(i).r_t;
                    }
                    // initView runs last because it reads data, rules and the fields set just
                    // above.
                    initView();
                }
            }
        });
    }

    public static FdbGoodSettingFragment newInstance(String id) {
        // Stores the id under "goodid", the key onViewCreated reads back.
        FdbGoodSettingFragment fragment = new FdbGoodSettingFragment();
        Bundle args = new Bundle();
        args.putString("goodid", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Event(R.id.setendprice)
    private void setEndPrice(View v) {
        // Accepts values from 0 to 99999.99; the chosen value updates end_price and its label and
        // reaches the server only when commit runs.
        new InsertPriceDialog(ctx, null, 0, 99999.99, new InsertPriceDialog.ChangePriceListener() {
            @Override
            public void onPriceInsert(double price) {
                end_price = price;
                tv_end_price.setText("¥" + FormatUtils.formatPrice(price) + "元");
            }
        }).show();
    }

    @Event(R.id.setendtime)
    private void setEndTime(View v) {
        // Picks the date first and then the hour, with both dialogs opening at the start time's
        // date and hour.
        new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The date is stored and shown at once, so cancelling the time dialog keeps the
                // new date with the previous hour.
                end.set(year, month, dayOfMonth);
                tv_end_time.setText(FormatUtils.formatDateMinute(end.getTime()));
                new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The picked minute is discarded and minute set to 0, keeping times on the
                        // hour; seconds stay as initView left them.
                        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), hour, 0);
                        tv_end_time.setText(FormatUtils.formatDateMinute(end.getTime()));
                    }
                }, st.get(Calendar.HOUR_OF_DAY), st.get(Calendar.MINUTE), true).show();
            }
        }, st.get(Calendar.YEAR), st.get(Calendar.MONTH), st.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Event(R.id.setlimit)
    private void setLimit(View v) {
        // Reuses the price dialog for a count, and the value is truncated; for example 12.75
        // becomes 12.
        new InsertPriceDialog(ctx, "请输入数量", 0, 99999.99, new InsertPriceDialog.ChangePriceListener() {
            @Override
            public void onPriceInsert(double price) {
                limit = (int) price;
                tv_limit.setText(limit + "件");
            }
        }).show();
    }

    @Event(R.id.setrule)
    private void setRule(View v) {
        // Choosing an item applies it at once, and the confirm button has no listener, so it only
        // closes the dialog.
        new AlertDialog.Builder(ctx)
                .setTitle("请选择砍价规则")
                .setSingleChoiceItems(rules, rule, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rule = which;
                        tv_rule.setText(rules[rule]);
                    }
                })
                .setPositiveButton("确定", null)
                .create()
                .show();
    }

    @Event(R.id.setstartprice)
    private void setStartPrice(View v) {
        new InsertPriceDialog(ctx, null, 0.0, 99999.99, new InsertPriceDialog.ChangePriceListener() {
            @Override
            public void onPriceInsert(double price) {
                st_price = price;
                tv_start_price.setText("¥" + FormatUtils.formatPrice(price) + "元");
            }
        }).show();
    }

    @Event(R.id.setstarttime)
    private void setStartTime(View v) {
        // Same two-step date-then-hour flow as setEndTime, but it edits st.
        new DatePickerDialog(ctx, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                st.set(year, month, dayOfMonth);
                tv_start_time.setText(FormatUtils.formatDateMinute(st.getTime()));
                new TimePickerDialog(ctx, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        st.set(st.get(Calendar.YEAR), st.get(Calendar.MONTH), st.get(Calendar.DAY_OF_MONTH), hour, 0);
                        tv_start_time.setText(FormatUtils.formatDateMinute(st.getTime()));
                    }
                }, st.get(Calendar.HOUR_OF_DAY), st.get(Calendar.MINUTE), true).show();
            }
        }, st.get(Calendar.YEAR), st.get(Calendar.MONTH), st.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Event(R.id.showbig)
    private void showbig(View v) {
        // When there is no template, the overlay still opens, showing whatever image iv_big
        // already holds.
        ArrayList<FdbTemplate> templates = data.p;
        if (!(templates == null || templates.size() <= 0)) {
            ImageLoader.loadUrl(ctx, iv_big, data.p.get(0).p_img);
        }
        // The overlay gets a black background at alpha 191 of 255, about 75% opaque.
        iv_big.setBackgroundColor(Color.argb(191, 0, 0, 0));
        iv_big.setVisibility(View.VISIBLE);
        // Tapping the overlay hides it; the listener is set again on each call, which replaces the
        // earlier one.
        iv_big.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_big.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading starts here because the success path writes to the injected views, which must
        // exist by then.
        loadData(getArguments().getString("goodid", ""));
    }
}
