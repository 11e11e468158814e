/*
 * Base class for each emotion page. onCreateView builds a GridView in code with an ArrayAdapter
 * over getEmotions, using one centred TextView per emoticon, and routes clicks to onEmotionClick,
 * which by default types the emoticon through insert. Subclasses supply the emoticons and may
 * change the column count or the click handling. The owner sets the EmotionInput, and optionally
 * an OnSendTextListener, before clicks arrive.
 */
package com.quariria.show.ui.activity.msg;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

/**
 * One page of the emotion panel: a grid of emoticons; clicking one types it into the edit box of
 * the EmotionInput at the cursor (replacing any selection).
 */
public abstract class EmotionFragment extends Fragment {

	protected EmotionInput emotionInput;
	/**
	 * This class never reads it; subclasses may use it to send an emoticon instead of typing it.
	 */
	protected OnSendTextListener onSendTextListener;

	public void setEmotionInput(EmotionInput emotionInput) {
		this.emotionInput = emotionInput;
	}

	public void setOnSendTextListener(OnSendTextListener l) {
		this.onSendTextListener = l;
	}

	/** The emoticons of this page. */
	protected abstract String[] getEmotions();

	protected int getNumColumns() {
		// Seven columns unless a subclass overrides this; the value also picks the glyph size in
		// getView.
		return 7;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = getActivity();
		GridView grid = new GridView(context);
		grid.setNumColumns(getNumColumns());
		grid.setGravity(Gravity.CENTER);
		int padding = dp2px(6);
		grid.setPadding(padding, padding, padding, padding);
		grid.setVerticalSpacing(padding);
		// Resource id 0 is passed because getView builds its own TextView and never inflates a
		// layout.
		grid.setAdapter(new ArrayAdapter<String>(context, 0, getEmotions()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) convertView;
				if (view == null) {
					view = new TextView(context);
					view.setGravity(Gravity.CENTER);
					// Wide grids get larger glyphs: with 7 columns the text is 24sp, while a
					// 3-column page such as TextFragment gets 16sp.
					view.setTextSize(TypedValue.COMPLEX_UNIT_SP, getNumColumns() > 4 ? 24 : 16);
					view.setMinHeight(dp2px(40));
				}
				view.setText(getItem(position));
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onEmotionClick((String) parent.getItemAtPosition(position));
			}
		});
		return grid;
	}

	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	protected void onEmotionClick(String emotion) {
		insert(emotion);
	}

	/** Types text into the edit box at the cursor. */
	protected void insert(String text) {
		// Clicks that arrive before an EmotionInput is set, or while it has no edit box, are
		// dropped.
		if (emotionInput == null || emotionInput.getEditText() == null) {
			return;
		}
		EditText editText = emotionInput.getEditText();
		// The two selection ends may come in either order and can be -1, so the smaller end,
		// clamped to 0, is the start. For example, a selection from 5 back to 2 replaces
		// characters 2 to 5, and a lone cursor at 4 inserts at 4.
		int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
		int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
		editText.getText().replace(start, end, text);
	}
}
