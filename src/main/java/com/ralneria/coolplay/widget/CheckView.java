/*
 * Selection badge that shows a number over one of three backgrounds. setCount shows the number
 * with the checked background, removeCount blanks the text, and setEnableCheck switches between
 * the enabled and disabled backgrounds.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.coolplay.R;

public class CheckView extends RelativeLayout {
    private Context context;
    private TextView tv_count;

    public CheckView(Context context) {
        super(context);
        init(context);
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.custom_check_view_layout, this);
        tv_count = findViewById(R.id.tv_count);
    }

    public void setCount(int count) {
        // Shows the count as plain decimal text, for example 3 as "3".
        tv_count.setText(count + "");
        setBackgroundResource(R.drawable.custom_check_view_enable_checked);
    }

    public void removeCount() {
        // Clears only the text; the checked background stays until setEnableCheck or setCount
        // replaces it.
        tv_count.setText("");
    }

    public void setEnableCheck(boolean enableCheck){
        if (enableCheck) {
            setBackgroundResource(R.drawable.custom_check_view_enable_true);
        } else {
            setBackgroundResource(R.drawable.custom_check_view_enable_false);
        }
    }
}
