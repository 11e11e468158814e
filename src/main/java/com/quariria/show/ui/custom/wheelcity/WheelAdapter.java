package com.quariria.show.ui.custom.wheelcity;

/**
 * Numeric Wheel adapter.
 * 数值车轮
 */

public interface WheelAdapter {
    
    /** 
     * Gets items count 得到项目计数
     * @return the count of wheel items 车轮项目的数量
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index. 索引得到轮子项目。
     * 
     * @param index the item index 项目索引
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width. 
     * If -1 is returned there will be used the default wheel width.
     * 得到最大项目的长度。它用于确定轮子宽度。
     * 如果- 1返回使用默认车轮宽度。
     * @return the maximum item length or -1
     */
    public int getMaximumLength();
}
