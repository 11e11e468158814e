/*
 * Popup built from the expose selection layout, with three buttons, btn_0 to btn_2, sharing one
 * listener supplied by the caller.
 */
package com.quariria.show.ui.custom.my;

import android.content.Context;
import android.view.View;

import com.quariria.ushow.R;

/**
 * 选择弹窗
 */
public class ExposeMenuPopup extends BasePopupWindow {

    public ExposeMenuPopup(Context ctx) {
        super(ctx, R.layout.layout_expose_selct);
    }

    @Override
    public void initUI() {
    }

    /**
     * The listener is shared by all three buttons, so it must switch on the clicked view's id.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mContentView.findViewById(R.id.btn_0).setOnClickListener(l);
        mContentView.findViewById(R.id.btn_1).setOnClickListener(l);
        mContentView.findViewById(R.id.btn_2).setOnClickListener(l);

    }
}
