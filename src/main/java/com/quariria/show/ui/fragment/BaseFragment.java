/*
 * Base fragment giving subclasses view lookup in their inflated layout, top bar setup, animated
 * activity starts through the host activity and helpers on the default EventBus. It registers
 * itself as a View.OnClickListener with an empty onClick, so subclasses that pass themselves as a
 * click listener override onClick to handle taps.
 */
package com.quariria.show.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.BaseTopBarView;

import de.greenrobot.event.EventBus;

/**
 * 所有Fragment的基类
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}

	public View findViewById(int id) {
		// Works only once onCreateView has returned a view, so it is called from onActivityCreated
		// or later.
		return getView().findViewById(id);
	}

	public void initTopBarForBoth(String title, String leftText, Drawable leftIcon, String rightText, Drawable rightIcon) {
		BaseTopBarView topBar = new BaseTopBarView(getView(), this);
		// The icons are set after the top bar is set up with its texts.
		topBar.initTopBarForBoth(title, leftText, rightText, 0);
		topBar.setIcons(leftIcon, rightIcon);
	}

	public void initTopBarForOnlyTitle(String title) {
		new BaseTopBarView(getView(), this).initTopBarForOnlyTitle(title);
	}

	public void startAnimActivity(Intent intent) {
		((BaseActivity) getActivity()).startAnimActivity(intent);
	}

	public void register(Object subscriber) {
		// The check stops a second registration of the same subscriber, which EventBus rejects
		// with an exception.
		if (!EventBus.getDefault().isRegistered(subscriber)) {
			EventBus.getDefault().register(subscriber);
		}
	}

	public void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public void post(Object event) {
		EventBus.getDefault().post(event);
	}
}
