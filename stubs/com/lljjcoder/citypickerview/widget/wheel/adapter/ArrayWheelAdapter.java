// Stands in for the citypickerview library's array wheel adapter
// (package com.lljjcoder.citypickerview.widget.wheel.adapter), which no registry serves. The app
// named it app.wheel.adapter.ArrayWheelAdapter; its imports now point here. Rows are the array's
// items, shown by their toString(); a null array has no rows.
package com.lljjcoder.citypickerview.widget.wheel.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> extends WheelAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (items == null || index < 0 || index >= items.length) {
            return null;
        }
        T item = items[index];
        return item == null ? "" : item.toString();
    }
}
