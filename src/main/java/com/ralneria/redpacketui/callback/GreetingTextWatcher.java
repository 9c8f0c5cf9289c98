package com.ralneria.redpacketui.callback;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher of a red packet's greeting field. It keeps the greeting within MAX_LENGTH
 * characters by cutting off what is typed or pasted beyond that; subclasses that override
 * afterTextChanged call super to keep the limit.
 */
public abstract class GreetingTextWatcher implements TextWatcher {

    /**
     * 留言最多字数
     */
    public static final int MAX_LENGTH = 25;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > MAX_LENGTH) {
            s.delete(MAX_LENGTH, s.length());
        }
    }
}
