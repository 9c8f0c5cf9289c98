/*
 * A bottom sheet that lists strings. The constructors that take items apply the BottomDialog style
 * and call init, which sets the content view, builds the adapter from the items and shows them in
 * a vertical list. A row click sends the position and its string to InteractionListener and then
 * closes the sheet; a cancel from the adapter just closes it.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.BottomDialogAdapter;

import java.util.List;

public class BottomDialog extends BottomSheetDialog implements BottomDialogAdapter.OnItemClickListener {

    private List<String> dialogItems;

    BottomDialogAdapter dialogAdapter;

    RecyclerView rv_dialogItems;

    private InteractionListener listener;

    public BottomDialog(@NonNull Context context) {
        super(context);

    }

    public BottomDialog(@NonNull Context context, List<String> dialogItems) {
        super(context, R.style.BottomDialog);

        // Kept so that onClick can look up the text of the clicked row.
        this.dialogItems = dialogItems;

        init(context, dialogItems);
    }

    public BottomDialog(@NonNull Context context, List<String> dialogItems, InteractionListener listener) {
        super(context, R.style.BottomDialog);

        this.dialogItems = dialogItems;
        this.listener = listener;

        init(context, dialogItems);
    }

    void init(Context context, List<String> dialogItems) {
        setContentView(R.layout.bottom_dialog);

        rv_dialogItems = findViewById(R.id.rv_dialog);

        dialogAdapter = new BottomDialogAdapter(context, dialogItems);
        dialogAdapter.setOnItemClickListener(this);

        rv_dialogItems.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        rv_dialogItems.setAdapter(dialogAdapter);
    }

    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(int position) {
        // The position must index dialogItems, and a listener must have been set through the
        // constructor or setListener before any row is clicked. The listener is called before
        // dismiss.
        listener.onDialogItemViewClick(position, dialogItems.get(position));
        dismiss();
    }

    @Override
    public void onCancel() {
        dismiss();
    }

    public interface InteractionListener {
        void onDialogItemViewClick(int position, String data);
    }
}
