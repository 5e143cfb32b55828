/*
 * Hosts four tabs in one container, each backed by a fragment created on first selection and later
 * shown by hiding all the others. The radio group's listener is the only place fragments are added
 * or shown; toFragment, onNewIntent and setState just check a radio button to drive it. The state
 * field records which lending channels are open, and the last two tabs refuse to open while it is
 * NONE. The static toThis(Context) first queries channel status and then opens the screen on the
 * first or fourth tab.
 */
package com.calnotro.facai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.StringDef;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jsetime.android.R;

import com.google.gson.reflect.TypeToken;
import com.calnotro.facai.bean.DataResp;
import com.calnotro.facai.bean.DianRongStatusItem;
import com.calnotro.facai.common.BaseActivity;
import com.calnotro.facai.common.BaseFragment;
import com.calnotro.facai.http.EmptyCallback;
import com.calnotro.facai.http.P2PDianRongStatusParams;
import com.calnotro.facai.utils.GsonUtils;
import com.calnotro.facai.utils.ToastUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_p2penter)
public class P2PEnterActivity extends BaseActivity {

    /**
     * Source-retained string set that lets lint check values passed to setState and returned by
     * getState; it has no effect at run time.
     */
    @StringDef({ALL, DIANRONG, XIMU, NONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface P2PState {
    }

    public static final String ALL = "all";
    @P2PState
    private String state = "all";
    public static final String DIANRONG = "dianrong";
    public static final String XIMU = "ximu";
    public static final String NONE = "none";
    @ViewInject(R.id.rb_p2p_tab1)
    private RadioButton rb_p2p_tab1;
    @ViewInject(R.id.rb_p2p_tab2)
    private RadioButton rb_p2p_tab2;
    @ViewInject(R.id.rb_p2p_tab3)
    private RadioButton rb_p2p_tab3;
    @ViewInject(R.id.rb_p2p_tab4)
    private RadioButton rb_p2p_tab4;
    @ViewInject(R.id.rg_p2pbuttom)
    private RadioGroup rg_p2pbuttom;
    private RadioButton[] rbs;
    private FragmentManager fm;
    /**
     * Indexed like rbs and the tabs; a null slot means that tab's fragment has not been added yet.
     */
    private BaseFragment[] frags = new BaseFragment[4];

    public static void toThis(Context ctx, int index) {
        Intent intent = new Intent(ctx, P2PEnterActivity.class);
        intent.putExtra("index", index);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built after super.onCreate, where the injected buttons are expected to be set;
        // toFragment indexes into this array.
        rbs = new RadioButton[]{rb_p2p_tab1, rb_p2p_tab2, rb_p2p_tab3, rb_p2p_tab4};
        setHeadTitle("纺贷宝");
        setRightImage(R.drawable.home_white);
        fm = getSupportFragmentManager();
        // Fragments restored by the manager are not referenced by frags, so they are removed and
        // the tabs create fresh ones.
        if (savedInstanceState != null) {
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.container) {
                    getSupportFragmentManager().beginTransaction().remove(f).commitNow();
                }
            }
        }
        rg_p2pbuttom.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A first visit hides every existing fragment and commits an add; later visits go
                // through showFragment. The commits are queued in order, so the hide applies
                // before the new fragment appears.
                switch (checkedId) {
                    case R.id.rb_p2p_tab1:
                        if (frags[0] == null) {
                            hideFragment();
                            frags[0] = new P2PHomeFragment();
                            fm.beginTransaction().add(R.id.container, frags[0]).commit();
                        } else {
                            showFragment(0);
                        }
                        break;
                    case R.id.rb_p2p_tab2:
                        if (frags[1] == null) {
                            hideFragment();
                            frags[1] = new P2PIntroduceFragment();
                            fm.beginTransaction().add(R.id.container, frags[1]).commit();
                        } else {
                            showFragment(1);
                        }
                        break;
                    case R.id.rb_p2p_tab3:
                        if (NONE.equals(getState())) {
                            // clearCheck fires this listener again with id -1, which no case
                            // matches, so nothing is added or shown; the fragment that was visible
                            // stays visible while no tab is checked.
                            group.clearCheck();
                            ToastUtils.showShortToast("未开通纺贷宝");
                        } else {
                            if (frags[2] == null) {
                                hideFragment();
                                frags[2] = new P2PRepaymentFragment();
                                fm.beginTransaction().add(R.id.container, frags[2]).commit();
                            } else {
                                showFragment(2);
                            }
                        }
                        break;
                    case R.id.rb_p2p_tab4:
                        if (NONE.equals(getState())) {
                            group.clearCheck();
                            ToastUtils.showShortToast("未开通纺贷宝");
                        } else {
                            if (frags[3] == null) {
                                hideFragment();
                                frags[3] = new P2PListFragment();
                                fm.beginTransaction().add(R.id.container, frags[3]).commit();
                            } else {
                                showFragment(3);
                            }
                        }
                        break;
                }
            }
        });
        // setChecked only fires the listener when the check actually changes, so asking for the
        // tab that is already checked does nothing.
        toFragment(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        toFragment(intent.getIntExtra("index", 0));
    }

    /**
     * Only the home and list fragments are refreshed when the screen returns from being stopped;
     * the other two tabs keep their content.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        BaseFragment frag0 = frags[0];
        if (frag0 != null) {
            frag0.fresh();
        }
        BaseFragment frag3 = frags[3];
        if (frag3 != null) {
            frag3.fresh();
        }
    }

    /**
     * Setting ALL also switches to the fourth tab while it has not been opened yet; a refresh, or
     * a tab chosen after that, is left as it is. Other states leave the current tab unchanged.
     */
    public void setState(@P2PState String state) {
        this.state = state;
        if (ALL.equals(state) && frags[3] == null) {
            toFragment(3);
        }
    }

    @P2PState
    public String getState() {
        return state;
    }

    public void toFragment(int index) {
        // Out-of-range indexes are ignored, so a bad extra does nothing; 0 is the default read
        // from the intent.
        if (index >= 0 && index < rbs.length) {
            rbs[index].setChecked(true);
        }
    }

    /**
     * Expects frags[index] to be non-null; the listener only calls this after that fragment has
     * been created.
     */
    public void showFragment(int index) {
        hideFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.show(frags[index]);
        transaction.commit();
    }

    public void hideFragment() {
        FragmentTransaction transaction = fm.beginTransaction();
        for (BaseFragment frag : frags) {
            if (frag != null) {
                transaction.hide(frag);
            }
        }
        transaction.commit();
    }

    /**
     * ctx must be a BaseActivity, since it is cast for the wait indicator; the screen itself is
     * opened only after the request finishes.
     */
    public static void toThis(Context ctx) {
        ((BaseActivity) ctx).showWait();
        P2PDianRongStatusParams params = new P2PDianRongStatusParams();
        x.http().get(params, new EmptyCallback(false) {

            boolean ximu = false;
            boolean dianrong = false;

            @Override
            public void onFinished() {
                ((BaseActivity) ctx).hideWait();
                // onFinished runs after success or failure; on failure both flags stay false, so
                // the screen opens on the first tab. Only when both channels report open does it
                // open on the fourth.
                if (ximu && dianrong) {
                    toThis(ctx, 3);
                } else {
                    toThis(ctx, 0);
                }
            }

            @Override
            public void onSuccess(String result) {
                DataResp<ArrayList<DianRongStatusItem>> resp = GsonUtils.fromJson(result, new TypeToken<DataResp<ArrayList<DianRongStatusItem>>>() {
                }.getType());
                if (resp.error == 0 && resp.data != null && resp.data.size() > 0) {
                    // Items flagged XiMu set ximu and all others set dianrong; if several items
                    // fall on one side, the last one wins. An error, null or empty list leaves
                    // both false.
                    for (DianRongStatusItem item : resp.data) {
                        if (item.isXiMu()) {
                            ximu = item.isOpen();
                        } else {
                            dianrong = item.isOpen();
                        }
                    }
                }
            }
        });
    }
}
