/*
 * Popup built from the gender selection layout; its four buttons, btn_0 to btn_3, report to one
 * listener supplied by the caller.
 */
package com.quariria.show.ui.custom.my;

import android.content.Context;
import android.view.View;

import com.quariria.ushow.R;

public class GenderPopupWindow extends BasePopupWindow {

    public GenderPopupWindow(Context ctx) {
        super(ctx, R.layout.layout_gender_select);
    }

    @Override
    public void initUI() {
    }


    /**
     * The same listener goes on all four buttons, so it has to switch on the clicked view's id;
     * calling again replaces it on each.
     */
    public void setOnClickListener(View.OnClickListener l) {
        mContentView.findViewById(R.id.btn_0).setOnClickListener(l);
        mContentView.findViewById(R.id.btn_1).setOnClickListener(l);
        mContentView.findViewById(R.id.btn_2).setOnClickListener(l);
        mContentView.findViewById(R.id.btn_3).setOnClickListener(l);
    }

}
