// Stand-in for the SmoothRefreshLayout library's extra.header.MaterialHeader (the served 1.7.2.4 lacks
// members the app uses, so the whole package part is a stand-in).
// Header with a round Material-style progress mark: it grows with the pull and turns while
// the layout is refreshing.
package me.dkzwm.widget.srl.extra.header;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.extra.ProgressRing;
import me.dkzwm.widget.srl.indicator.IIndicator;

/**
 * Header that draws a ProgressRing in one fixed blue and asks for 56 dp of height unless the
 * measure spec limits it. The ring follows the refresh pull percent only while the status is
 * SR_STATUS_PREPARE and spins from onRefreshBegin. After completion it stays full but still until
 * onReset empties it.
 */
public class MaterialHeader<T extends IIndicator> extends View implements IRefreshView<T> {

    private final ProgressRing ring;

    public MaterialHeader(Context context) {
        this(context, null);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring = new ProgressRing(this, 0xFF2196F3);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = Math.round(56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ring.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        ring.stop();
        super.onDetachedFromWindow();
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

    @Override
    public int getStyle() {
        return STYLE_DEFAULT;
    }

    @Override
    public int getCustomHeight() {
        return 0;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onFingerUp(SmoothRefreshLayout layout, T indicator) {
    }

    @Override
    public void onReset(SmoothRefreshLayout layout) {
        ring.stop();
        ring.setPercent(0);
    }

    @Override
    public void onRefreshPrepare(SmoothRefreshLayout layout) {
        ring.stop();
    }

    @Override
    public void onRefreshBegin(SmoothRefreshLayout layout, T indicator) {
        ring.setPercent(1);
        ring.start();
    }

    @Override
    public void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful) {
        ring.stop();
        ring.setPercent(1);
    }

    @Override
    public void onRefreshPositionChanged(SmoothRefreshLayout layout, byte status, T indicator) {
        if (status == SmoothRefreshLayout.SR_STATUS_PREPARE) {
            ring.setPercent(indicator.getCurrentPercentOfRefreshOffset());
        }
    }

    @Override
    public void onPureScrollPositionChanged(SmoothRefreshLayout layout, byte status, T indicator) {
    }
}
