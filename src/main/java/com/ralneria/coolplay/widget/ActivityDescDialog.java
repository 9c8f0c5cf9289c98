/*
 * Shows a given text in a bottom sheet styled with R.style.BottomDialog: the two-argument
 * constructor inflates bottom_dialog_1 and writes the text into its tv_content view.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.R;

public class ActivityDescDialog extends BottomSheetDialog {

    TextView tv_content;

    /**
     * This constructor sets no content view and leaves tv_content null; only the two-argument
     * constructor fills the sheet.
     */
    public ActivityDescDialog(@NonNull Context context) {
        super(context);
    }

    public ActivityDescDialog(@NonNull Context context, String content) {
        super(context, R.style.BottomDialog);
        init(context, content);
    }

    void init(Context context, String content) {
        setContentView(R.layout.bottom_dialog_1);
        tv_content = findViewById(R.id.tv_content);
        tv_content.setText(content);
    }
}
