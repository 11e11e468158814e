package com.quariria.show.ui.custom.wheelcity;

/**
 * Wheel item clicked listener interface.
 * <p>The onItemClicked() method is called when an item of the wheel was clicked.
 * Wheel项目点击界面。
 * 的onitemclicked()方法时调用一个项目的车轮被点击。
 */

public interface OnWheelClickedListener {
    /**
     * Callback method to be invoked when an item clicked.
     * 回调方法调用项目点击了。
     * @param wheel - the wheel view轮视图
     * @param itemIndex - the index of clicked item点击了项目的指标
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
