/*
 * Declares how a multi-layout list maps a position and its item to a layout id and a view type,
 * and how many view types exist.
 */
package com.quariria.show.ui.adapter.common;

public interface MultiItemTypeSupport<T> {
    int getLayoutId(int position, T t);

    int getViewTypeCount();

    int getItemViewType(int postion, T t);
}
