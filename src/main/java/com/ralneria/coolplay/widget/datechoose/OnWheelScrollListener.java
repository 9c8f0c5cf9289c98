package com.ralneria.coolplay.widget.datechoose;

/**
 *
 * 滚轮滑动事件
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started
	 * 回调方法,滚动开始时调用
	 * @param wheel 调用得滚轮
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended 滚动结束时的回调方法被调用
	 * @param wheel 调用的滚轮
	 */
	void onScrollingFinished(WheelView wheel);
}
