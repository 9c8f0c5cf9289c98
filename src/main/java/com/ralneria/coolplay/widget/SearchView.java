/*
 * Search bar made of a text field, a clear icon and a search button, which reports typing and
 * search requests to one InteractionListener. Each text change is forwarded as it happens, and the
 * clear icon is shown only while there is text. A search is fired either by the search button or
 * by the keyboard's search or Enter action; the keyboard path cuts long queries to 30 characters.
 * The hint comes from the SearchView styleable attributes set on the layout tag.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralneria.coolplay.R;

public class SearchView extends ConstraintLayout implements View.OnClickListener {
    private ImageView iv_contentClear;
    public TextView tv_search;
    public EditText et_content;
    private InteractionListener listener;
    /**
     * Each constructor sets this before calling init, because init inflates the layout and reads
     * attributes through it.
     */
    private Context context;

    public SearchView(Context context) {
        super(context);
        this.context = context;
        init(null, 0);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(attrs, 0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Load attributes
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.SearchView);
        String hint = typedArray.getString(9);
        typedArray.recycle();
    }

    private void init(AttributeSet attrs, int defStyle) {
        // Inflates into this layout, so the findViewById calls below find the field, the icon and
        // the button.
        inflate(context, R.layout.my_search_view, this);
        et_content = findViewById(R.id.et_content);
        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.SearchView);
        // Index 9 of the SearchView styleable array is read as the hint text.
        String hint = typedArray.getString(9);
        typedArray.recycle();
        et_content.setHint(hint);
        iv_contentClear = findViewById(R.id.iv_content_clear);
        tv_search = findViewById(R.id.tv_search);
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Forwards every edit, including the clear done by the clear icon; with no
                // listener set, changes are not reported.
                if (listener != null) {
                    listener.onTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE rather than GONE keeps the icon's space in the layout while the field
                // is empty.
                if (s.toString().length() > 0) {
                    iv_contentClear.setVisibility(VISIBLE);
                } else {
                    iv_contentClear.setVisibility(INVISIBLE);
                }
            }
        });
        iv_contentClear.setOnClickListener(this);
        tv_search.setOnClickListener(this);

        et_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts the IME search action or a hardware Enter key. For key events only
                // ACTION_DOWN starts a search, so one Enter press searches once. Returning true
                // consumes both the down and the up event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    if (listener != null && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                        String content = et_content.getText().toString();
                        // Keyboard searches over 30 characters are cut to the first 30 (a
                        // 35-character query sends 30). Tapping tv_search sends the text uncut.
                        if (content.length() > 30) {
                            listener.onSearch(content.substring(0, 30));
                        } else {
                            listener.onSearch(content);
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_content_clear:
                // Clearing triggers onTextChange with an empty string and hides the clear icon
                // through the watcher.
                et_content.setText("");
                break;
            case R.id.tv_search:
                String content = et_content.getText().toString();
                if (listener != null) {
                    listener.onSearch(content);
                }
                break;
        }
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    public interface InteractionListener {
        void onSearch(String content);

        void onTextChange(String input);
    }
}
