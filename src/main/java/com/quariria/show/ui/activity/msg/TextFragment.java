/*
 * Emoticon page of multi-character text faces. It uses three columns instead of seven to fit the
 * wider entries, which with fewer than five columns also gives them the smaller 16sp text.
 */
package com.quariria.show.ui.activity.msg;

/**
 * Emotion page of text faces.
 */
public class TextFragment extends EmotionFragment {

	private static final String[] EMOTIONS = { "(^_^)", "(^o^)/", "(T_T)", "(>_<)", "(-_-)", "(*^_^*)",
			"(=_=)", "(O_O)", "(^_-)", "(｡･ω･｡)", "(￣▽￣)", "orz" };

	@Override
	protected String[] getEmotions() {
		return EMOTIONS;
	}

	@Override
	protected int getNumColumns() {
		return 3;
	}
}
