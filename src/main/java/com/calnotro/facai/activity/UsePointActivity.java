/*
 * Lets the user choose how many hundreds of points to spend against a price; both values arrive in
 * the starting intent as PointNum and price. The available points are capped at the price times
 * 100. The edit field is kept between 0 and that cap divided by 100, while two labels show the
 * points consumed and the discount. The confirm button posts a PointUsedEvent with the chosen
 * count on App.bus and closes the screen.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.utils.ToastUtils;

import event.PointUsedEvent;

import org.xutils.view.annotation.ContentView;

/**
 * 使用纺币
 */
@ContentView(R.layout.activity_usepoint)
public class UsePointActivity extends BaseActivity {

    /**
     * The points left after the price cap in init; num_touse counts hundreds, so the points spent
     * are always a multiple of 100.
     */
    private int point;
    private int num_touse = 0;

    @Override
    public void onBackClick(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setHeadTitle("使用纺币");
        point = getIntent().getIntExtra("PointNum", 0);
        // the price is truncated to whole units before scaling
        int price = (int) getIntent().getDoubleExtra("price", 0) * 100;
        // With a price of 12.8, the cast gives 12, price becomes 1200, and 1530 points are cut to
        // 1200.
        if (price < point) point = price;
        TextView nownum = findViewById(R.id.tv_nownum);
        final TextView tv_cheng = findViewById(R.id.tv_cheng);
        final TextView tv_jian = findViewById(R.id.tv_jian);
        final EditText et_num = findViewById(R.id.et_num);
        // Usable points drop the remainder below 100, so 1234 shows as 1200.
        nownum.setText("当前纺币:" + point + ",当前可用纺币:" + (point / 100) * 100);
        et_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    String e = s.toString().trim();
                    if (TextUtils.isEmpty(e)) {
                        num_touse = 0;
                        tv_cheng.setText("X100=" + (num_touse * 100));
                        tv_jian.setText("-\u00a5" + num_touse);
                    } else {
                        num_touse = Integer.parseInt(e);
                        // A value over the cap is replaced with the cap; the setText here calls
                        // this watcher again, which then finds the value in range.
                        if (num_touse > point / 100) {
                            et_num.setText((point / 100) + "");
                            et_num.setSelection(et_num.length());
                            num_touse = point / 100;
                            ToastUtils.showShortToast("可用纺币数量不足");
                        }
                        tv_cheng.setText("X100=" + (num_touse * 100));
                        tv_jian.setText("优惠\u00a5" + num_touse);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    num_touse = point / 100;
                    et_num.setText((point / 100) + "");
                    et_num.setSelection(et_num.length());
                }

            }
        });
        // Setting the initial text runs the watcher, so num_touse and both labels start at the
        // cap.
        et_num.setText((point / 100) + "");
        et_num.setSelection(et_num.length());
        findViewById(R.id.bt_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                App.bus.post(new PointUsedEvent(num_touse));
                finish();
            }
        });

    }
}
