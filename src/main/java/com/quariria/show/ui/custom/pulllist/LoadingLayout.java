/*
 * Builds in code a horizontal row made of a spinner, an optional icon, and a main label over an
 * optional sub-label. setState chooses which of the spinner and icon shows and which of the three
 * stored labels is displayed. Every label or drawable setter stores its value and then re-applies
 * the current state, so a change takes effect at once in whatever state the layout is in.
 */
package com.quariria.show.ui.custom.pulllist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The label shown above or below a pull list while it is pulled and while it refreshes.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {

	/**
	 * The three states, which pick the pull, release or refreshing label.
	 */
	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;

	private final ProgressBar mProgress;
	private final ImageView mImage;
	private final TextView mLabel;
	private final TextView mSubLabel;

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;
	/**
	 * Kept so that the setters can re-apply the current state.
	 */
	private int mState = STATE_PULL;

	LoadingLayout(Context context, CharSequence pullLabel, CharSequence releaseLabel) {
		super(context);
		mPullLabel = pullLabel;
		mReleaseLabel = releaseLabel;
		// Default refreshing text; setRefreshingLabel replaces it.
		mRefreshingLabel = "正在加载...";
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);

		float density = getResources().getDisplayMetrics().density;
		// Spinner and icon are both 24dp square.
		int size = Math.round(24 * density);
		mProgress = new ProgressBar(context);
		mProgress.setIndeterminate(true);
		mProgress.setVisibility(View.GONE);
		addView(mProgress, new LayoutParams(size, size));
		mImage = new ImageView(context);
		mImage.setVisibility(View.GONE);
		addView(mImage, new LayoutParams(size, size));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mLabel = new TextView(context);
		mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mLabel.setTextColor(Color.DKGRAY);
		texts.addView(mLabel);
		mSubLabel = new TextView(context);
		mSubLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mSubLabel.setTextColor(Color.GRAY);
		mSubLabel.setVisibility(View.GONE);
		texts.addView(mSubLabel);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 8dp gap between the icon and the text.
		lp.leftMargin = Math.round(8 * density);
		addView(texts, lp);
		// Applies the pull label and hides the spinner from the start.
		setState(STATE_PULL);
	}

	void setState(int state) {
		mState = state;
		boolean refreshing = state == STATE_REFRESHING;
		mProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		// The icon shows only when a drawable is set and no refresh is running.
		mImage.setVisibility(!refreshing && mImage.getDrawable() != null ? View.VISIBLE : View.GONE);
		mLabel.setText(refreshing ? mRefreshingLabel : state == STATE_RELEASE ? mReleaseLabel
				: mPullLabel);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mSubLabel.setText(label);
		// An empty or null label hides the sub-label line.
		mSubLabel.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		mImage.setImageDrawable(drawable);
		// Re-applied so that the icon's visibility follows the new drawable.
		setState(mState);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
		setState(mState);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
		setState(mState);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
		setState(mState);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mLabel.setTypeface(tf);
		mSubLabel.setTypeface(tf);
	}
}
