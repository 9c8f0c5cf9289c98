/*
 * Floats heart images up from the bottom centre of this RelativeLayout along randomised Bezier
 * paths. Each addHeart call creates an ImageView with one of three drawables and adds it with the
 * shared bottom-centred layout params. It then runs a set that fades and scales the heart in for
 * 500 ms, and afterwards moves it for 3000 ms through points from BezierEvaluator while fading it
 * out. BezierListener writes each point to the view, and AnimEndListener removes the view when the
 * whole set ends. The path uses the size recorded in onMeasure, so hearts should only be added
 * after the layout has been measured.
 */
package com.ralneria.coolplay.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralneria.coolplay.R;

import java.util.Random;

public class PeriscopeLayout extends RelativeLayout {

    private int mWidth;
    private int mHeight;
    /**
     * Holds the three heart drawables; addHeart picks one with nextInt(3), so the index stays in
     * 0..2.
     */
    private Drawable[] drawables;
    private Interpolator line = new LinearInterpolator();//线性
    private Interpolator acc = new AccelerateInterpolator();//加速
    private Interpolator dce = new DecelerateInterpolator();//减速
    private Interpolator accdec = new AccelerateDecelerateInterpolator();//先加速再减速
    private Interpolator[] interpolators;
    private Random random = new Random();
    private LayoutParams lp;
    private int dHeight;
    private int dWidth;

    public PeriscopeLayout(Context context) {
        super(context);
        init();
    }

    private void init() {

        //初始化一个布局参数，让每个动画有相同的从下到上的动画，线性、加速、减速、先加速后减速
        drawables = new Drawable[3];
        Drawable red = getResources().getDrawable(R.drawable.pl_red);
        Drawable yellow = getResources().getDrawable(R.drawable.pl_yellow);
        Drawable blue = getResources().getDrawable(R.drawable.pl_blue);
        drawables[0] =red;
        drawables[1] =yellow;
        drawables[2] =blue;

        // The layout size comes from the red drawable alone, so the other two are shown in a box
        // of its intrinsic size; dWidth and dHeight also set the start point of the path.
        dHeight = red.getIntrinsicHeight();
        dWidth = red.getIntrinsicWidth();
        // One LayoutParams instance is shared by every heart, placing each at bottom centre until
        // the path animation moves it with setX and setY.
        lp = new LayoutParams(dWidth,dHeight);
        lp.addRule(CENTER_HORIZONTAL,TRUE);
        lp.addRule(ALIGN_PARENT_BOTTOM,TRUE);


        // getAnimator picks an index with nextInt(4), which must match this array's length.
        interpolators = new Interpolator[4];

        interpolators[0] = line;
        interpolators[1] = acc;
        interpolators[2] = dce;
        interpolators[3] = accdec;

    }

    public PeriscopeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();


    }


    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

    }

    public PeriscopeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取View的宽高 用于动画估值器进行计算
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
    }

    public void addHeart() {
        //建立一个ImageView,和之 前的drawable相关联，后面将ImageView添加上去
        ImageView imageView = new ImageView(getContext());
        //随机获取一个爱心
        imageView.setImageDrawable(drawables[random.nextInt(3)]);
        imageView.setLayoutParams(lp);
        addView(imageView);
        Animator animator = getAnimator(imageView);
        AnimEndListener l = new AnimEndListener(imageView);
        animator.addListener(l);
        //开始动画,这里通过 AnimatorSet 先执行透明度、缩放动画，再执行轨迹动画
        animator.start();
    }

    private Animator getAnimator(View target) {
        AnimatorSet enter = getEnterAnimtor(target);//获取一个组合动画
        ValueAnimator bezierValueAnimator = getBezierValueAnimator(target);
        AnimatorSet finalSet = new AnimatorSet();
        finalSet.playSequentially(enter);//设置两个动画顺序执行。
        finalSet.playSequentially(enter,bezierValueAnimator);
        // An AnimatorSet passes its interpolator to its child animations, so this random choice
        // shapes the timing of both the enter phase and the path.
        finalSet.setInterpolator(interpolators[random.nextInt(4)]);//随机获取一个插值器
        finalSet.setTarget(target);
        return finalSet;

    }

    /**
     * 为每个爱心设置透明度、X方向和Y方向 的缩放 一组动画
     */
    private AnimatorSet getEnterAnimtor(final View target) {
        //透明度和缩放动画，从0.2到1
        ObjectAnimator alpha = ObjectAnimator.ofFloat(target, View.ALPHA, 0.2f, 1f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(target, View.SCALE_X, 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(target, View.SCALE_Y, 0.2f, 1f);
        AnimatorSet enter = new AnimatorSet();
        enter.setDuration(500);
        enter.setInterpolator(new LinearInterpolator());
        enter.playTogether(alpha, scaleX, scaleY);
        enter.setTarget(target);
        return enter;
    }


    /**
     * 为每个爱心设置贝塞尔曲线动画
     */
    private ValueAnimator getBezierValueAnimator(View target) {
        // The first control point comes from getPointF(2), whose y is halved, so it lies in the
        // upper half of the view; the second can sit anywhere down to near the bottom.
        BezierEvaluator evaluator = new BezierEvaluator(getPointF(2), getPointF(1));

        //初始动画的开始位置与终点位置
        PointF startValue = new PointF((mWidth-dWidth)/2,mHeight-dHeight);
        // The end point is a random x across the current width, on the top edge (y = 0).
        PointF endValue = new PointF(random.nextInt(getWidth()),0);

        ValueAnimator valueAnimator = ValueAnimator.ofObject(evaluator, startValue, endValue);
        BezierListener bezierListener = new BezierListener(target);
        valueAnimator.addUpdateListener(bezierListener);
        valueAnimator.setTarget(target);
        valueAnimator.setDuration(3000);
        return valueAnimator;
    }

    private PointF getPointF(int scale){
        PointF pointF = new PointF();
        // x falls in 0 to mWidth-101; y falls in 0 to mHeight-101 and is then divided by scale, so
        // with mHeight 1200 and scale 2, y falls in 0..549.
        pointF.x = random.nextInt((mWidth-100));//减去100 是要给左侧的爱心留出来一定的偏移空间
        pointF.y = random.nextInt((mHeight-100))/scale;
        return pointF;
    }

    private class AnimEndListener extends AnimatorListenerAdapter {
        private View target;
        public AnimEndListener(View target){
            this.target = target;
        }
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Removing the heart once the full set ends keeps children from piling up over
            // repeated addHeart calls.
            removeView(target);
        }
    }

    /**
     * 贝塞尔动画监听事件，主要是可以设置控制 爱心位置 与透明度，为一个代码复用
     */
    private class BezierListener implements ValueAnimator.AnimatorUpdateListener{

        private View target;

        public BezierListener(View target){
            this.target = target;
        }
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            PointF pointF = (PointF) animation.getAnimatedValue();
            target.setX(pointF.x);
            target.setY(pointF.y);
            // Opacity is 1 minus the animated fraction, so it replaces the alpha from the enter
            // phase and reaches 0 at the end point.
            target.setAlpha(1-animation.getAnimatedFraction());
        }
    }

}
