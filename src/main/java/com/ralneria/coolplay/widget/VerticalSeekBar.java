/*
 * Makes a standard seek bar render vertically by swapping width and height wherever the parent
 * class measures or sizes itself, then rotating the canvas before the parent draws.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar{

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent sees the swapped size, so it lays out its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightorSpec) {
        // Measures with swapped specs, then swaps the result back. A parent result of 300 by 40 is
        // reported as 40 wide by 300 high.
        super.onMeasure(heightorSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    /**
     * The rotation together with the shift by the height maps the parent's horizontal drawing onto
     * the tall view, with the start of the bar at the bottom.
     */
    protected synchronized void onDraw(Canvas c) {
        //旋转90度
        c.rotate(-90);
        //向下移动
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }
}
