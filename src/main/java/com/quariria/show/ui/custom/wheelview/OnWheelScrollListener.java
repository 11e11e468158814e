package com.quariria.show.ui.custom.wheelview;

/**
 * Wheel scrolled listener interface. scroll监听器
 */

public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.开始滚动时调用的回调方法。
     * @param wheel the wheel view whose state has changed 轮视图状态已经改变
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     * 回调方法调用滚动结束。
     * @param wheel the wheel view whose state has changed
     */
    void onScrollingFinished(WheelView wheel);
}
