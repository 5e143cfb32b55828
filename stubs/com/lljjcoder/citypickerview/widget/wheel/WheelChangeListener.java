// Stands in for the citypickerview library's wheel change listener
// (package com.lljjcoder.citypickerview.widget.wheel), which no registry serves. The app named it
// app.wheel.WheelChangeListener; its imports now point here. WheelView calls it whenever its current
// item changes, by a drag or by setCurrentItem.
package com.lljjcoder.citypickerview.widget.wheel;

public interface WheelChangeListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
