/*
 * Lets one list show rows of several layouts. For each item, the support object picks the view
 * type and layout. ViewHolder.get reuses a recycled row only if it came from that same layout, and
 * the subclass's convert then fills the row.
 */
package com.quariria.show.ui.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * CommonAdapter whose rows use the layout and view type the MultiItemTypeSupport picks per item;
 * convert can tell them apart by holder.getLayoutId().
 */
public abstract class MultiItemCommonAdapter<T> extends CommonAdapter<T> {

	protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

	public MultiItemCommonAdapter(Context context, MultiItemTypeSupport<T> multiItemTypeSupport) {
		// The -1 layout id is never inflated, because getView below asks the support object for a
		// layout for each item instead.
		super(context, -1);
		mMultiItemTypeSupport = multiItemTypeSupport;
	}

	@Override
	public int getViewTypeCount() {
		return mMultiItemTypeSupport.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return mMultiItemTypeSupport.getItemViewType(position, getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = getItem(position);
		int layoutId = mMultiItemTypeSupport.getLayoutId(position, item);
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, layoutId, position);
		convert(holder, item);
		return holder.getConvertView();
	}
}
