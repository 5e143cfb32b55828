/*
 * Builds one single-line TextView per text inside the ViewFlipper and lets the flipper's timer
 * advance them every INTERVAL ms, using the slide animations set in the constructor. startWithList
 * resets everything and copies the texts into notices. Each TextView keeps its index in that list
 * for the click callback.
 */
package com.calnotro.facai.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * One-line news ticker: shows the texts one after another, each scrolling up out of view while the
 * next comes in from below. A tap reports the position of the text shown.
 */
public class MarqueeView extends ViewFlipper {

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }

    /**
     * Time in ms between flips.
     */
    private static final int INTERVAL = 3000;
    private static final int ANIM_DURATION = 500;

    private final List<String> notices = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL);
        // Offsets are fractions of the view's own height: 1 is one height below and -1 one height
        // above, so the new text rises from below while the old one leaves upward.
        setInAnimation(slide(1f, 0f));
        setOutAnimation(slide(0f, -1f));
    }

    private static Animation slide(float fromY, float toY) {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        anim.setDuration(ANIM_DURATION);
        return anim;
    }

    /**
     * Replaces the texts and starts flipping; with one text it just stands still, with none the view
     * stays empty.
     */
    public void startWithList(List<String> list) {
        // Stopping, removing the children and clearing the animation before filling again lets the
        // method be called repeatedly with new data.
        stopFlipping();
        removeAllViews();
        clearAnimation();
        notices.clear();
        // The texts are copied, so later changes to the caller's list don't change what is shown;
        // a null list counts as no texts.
        if (list != null) {
            notices.addAll(list);
        }
        for (int i = 0; i < notices.size(); i++) {
            addView(createTextView(notices.get(i), i), new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (notices.size() > 1) {
            startFlipping();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private TextView createTextView(String text, final int position) {
        final TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        textView.setText(text);
        textView.setTextColor(Color.parseColor("#333333"));
        // 13 sp, the unit setTextSize(float) uses.
        textView.setTextSize(13);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // position is the index in the list given to startWithList, fixed when the
                    // view was built.
                    onItemClickListener.onItemClick(position, textView);
                }
            }
        });
        return textView;
    }
}
