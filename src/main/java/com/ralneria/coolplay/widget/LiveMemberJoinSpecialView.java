package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Strip of a live room for the arrival of a special member, laid over the stream. The room pages
 * bind it and keep it in their layout; nothing is announced through it yet.
 */
public class LiveMemberJoinSpecialView extends FrameLayout {

    public LiveMemberJoinSpecialView(Context context) {
        super(context);
    }

    public LiveMemberJoinSpecialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
