/*
 * Draws the view's text itself, filling the glyphs with a hard-edged vertical two-color gradient
 * whose split is set by position. When horizontalScroll is on and the measured text is wider than
 * the view, it also scrolls the text with an endlessly repeating ValueAnimator. onDraw does all
 * the work on each frame: it re-reads the text and paint, measures the bounds, starts or cancels
 * the animator, rebuilds the gradient from the current fields and draws at an x shifted by
 * offSetX. The animator listener and the color setters only change fields and request redraws.
 * Detaching cancels the animator so a later draw can create a new one.
 */
package com.ralneria.coolplay.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralneria.coolplay.R;

/**
 * 这里我们使用LinearGradient去绘制渐变，它有两个重要的参数 ，开始颜色，结束颜色 将控件分为两段，开始和position之间显示Start颜色，
 * position和结束之间显示End颜色
 */
public class MyTextView extends AppCompatTextView {
    private static final String TAG = "MyTextView";

    //颜色分界位置
    private float position = 1;
    //渐变实现类
    private LinearGradient mLinearGradient;
    //画笔
    private TextPaint mPaint;
    //文字边界
    private Rect mTextBound;
    //是否是第一次从开始加载绘画文字
    private boolean isFirst = true;
    //是否是第一次从开始加载绘画文字动画
    private boolean isFirstAnimate = true;

    //控制文字颜色
    private int startColor;
    private int endColor;

    /**
     * Refreshed from getText() at the start of every onDraw; the animator listener reads its
     * length when it jumps to the end of the first pass.
     */
    private String mTipText;

    /**
     * Null means no scroll is running; onDraw creates one only while it is null, and the
     * cancelling code nulls it so scrolling can start again later.
     */
    private ValueAnimator animator;

    //文字的水平偏移量
    private int offSetX;

    //是否要水平滚动
    private boolean horizontalScroll;

    /**
     * initView is not run here, so position stays 1 (the whole text in startColor) and
     * horizontalScroll stays false, and this instance never scrolls.
     */
    public MyTextView(Context context) {
        super(context);
        mTextBound = new Rect();
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Reads attributes by raw index into R.styleable.MyTextView, so each index must match that
     * attribute's place in the styleable. The defaults are position 1, a white start color, a
     * text_gray end color and scrolling on.
     */
    private void initView(Context context, AttributeSet attributeSet) {
        TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.MyTextView);
        position = ta.getFloat(0, 1);
        startColor = ta.getInt(3, getResources().getColor(R.color.white));
        endColor = ta.getInt(1, getResources().getColor(R.color.text_gray));
        //是否需要水平滚动
        horizontalScroll = ta.getBoolean(2, true);
        ta.recycle();
        mTextBound = new Rect();

    }

    /**
     * 下面是得到关于文字的宽度高度，当控件需要滚动时就调动offSet属性不断调整位移距离
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        //得到文字
        mTipText = getText().toString();
        //得到画笔
        mPaint = getPaint();
        //测量文字的bound
        mPaint.getTextBounds(mTipText, 0, mTipText.length(), mTextBound);

        //1.判断显示的文字是否超出了控件的范围，超出了，如果允许滚动的话就滚动 horizontalScroll代表是否要滚动
        if (horizontalScroll && mTextBound.width() > getMeasuredWidth() && animator == null) {
            Log.d(TAG, "onDrawFame: 字体需要滚动  mTextBound.width() :" + mTextBound.width());
            // Runs from minus the view width to the text width. For example, a 200 px view with
            // 500 px of text gives values from -200 to 500, and one cycle lasts one second per
            // character of text.
            animator = ValueAnimator.ofInt(-getMeasuredWidth(), mTextBound.width());
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    //设置偏移量
                    if (isFirstAnimate) {
                        offSetX = (int) animation.getAnimatedValue();
                        //显示完了
                        if(offSetX>=mTextBound.width()-getMeasuredWidth()){
                            isFirstAnimate=false;
                            animator.setCurrentPlayTime(mTipText.length()*1000-5);
                        }
                        offSetX += getMeasuredWidth();
                    } else {
                        // Later passes use the raw value. At -200 the text starts just past the
                        // right edge, and at 500 it has left on the left side, so it crosses the
                        // whole view.
                        offSetX = (int) animation.getAnimatedValue();
                    }

                    invalidate();
                }
            });
            animator.setDuration(mTipText.length() * 1000);
            animator.setInterpolator(new LinearInterpolator());
            //延迟1秒开始滚动
            animator.setStartDelay(1000);
            animator.start();
        } else {
            // When the text fits, any running scroll is stopped and the offset is reset, so the
            // text is drawn centred again. Wide text with scrolling off gets no animator and is
            // drawn from left 0.
            if (mTextBound.width() <= getMeasuredWidth()) {
                //不需要滚动了 动画需要停止
                if (animator != null && animator.isStarted()) {
                    animator.cancel();
                    animator = null;
                    offSetX = 0;
                }

            }
        }

        //2.无论如何需要开始绘画
        //生成当前的线性渐变画
        generateLinearGradient();
        //将渐变设置给画笔，文字的两种颜色显示由线性渐变生成
        mPaint.setShader(mLinearGradient);

        //3.1文字未超出控件时居中的左边距
        int left = getMeasuredWidth() / 2 - mTextBound.width() / 2 >= 0 ? getMeasuredWidth() / 2 - mTextBound.width() / 2 : 0;
        //3.2基线为文字基线
        canvas.drawText(mTipText, left - offSetX, getBaseline(), mPaint);

    }

    //生成线性渐变
    private void generateLinearGradient() {

        //第一个 开始的x,y坐标，第二个结束的x,y坐标，第3个为渐变颜色数组，第四个为对应的颜色分布，
        mLinearGradient = new LinearGradient(0, 0, 0, getMeasuredHeight(), new int[]{startColor, startColor, endColor, endColor}, new float[]{0, position, position, 1}, Shader.TileMode.CLAMP);
    }

    //设置颜色改变的位置
    public void setColorPosition(float position) {
        if (this.position == position) return;
        // position is the fraction of the view height, from the top, painted in startColor. The
        // gradient has two stops at position, so the colour change is a hard edge: 0.5 on a 40 px
        // tall view gives the top 20 px startColor and the rest endColor.
        this.position = position;
        //重新生成渐变
        requestLayout();
        // onDraw rebuilds the gradient from position on every draw, so invalidating is what makes
        // the new split appear.
        invalidate();
    }

    public void showStartColor() {
        // 1 puts the whole text in startColor; the early return avoids a relayout and redraw when
        // nothing changes.
        if (position == 1) return;
        position = 1;
        requestLayout();
        invalidate();
    }

    public void showEndColor() {
        // 0 puts the whole text in endColor.
        if (position == 0) return;
        position = 0;
        requestLayout();
        invalidate();
    }

    public void setEndTextColor(int endColor) {
        // No redraw is requested here; the new colour appears on the next draw, when onDraw
        // rebuilds the gradient.
        this.endColor = endColor;
    }

    public void setStartTextColor(int startColor) {
        this.startColor = startColor;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG, "onDetachedFromWindow: 执行了");
        // Cancelling and nulling stops further frames on a detached view and lets onDraw create a
        // fresh animator after the view is attached again.
        if (animator != null && animator.isStarted()) {
            animator.cancel();
            animator = null;
        }
    }
}
