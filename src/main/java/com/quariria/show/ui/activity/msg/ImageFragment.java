package com.quariria.show.ui.activity.msg;

/**
 * Emotion page of picture emoji (gestures and things).
 */
public class ImageFragment extends EmotionFragment {

	/**
	 * 21 entries fill three rows of the default seven columns.
	 */
	private static final String[] EMOTIONS = { "👍", "👎", "👏", "🙏", "💪", "👌", "✌", "❤", "💔", "🌹", "🎉",
			"🎁", "⭐", "🔥", "☀", "🌙", "⚡", "☕", "🍺", "🎂", "📷" };

	@Override
	protected String[] getEmotions() {
		return EMOTIONS;
	}
}
