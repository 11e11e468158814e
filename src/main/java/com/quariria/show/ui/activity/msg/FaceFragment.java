/*
 * Face emoji page that keeps the base defaults of seven columns and typing the tapped emoji into
 * the edit box.
 */
package com.quariria.show.ui.activity.msg;

/**
 * Emotion page of face emoji.
 */
public class FaceFragment extends EmotionFragment {

	private static final String[] EMOTIONS = { "😀", "😁", "😂", "😃", "😄", "😅", "😆", "😉", "😊", "😋", "😎",
			"😍", "😘", "😜", "😝", "😏", "😞", "😢", "😭", "😡", "😱" };

	@Override
	protected String[] getEmotions() {
		return EMOTIONS;
	}
}
