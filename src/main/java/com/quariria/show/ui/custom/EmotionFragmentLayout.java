/*
 * Provides the emotion panel alone, without a text field of its own. init sets up three tabs
 * (face, image, text emoji) over fragments stacked in emotion_view_pager with only the image
 * fragment shown, and tab clicks swap which fragment is visible. The text field comes from outside
 * through setEditText, which also attaches the watcher that converts emotion codes typed into it.
 * Fragments reach that field through getEditText, which returns null until setEditText has been
 * called.
 */
package com.quariria.show.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quariria.show.R;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.activity.msg.EmojiFragment;
import com.quariria.show.ui.activity.msg.EmotionFragment;
import com.quariria.show.ui.activity.msg.EmotionInput;
import com.quariria.show.ui.activity.msg.FaceFragment;
import com.quariria.show.ui.activity.msg.ImageFragment;
import com.quariria.show.ui.activity.msg.OnSendTextListener;
import com.quariria.show.ui.activity.msg.TextFragment;

public class EmotionFragmentLayout extends LinearLayout implements EmotionInput {
	/**
	 * Index of the visible fragment; 1 matches the image fragment that init shows first.
	 */
	int currentPage = 1;
	int selectedIndex;
	
	private int tabCount;
	EmotionFragment[] fragments;
	View[] tabViews;
	EditText editText;
	private EmotionFragment faceFragment, imageFragment, emojiFragment, sendFragment;
	Context context;

	public EmotionFragmentLayout(Context context) {
		super(context);
		this.context = context;
	}

	public EmotionFragmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint("NewApi")
	public EmotionFragmentLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	// turns emotion codes typed around the inserted text into images
	private void replaceEmotions(CharSequence text, int start, int before, int count) {
		// Insertions only. The setText below replaces all the text and is reported with before
		// above zero, so it does not loop back here.
		if (before == 0 && count > 0) {
			// Scans from 4 characters before to 4 after the insertion, clipped to the text: 2
			// characters inserted at 1 in a 5-character text give begin 0 and end 5.
			int end = start + count + 4 > text.length() ? text.length() : start + count + 4;
			int begin = start - 4 > 0 ? start - 4 : 0;
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// The text is rewritten only when parseEmotions reports at least one conversion, and
			// the cursor is put back after the inserted text.
			if (EmotionHelper.getInstance().parseEmotions(text, builder, begin, end) > 0) {
				this.editText.setText(builder);
				this.editText.setSelection(start + count);
			}
		}
	}

	@Override
	public final EditText getEditText() {
		return this.editText;
	}

	public final void init() {
		// Fixed at three, so the emoji tab stays hidden and only the three-fragment branch below
		// is taken.
		this.tabCount = 3;

		this.tabViews = new View[this.tabCount];

		if (this.tabCount > 0)
			this.tabViews[0] = findViewById(R.id.emotionpanelface);
		if (this.tabCount > 1)
			this.tabViews[1] = findViewById(R.id.emotionpanelimage);
		if (this.tabCount > 2)
			this.tabViews[2] = findViewById(R.id.emotionpaneltextemoji);
		if (this.tabCount > 3)
			this.tabViews[3] = findViewById(R.id.emotionpanelemoji);

		// The image tab starts selected to match the fragment shown below.
		if (this.tabCount > 1) {
			tabViews[1].setSelected(true);
		}
		
		// the emoji tab is hidden here
		findViewById(R.id.emotionpanelemoji).setVisibility(View.GONE);

		// create fragments
		this.faceFragment = new FaceFragment();
		this.imageFragment = new ImageFragment();
		this.emojiFragment = new TextFragment();
		this.sendFragment = new EmojiFragment();
		
		// get fragment manager
		FragmentManager fm = ((BaseActivity)context).getSupportFragmentManager();

		if (this.tabCount == 3) {
			// show three tabs
			this.fragments = new EmotionFragment[] { faceFragment, imageFragment, emojiFragment };
			// One transaction adds all the fragments to the same container and hides all but
			// imageFragment.
			fm.beginTransaction().add(R.id.emotion_view_pager, faceFragment).hide(faceFragment)
			.add(R.id.emotion_view_pager, imageFragment).add(R.id.emotion_view_pager, emojiFragment).hide(emojiFragment).show(imageFragment).commit();
		} else {
			// show four tabs
			this.fragments = new EmotionFragment[] { faceFragment, imageFragment, emojiFragment, sendFragment };
			fm.beginTransaction().add(R.id.emotion_view_pager, faceFragment).hide(faceFragment)
			.add(R.id.emotion_view_pager, imageFragment).add(R.id.emotion_view_pager, emojiFragment).hide(emojiFragment)
			.add(R.id.emotion_view_pager, sendFragment).hide(sendFragment).show(imageFragment).commit();
		}

		// Links each fragment back to this layout as its EmotionInput.
		for (int i = 0; i < fragments.length; i++) {
			EmotionFragment fragment = fragments[i];
			fragment.setEmotionInput(this);
		}

		for (int i = 0; i < this.tabViews.length; i++) {
			tabViews[i].setOnClickListener(tabClickListener);
		}
	}

	private OnClickListener tabClickListener = new LayoutTabClickListener();

	class LayoutTabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Deselects all tabs so that only the clicked one ends up selected.
			for (int i = 0; i < tabCount; i++) {
				tabViews[i].setSelected(false);
			}
			int index=0;
			// Turns the clicked view into an index in fragments, with 0 for any unlisted id.
			switch (v.getId()) {
			case R.id.emotionpanelemoji:
				index = 3;
				break;
			case R.id.emotionpaneltextemoji:
				index = 2;
				break;
			case R.id.emotionpanelimage:
				index = 1;
				break;
			case R.id.emotionpanelface:
				index = 0;
				break;
			}
			v.setSelected(true);

			EmotionFragment fragment = fragments[index];
			FragmentManager fm = ((BaseActivity)context).getSupportFragmentManager();
			// Hides the fragment at currentPage and shows the chosen one, then records the new
			// index for the next click.
			fm.beginTransaction().hide(fragments[currentPage]).show(fragment)
			.commit();

			currentPage = index;
		}
	};
	
	private TextWatcher textWatcher = new LayoutTextWatcher();

	private class LayoutTextWatcher implements TextWatcher {
		public LayoutTextWatcher() {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s,
				int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s,
				int start, int before, int count) {
			replaceEmotions(s, start, before, count);
		}
	}
	
	public void setOnSendTextListener(OnSendTextListener l) {
		// sendFragment is set only by init, so a listener passed before init is dropped; in this
		// three-tab layout the fragment is never added to the container.
		if (sendFragment != null) {
			sendFragment.setOnSendTextListener(l);
		}
	}

	/**
	 * Emotion codes in the given field are converted only after this call, because the watcher is
	 * attached only here.
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
		this.editText.addTextChangedListener(textWatcher);
	}
}
