package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Connector line between two items of the contact tree, drawn inside the view from (startX,
 * startY) to (endX, endY): across to the middle, up or down, and across to the end. When both ends
 * share a y it is one straight line.
 */
public class LingLineView extends View {

    private final int startX;
    private final int startY;
    private final int endX;
    private final int endY;
    private final Paint paint;
    private final Path path = new Path();

    public LingLineView(Context context, int startX, int startY, int endX, int endY, AttributeSet attrs) {
        super(context, attrs);
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#B4B4B4"));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Keeps the stroke inside the view when an end lies on its edge.
        float half = paint.getStrokeWidth() / 2;
        float y1 = Math.max(half, Math.min(getHeight() - half, startY));
        float y2 = Math.max(half, Math.min(getHeight() - half, endY));
        float middleX = (startX + endX) / 2f;
        path.reset();
        path.moveTo(startX, y1);
        path.lineTo(middleX, y1);
        path.lineTo(middleX, y2);
        path.lineTo(endX, y2);
        canvas.drawPath(path, paint);
    }
}
