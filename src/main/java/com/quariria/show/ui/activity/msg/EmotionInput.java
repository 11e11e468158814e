package com.quariria.show.ui.activity.msg;

import android.widget.EditText;

/**
 * Owner of the edit box that the emotion panels type into.
 */
public interface EmotionInput {

	/**
	 * The emotion pages tolerate null here and then type nothing.
	 */
	EditText getEditText();
}
