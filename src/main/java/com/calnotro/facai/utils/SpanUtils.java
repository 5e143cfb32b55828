/*
 * Builds styled text in one SpannableStringBuilder, tracking the bounds of the last appended
 * segment so each set call styles only that range. create hands back the builder itself, not a
 * copy, so appending afterwards changes text already given out.
 */
package com.calnotro.facai.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * @Description 分段拼接富文本：每个set方法作用于最近一次append的那一段
 * <pre>
 * tv.setMovementMethod(LinkMovementMethod.getInstance()); // 有点击段时需要
 * tv.setText(new SpanUtils().append("请先阅读").append("协议").setClickSpan(span).create());
 * </pre>
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int segmentStart;
    private int segmentEnd;

    /**
     * 追加一段文本，之后的set方法作用于这一段；null按空串处理
     */
    public SpanUtils append(CharSequence text) {
        // append("Read ") then append("terms") makes the current segment 5..10.
        segmentStart = builder.length();
        if (text != null) {
            builder.append(text);
        }
        segmentEnd = builder.length();
        return this;
    }

    /**
     * 当前段可点击；TextView需设置LinkMovementMethod点击才生效
     */
    public SpanUtils setClickSpan(ClickableSpan span) {
        return setSpan(span);
    }

    /**
     * 当前段的文字颜色
     */
    public SpanUtils setForegroundColor(int color) {
        return setSpan(new ForegroundColorSpan(color));
    }

    public SpannableStringBuilder create() {
        return builder;
    }

    private SpanUtils setSpan(Object span) {
        // Before the first append, or after appending null or empty text, the range is empty and
        // nothing is styled.
        if (segmentEnd > segmentStart) {
            // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge unstyled.
            builder.setSpan(span, segmentStart, segmentEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
