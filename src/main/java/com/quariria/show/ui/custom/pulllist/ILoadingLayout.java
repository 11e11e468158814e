/*
 * Declares the setters a pull-to-refresh loading header implements: the last-updated, pull,
 * release and refreshing texts, the loading drawable and the text typeface.
 */
package com.quariria.show.ui.custom.pulllist;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);
    void setLoadingDrawable(Drawable drawable);
    void setPullLabel(CharSequence pullLabel);
    void setRefreshingLabel(CharSequence refreshingLabel);
    void setReleaseLabel(CharSequence releaseLabel);

	/**设置刷新语句字体类型*/
	void setTextTypeface(Typeface tf);
}
