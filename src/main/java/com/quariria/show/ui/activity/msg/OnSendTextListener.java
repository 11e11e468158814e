package com.quariria.show.ui.activity.msg;

/**
 * Sends a text (a message or reply) straight away.
 */
public interface OnSendTextListener {

	/**
	 * When this is set on an emoji page, clicks call it instead of typing.
	 */
	void sendText(String text);
}
