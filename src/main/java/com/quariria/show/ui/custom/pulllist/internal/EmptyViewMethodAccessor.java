/*
 * Declares two ways to hand an empty-state view to a list.
 */
package com.quariria.show.ui.custom.pulllist.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	void setEmptyViewInternal(View emptyView);

	void setEmptyView(View emptyView);
}
