/*
 * Callback that receives the index of the clicked item in a list dialog.
 */
package com.quariria.show.ui.callback;

public interface OnListDialogItemClickListener {
	public void onItemClick(int itemIndex);
}
