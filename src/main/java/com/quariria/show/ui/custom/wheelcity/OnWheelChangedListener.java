package com.quariria.show.ui.custom.wheelcity;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 * Wheel改变监听界面。
 * 的onchanged()方法当当前Wheel位置的改写入发生：
 * 新的wheel位置设置
 * wheel视图在滚动
 */
/**
 * 滚轮监听器
 *
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed调用调用方法当前项目改变
     * @param wheel the wheel view whose state has changed转动状态发生变化的视轮
     * @param oldValue the old value of current item旧值的当前项目
     * @param newValue the new value of current item新值的当前项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
