package com.quariria.show.ui.custom;

import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;

/**
 * Finds the emoticons (emoji characters) in typed text and marks them to be drawn larger than the
 * text around them.
 */
public class EmotionHelper {

	private static final float EMOTION_SIZE = 1.3f;

	private static EmotionHelper sInstance;

	/** Marks one emoticon; a subclass so the helper can tell its own spans apart. */
	private static class EmotionSpan extends RelativeSizeSpan {
		EmotionSpan() {
			super(EMOTION_SIZE);
		}
	}

	public static synchronized EmotionHelper getInstance() {
		if (sInstance == null) {
			sInstance = new EmotionHelper();
		}
		return sInstance;
	}

	private static boolean isEmotion(int codePoint) {
		// Code points above 0xFFFF take two chars in Java strings, so a match in the first range
		// spans two chars.
		return (codePoint >= 0x1F300 && codePoint <= 0x1FAFF) || (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF);
	}

	/**
	 * Appends the whole of text to out, keeping the marks already made, and marks the emoticons in
	 * text[begin, end) that are not marked yet. Returns how many it marked; the text itself is not
	 * changed, so out has the same length as text.
	 */
	public int parseEmotions(CharSequence text, SpannableStringBuilder out, int begin, int end) {
		int offset = out.length();
		// The text goes in as a plain String, so only the EmotionSpans copied below survive and
		// any other spans of text are dropped.
		out.append(text.toString());
		if (text instanceof Spanned) {
			Spanned spanned = (Spanned) text;
			EmotionSpan[] spans = spanned.getSpans(0, spanned.length(), EmotionSpan.class);
			for (EmotionSpan span : spans) {
				// Existing marks are shifted by offset, which is the length of out before the
				// append.
				out.setSpan(span, offset + spanned.getSpanStart(span), offset + spanned.getSpanEnd(span),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		int count = 0;
		int i = Math.max(0, begin);
		// begin is clamped to 0 and end to the text length; when begin >= end, nothing is marked.
		int last = Math.min(end, text.length());
		while (i < last) {
			int codePoint = Character.codePointAt(text, i);
			int length = Character.charCount(codePoint);
			if (isEmotion(codePoint) && i + length <= text.length()
					&& out.getSpans(offset + i, offset + i + length, EmotionSpan.class).length == 0) {
				out.setSpan(new EmotionSpan(), offset + i, offset + i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				count++;
			}
			// Stepping by charCount keeps i on code point boundaries, so the low half of a pair is
			// never tested alone.
			i += length;
		}
		return count;
	}
}
