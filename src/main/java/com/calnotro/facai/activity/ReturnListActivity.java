/*
 * Hosts the return-management screen: a bottom radio group picks between the returnable-order
 * list, the return-progress lists and the pending list, and a top radio group, shown only for
 * progress, picks one of four progress states. Each choice creates its fragment into the container
 * on first use, stores it in a slot of frags, and later only hides and shows it, with index
 * remembering the last progress state. A badge counts pending returns from two chained requests.
 * The right header image opens a popup with the return address, and a tap-through guide is shown
 * on first use.
 */
package com.calnotro.facai.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.ReturnEditItem;
import com.calnotro.facai.bean.ReturnListResp;
import com.calnotro.facai.bean.ReturnResp;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.ReturnCarParams;
import com.calnotro.facai.http.ReturnListParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.SpUtils;

import core.ApiUrls;

import java.util.ArrayList;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 退货管理 */
@ContentView(R.layout.activity_returnlist)
public class ReturnListActivity extends BaseActivity {

  @ViewInject(R.id.rb_orderlist) private RadioButton rb_orderlist;
  @ViewInject(R.id.rb_applying) private RadioButton rb_applying;
  @ViewInject(R.id.rb_audit) private RadioButton rb_audit;
  @ViewInject(R.id.rb_complete) private RadioButton rb_complete;
  @ViewInject(R.id.rb_cancel) private RadioButton rb_cancel;

  @ViewInject(R.id.rg_return_state) private RadioGroup rg_return_state;
  @ViewInject(R.id.rg_returnbuttom) private RadioGroup rg_returnbuttom;
  /**
   * Badge showing the total computed in loadReturnCar; it is hidden when that total is zero.
   */
  @ViewInject(R.id.tv_num) private TextView tv_num;
  @ViewInject(R.id.iv_guide) private ImageView iv_guide;

  private FragmentManager fm;
  /**
   * Slots by tab: 0 is the returnable orders, 1 to 4 are the progress states applying, audit,
   * complete and cancelled, and 5 is pending. A null slot means that tab has not been opened yet.
   */
  private BaseFragment frags[] = new BaseFragment[6];
  /**
   * Current step of the tap-through guide, starting at 1; see showGuide.
   */
  int guide = 1;
  /**
   * Last chosen progress state, 1 to 4, reused when the progress tab is reselected so it returns
   * to the same sub-list.
   */
  private int index;

  /**
   * Each listener is attached before its setChecked call below, because those calls fire the
   * listeners and create the first fragments.
   */
  private void initView() {
    fm = getSupportFragmentManager();
    // 当前的退货进度
    rg_return_state.setOnCheckedChangeListener(
        new OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each case records the state in index. It then either creates and adds that state's
            // list on first use, or hides the others and shows the existing one.
            switch (checkedId) {
              case R.id.rb_applying: // 申请中
                index = 1;
                if (null == frags[1]) {
                  frags[1] = ReturnListFragment.newInstance(14, true);
                  fm.beginTransaction().add(R.id.container, frags[1]).commit();
                } else {
                  showFragment(1);
                }
                break;
              case R.id.rb_audit: // 审核中
                index = 2;
                if (null == frags[2]) {
                  hideFragment();
                  frags[2] = ReturnListFragment.newInstance(1);
                  fm.beginTransaction().add(R.id.container, frags[2]).commit();
                } else {
                  showFragment(2);
                }
                break;
              case R.id.rb_complete: // 已完成
                index = 3;
                if (null == frags[3]) {
                  hideFragment();
                  frags[3] = ReturnListFragment.newInstance(10);
                  fm.beginTransaction().add(R.id.container, frags[3]).commit();
                } else {
                  showFragment(3);
                }
                break;
              case R.id.rb_cancel: // 已取消
                index = 4;
                if (null == frags[4]) {
                  hideFragment();
                  frags[4] = ReturnListFragment.newInstance(11);
                  fm.beginTransaction().add(R.id.container, frags[4]).commit();
                } else {
                  showFragment(4);
                }
                break;
            }
          }
        });
    // Fires the listener above, creating frags[1] and setting index to 1, so the progress tab has
    // a list ready before any bottom tab is chosen.
    rb_applying.setChecked(true);

    rg_returnbuttom.setOnCheckedChangeListener(
        new OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
              case R.id.rb_orderlist: // 申请退货
                setHeadTitle("申请退货");
                rg_return_state.setVisibility(View.GONE);
                if (null == frags[0]) {
                  hideFragment();
                  frags[0] = CanReturnOrderListFragment.newInstance(3);
                  fm.beginTransaction().add(R.id.container, frags[0]).commit();
                } else {
                  showFragment(0);
                }
                break;
              case R.id.rb_returnlist: // 退货进度
                setHeadTitle("退货进度");
                rg_return_state.setVisibility(View.VISIBLE);
                // Shows whichever progress state was last chosen; frags[index] normally exists
                // already because of the initial check of rb_applying.
                if (null == frags[index]) {
                  frags[index] = ReturnListFragment.newInstance(14);
                  fm.beginTransaction().add(R.id.container, frags[index]).commit();
                } else {
                  showFragment(index);
                }
                break;
              case R.id.rb_operlist: // 待处理
                setHeadTitle("待处理");
                rg_return_state.setVisibility(View.GONE);
                if (null == frags[5]) {
                  hideFragment();
                  frags[5] = ReturnListFragment.newInstance(12, true);
                  fm.beginTransaction().add(R.id.container, frags[5]).commit();
                } else {
                  // An existing pending list is also refreshed each time it is reselected, unlike
                  // the other tabs, which are only shown again.
                  showFragment(5);
                  ((ReturnListFragment) frags[5]).fresh();
                }
                break;
            }
          }
        });
    // Fires the bottom listener, which hides frags[1] and opens the returnable-order list as the
    // starting tab.
    rb_orderlist.setChecked(true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHeadTitle("退货单管理");
    setRightImage(R.drawable.return_address);
    // Fragments restored by the manager are not referenced by frags, so they are removed and
    // the tabs create fresh ones.
    if (savedInstanceState != null) {
      for (Fragment f : getSupportFragmentManager().getFragments()) {
        if (f.getId() == R.id.container) {
          getSupportFragmentManager().beginTransaction().remove(f).commitNow();
        }
      }
    }
    // Views are wired and the first fragments created before the badge request and the guide run.
    initView();
    loadData();
    showGuide();
  }

  @Override
  protected void onRestart() { // 刷新几个退货列表的数量
    super.onRestart();
    loadData();
    for (int i = 1; i < frags.length; i++)
      if (null != frags[i]) frags[i].fresh();
  }

  // 选择当前的fragment
  public void showFragment(int num) {
    // Hiding every created fragment first leaves only frags[num] visible among the array's
    // fragments; callers pass only slots the listeners have already filled.
    hideFragment();
    FragmentTransaction ft = fm.beginTransaction();
    ft.show(frags[num]);
    ft.commit();
  }

  /**
   * Hides every non-null slot in one transaction; before any fragment exists the transaction is
   * committed empty.
   */
  public void hideFragment() {
    FragmentTransaction transaction = fm.beginTransaction();
    for (BaseFragment f : frags) {
      if (null != f) transaction.hide(f);
    }
    transaction.commit();
  }

  // 加载数据
  private void loadData() {
    // Uses the same state code 12 as the pending tab, so the badge counts pending returns.
    ReturnListParams params = new ReturnListParams(12);
    x.http()
        .get(
            params,
            new EmptyCallback() {
              @Override
              public void onSuccess(String result) {
                ReturnListResp resp = GsonUtils.fromJson(result, ReturnListResp.class);
                if (resp.isCorrect()) {
                  // A missing item list counts as zero. The second request runs only after this
                  // one succeeds with a correct response.
                  loadReturnCar(null == resp.item ? 0 : resp.item.size());
                }
              }
            });
  }

  private void loadReturnCar(final int todoNum) {
    ReturnCarParams params = new ReturnCarParams();
    x.http()
        .get(
            params,
            new EmptyCallback(true) {
              @Override
              public void onSuccess(String result) {
                DataResp<ArrayList<ReturnEditItem>> resp =
                    GsonUtils.fromJsonType(
                        result, new TypeToken<DataResp<ArrayList<ReturnEditItem>>>() {}.getType());
                // If this response is not correct, the badge keeps whatever state it had.
                if (resp.isCorrect()) {
                  // Non-empty return-cart data adds just one, whatever its size. For example, 3
                  // pending items plus a non-empty cart shows 4, while 0 items and an empty or
                  // missing cart gives 0 and hides the badge.
                  int total = todoNum + (null == resp.data || resp.data.size() <= 0 ? 0 : 1);
                  if (total > 0) {
                    tv_num.setText("" + total);
                    tv_num.setVisibility(View.VISIBLE);
                  } else {
                    tv_num.setVisibility(View.GONE);
                  }
                }
              }
            });
  }

  private void showAddr(ReturnResp.ReturnData data) {
    // Builds a full-screen popup filled with the return address, phone and receiver from data.
    View view = View.inflate(ctx, R.layout.pop_return_addr, null);
    final PopupWindow popwindow =
        new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // Half-transparent black fills the screen behind the popup content.
    popwindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x7f, 0x00, 0x00, 0x00)));
    popwindow.setAnimationStyle(R.style.PopupAnimation);
    popwindow.setTouchable(true);
    popwindow.setOutsideTouchable(true);
    popwindow.setFocusable(true);

    view.findViewById(R.id.bt_close)
        .setOnClickListener(
            new OnClickListener() {
              @Override
              public void onClick(View v) {
                popwindow.dismiss();
              }
            });

    ((TextView) view.findViewById(R.id.tv_addr)).setText(data.addr);
    ((TextView) view.findViewById(R.id.tv_phone)).setText(data.tel);
    ((TextView) view.findViewById(R.id.tv_person)).setText(data.receiver);
    // Gravity.BOTTOM with zero offsets places the popup at the bottom edge; since it matches the
    // parent in both sizes, it covers the screen.
    popwindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
  }

  @Override
  public void onRightClick(View v) {
    // The wait indicator shown here is cleared in onFinished, which runs after success or failure
    // alike.
    showWait();
    RequestParams params = new RequestParams(ApiUrls.AdUrls.getReturnAddrUrl());
    x.http()
        .get(
            params,
            new EmptyCallback(true) {
              @Override
              public void onSuccess(String result) {
                ReturnResp resp = GsonUtils.fromJson(result, ReturnResp.class);
                // A null response or one without showdata shows nothing. Only the wait indicator is cleared.
                if (null != resp && null != resp.showdata) {
                  showAddr(resp.showdata);
                }
              }

              @Override
              public void onFinished() {
                hideWait();
              }
            });
  }

  private void showGuide() {
    // The flag stays false until the guide has been shown once, so the guide appears only on the
    // first entry.
    boolean bool = (boolean) SpUtils.get("return_guide", false);
    if (!bool) {
      iv_guide.setVisibility(View.VISIBLE);
      iv_guide.setOnClickListener(
          new OnClickListener() {

            @Override
            public void onClick(View v) {
              // Each tap advances one step: guide 2, 3 and 4 show the second, third and fourth
              // images, and the tap that makes it 5 hides the guide.
              guide++;
              if (guide > 4) {
                iv_guide.setVisibility(View.GONE);
              } else if (guide > 3) {
                iv_guide.setImageResource(R.drawable.return_guide4);
              } else if (guide > 2) {
                iv_guide.setImageResource(R.drawable.return_guide3);
              } else if (guide > 1) {
                iv_guide.setImageResource(R.drawable.return_guide2);
              }
            }
          });
      // The flag is saved as soon as the guide is shown, not when it is finished, so leaving
      // partway through still counts as seen.
      SpUtils.put("return_guide", true);
    }
  }
}
