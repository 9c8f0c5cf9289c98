/*
 * Base for activities that hold a presenter of type T, built by the subclass's initPresenter only
 * after the base onCreate has run, so presenter stays null until then.
 */
package com.ralneria.coolplay.activity;

import android.os.Bundle;

import com.ralneria.coolplay.BasePresenter;

public abstract class BaseRegisterActivity<T extends BasePresenter> extends BaseActivity {

    protected T presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = initPresenter();
    }

    abstract T initPresenter();
}
