/*
 * Shows the user's orders under five radio tabs. Each tab is backed by a list fragment that is
 * created on first visit, added once to the container, and afterwards only hidden or shown. The
 * starting tab comes from the "index" extra that toThis puts in the intent. onCreate clears
 * fragments restored from saved state before initView wires the tabs. loadReturnCar asks the
 * server whether return items exist and shows or hides a floating icon to match. That icon can be
 * dragged vertically within a band of the screen, and a plain tap still opens the return screen.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jsetime.android.R;

import com.calnotro.facai.App;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.utils.DisplayUtils;
import com.calnotro.facai.utils.GsonUtils;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_orderlist)
public class OrderListActivity extends BaseActivity {

    @ViewInject(R.id.rg_order_state)
    private RadioGroup rg_order_state;

    private FragmentManager fragmentManager;
    /**
     * Filled in tab order, so index i here matches fragments[i] and the type given to
     * OrderListFragment.newInstance(i).
     */
    private RadioButton[] radioButtons;

    /**
     * One slot per tab, null until that tab is first selected; a non-null slot means its fragment
     * is already in the container.
     */
    private Fragment[] fragments = new Fragment[5];

    @ViewInject(R.id.iv_toreturnedit)
    private ImageView iv_toreturnedit;

    private void initView() {
        radioButtons = new RadioButton[5];
        radioButtons[0] = findViewById(R.id.rb_all);
        radioButtons[1] = findViewById(R.id.rb_unpaid);
        radioButtons[2] = findViewById(R.id.rb_paid);
        radioButtons[3] = findViewById(R.id.rb_delivered);
        radioButtons[4] = findViewById(R.id.rb_unconfirmed);
        setHeadTitle("我的订单");
        setFoot(-1);
        fragmentManager = getSupportFragmentManager();

        // Each branch first hides every existing fragment, then either creates and adds that tab's
        // fragment on the first visit or just shows the kept one. A tab's list and loaded pages
        // therefore survive switching away and back.
        rg_order_state.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                hideFragment();
                switch (checkedId) {
                    case R.id.rb_all:
                        if (fragments[0] == null) {
                            fragments[0] = OrderListFragment.newInstance(0);
                            fragmentManager.beginTransaction().add(R.id.container, fragments[0]).commit();
                        } else {
                            showFragment(0);
                        }
                        break;
                    case R.id.rb_unpaid:
                        if (fragments[1] == null) {
                            fragments[1] = OrderListFragment.newInstance(1);
                            fragmentManager.beginTransaction().add(R.id.container, fragments[1]).commit();
                        } else {
                            showFragment(1);
                        }
                        break;
                    case R.id.rb_paid:
                        if (fragments[2] == null) {
                            fragments[2] = OrderListFragment.newInstance(2);
                            fragmentManager.beginTransaction().add(R.id.container, fragments[2]).commit();
                        } else {
                            showFragment(2);
                        }
                        break;
                    case R.id.rb_delivered:
                        if (fragments[3] == null) {
                            fragments[3] = OrderListFragment.newInstance(3);
                            fragmentManager.beginTransaction().add(R.id.container, fragments[3]).commit();
                        } else {
                            showFragment(3);
                        }
                        break;
                    case R.id.rb_unconfirmed:
                        if (fragments[4] == null) {
                            fragments[4] = OrderListFragment.newInstance(4);
                            fragmentManager.beginTransaction().add(R.id.container, fragments[4]).commit();
                        } else {
                            showFragment(4);
                        }
                        break;
                }
            }
        });

    }

    private void loadReturnCar() {
        final ReturnCarParams params = new ReturnCarParams();
        x.http().get(params, new EmptyCallback(true) {
            @Override
            public void onSuccess(String result) {
                // Parsed through a TypeToken so the generic list element type reaches Gson. When
                // the response is not marked correct, the icon keeps whatever visibility it
                // already had.
                DataResp<ArrayList<ReturnEditItem>> resp = GsonUtils.fromJson(result, new com.google.gson.reflect.TypeToken<DataResp<ArrayList<ReturnEditItem>>>() {
                }.getType());
                if (resp.isCorrect()) { // 有退货商品则显示
                    iv_toreturnedit.setVisibility(resp.data != null && resp.data.size() > 0 ? View.VISIBLE : View.GONE);
                }
            }
        });

        // The icon may only be dragged between a tenth and three fifths of the screen height. On a
        // 1920 px screen, for example, min is 192 and max is 1152, so its top stays at 192 or more
        // and its bottom at 1152 or less.
        final int min = DisplayUtils.getScreenHeight() / 10;
        final int max = DisplayUtils.getScreenHeight() * 3 / 5;

        iv_toreturnedit.setOnTouchListener(new View.OnTouchListener() {

            // lastY holds the raw Y of the previous event, so each move adds only the change since
            // then. sX and sY keep the press point so the release can tell a drag from a tap.
            int lastY;
            int sX; // 按下的x坐标
            int sY; // 按下的y坐标

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = (int) event.getRawY();
                        sX = (int) event.getRawX();
                        sY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // dy is measured from the last event, not from the press point, which is
                        // why lastY is refreshed after every layout below.
                        int dy = (int) event.getRawY() - lastY;
                        //实时更新视图的top和bottom位置，这样就能随手指移动而移动了
                        int left = v.getLeft();
                        int bottom = v.getBottom() + dy;
                        int right = v.getRight();
                        int top = v.getTop() + dy;
                        // Clamping keeps the height fixed: if a drag would put top at 150 with min
                        // 192, top becomes 192 and bottom becomes 192 plus the view height. The
                        // max check then does the same from the bottom edge.
                        if (top < min) {
                            top = min;
                            bottom = top + v.getHeight();
                        }
                        if (bottom > max) {
                            bottom = max;
                            top = bottom - v.getHeight();
                        }
                        //重新赋值Left、Top、Right、Bottom这很时候Left、Top、Right、Bottom就是移动后的位置
                        v.layout(left, top, right, bottom);
                        lastY = (int) event.getRawY();
                        //每次移动都需要刷新View
                        v.postInvalidate();
                        break;
                    // Returning true consumes the release, so the view registers no click after a
                    // drag of more than 10 px on either axis. Returning false lets a short tap
                    // reach the view's own handling and so toReturnedit.
                    case MotionEvent.ACTION_UP:
                        int ex = (int) event.getRawX();
                        int ey = (int) event.getRawY();
                        if (Math.abs(sX - ex) > 10 || Math.abs(sY - ey) > 10) { // 如果手指移动距离超过10个像素，则不触发点击事件
                            return true; // stop event
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 跳转退货界面
     */
    @Event(R.id.iv_toreturnedit)
    private void toReturnedit(View view) {
        startActivity(new Intent(ctx, ReturnEditActivity.class));
    }

    // index：0所有 1待付款 2待发货 3待收货 4待确认收货
    public static void toThis(Context ctx, int index) {
        // Starts the activity only when both the login and audit checks pass. onCreate reads the
        // index back, and a value outside 0 to 4 leaves no tab checked.
        if (!App.checkLogin(ctx)) {
            return;
        }
        if (!App.checkAudit(ctx)) { // 账户审核界面
            return;
        }
        Intent intent = new Intent(ctx, OrderListActivity.class);
        intent.putExtra("index", index);
        ctx.startActivity(intent);
    }

    /**
     * Hide all Fragments
     */
    public void hideFragment() {

        // All hides go into one transaction so they apply together; slots that are still null are
        // skipped.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();

    }

    /**
     * Show the target Fragment
     */
    public void showFragment(int position) {

        // hideFragment commits its own transaction first, so the target ends up as the only
        // visible fragment; position must name a slot that is already filled.
        hideFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.show(fragments[position]);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments restored by the manager are not referenced by fragments, so they are removed and
        // the tabs create fresh ones.
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.container) {
                    // commitNow applies each removal synchronously, so the stale fragments are
                    // gone before initView and the code below add new ones to the same container.
                    getSupportFragmentManager().beginTransaction().remove(f).commitNow();
                }
            }
        }
        // Must run before the index is handled, because it sets radioButtons and fragmentManager,
        // which are used below.
        initView();
        int index = getIntent().getIntExtra("index", 0);
        // For "All" the first list is added here directly. For other indexes, checking the button
        // below triggers the listener, which creates that tab's fragment.
        if (index == 0) { // 所有订单
            fragments[0] = OrderListFragment.newInstance(0);
            fragmentManager.beginTransaction().add(R.id.container, fragments[0]).commit();
        }
        if (index >= 0 && index < radioButtons.length) {
            radioButtons[index].setChecked(true);
        }
        // Also called from onRestart, so the return icon's visibility is refreshed each time the
        // user comes back to this screen.
        loadReturnCar();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadReturnCar();
    }

}
