package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Strip of a live room where the arrival of a member is announced. The room pages bind it and
 * keep it in their layout; nothing is announced through it yet.
 */
public class LiveMemberJoinView extends FrameLayout {

    public LiveMemberJoinView(Context context) {
        super(context);
    }

    public LiveMemberJoinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
