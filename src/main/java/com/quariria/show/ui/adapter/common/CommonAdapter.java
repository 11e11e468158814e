package com.quariria.show.ui.adapter.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of T whose rows all use one layout; subclasses fill a row in convert.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	/**
	 * Every row is inflated from this layout, and ViewHolder reuses a recycled row only when it
	 * came from the same layout.
	 */
	protected final int mLayoutId;

	public CommonAdapter(Context context, int layoutId) {
		mContext = context;
		mLayoutId = layoutId;
	}

	/**
	 * A null list empties the adapter.
	 */
	public void setListData(List<T> datas) {
		mDatas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever setListData reorders or replaces
		// items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T t);
}
