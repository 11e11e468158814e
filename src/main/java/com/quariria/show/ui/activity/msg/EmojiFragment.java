package com.quariria.show.ui.activity.msg;

/**
 * Emotion page of animal emoji that are sent as a message of their own through the
 * OnSendTextListener when one is set, and typed into the edit box otherwise.
 */
public class EmojiFragment extends EmotionFragment {

	private static final String[] EMOTIONS = { "🐶", "🐱", "🐭", "🐹", "🐰", "🐻", "🐼", "🐨", "🐯", "🐮", "🐷",
			"🐸", "🐵", "🐔", "🐧", "🐦", "🐤", "🐴", "🐳", "🐬", "🐙" };

	@Override
	protected String[] getEmotions() {
		return EMOTIONS;
	}

	@Override
	protected void onEmotionClick(String emotion) {
		// With a listener set, a click sends the emoji at once and leaves the edit box untouched.
		if (onSendTextListener != null) {
			onSendTextListener.sendText(emotion);
		} else {
			insert(emotion);
		}
	}
}
