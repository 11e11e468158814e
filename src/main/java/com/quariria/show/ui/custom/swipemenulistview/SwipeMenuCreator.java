/*
 * Callback contract whose create method receives a SwipeMenu to fill.
 */
package com.quariria.show.ui.custom.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
