package com.quariria.show.ui.custom.wheelview;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */

public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed.
     * 调用调用方法当前项目改变。
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item 旧值的当前项目
     * @param newValue the new value of current item 新值的当前项
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
