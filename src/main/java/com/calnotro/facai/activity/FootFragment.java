/*
 * Bottom tab bar shared by several screens. newInstance stores which tab to highlight, and
 * onViewCreated builds the five-button array and checks that tab before it attaches the listener.
 * The listener opens a MainActivity page, or the cart screen, for the tab the user taps.
 * freshCartNum runs on every onStart and also as an Otto subscriber for CartChangedEvent, so the
 * cart badge refreshes whenever the cart changes.
 */
package com.calnotro.facai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.ShopcarNumResp;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.GetShopCarNumParams;
import com.calnotro.facai.utils.GsonUtils;
import com.squareup.otto.Subscribe;

import event.CartChangedEvent;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_foot)
public class FootFragment extends BaseFragment {
    @ViewInject(R.id.rg_button)
    private RadioGroup radioGroup;
    @ViewInject(R.id.rb_home)
    private RadioButton rb_home;
    @ViewInject(R.id.rb_find)
    private RadioButton rb_find;
    @ViewInject(R.id.rb_cheap)
    private RadioButton rb_cheap;
    @ViewInject(R.id.rb_cart)
    private RadioButton rb_cart;
    @ViewInject(R.id.rb_me)
    private RadioButton rb_me;
    @ViewInject(R.id.tv_cartnum)
    private TextView tv_cartnum;

    /**
     * The index is read back in onViewCreated with -1 as the default, and menuCheck ignores -1, so
     * a missing argument leaves no tab checked.
     */
    public static FootFragment newInstance(int page) {
        FootFragment fragment = new FootFragment();
        Bundle args = new Bundle();
        args.putInt("index", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Subscribe
    public void freshCartNum(CartChangedEvent e) {
        GetShopCarNumParams params = new GetShopCarNumParams();
        x.http().get(params, new EmptyCallback() {
            @Override
            public void onSuccess(String result) {
                ShopcarNumResp resp = GsonUtils.fromJson(result, ShopcarNumResp.class);
                // Counts of 100 or more show "...", and zero hides the badge: a count of 5 shows
                // "5", 120 shows "...", and 0 hides it.
                tv_cartnum.setText(resp.badge >= 100 ? "..." : String.valueOf(resp.badge));
                tv_cartnum.setVisibility(resp.badge > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Tabs in menuCheck index order: 0 home, 1 find, 2 cheap, 3 cart, 4 me; stays null until
     * onViewCreated builds it.
     */
    private RadioButton[] rbs;

    /**
     * Does nothing before the view exists or for an index outside 0–4.
     */
    public void menuCheck(int checkIndex) {
        if (rbs == null)
            return;
        if (checkIndex < 0 || checkIndex >= rbs.length) {
            return;
        }
        if (rbs[checkIndex] != null) {
            rbs[checkIndex].setChecked(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        freshCartNum(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int index = getArguments().getInt("index", -1);

        rbs = new RadioButton[]{rb_home, rb_find, rb_cheap, rb_cart, rb_me};
        // The initial tab is checked before the listener is attached, so highlighting it does not
        // start navigation.
        menuCheck(index);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Tab to MainActivity page mapping: find opens page 2 and cheap opens page 1, so
                // page numbers do not follow the button order.
                switch (checkedId) {
                    case R.id.rb_home:
                        MainActivity.toThis(ctx, 0);
                        break;
                    case R.id.rb_find:
                        MainActivity.toThis(ctx, 2);
                        break;
                    case R.id.rb_cheap:
                        MainActivity.toThis(ctx, 1);
                        break;
                    case R.id.rb_cart:
                        // Clearing the check leaves the cart tab unchecked, so tapping it again
                        // fires another change. The -1 id that clearing reports matches no case in
                        // this switch.
                        radioGroup.clearCheck();
                        startActivity(new Intent(ctx, ShopCarActivity.class));
                        break;
                    case R.id.rb_me:
                        MainActivity.toThis(ctx, 4);
                        break;
                }
            }
        });
    }
}
