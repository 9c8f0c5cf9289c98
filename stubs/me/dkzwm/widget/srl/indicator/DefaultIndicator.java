// Stand-in for the SmoothRefreshLayout library's indicator.DefaultIndicator (the served 1.7.2.4
// lacks members the app uses, so the whole package part is a stand-in).
// The state SmoothRefreshLayout keeps while the header or footer moves.
package me.dkzwm.widget.srl.indicator;

/**
 * setCurrentPos keeps the old position as lastPos and sets MOVING_NONE at 0; a percent is
 * currentPos over the moving view's height, else 0 (60 of a 120 px header gives 0.5).
 */
public class DefaultIndicator implements IIndicator {

    private int currentPos;
    private int lastPos;
    private int headerHeight;
    private int footerHeight;
    private int movingStatus = MOVING_NONE;
    private boolean touched;

    public DefaultIndicator() {
    }

    public void setCurrentPos(int movingStatus, int pos) {
        this.movingStatus = pos == 0 ? MOVING_NONE : movingStatus;
        lastPos = currentPos;
        currentPos = pos;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    @Override
    public int getCurrentPos() {
        return currentPos;
    }

    @Override
    public int getLastPos() {
        return lastPos;
    }

    @Override
    public int getHeaderHeight() {
        return headerHeight;
    }

    @Override
    public int getFooterHeight() {
        return footerHeight;
    }

    @Override
    public int getMovingStatus() {
        return movingStatus;
    }

    @Override
    public boolean hasTouched() {
        return touched;
    }

    @Override
    public float getCurrentPercentOfRefreshOffset() {
        return headerHeight <= 0 || movingStatus != MOVING_HEADER ? 0 : (float) currentPos / headerHeight;
    }

    @Override
    public float getCurrentPercentOfLoadMoreOffset() {
        return footerHeight <= 0 || movingStatus != MOVING_FOOTER ? 0 : (float) currentPos / footerHeight;
    }
}
