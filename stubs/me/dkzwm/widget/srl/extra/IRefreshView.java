// Stand-in for the SmoothRefreshLayout library's extra.IRefreshView (the served 1.7.2.4 lacks
// members the app uses, so the whole package part is a stand-in).
// A header or footer of SmoothRefreshLayout and the events it is told about.
package me.dkzwm.widget.srl.extra;

import android.view.View;

import me.dkzwm.widget.srl.SmoothRefreshLayout;
import me.dkzwm.widget.srl.indicator.IIndicator;

public interface IRefreshView<T extends IIndicator> {

    int TYPE_HEADER = 0;
    int TYPE_FOOTER = 1;

    /** The view sits above (header) or below (footer) the content and is pulled into sight. */
    int STYLE_DEFAULT = 0;

    /** TYPE_HEADER or TYPE_FOOTER. */
    int getType();

    int getStyle();

    /** Height used for the view; 0 or less means its measured height. */
    int getCustomHeight();

    View getView();

    void onFingerUp(SmoothRefreshLayout layout, T indicator);

    /** Back at rest, fully hidden. */
    void onReset(SmoothRefreshLayout layout);

    /** A pull starts from rest. */
    void onRefreshPrepare(SmoothRefreshLayout layout);

    /** Refreshing (or loading more) starts. */
    void onRefreshBegin(SmoothRefreshLayout layout, T indicator);

    void onRefreshComplete(SmoothRefreshLayout layout, boolean isSuccessful);

    /** The view moved while a refresh can happen; status is one of SmoothRefreshLayout.SR_STATUS_*. */
    void onRefreshPositionChanged(SmoothRefreshLayout layout, byte status, T indicator);

    /** The content moved with refreshing turned off (over-scroll only). */
    void onPureScrollPositionChanged(SmoothRefreshLayout layout, byte status, T indicator);
}
