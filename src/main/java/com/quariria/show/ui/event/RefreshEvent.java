/*
 * Empty event; subscribers react to its type alone, as it carries no data.
 */
package com.quariria.show.ui.event;

public class RefreshEvent {

	public RefreshEvent() {
	}
}
