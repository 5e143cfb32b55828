// Stands in for the citypickerview library's text wheel adapter base
// (package com.lljjcoder.citypickerview.widget.wheel.adapter), which no registry serves. The app
// named it app.wheel.adapter.WheelAdapter; its imports now point here. It gives a WheelView the
// number of rows, each row's text, and the text colour and size (sp) the rows are drawn with.
package com.lljjcoder.citypickerview.widget.wheel.adapter;

import android.content.Context;

public abstract class WheelAdapter {

    public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
    public static final int DEFAULT_TEXT_SIZE = 18;

    protected final Context context;
    private int textColor = DEFAULT_TEXT_COLOR;
    private int textSize = DEFAULT_TEXT_SIZE;

    protected WheelAdapter(Context context) {
        this.context = context;
    }

    public abstract int getItemsCount();

    /** The text shown for a row, or null past the ends. */
    public abstract CharSequence getItemText(int index);

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Text size in sp. */
    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
