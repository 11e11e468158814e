package com.quariria.show.ui.custom.wheel;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Centred dialog with a title, a custom body view and up to two buttons, set up in a chain:
 * new MyAlertDialog(ctx).builder().setTitle(..).setView(..).setNegativeButton(..).
 * Each button runs its listener and then dismisses the dialog.
 */
public class MyAlertDialog {

	private Context mContext;
	private Dialog mDialog;
	private TextView mTitle;
	private FrameLayout mBody;
	private LinearLayout mButtons;
	private TextView mNegativeButton;
	private TextView mPositiveButton;

	public MyAlertDialog(Context context) {
		mContext = context;
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				mContext.getResources().getDisplayMetrics());
	}

	public MyAlertDialog builder() {
		LinearLayout root = new LinearLayout(mContext);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp2px(8));
		root.setBackgroundDrawable(background);

		mTitle = new TextView(mContext);
		mTitle.setGravity(Gravity.CENTER);
		mTitle.setTextColor(Color.BLACK);
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setPadding(dp2px(16), dp2px(16), dp2px(16), dp2px(8));
		mTitle.setVisibility(View.GONE);
		root.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mBody = new FrameLayout(mContext);
		root.addView(mBody, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		View divider = new View(mContext);
		divider.setBackgroundColor(0xFFDDDDDD);
		root.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		mButtons = new LinearLayout(mContext);
		mButtons.setOrientation(LinearLayout.HORIZONTAL);
		mButtons.setVisibility(View.GONE);
		root.addView(mButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(48)));

		mNegativeButton = createButton(0xFF666666);
		mPositiveButton = createButton(0xFF2A8CF0);

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(root);
		Window window = mDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.85);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		return this;
	}

	private TextView createButton(int textColor) {
		TextView button = new TextView(mContext);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(textColor);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setVisibility(View.GONE);
		mButtons.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		return button;
	}

	public MyAlertDialog setTitle(String title) {
		mTitle.setText(title);
		mTitle.setVisibility(View.VISIBLE);
		return this;
	}

	public MyAlertDialog setView(View view) {
		mBody.removeAllViews();
		mBody.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		setButton(mNegativeButton, text, listener);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		setButton(mPositiveButton, text, listener);
		return this;
	}

	private void setButton(TextView button, String text, final View.OnClickListener listener) {
		button.setText(text);
		button.setVisibility(View.VISIBLE);
		mButtons.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v);
				}
				mDialog.dismiss();
			}
		});
	}

	public void show() {
		mDialog.show();
	}
}
