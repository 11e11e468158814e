package com.quariria.show.ui.custom.wheelcity.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The adapter interface for the wheel view.
 * 车轮视图适配器界面。
 * adapter用于向一个AdapterView提供数据显示.
 * 
 *
 */

public interface WheelViewAdapter {
    /**
     * Returns items count 返回项目计数
     * @return the item count 项目的数量
     */
    int getItemsCount();
    
    /**
     * Returns view for specified item
     * 返回特定项的视图
     * @param index the item index 项目指数
     * @param cachedView the old view for reusage恢复用法的旧观点
     * @param parent the parent ViewGroup视图的父母组
     * @return the wheel item View 车轮项目视图
     */
    View getItem(int index, View cachedView, ViewGroup parent);
    
    /**
     * 返回空项目视图。
     * empty item view is used if wheel cycling is enabled and
     * 如果wheel循环使用空项目视图。
     * and there is no items from the beginning to shift view 从开始没有物品来改变视图
     *
     * @param cachedView the old view for reusage恢复用法的旧观点
     * @param parent the parent ViewGroup 视图的父组
     * @return the empty item View 空的项目观点
     */
    View getEmptyItem(View cachedView, ViewGroup parent);
    
    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 注册调用当变化发生时的数据使用观察者的适配器。
     * @param observer the observer to be registered对于记录的观察员
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered.
*前一注册的观察者。
     * @param observer the observer to unregister 观察者注销
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
