/*
 * Search bar with a text field, a clear icon and a search/confirm button that reports to an
 * InteractionListener. Every text change and every editor action, such as the keyboard's search
 * key, sends the current text to onSearch. Tapping tv_search calls onConfirm, and the clear icon
 * empties the field, which in turn fires onSearch with an empty string. While no listener is set,
 * these events are dropped. onSearchResultSelected changes the button label after a result has
 * been picked.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralneria.coolplay.R;

public class AddressSearchView extends ConstraintLayout implements View.OnClickListener {

    private Context context;
    public android.widget.EditText et_content;
    private ImageView iv_contentClear;
    public TextView tv_search;


    private boolean search;


    private InteractionListener listener;


    public interface InteractionListener {
        void onSearch(String form);

        void onConfirm();
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }


    public AddressSearchView(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public AddressSearchView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public AddressSearchView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs, defStyleAttr);

    }


    private void init(AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.address_search_view, this);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_contentClear = (ImageView) findViewById(R.id.iv_content_clear);
        tv_search = (TextView) findViewById(R.id.tv_search);

        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String content = s.toString();
                // The clear icon uses INVISIBLE rather than GONE, so it keeps its space and the
                // layout does not shift while typing.
                if (content.length() > 0) {
                    iv_contentClear.setVisibility(VISIBLE);
                } else {
                    iv_contentClear.setVisibility(INVISIBLE);
                }
                // This runs on every keystroke and also after setText, so clearing the field with
                // the icon sends onSearch("").
                if (listener != null) {
                    listener.onSearch(s.toString());
                }

            }
        });

        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = et_content.getText().toString();
                if (listener != null) {
                    listener.onSearch(content);
                }
                // Returning true consumes the action, so the keyboard's default handling for it
                // does not run.
                return true;
            }
        });

        iv_contentClear.setOnClickListener(this);
        tv_search.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_content_clear:
                et_content.setText("");
                break;
            case R.id.tv_search:
                if (listener != null)
                    listener.onConfirm();
                break;
        }
    }

    /**
     * Sets the confirm label on tv_search and clears the search flag; a tap on tv_search calls
     * onConfirm either way.
     */
    public void onSearchResultSelected() {
        tv_search.setText("确定");
        search = false;
    }
}
