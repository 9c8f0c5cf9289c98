package com.ralneria.coolplay.widget.datechoose;

/**
 * 滚轮改变listener
 *
 */
public interface OnWheelChangedListener {
	/** 
	 * Callback method to be invoked when current item changed 回调方法在当前项更改时调用
	 * @param wheel 调用得轮子滚轮
	 * @param oldValue 旧的值
	 * @param newValue 新的值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
