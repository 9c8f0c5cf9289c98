package com.ralneria.coolplay.widget.datechoose;

/**
 * Wheel clicked listener
 * 滚轮点击事件
 * 
 */
public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when current item clicked
     * 回调方法在点击当前项时调用
     * @param wheel 调用的滚轮 
     * @param itemIndex 被点击项的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
