/*
 * Builds a bottom-anchored dialog in code. The Builder packs the titles and the outside-touch flag
 * into fragment arguments and hands the listener to the new instance. onCreateDialog stacks one
 * button per title plus a cancel button. onDismiss then tells the listener, through mIsCancel,
 * whether the sheet was cancelled.
 */
package com.quariria.show.ui.custom.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sheet of buttons sliding up from the bottom: the "other" buttons (indexed from 0 in the order
 * given) and, below them, a cancel button. A click reports to the listener and dismisses the
 * sheet; onDismiss tells whether it was cancelled (cancel button, back key or outside touch).
 * Built with createBuilder(..).set..().show(); every show() makes a new sheet.
 */
public class ActionSheet extends DialogFragment {

	private static final String ARG_CANCEL_BUTTON_TITLE = "cancel_button_title";
	private static final String ARG_OTHER_BUTTON_TITLES = "other_button_titles";
	private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
	private static final String TAG = "actionSheet";

	private ActionSheetListener mListener;
	/**
	 * Stays true unless another button was clicked, so the back key and outside touches, which set
	 * nothing, report a cancel.
	 */
	private boolean mIsCancel = true;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	private int dp2px(int dp) {
		// Converts using the display density, so 10 dp is 20 px at density 2; this needs the
		// fragment attached, as getResources does.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Context context = getActivity();

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(dp2px(10), dp2px(10), dp2px(10), dp2px(10));

		// A null array, when no titles were set, gives a sheet with only the cancel button.
		String[] titles = args.getStringArray(ARG_OTHER_BUTTON_TITLES);
		if (titles != null) {
			for (int i = 0; i < titles.length; i++) {
				// Each listener captures its own copy, so button i reports index i.
				final int index = i;
				TextView button = createButton(context, titles[i], 0xFF2A8CF0);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cleared before dismiss so that onDismiss reports this close as not
						// cancelled.
						mIsCancel = false;
						if (mListener != null) {
							mListener.onOtherButtonClick(ActionSheet.this, index);
						}
						dismiss();
					}
				});
				// No gap above the first button, and 1 dp between the rest.
				panel.addView(button, buttonParams(i == 0 ? 0 : 1));
			}
		}
		TextView cancel = createButton(context, args.getString(ARG_CANCEL_BUTTON_TITLE), 0xFFFF3B30);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIsCancel = true;
				dismiss();
			}
		});
		// A 10 dp gap sets the cancel button apart from the others.
		panel.addView(cancel, buttonParams(10));

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(panel);
		// False unless the builder asked for it; the back key still cancels either way.
		dialog.setCanceledOnTouchOutside(args.getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE));
		Window window = dialog.getWindow();
		// A transparent window background lets only the white buttons show; bottom gravity and
		// full width attach the sheet to the bottom edge.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		return dialog;
	}

	private TextView createButton(Context context, String title, int textColor) {
		TextView button = new TextView(context);
		button.setText(title);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		button.setGravity(Gravity.CENTER);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp2px(6));
		button.setBackgroundDrawable(background);
		return button;
	}

	private LinearLayout.LayoutParams buttonParams(int topMarginDp) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48));
		params.topMargin = dp2px(topMarginDp);
		return params;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener is told after the fragment's own dismiss handling.
		super.onDismiss(dialog);
		if (mListener != null) {
			mListener.onDismiss(this, mIsCancel);
		}
	}

	public static class Builder {

		private Context mContext;
		private FragmentManager mFragmentManager;
		private String mCancelButtonTitle;
		private String[] mOtherButtonTitles;
		/**
		 * Defaults to false, so outside touches leave the sheet open unless this is set.
		 */
		private boolean mCancelableOnTouchOutside;
		private ActionSheetListener mListener;

		public Builder(Context context, FragmentManager fragmentManager) {
			mContext = context;
			mFragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			mCancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			mOtherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			mCancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			mListener = listener;
			return this;
		}

		public ActionSheet show() {
			Bundle args = new Bundle();
			args.putString(ARG_CANCEL_BUTTON_TITLE, mCancelButtonTitle);
			args.putStringArray(ARG_OTHER_BUTTON_TITLES, mOtherButtonTitles);
			args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, mCancelableOnTouchOutside);
			// The titles and flag go in through instantiate's arguments; the listener is set only
			// as a field and is not part of them.
			ActionSheet actionSheet = (ActionSheet) ActionSheet.instantiate(mContext, ActionSheet.class.getName(), args);
			actionSheet.mListener = mListener;
			// Each call creates and shows a new sheet under the same tag.
			actionSheet.show(mFragmentManager, TAG);
			return actionSheet;
		}
	}

	public interface ActionSheetListener {

		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}
}
