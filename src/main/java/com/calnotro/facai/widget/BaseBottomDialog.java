/*
 * Shows a subclass layout as a full-width sheet anchored to the bottom of the screen. onCreate
 * removes the title bar, and onCreateView inflates getLayoutRes and hands the root to bindView.
 * onStart runs each time the dialog becomes visible, and it reapplies the window width, height,
 * gravity, dim and slide animation from getHeight and getDimAmount. Subclasses override those two
 * methods to change the defaults, and open the sheet with show(FragmentManager).
 */
package com.calnotro.facai.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Dialog fragment that sits at the bottom of the screen across its full width and slides in.
 * Subclasses give the layout in getLayoutRes and wire its views in bindView; they may change the
 * dim of the screen behind and the height.
 */
public abstract class BaseBottomDialog extends DialogFragment {

    /**
     * Dim behind the sheet, on the window's 0 (none) to 1 (black) scale.
     */
    private static final float DEFAULT_DIM = 0.2f;

    public abstract int getLayoutRes();

    public abstract void bindView(View v);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title bar goes.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A tap on the dimmed area above the sheet closes it.
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(getLayoutRes(), container, false);
        bindView(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) {
            return;
        }
        // A transparent window background leaves only the inflated layout visible, with no
        // platform dialog frame around it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = getDimAmount();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The default getHeight of -1 falls back to WRAP_CONTENT; an override returning 600 makes
        // the window 600 px tall.
        params.height = getHeight() > 0 ? getHeight() : WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.windowAnimations = android.R.style.Animation_InputMethod;
        window.setAttributes(params);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * Height of the dialog in px; 0 or less wraps the content.
     */
    public int getHeight() {
        return -1;
    }

    public float getDimAmount() {
        return DEFAULT_DIM;
    }

    public void show(FragmentManager fragmentManager) {
        // The tag is the simple class name, so findFragmentByTag with that name finds the shown
        // sheet.
        show(fragmentManager, getClass().getSimpleName());
    }
}
