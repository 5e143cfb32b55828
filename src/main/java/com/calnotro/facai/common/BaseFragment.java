/*
 * Base for the app's fragments: it injects xUtils views into the fragment, keeps it registered
 * with App.bus for as long as its view exists, and forwards showWait and hideWait to the host
 * activity's dialog.
 */
package com.calnotro.facai.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.calnotro.facai.App;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
    protected Context ctx;
    /**
     * Set when this onCreateView injects through the inflater. onViewCreated therefore injects
     * into the existing view only when a subclass supplied its view without calling this
     * onCreateView.
     */
    private boolean injected = false;

    public void fresh() {
    }

    /**
     * The host must be a BaseActivity, or this cast throws ClassCastException; showWait below has
     * the same requirement.
     */
    protected void hideWait() {
        ((BaseActivity) ctx).hideWait();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.ctx = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.injected = true;
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onDestroyView() {
        App.bus.unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!this.injected) {
            x.view().inject(this, this.getView());
        }
        App.bus.register(this);
    }

    protected void showWait() {
        ((BaseActivity) ctx).showWait();
    }
}
