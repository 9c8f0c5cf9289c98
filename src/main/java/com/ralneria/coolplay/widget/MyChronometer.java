/*
 * Chronometer that always passes VISIBLE to the base class's window-visibility handling, so the
 * base class sees the window as visible whatever its actual visibility.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer {

    public MyChronometer(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }
    public MyChronometer(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    public MyChronometer(Context context){
        super(context);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(VISIBLE);
    }
}
