/*
 * Shows a full-screen dialog with no title and a transparent window background, offering two taps.
 * Tapping view_tran only closes it. Tapping view_tobinning calls WeiXinUtil.wxLogin with the
 * "wx_relate" tag and then closes it. onCreate sets the style before the framework builds the
 * dialog, and onCreateView inflates the layout and wires the two click listeners before sizing the
 * window.
 */
package com.calnotro.facai.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.jsetime.android.R;

import com.calnotro.facai.utils.ToastUtils;
import com.calnotro.facai.wxapi.WeiXinUtil;

public class BindingADView extends DialogFragment implements View.OnClickListener{
    private Context ctx;
    private void initView(View rootView){
        rootView.findViewById(R.id.view_tran).setOnClickListener(this);
        rootView.findViewById(R.id.view_tobinning).setOnClickListener(this);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        ctx=activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.view_tran:
                dismiss();
                break;
            case R.id.view_tobinning:
                // The login call is made first, so it starts while this fragment is still attached
                // and its dialog still showing.
                WeiXinUtil.wxLogin("wx_relate");
                dismiss();
                break;
            default:
                ToastUtils.showShortToast("该功能暂未开放");
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A theme of 0 keeps the default dialog theme, so only the title bar is removed.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_bindingad, container);
        initView(rootView);
        Window window = getDialog().getWindow();
        // The transparent drawable drops the default dialog frame, and MATCH_PARENT on both axes
        // lets the inflated layout fill the whole window.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return rootView;
    }
}
