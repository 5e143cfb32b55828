/*
 * Each helper builds one span and passes it to setSpan, which clamps the range and changes the
 * caller's builder in place.
 */
package com.calnotro.facai.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;

/**
 * @Description 给已有文本的[start, end)区间设置样式，返回同一个builder便于直接setText
 * 区间会被限制在文本范围内，空区间不设置。
 */
public class SpanUtils2 {

    /**
     * 文字颜色
     */
    public static SpannableStringBuilder setForegroundColor(SpannableStringBuilder builder, int color, int start, int end) {
        return setSpan(builder, new ForegroundColorSpan(color), start, end);
    }

    /**
     * 文字大小，单位dp
     */
    public static SpannableStringBuilder setAbsoluteSize(SpannableStringBuilder builder, int sizeDp, int start, int end) {
        // The true argument makes AbsoluteSizeSpan read the size as dip, not pixels.
        return setSpan(builder, new AbsoluteSizeSpan(sizeDp, true), start, end);
    }

    /**
     * 删除线
     */
    public static SpannableStringBuilder setStrikethrough(SpannableStringBuilder builder, int start, int end) {
        return setSpan(builder, new StrikethroughSpan(), start, end);
    }

    /**
     * 字形，如 Typeface.BOLD
     */
    public static SpannableStringBuilder setStyle(SpannableStringBuilder builder, int style, int start, int end) {
        return setSpan(builder, new StyleSpan(style), start, end);
    }

    private static SpannableStringBuilder setSpan(SpannableStringBuilder builder, Object span, int start, int end) {
        // On text of length 5, start -2 and end 10 become 0 and 5; start 4 with end 2 sets
        // nothing.
        int s = Math.max(0, start);
        int e = Math.min(builder.length(), end);
        if (e > s) {
            // Characters later inserted at the range edges do not take the style.
            builder.setSpan(span, s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
