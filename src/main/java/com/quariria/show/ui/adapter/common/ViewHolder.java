/*
 * Wraps an inflated row so adapters can reuse it. get returns the holder stored in a recycled
 * row's tag when the layout matches. getView looks up each child view once and caches it by id,
 * and the chained setters fill those children.
 */
package com.quariria.show.ui.adapter.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.core.cache.ImageDownloader;

/**
 * One inflated row and the views found in it, kept as the row's tag so a recycled row of the same
 * layout is reused.
 */
public class ViewHolder {

	/**
	 * Cache of findViewById results keyed by view id, filled lazily by getView.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;
	private final int mLayoutId;
	private int mPosition;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		mLayoutId = layoutId;
		mPosition = position;
		// Inflated with attachToRoot false, so the parent's layout params apply but the parent
		// itself adds the row.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/**
	 * Reuses convertView when it was inflated from the same layout, otherwise inflates a new row.
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId,
			int position) {
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// A row from another layout has other child ids, so it is dropped and a fresh row is
			// inflated.
			if (holder.mLayoutId == layoutId) {
				holder.mPosition = position;
				return holder;
			}
		}
		return new ViewHolder(context, parent, layoutId, position);
	}

	public View getConvertView() {
		return mConvertView;
	}

	public int getLayoutId() {
		return mLayoutId;
	}

	public int getPosition() {
		return mPosition;
	}

	/**
	 * The cast is unchecked: asking for the wrong view class fails with a ClassCastException at
	 * the caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	public ViewHolder setVisible(int viewId, boolean visible) {
		getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
		return this;
	}

	public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}

	/**
	 * Loads url into a NetworkImageView; defaultResId shows while loading and on failure, -1 for
	 * none.
	 */
	public ViewHolder setImageUrl(int viewId, String url, int defaultResId) {
		NetworkImageView view = getView(viewId);
		// Values of 0 or below leave whatever default and error images the view already had; on a
		// reused row these are the ones set for an earlier item.
		if (defaultResId > 0) {
			view.setDefaultImageResId(defaultResId);
			view.setErrorImageResId(defaultResId);
		}
		view.setImageUrl(url, ImageDownloader.getInstance().getImageLoader());
		return this;
	}
}
