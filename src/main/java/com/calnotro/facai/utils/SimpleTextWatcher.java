/*
 * Abstract without any abstract method, so an anonymous subclass that overrides nothing still
 * compiles and simply watches nothing.
 */
package com.calnotro.facai.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * @Description TextWatcher的空实现，只需覆盖关心的方法(通常是afterTextChanged)
 */
public abstract class SimpleTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
