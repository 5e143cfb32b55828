/*
 * Hosts three ticket lists, one per radio tab, in the fl_main container. Each fragment is created
 * the first time its tab is checked and afterwards only shown or hidden. The shared listener calls
 * changeFragment while selectFragmentId still holds the previous tab's id, so the earlier fragment
 * can be hidden, and only then stores the new id. onCreate registers the listener, removes
 * fragments restored into the container, and checks the unused tab, which shows the first list.
 */
package com.calnotro.facai.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.jsetime.android.R;

import com.calnotro.facai.bean.TicketNum;
import com.calnotro.facai.common.BaseActivity;
import com.squareup.otto.Subscribe;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 我的纺券
 */

@ContentView(R.layout.activity_myticket)
public class MyTicketActivity extends BaseActivity {
    @ViewInject(R.id.rb_unused)
    private RadioButton rb_unused;
    @ViewInject(R.id.rb_used)
    private RadioButton rb_used;
    @ViewInject(R.id.rb_timeout)
    private RadioButton rb_timeout;
    /**
     * Each is null until its tab is first checked and then reused for the activity's life.
     */
    private Fragment fg_unused;
    private Fragment fg_used;
    private Fragment fg_timeout;
    /**
     * 0 matches no tab id, so getFragmentById returns null and nothing is hidden on the first
     * switch.
     */
    private int selectFragmentId = 0;

    CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Unchecked events are ignored, so only the newly checked button picks a fragment.
            if (isChecked) {
                switch (buttonView.getId()) {
                    case R.id.rb_unused:
                        if (fg_unused == null) {
                            fg_unused = MyTicketFragment.newInstance(MyTicketFragment.UNUSED);
                        }
                        changeFragment(fg_unused);
                        break;
                    case R.id.rb_used:
                        if (fg_used == null) {
                            fg_used = MyTicketFragment.newInstance(MyTicketFragment.USED);
                        }
                        changeFragment(fg_used);
                        break;
                    case R.id.rb_timeout:
                        if (fg_timeout == null) {
                            fg_timeout = MyTicketFragment.newInstance(MyTicketFragment.TIMEOUT);
                        }
                        changeFragment(fg_timeout);
                        break;
                }

                // Must run after changeFragment, because changeFragment reads this id to find the
                // fragment to hide.
                selectFragmentId = buttonView.getId();
            }
        }
    };

    private void changeFragment(Fragment fragment) {
        // An added fragment is only shown again; one not yet added is added to fl_main, so its
        // view and loaded list are kept between switches.
        if (fragment.isAdded()) {
            if (getFragmentById() == null) {
                getSupportFragmentManager().beginTransaction().show(fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().show(fragment).hide(getFragmentById()).commit();
            }
        } else {
            if (getFragmentById() == null) {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_main, fragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.fl_main, fragment).hide(getFragmentById()).commit();
            }
        }
    }

    /**
     * Maps the stored radio id to its fragment field, or null when no tab has been selected yet.
     */
    private Fragment getFragmentById() {
        switch (selectFragmentId) {
            case R.id.rb_unused:
                return fg_unused;
            case R.id.rb_used:
                return fg_used;
            case R.id.rb_timeout:
                return fg_timeout;
            default:
                return null;
        }
    }

    @Subscribe
    public void setTicketNum(TicketNum num) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeadTitle("纺券");
        setFoot(4);

        // The listeners are set before setChecked, so the initial check below is handled.
        rb_unused.setOnCheckedChangeListener(listener);
        rb_timeout.setOnCheckedChangeListener(listener);
        rb_used.setOnCheckedChangeListener(listener);

        // Fragments restored by the manager are not referenced by the fields, so they are removed
        // and the tabs create fresh ones.
        if (savedInstanceState != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            for (Fragment f : getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.fl_main) {
                    ft.remove(f);
                }
            }
            // commitNow removes the restored fragments at once, before the unused tab adds a new
            // one to the same container.
            ft.commitNow();
        }

        rb_unused.setChecked(true);
    }
}
