/*
 * Keeps the title and labels given to the constructor, and each init call builds and shows a new
 * AlertDialog from them. The index passed to the listener is the tapped row's position in the
 * items list. It arrives after the dialog has been dismissed.
 */
package com.ralneria.coolplay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.List;

/**
 * List dialog with a title: init shows it, a tap on an entry closes it and reports the entry's
 * index.
 */
public class FXAlertDialog {

    private final Context context;
    private final String title;
    private final List<String> items;

    public FXAlertDialog(Context context, String title, List<String> items) {
        this.context = context;
        this.title = title;
        this.items = items;
    }

    public void init(final OnItemClickListner listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With a null listener a tap only closes the dialog.
                        if (listener != null) {
                            listener.onClick(which);
                        }
                    }
                })
                .show();
    }

    public interface OnItemClickListner {
        void onClick(int index);
    }
}
