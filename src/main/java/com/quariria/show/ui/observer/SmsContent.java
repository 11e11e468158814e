package com.quariria.show.ui.observer;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered on content://sms/: on each change reads the newest SMS and puts the first run of 4 to
 * 6 digits in its body into the code field.
 */
public class SmsContent extends ContentObserver {

	private static final Uri SMS_URI = Uri.parse("content://sms/");
	/**
	 * Lookarounds reject digits inside longer runs: "1234567" gives no match, "code 123456." gives
	 * 123456.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private Activity mActivity;
	private EditText mCodeView;

	public SmsContent(Activity activity, Handler handler, EditText codeView) {
		super(handler);
		mActivity = activity;
		mCodeView = codeView;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		String body = null;
		Cursor cursor = null;
		try {
			// Newest first, so the first row is the latest message.
			cursor = mActivity.getContentResolver().query(SMS_URI, new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				body = cursor.getString(cursor.getColumnIndex("body"));
			}
		} catch (Exception e) {
			// no READ_SMS permission or no SMS provider
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (body == null) {
			return;
		}
		Matcher m = CODE.matcher(body);
		// Only the first match in the newest message is used.
		if (m.find()) {
			mCodeView.setText(m.group());
			// Put the cursor after the inserted code.
			mCodeView.setSelection(mCodeView.getText().length());
		}
	}
}
