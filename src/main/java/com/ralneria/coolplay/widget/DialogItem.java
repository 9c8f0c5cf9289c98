/*
 * Holds an immutable name and icon resource id. writeToParcel and the Parcel constructor write and
 * read them in the same order, string first and int second. CREATOR is what Android calls to
 * rebuild single items and arrays from a Parcel.
 */
package com.ralneria.coolplay.widget;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a bottom dialog: its text and its icon. Parcelable so a list of them can travel in
 * a fragment's arguments.
 */
public class DialogItem implements Parcelable {

    private final String dialogItemName;
    private final int dialogItemIconID;

    public DialogItem(String dialogItemName, int dialogItemIconID) {
        this.dialogItemName = dialogItemName;
        this.dialogItemIconID = dialogItemIconID;
    }

    /**
     * Reads must follow writeToParcel's order exactly, or the fields come back mismatched.
     */
    protected DialogItem(Parcel in) {
        dialogItemName = in.readString();
        dialogItemIconID = in.readInt();
    }

    public String getDialogItemName() {
        return dialogItemName;
    }

    public int getDialogItemIconID() {
        return dialogItemIconID;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dialogItemName);
        dest.writeInt(dialogItemIconID);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<DialogItem> CREATOR = new Creator<DialogItem>() {
        @Override
        public DialogItem createFromParcel(Parcel in) {
            return new DialogItem(in);
        }

        @Override
        public DialogItem[] newArray(int size) {
            // Returns an array of nulls, as the Creator contract expects, for the framework to
            // fill.
            return new DialogItem[size];
        }
    };
}
