/*
 * Combines a text field with a switchable emotion panel. init finds the child views, stacks three
 * or four emotion fragments in emotion_view_pager with only the image one shown, and hooks the
 * tabs, the two toggle buttons and the text field to listeners. Tab clicks swap the visible
 * fragment. mode records whether the keyboard (0) or the panel (1) is active and decides what the
 * toggle buttons do. Each insertion is rescanned for emotion codes near the cursor. init must run
 * after the children are inflated and before the other methods, which use the views it looks up.
 */
package com.quariria.show.ui.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

public class EmotionFragmentEditLayout extends LinearLayout implements EmotionInput {
	/**
	 * 0 while the keyboard is the input and 1 while the emotion panel is shown;
	 * ButtonClickListener switches on it.
	 */
	int mode = 0;
	/**
	 * Index into fragments of the visible fragment; it starts at 1 because init shows
	 * imageFragment first.
	 */
	int currentPage = 1;
	int selectedIndex;
	
	private int tabCount;
	EmotionFragment[] fragments;
	View[] tabViews;
	private View emotionPanelButton;
	View facePanel;
	ImageView keyboardButton;
	ImageView faceButton;
	EditText editText;
	private EmotionFragment faceFragment, imageFragment, emojiFragment, sendFragment;
	Context context;

	public EmotionFragmentEditLayout(Context context) {
		super(context);
		this.context = context;
	}

	public EmotionFragmentEditLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@SuppressLint("NewApi")
	public EmotionFragmentEditLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	// turns emotion codes typed around the inserted text into images
	private void replaceEmotions(CharSequence text, int start, int before, int count) {
		// Only pure insertions are handled. The setText below replaces the whole text, which
		// reports before greater than zero, so it does not re-enter this branch.
		if (before == 0 && count > 0) {
			// The scan window reaches 4 characters past each side of the insertion, clipped to the
			// text: inserting 1 character at start 10 into a 12-character text scans from 6 to 12.
			int end = start + count + 4 > text.length() ? text.length() : start + count + 4;
			int begin = start - 4 > 0 ? start - 4 : 0;
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// A positive result from parseEmotions means something was converted, so only then is
			// the text replaced and the cursor put back just after the inserted characters.
			if (EmotionHelper.getInstance().parseEmotions(text, builder, begin, end) > 0) {
				this.editText.setText(builder);
				this.editText.setSelection(start + count);
			}
		}
	}

	/**
	 * Hides the soft keyboard for the window of context, which must be an Activity for the cast to
	 * hold.
	 */
	final void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if ((inputMethodManager != null)
				&& (inputMethodManager.isActive()))
			inputMethodManager.hideSoftInputFromWindow(((Activity) context)
					.getWindow().peekDecorView().getWindowToken(), 0);
	}

	/**
	 * Switches back to typing. mode is reset in every case, but the keyboard toggle, the panel
	 * hide and the focus request happen only while the panel is on screen.
	 */
	private void showSoftInput() {
		mode = 0;
		if (facePanel.isShown()) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if ((inputMethodManager != null)
					&& (inputMethodManager.isActive()))
				inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			facePanel.setVisibility(View.GONE);
			editText.setFocusable(true);
			editText.setFocusableInTouchMode(true);
			editText.requestFocus();
			faceButton.setVisibility(View.GONE);
			keyboardButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the keyboard before showing the panel so the two never show together, then swaps which
	 * toggle button is visible.
	 */
	private void showEmotionPanel() {
		mode = 1;
		hideKeyboard();
		facePanel.setVisibility(View.VISIBLE);
		faceButton.setVisibility(View.VISIBLE);
		keyboardButton.setVisibility(View.GONE);
	}

	@Override
	public final EditText getEditText() {
		return this.editText;
	}

	public final void init(boolean showEmoji) {
		// The three tabs are face, image and text emoji; the fourth, emoji, is added only when
		// showEmoji is true.
		this.tabCount = (showEmoji ? 4 : 3);
		this.facePanel = findViewById(R.id.fl_emotionpanel);

		this.emotionPanelButton = findViewById(R.id.btn_emotionpanel);

		this.faceButton = (ImageView) findViewById(R.id.emotionpanelbutton);

		this.keyboardButton = ((ImageView) findViewById(R.id.keyboardbutton));
		this.tabViews = new View[this.tabCount];

		if (this.tabCount > 0)
			this.tabViews[0] = findViewById(R.id.emotionpanelface);
		if (this.tabCount > 1)
			this.tabViews[1] = findViewById(R.id.emotionpanelimage);
		if (this.tabCount > 2)
			this.tabViews[2] = findViewById(R.id.emotionpaneltextemoji);
		if (this.tabCount > 3)
			this.tabViews[3] = findViewById(R.id.emotionpanelemoji);

		// Marks the image tab selected to match the fragment shown by the transaction below and
		// currentPage 1.
		if (this.tabCount > 1) {
			tabViews[1].setSelected(true);
		}
		
		// the emoji tab is only shown with four tabs
		findViewById(R.id.emotionpanelemoji).setVisibility(showEmoji ? View.VISIBLE : View.GONE);

		// create fragments
		this.faceFragment = new FaceFragment();
		this.imageFragment = new ImageFragment();
		this.emojiFragment = new TextFragment();
		this.sendFragment = new EmojiFragment();
		
		// get fragment manager
		FragmentManager fm = ((BaseActivity)context).getSupportFragmentManager();

		// Every fragment is added to the same container in one transaction and all but
		// imageFragment are hidden, so exactly one is visible after the commit.
		if (this.tabCount == 3) {
			// show three tabs
			this.fragments = new EmotionFragment[] { faceFragment, imageFragment, emojiFragment };
			fm.beginTransaction().add(R.id.emotion_view_pager, faceFragment).hide(faceFragment)
			.add(R.id.emotion_view_pager, imageFragment).add(R.id.emotion_view_pager, emojiFragment).hide(emojiFragment).show(imageFragment).commit();
		} else {
			// show four tabs
			this.fragments = new EmotionFragment[] { faceFragment, imageFragment, emojiFragment, sendFragment };
			fm.beginTransaction().add(R.id.emotion_view_pager, faceFragment).hide(faceFragment)
			.add(R.id.emotion_view_pager, imageFragment).add(R.id.emotion_view_pager, emojiFragment).hide(emojiFragment)
			.add(R.id.emotion_view_pager, sendFragment).hide(sendFragment).show(imageFragment).commit();
		}
		
		this.editText = (EditText) findViewById(R.id.et_edittext);

		// Each fragment gets this layout as its EmotionInput, through which it reaches the edit
		// text.
		for (int i = 0; i < fragments.length; i++) {
			EmotionFragment fragment = fragments[i];
			fragment.setEmotionInput(this);
		}

		// Only tabCount tab views get the listener, so with three tabs the emoji view gets none.
		for (int i = 0; i < this.tabViews.length; i++) {
			tabViews[i].setOnClickListener(tabClickListener);
		}
		
		this.editText.addTextChangedListener(textWatcher);

		this.editText.setOnTouchListener(new EditTouchListener());
		findViewById(R.id.keyboardbutton).setOnClickListener(this.buttonClickListener);
		findViewById(R.id.emotionpanelbutton).setOnClickListener(this.buttonClickListener);	
	}

	private OnClickListener tabClickListener = new TabClickListener();

	class TabClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Clears every tab before the clicked one is marked, so only one stays selected.
			for (int i = 0; i < tabCount; i++) {
				tabViews[i].setSelected(false);
			}
			int index=0;
			// Maps the clicked view to its index in fragments; an unlisted id leaves the index at
			// 0.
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
			// Hides the fragment at currentPage and shows the chosen one in a single transaction.
			fm.beginTransaction().hide(fragments[currentPage]).show(fragment)
			.commit();

			// Set after the commit so the next click knows which fragment to hide.
			currentPage = index;
		}
	};
	
	private OnClickListener buttonClickListener = new ButtonClickListener();

	class ButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Mode 1 means the panel is showing, so the click goes back to the keyboard; otherwise
			// the click opens the panel.
			if (mode == 1) {
				showSoftInput();
			} else {
				showEmotionPanel();
			}
		}
	}
	
	private class EditTouchListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touching the field returns to keyboard mode and hides the panel. Returning false
			// lets the EditText still handle the touch itself.
			mode = 0;
			facePanel.setVisibility(View.GONE);
			faceButton.setVisibility(View.GONE);
			keyboardButton.setVisibility(View.VISIBLE);
			return false;
		}
	}

	private TextWatcher textWatcher = new EditTextWatcher();

	private class EditTextWatcher implements TextWatcher {
		public EditTextWatcher() {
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
			// Only this callback acts; the other two watcher callbacks do nothing.
			replaceEmotions(s, start, before, count);
		}
	}
	
	public void setOnSendTextListener(OnSendTextListener l) {
		// sendFragment exists only after init, so a listener passed before then is dropped.
		if (sendFragment != null) {
			sendFragment.setOnSendTextListener(l);
		}
	}

	/**
	 * Sets keyboard mode and closes the panel while also hiding the soft keyboard, which leaves
	 * neither on screen.
	 */
	public final void showKeyboard() {
		mode = 0;
		hideKeyboard();
		facePanel.setVisibility(View.GONE);
		faceButton.setVisibility(View.GONE);
		keyboardButton.setVisibility(View.VISIBLE);
	}
	
	public final int getMode() {
		return this.mode;
	}
	
}
