/*
 * Interpolates a PointF along a cubic Bézier curve for a ValueAnimator; the two control points are
 * fixed at construction, and the start and end points arrive with each evaluation.
 */
package com.ralneria.coolplay.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF> {

    private PointF controlPoint1;
    private PointF controlPoint2;

    public BezierEvaluator( PointF controlPoint1, PointF controlPoint2){
        this.controlPoint1 = controlPoint1;
        this.controlPoint2 = controlPoint2;
    }

    @Override
    public PointF evaluate(float t, PointF startValue, PointF endValue) {
        // The weights (1-t)^3, 3(1-t)^2 t, 3(1-t) t^2 and t^3 always sum to 1. At t = 0.5 they are
        // 0.125, 0.375, 0.375 and 0.125; t = 0 returns the start point and t = 1 returns the end
        // point.
        float timeLeft = 1.0f - t;
        // A new PointF on each call, so returned values are not shared between frames.
        PointF point = new PointF();//结果

        //参照三阶贝塞尔方程
        point.x = timeLeft * timeLeft * timeLeft * startValue.x
                + 3 * timeLeft * timeLeft * t * controlPoint1.x
                + 3 * timeLeft * t * t * controlPoint2.x
                + t * t * t * endValue.x;

        point.y = timeLeft * timeLeft * timeLeft * startValue.y
                + 3 * timeLeft * timeLeft * t * controlPoint1.y
                + 3 * timeLeft * t * t * controlPoint2.y
                + t * t * t * endValue.y;
        return point;
    }
}
