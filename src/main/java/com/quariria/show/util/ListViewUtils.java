/*
 * Computes a GridView's full content height by measuring every adapter item row by row, and writes
 * it into the grid's layout params.
 */
package com.quariria.show.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.GridView;

public class ListViewUtils {

	private ListViewUtils() {
	}

	/**
	 * Sets the grid's height to fit all its rows, so it can sit inside a ScrollView. Call after the
	 * adapter's data has changed.
	 */
	public static void setGridViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = Math.max(1, gridView.getNumColumns());
		int count = adapter.getCount();
		int width = gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight();
		int columnWidth = gridView.getColumnWidth();
		// Uses the column width exactly when it is known. Before layout it can be 0; then an
		// at-most share of the inner width is used, or no limit at all when the width is 0 too.
		int widthSpec = columnWidth > 0
				? View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.EXACTLY)
				: (width > 0 ? View.MeasureSpec.makeMeasureSpec(width / columns, View.MeasureSpec.AT_MOST)
						: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int totalHeight = 0;
		int rows = 0;
		// Items fill rows left to right: 7 items in 3 columns give rows of 3, 3 and 1, and each
		// row counts as its tallest item.
		for (int start = 0; start < count; start += columns) {
			int rowHeight = 0;
			for (int i = start; i < start + columns && i < count; i++) {
				// No convertView is passed, so every item is inflated afresh: one getView per item
				// on each call.
				View item = adapter.getView(i, null, gridView);
				item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
			rows++;
		}
		// Spacing only goes between rows: those 3 rows add 2 spacings.
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight + gridView.getPaddingTop() + gridView.getPaddingBottom();
		gridView.setLayoutParams(params);
	}
}
