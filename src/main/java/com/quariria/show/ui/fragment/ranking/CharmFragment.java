/*
 * Weekly charm ranking tab: it supplies its layout and the request that BaseRankFragment renders.
 * onActivityCreated creates the controller, builds the views and listeners, sends the first
 * request, then sets mFinishedCreate and logs a stat event.
 */
package com.quariria.show.ui.fragment.ranking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariria.show.controller.rank.RankController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.ushow.R;

/**
 * 魅力值排行榜
 * 
 */
public class CharmFragment extends BaseRankFragment {
	/** 是否完成创建 */
	private boolean mFinishedCreate = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_charm, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRankController = new RankController();
		initView();
		initListener();
		initData();

		// 完成创建
		mFinishedCreate = true;
		StatWrapper.onEvent(getActivity(), "amaRL_wk_num");
	}

	/**
	 * Once the fragment is created, becoming visible to the user re-requests the list and logs the
	 * event again. Before onActivityCreated the flag stays false, so no request runs without a
	 * controller or views.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisible() && isVisibleToUser) {
			if (mFinishedCreate) {
				reqSortList();
				StatWrapper.onEvent(getActivity(), "amaRL_wk_num");
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Asks for type charm over duration week and passes charm with the reply, so the values get
	 * the charm label.
	 */
	@Override
	public void reqSortList() {
		String duration = "week";
		mRankController.reqSortList("charm", duration, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				onCompleteLoad(data, "charm");
			}
		});
	}
}
