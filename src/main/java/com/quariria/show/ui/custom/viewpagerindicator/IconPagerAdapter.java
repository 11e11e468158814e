package com.quariria.show.ui.custom.viewpagerindicator;

/**
 * getCount mirrors PagerAdapter's method; getIconResId is called with indexes below that count.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     * 获取在index适配器的图标表示的页面。
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
