/*
 * Wraps an Android Dialog that shows an optional title and up to four text buttons, each labelled
 * from a string resource id in the array given to the constructor. The constructor builds and
 * wires the whole view once, and callers then register a listener and call show. A tap on a button
 * passes that button's resource id to the listener, not its position, and the dialog then closes.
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
import android.widget.TextView;

import com.quariria.show.util.ULog;
import com.quariria.ushow.R;

public class SelectDialog implements View.OnClickListener {

	/**
	 * String resource ids in button order, kept so onClick can hand the tapped button's id back to
	 * the listener.
	 */
	private int[] mButtonTitle;
	private Context mContext;
	private Dialog mDialog;

	private OnSelectClickListener mClickListener;

	public interface OnSelectClickListener {
		public void onClick(int title);
	}
	
	
	
	private int dp2px(int dp) {   
	    return (int) TypedValue.applyDimension(   
	    		TypedValue.COMPLEX_UNIT_DIP, dp,
	            mContext.getResources().getDisplayMetrics());  
	}

	public SelectDialog(Context context, int[] buttonTitle, int title) {
		mContext = context;
		mButtonTitle = buttonTitle;
		
		mDialog = new Dialog(context, R.style.dialog_half);
		Window win = mDialog.getWindow();
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Moves the window 300 pixels along the y axis, and these attributes are applied before
		// the content view is set.
		params.y = 300;

		win.setAttributes(params);

		View v = LayoutInflater.from(context).inflate(R.layout.select_dialog, null);
		Button b1 = (Button) v.findViewById(R.id.btn_0);
		b1.setOnClickListener(this);

		Button b2 = (Button) v.findViewById(R.id.btn_1);
		b2.setOnClickListener(this);

		Button b3 = (Button) v.findViewById(R.id.btn_2);
		b3.setOnClickListener(this);

		Button b4 = (Button) v.findViewById(R.id.btn_3);
		b4.setOnClickListener(this);
		
		ULog.d("ushow", "SelectDialog  buttonTitle="+buttonTitle.length);
		
		// A button is hidden when the array has no entry for it, and the second and third buttons
		// are also hidden when their id is zero or less. For example, {a, 0, b} shows the first
		// and third buttons and hides the second and fourth.
		if (buttonTitle.length >= 1) {
			b1.setText(buttonTitle[0]);
		}else {
			b1.setVisibility(View.GONE);
		}

		if (buttonTitle.length >= 2 && buttonTitle[1] > 0) {
			b2.setText(buttonTitle[1]);
		}else {
			b2.setVisibility(View.GONE);
		}
		
		if (buttonTitle.length >= 3 && buttonTitle[2] > 0) {
			b3.setText(buttonTitle[2]);
		}else {
			b3.setVisibility(View.GONE);
		}

		if (buttonTitle.length >= 4) {
			b4.setText(buttonTitle[3]);
		}else {
			b4.setVisibility(View.GONE);
		}
		
		TextView t = (TextView) v.findViewById(R.id.title);
		// A title id of zero or less hides the title view rather than showing empty text.
		if (title > 0) {
			t.setText(title);
		}else {
			t.setVisibility(View.GONE);
		}

		mDialog.setContentView(v);

		mDialog.setCanceledOnTouchOutside(true);
	}

	public void registerSelectListener(OnSelectClickListener l) {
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
		// Each case maps a view id to the array slot with the same index. With no listener
		// registered, the tap reports nothing but still closes the dialog.
		switch (v.getId()) {
		case R.id.btn_0:
			if (mClickListener != null) {
				mClickListener.onClick(mButtonTitle[0]);
			}
			break;
		case R.id.btn_1:
			if (mClickListener != null) {
				mClickListener.onClick(mButtonTitle[1]);
			}
			break;
		case R.id.btn_2:
			if (mClickListener != null) {
				mClickListener.onClick(mButtonTitle[2]);
			}
			break;
		case R.id.btn_3:
			if (mClickListener != null) {
				mClickListener.onClick(mButtonTitle[3]);
			}
			break;
		}
		// This runs after every click, so one tap both reports the choice and closes the dialog.
		dismiss();
	}
	
}
