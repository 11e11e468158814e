/*
 * Replaces the EditText's paste so that only the clipboard's first item is inserted, as plain
 * text, over the current selection. Any other menu action, or a clipboard with no item or no text,
 * goes to the default handling.
 */
package com.quariria.show.ui.custom.my;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose paste inserts the clipboard as plain text, without the source's styling.
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context) {
		super(context);
	}

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {
		if (id == android.R.id.paste) {
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
			if (clip != null && clip.getItemCount() > 0) {
				CharSequence text = clip.getItemAt(0).coerceToText(getContext());
				if (text != null) {
					Editable editable = getText();
					// The selection ends may come in either order or be -1; e.g. start 5 and end 2
					// replace the range 2 to 5.
					int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
					int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
					// toString drops the text's spans, so no styling is pasted.
					editable.replace(start, end, text.toString());
					return true;
				}
			}
		}
		return super.onTextContextMenuItem(id);
	}
}
