/*
 * Adds full-width header rows to a GridView by wrapping its adapter. Each header fills the first
 * cell of its row, and filler views as tall as the header take the remaining cells, so the grid
 * lays the header out as one row. Header positions are disabled and typed as header/footer views.
 * Every other position is shifted down by header count times columns before it reaches the wrapped
 * adapter. Adding a header after setAdapter re-wraps the kept original adapter.
 */
package com.quariria.show.ui.adapter.ranking;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header rows above its items. Each header spans a whole row and takes up
 * numColumns positions, which raise no item clicks; the adapter's item 0 is at position
 * numColumns * header count.
 */
public class HeaderGridView extends GridView {

	/**
	 * Frames in the order added; header i occupies positions i * columns through (i + 1) * columns
	 * - 1.
	 */
	private final ArrayList<HeaderFrame> mHeaders = new ArrayList<HeaderFrame>();
	/**
	 * Last count passed to setNumColumns. getColumns prefers it, then falls back to the grid's own
	 * count, then to 1.
	 */
	private int mRequestedNumColumns;
	private ListAdapter mOriginalAdapter;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addHeaderView(View v) {
		HeaderFrame frame = new HeaderFrame(getContext());
		if (v.getLayoutParams() == null) {
			v.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		frame.addView(v);
		mHeaders.add(frame);
		if (mOriginalAdapter != null) {
			// Re-wrapping makes the grid see the new header count; a header added before any
			// adapter waits for setAdapter.
			setAdapter(mOriginalAdapter);
		}
	}

	@Override
	public void setNumColumns(int numColumns) {
		mRequestedNumColumns = numColumns;
		super.setNumColumns(numColumns);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOriginalAdapter = adapter;
		if (adapter == null || mHeaders.isEmpty()) {
			super.setAdapter(adapter);
		} else {
			super.setAdapter(new HeaderViewGridAdapter(adapter));
		}
	}

	private int getColumns() {
		if (mRequestedNumColumns > 0) {
			return mRequestedNumColumns;
		}
		// getNumColumns can be 0 or less before layout or with auto fit; falling back to 1 keeps
		// the position arithmetic from dividing by zero.
		return getNumColumns() > 0 ? getNumColumns() : 1;
	}

	/**
	 * Holds a header; measured as wide as the grid, not as one column.
	 */
	private class HeaderFrame extends FrameLayout {

		HeaderFrame(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The grid gives each cell one column's width; taking the grid's inner width instead
			// makes the header cover the whole row.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			// Before the grid has been measured its width is unknown, so the given spec is kept.
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Fills the header row's other cells, as tall as the header so the next row starts below it.
	 */
	private static class HeaderFiller extends View {

		private final View mHeader;

		HeaderFiller(Context context, View header) {
			super(context);
			mHeader = header;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Relies on the header, the first cell of its row, being measured before its fillers.
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), mHeader.getMeasuredHeight());
		}
	}

	private class HeaderViewGridAdapter implements WrapperListAdapter {

		private final ListAdapter mAdapter;
		private final ArrayList<HeaderFiller> mFillers = new ArrayList<HeaderFiller>();

		HeaderViewGridAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		private int getHeaderPositions() {
			return mHeaders.size() * getColumns();
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mAdapter;
		}

		@Override
		public int getCount() {
			return getHeaderPositions() + mAdapter.getCount();
		}

		@Override
		public boolean isEmpty() {
			return getCount() == 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int headerPositions = getHeaderPositions();
			return position >= headerPositions && mAdapter.isEnabled(position - headerPositions);
		}

		@Override
		public Object getItem(int position) {
			int headerPositions = getHeaderPositions();
			return position < headerPositions ? null : mAdapter.getItem(position - headerPositions);
		}

		@Override
		public long getItemId(int position) {
			int headerPositions = getHeaderPositions();
			return position < headerPositions ? -1 : mAdapter.getItemId(position - headerPositions);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headerPositions = getHeaderPositions();
			if (position >= headerPositions) {
				return mAdapter.getView(position - headerPositions, convertView, parent);
			}
			int columns = getColumns();
			HeaderFrame header = mHeaders.get(position / columns);
			// With 3 columns and 2 headers, positions 0 to 5 are header cells: 3 is header 1
			// itself, 4 and 5 are its fillers, and adapter item 0 sits at 6.
			if (position % columns == 0) {
				return header;
			}
			// Fillers are cached by position so the same view comes back each time. A filler is
			// replaced when the header at its position changes, for example after a change in
			// column count.
			while (mFillers.size() <= position) {
				mFillers.add(null);
			}
			HeaderFiller filler = mFillers.get(position);
			if (filler == null || filler.mHeader != header) {
				filler = new HeaderFiller(getContext(), header);
				mFillers.set(position, filler);
			}
			return filler;
		}

		@Override
		public int getItemViewType(int position) {
			int headerPositions = getHeaderPositions();
			return position < headerPositions ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
					: mAdapter.getItemViewType(position - headerPositions);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go straight to the wrapped adapter, so its change notifications refresh
			// the grid.
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}
	}
}
