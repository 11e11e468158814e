/*
 * Turns an unbounded or at-most height into an exact one. It measures each attached page at the
 * pager's inner width with an unconstrained height, then passes the tallest height plus the
 * padding to ViewPager.
 */
package com.quariria.show.ui.custom.my;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager for use inside a ScrollView: unless its height is fixed, it is as tall as its tallest
 * page.
 */
public class ScrollViewPager extends ViewPager {

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			// Pages are measured at the pager's width less its horizontal padding.
			int childWidthSpec = MeasureSpec.makeMeasureSpec(
					Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()),
					MeasureSpec.EXACTLY);
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// E.g. pages 200 and 350 high with 10 padding at top and bottom give an exact height
			// of 370.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(),
					MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
