/*
 * Adapts items to text views for the wheel. getItem creates a view when no convertView is given,
 * finds its TextView and sets the item text that subclasses give through getItemText and
 * getItemsCount. The item resource chooses how the view is made: a new TextView styled by this
 * class, an inflated layout, or none. Data-set observers are held in a DataSetObservable.
 */
package com.quariria.show.ui.custom.wheelcity.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter showing one text per item, either in a TextView it creates itself or in the
 * TextView (itemTextResource) of an inflated item layout.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning "create a plain TextView". */
	public static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	/** No resource: the item view itself must be a TextView. */
	protected static final int NO_RESOURCE = 0;

	/**
	 * Gray used for the text of TextViews this adapter creates.
	 */
	public static final int DEFAULT_TEXT_COLOR = 0xFF585858;
	public static final int DEFAULT_TEXT_SIZE = 18;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	protected Context context;
	protected LayoutInflater inflater;

	protected int itemResourceId;
	/**
	 * Id of the TextView inside an inflated item layout; NO_RESOURCE means the item view is itself
	 * the TextView.
	 */
	protected int itemTextResourceId;

	private DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, NO_RESOURCE);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text size in sp, used for the TextViews the adapter creates itself. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** Returns the text of the item at index. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// Out-of-range indexes give null, which WheelView skips when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			// With NO_RESOURCE getView returns null, so no text is set and null is returned.
			convertView = getView(itemResourceId, parent);
		}
		TextView textView = getTextView(convertView, itemTextResourceId);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null item text is shown as an empty string.
			textView.setText(text == null ? "" : text);
			// Only TextViews this adapter made are restyled, and on every bind, so a reused view
			// picks up a changed text size.
			if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
				configureTextView(textView);
			}
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// A blank View is the filler for an empty row, reused when one is given.
		return convertView != null ? convertView : new View(context);
	}

	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setGravity(Gravity.CENTER);
		view.setLines(1);
		view.setBackgroundColor(Color.TRANSPARENT);
	}

	private TextView getTextView(View view, int textResource) {
		if (view == null) {
			return null;
		}
		// NO_RESOURCE works only when the view itself is a TextView; an id that finds no TextView
		// gives null.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		}
		if (textResource != NO_RESOURCE) {
			View text = view.findViewById(textResource);
			if (text instanceof TextView) {
				return (TextView) text;
			}
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		switch (resource) {
		case NO_RESOURCE:
			return null;
		case TEXT_VIEW_ITEM_RESOURCE:
			return new TextView(context);
		default:
			// The parent is passed only for layout params; false keeps the view from being
			// attached to it.
			return inflater.inflate(resource, parent, false);
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
