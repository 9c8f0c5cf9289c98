// Stand-in for the SmoothRefreshLayout library's indicator.IIndicator (the served 1.7.2.4 lacks
// members the app uses, so the whole package part is a stand-in).
// What a refresh view can read about the pull: offsets in px, the header/footer heights.
package me.dkzwm.widget.srl.indicator;

public interface IIndicator {

    int MOVING_NONE = 0;
    int MOVING_HEADER = 1;
    int MOVING_FOOTER = 2;

    /** How far the moving view (header or footer) is pulled out now. */
    int getCurrentPos();

    int getLastPos();

    int getHeaderHeight();

    int getFooterHeight();

    /** MOVING_NONE, MOVING_HEADER or MOVING_FOOTER. */
    int getMovingStatus();

    /** Whether a finger is on the layout. */
    boolean hasTouched();

    /** Pull-out of the header as a share of its height (1 = far enough to refresh). */
    float getCurrentPercentOfRefreshOffset();

    /** Pull-out of the footer as a share of its height (1 = far enough to load more). */
    float getCurrentPercentOfLoadMoreOffset();
}
