/*
 * Shows a dialog with an optional title, up to six image buttons and one cancel button, where each
 * image button's background is a drawable resource id from the array passed to the constructor.
 * The constructor inflates and wires the whole view once, and callers then register a listener and
 * call show. A tapped image button passes its drawable id to the listener, not its position, and
 * then closes the dialog, while the cancel button only closes it. Both kinds of tap go through
 * onClick, which acts only while a listener is registered.
 */
package com.quariria.show.ui.custom.my;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.util.ULog;
import com.quariria.ushow.R;

public class SelectImageDialog implements View.OnClickListener {
	/**
	 * Drawable ids in button order, and the same values are passed back to the listener on a tap.
	 */
	private int[] mButtonTitle;
	private Context mContext;
	private Dialog mDialog;

	private OnSelectImageClickListener mClickListener;

	public interface OnSelectImageClickListener {
		public void onClick(int title);
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources()
				.getDisplayMetrics());
	}

	public SelectImageDialog(Context context, int[] buttonTitle, int title) {
		mContext = context;
		mButtonTitle = buttonTitle;

		mDialog = new Dialog(context, R.style.dialog_half);
		Window win = mDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Moves the window 300 pixels along the y axis before the content view is set.
		params.y = 300;
		
		win.setAttributes(params);

		View v = LayoutInflater.from(context).inflate(R.layout.select_image_dialog, null);
		ImageView b1 = (ImageView) v.findViewById(R.id.btn_0);
		b1.setOnClickListener(this);

		ImageView b2 = (ImageView) v.findViewById(R.id.btn_1);
		b2.setOnClickListener(this);

		ImageView b3 = (ImageView) v.findViewById(R.id.btn_2);
		b3.setOnClickListener(this);

		ImageView b4 = (ImageView) v.findViewById(R.id.btn_3);
		b4.setOnClickListener(this);

		ImageView b5 = (ImageView) v.findViewById(R.id.btn_4);
		b5.setOnClickListener(this);

		ImageView b6 = (ImageView) v.findViewById(R.id.btn_5);
		b6.setOnClickListener(this);

		// The cancel button shares this class's click handler, so its handling sits in onClick
		// beside the image buttons.
		Button b_cancel = (Button) v.findViewById(R.id.btn_cancel);
		b_cancel.setOnClickListener(this);

		ULog.d("ushow", "SelectDialog  buttonTitle="+buttonTitle.length);
		
		// An image button is hidden only when the array is too short, and a zero entry is still
		// passed to setBackgroundResource. An array of length 4 shows buttons one to four and
		// hides five and six.
		if (buttonTitle.length >= 1) {
			b1.setBackgroundResource(buttonTitle[0]);
		}else {
			b1.setVisibility(View.GONE);
		}

		if (buttonTitle.length >= 2) {
			b2.setBackgroundResource(buttonTitle[1]);
		}else {
			b2.setVisibility(View.GONE);
		}

		if (buttonTitle.length >= 3) {
			b3.setBackgroundResource(buttonTitle[2]);
		}else {
			b3.setVisibility(View.GONE);
		}

		if (buttonTitle.length >= 4) {
			b4.setBackgroundResource(buttonTitle[3]);
		}else {
			b4.setVisibility(View.GONE);
		}

		if (buttonTitle.length >= 5) {
			b5.setBackgroundResource(buttonTitle[4]);
		}else {
			b5.setVisibility(View.GONE);
		}

		if (buttonTitle.length >= 6) {
			b6.setBackgroundResource(buttonTitle[5]);
		}else {
			b6.setVisibility(View.GONE);
		}

		TextView t = (TextView) v.findViewById(R.id.title);
		// A title id of zero or less hides the title view.
		if (title > 0) {
			t.setText(title);
		}else {
			t.setVisibility(View.GONE);
		}

		mDialog.setContentView(v);

		mDialog.setCanceledOnTouchOutside(true);
	}

	public void registerSelectListener(OnSelectImageClickListener l) {
		mClickListener = l;
	}

	public void show() {
		if (mDialog != null)
			mDialog.show();
	}

	public void dismiss() {
		if (mDialog != null)
			mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// With no registered listener, every click, cancel included, does nothing and the dialog
		// stays open.
		if (mClickListener != null) {
			switch (v.getId()) {
			case R.id.btn_0:
				mClickListener.onClick(mButtonTitle[0]);
				break;
			case R.id.btn_1:
				mClickListener.onClick(mButtonTitle[1]);
				break;
			case R.id.btn_2:
				mClickListener.onClick(mButtonTitle[2]);
				break;
			case R.id.btn_3:
				mClickListener.onClick(mButtonTitle[3]);
				break;
			case R.id.btn_4:
				mClickListener.onClick(mButtonTitle[4]);
				break;
			case R.id.btn_5:
				mClickListener.onClick(mButtonTitle[5]);
				break;
			case R.id.btn_cancel:
				dismiss();
				break;
			}
			// This runs after any click handled here, so an image tap reports first and then
			// closes.
			dismiss();
		}
	}

}
