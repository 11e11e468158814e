package com.quariria.show.ui.custom;

/**
 * Told the page a paging view settles on after a drag.
 */
public interface PageListener {

	void onPageChanged(int page);
}
