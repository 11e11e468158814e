/*
 * Popup built from the expose-reason layout whose four buttons, btn_0 to btn_3, all report to one
 * listener supplied by the caller.
 */
package com.quariria.show.ui.custom.my;

import android.content.Context;
import android.view.View;

import com.quariria.ushow.R;

public class ExposeItemPopup extends BasePopupWindow {

    public ExposeItemPopup(Context ctx) {
        super(ctx, R.layout.layout_expose_reason_selct);
    }

    @Override
    public void initUI() {
    }


    /**
     * Works on the content view inherited from BasePopupWindow. The shared listener must tell the
     * four buttons apart by view id.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mContentView.findViewById(R.id.btn_0).setOnClickListener(l);
        mContentView.findViewById(R.id.btn_1).setOnClickListener(l);
        mContentView.findViewById(R.id.btn_2).setOnClickListener(l);
        mContentView.findViewById(R.id.btn_3).setOnClickListener(l);
    }

}
