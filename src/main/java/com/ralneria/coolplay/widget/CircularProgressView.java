/*
 * Draws a circular recording-progress ring: a background circle, each finished clip as a chained
 * arc from the top, the clip still growing, and a marker at the minimum-duration point until the
 * total length reaches it. Callers set colors and the min and max durations first. They then feed
 * the growing clip's length through setDuration and call clipComplete to freeze it. selectLast and
 * deleteLast act on the last frozen clip. A length maps to length/maxDuration × 360 degrees, and
 * each clip starts where the previous one ends.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.ralneria.coolplay.utils.Utils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * describe :彩色进度条
 */
public class CircularProgressView extends View {
    private static final String TAG = "RecordCircularProgressV";
    /**
     * Canvas arcs start at 3 o'clock and run clockwise, so -90 degrees puts the first clip at 12
     * o'clock.
     */
    private final int DEFAULT_START_ANGLE = -90;

    /**
     * The color fields hold color resource ids, which onDraw resolves through
     * getResources().getColor.
     */
    private int offsetColor;//定位颜色
    private int durationColor;//时间片颜色
    private int backgroundColor;//默认颜色
    private int beginRecordBackgroundColor;
    private int selectColor;

    /**
     * Degrees painted in offsetColor at the leading edge of each clip as a separator, and the
     * width of the minimum-duration marker.
     */
    private int intervalAngle = 3;
    private int mStroke;
    /**
     * Same units as the lengths given to setDuration; maxDuration maps to a full 360 degrees.
     */
    private int minDuration, maxDuration;
    private boolean hasBegin;

    private RectF mRectF;
    /**
     * Finished clips in recording order; getStartAngle chains each new clip onto the end of the
     * last one.
     */
    private CopyOnWriteArrayList<DrawInfo> clipDurationList = new CopyOnWriteArrayList<>();
    private Paint paint = new Paint();
    /**
     * The clip being recorded now; it joins the list only in clipComplete.
     */
    private DrawInfo currentClipDuration;
    private boolean isSelected =false;

    public CircularProgressView(Context context) {
        super(context);
        mStroke = 5;
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mStroke = 5;
        init();
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStroke = 5;
        init();
    }

    private void init() {
        // mStroke is set to 5 by every constructor before init, so the stroke is 5 dp converted to
        // pixels once.
        mStroke = Utils.dpToPx(mStroke, getContext());
        paint.setColor(backgroundColor);
        //设置画笔的宽度
        paint.setStrokeWidth(mStroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        currentClipDuration =new DrawInfo();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Insets the ring by half the stroke plus one so the stroke isn't cut by the view edge; a
        // 10 px stroke gives a 6 px inset.
        int mStrokeWidth = mStroke / 2 + 1;
        paint.setStyle(Paint.Style.STROKE);
        if (hasBegin) {
            paint.setColor(getResources().getColor(beginRecordBackgroundColor));
        } else {
            paint.setColor(getResources().getColor(backgroundColor));
        }
        //背景圆环
        canvas.drawCircle(width / 2, width / 2, width / 2 - mStrokeWidth, paint);
        // The arc rectangle is built once, from the width only, on the first draw.
        if (null == mRectF) {
            mRectF = new RectF(mStrokeWidth, mStrokeWidth, width - mStrokeWidth, width - mStrokeWidth);
        }
        // Sums finished clip lengths to decide whether the minimum marker is still needed.
        int alreadyMinDuration=0;
        for (int i = 0; i <clipDurationList.size() ; i++) {
            DrawInfo drawInfo = clipDurationList.get(i);
            draw(canvas,drawInfo);
            alreadyMinDuration+=drawInfo.length;
        }
        // With no finished clips the growing clip is drawn whole in durationColor, with no
        // separator.
        if(clipDurationList.size()==0){
            paint.setColor(getResources().getColor(durationColor));
            canvas.drawArc(mRectF, currentClipDuration.startAngle,currentClipDuration.sweepAngle, false, paint);
        }else{
            draw(canvas,currentClipDuration);
        }
        if((alreadyMinDuration+currentClipDuration.length)<minDuration){//录制帧长度小于最小录制帧长度，画出定位点
            paint.setColor(getResources().getColor(offsetColor));
            // With min 3000 and max 15000 this is 0.2 × 360 - 90 = -18, i.e. 72 degrees clockwise
            // from the top.
            float offset=((float)minDuration/(float)maxDuration)*360-90;
            canvas.drawArc(mRectF, offset, intervalAngle, false, paint);
        }
    }

    private void draw(Canvas canvas,DrawInfo drawInfo){
        switch (drawInfo.drawType){
            // OFFSET entries draw nothing.
            case OFFSET:

                break;
            case DURATION:
                // A clip no wider than intervalAngle is all separator. With sweep 30 and interval
                // 3, 3 degrees go to offsetColor and 27 to durationColor.
                if((drawInfo.sweepAngle)<=intervalAngle){
                    paint.setColor(getResources().getColor(offsetColor));
                    canvas.drawArc(mRectF, drawInfo.startAngle, drawInfo.sweepAngle, false, paint);
                }else{
                    paint.setColor(getResources().getColor(offsetColor));
                    canvas.drawArc(mRectF, drawInfo.startAngle, intervalAngle, false, paint);

                    paint.setColor(getResources().getColor(durationColor));
                    canvas.drawArc(mRectF, drawInfo.startAngle+intervalAngle, drawInfo.sweepAngle-intervalAngle, false, paint);
                }
                break;
            case SELECT:
                paint.setColor(getResources().getColor(selectColor));
                canvas.drawArc(mRectF, drawInfo.startAngle, drawInfo.sweepAngle, false, paint);
                break;
        }
    }

    /**
     * Freezes the current clip and starts a fresh one at the end of the last frozen arc.
     */
    public void clipComplete() {
        clipDurationList.add(currentClipDuration);
        currentClipDuration = new DrawInfo();
        currentClipDuration.startAngle=getStartAngle();
        Log.i(TAG, "clipComplete: currentClipDuration.startAngle"+currentClipDuration.startAngle);
         invalidate();
    }
    private float getStartAngle(){
        if(clipDurationList.size()>0){
            DrawInfo drawInfo=clipDurationList.get(clipDurationList.size()-1);
            return drawInfo.startAngle+drawInfo.sweepAngle;
        }
        return DEFAULT_START_ANGLE;
    }
    /**
     * Total of all finished lengths plus the growing clip's length.
     */
    public int getTotalRecordTime(){
        int canDraw=currentClipDuration.length;
        for (DrawInfo drawInfo:clipDurationList) {
            canDraw+=drawInfo.length;
        }
        return canDraw;
    }

    /**
     * The current clip keeps its length and sweep but moves its start back to follow the new last
     * clip.
     */
    public void deleteLast() {
        if (clipDurationList.size() > 0)
            clipDurationList.remove(clipDurationList.size() - 1);
        currentClipDuration.startAngle=getStartAngle();
        invalidate();
    }

    /**
     * The selected clip is drawn in selectColor; isSelected lets setDuration return it to
     * DURATION.
     */
    public void selectLast() {
        if (clipDurationList.size() > 0) {
            clipDurationList.get(clipDurationList.size() - 1).drawType=DrawType.SELECT;
            invalidate();
            isSelected=true;
        }
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setMinDuration(int minDuration) {
        this.minDuration = minDuration;
    }

    public void setIntervalAngle(int intervalAngle) {
        this.intervalAngle = intervalAngle;
    }

    /**
     * length is the current clip's whole length, not an increment. The first call also switches
     * the ring to the begin-record background and clears any selection.
     */
    public void setDuration(int length){
        hasBegin = true;
        if(isSelected){
            for (DrawInfo drawInfo:clipDurationList) {
                if(drawInfo.drawType==DrawType.SELECT){
                    drawInfo.drawType=DrawType.DURATION;
                    isSelected=false;
                    break;
                }
            }
        }
        currentClipDuration.drawType=DrawType.DURATION;
        currentClipDuration.length =length;
        // For example, length 1500 with max 15000 gives 36 degrees.
        currentClipDuration.sweepAngle =((float)length/(float)maxDuration)*360;
        invalidate();
    }

    public void setColor(int durationColor,int selectColor,int offsetColor,int backgroundColor,int beginRecordBackgroundColor) {
        this.durationColor = durationColor;
        this.selectColor = selectColor;
        this.offsetColor = offsetColor;
        this.backgroundColor = backgroundColor;
        this.beginRecordBackgroundColor = beginRecordBackgroundColor;
    }

    /**
     * Chooses how draw paints an entry.
     */
    enum DrawType {
        OFFSET,//定位点
        DURATION,//时间片
        SELECT,//当前选择
    }

    /**
     * One arc segment: its recorded length and its angles in degrees.
     */
    class DrawInfo {
        int length;
        DrawType drawType = DrawType.DURATION;
        float startAngle=DEFAULT_START_ANGLE;
        float sweepAngle;
    }
}
