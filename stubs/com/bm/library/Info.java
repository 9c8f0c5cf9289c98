// Stand-in for the PhotoView (bm) library's Info (not served by the registry).
// Where a picture is on screen: the view's rect, the drawn image's rect, and the image's rect at
// its base (not zoomed) size; all in screen coordinates.
package com.bm.library;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

public class Info implements Parcelable {

    private final RectF mRect = new RectF();
    private final RectF mImgRect = new RectF();
    private final RectF mBaseRect = new RectF();

    Info(RectF rect, RectF imgRect, RectF baseRect) {
        mRect.set(rect);
        mImgRect.set(imgRect);
        mBaseRect.set(baseRect);
    }

    public RectF getmRect() {
        return mRect;
    }

    public RectF getmImgRect() {
        return mImgRect;
    }

    public RectF getmBaseRect() {
        return mBaseRect;
    }

    protected Info(Parcel in) {
        mRect.set((RectF) in.readParcelable(RectF.class.getClassLoader()));
        mImgRect.set((RectF) in.readParcelable(RectF.class.getClassLoader()));
        mBaseRect.set((RectF) in.readParcelable(RectF.class.getClassLoader()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mRect, flags);
        dest.writeParcelable(mImgRect, flags);
        dest.writeParcelable(mBaseRect, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Info> CREATOR = new Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel in) {
            return new Info(in);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };

    @Override
    public String toString() {
        return "Info{rect=" + mRect.toShortString() + ", imgRect=" + mImgRect.toShortString()
                + ", baseRect=" + mBaseRect.toShortString() + "}";
    }
}
