/*
 * Shows searched works in a pull-to-refresh grid, and is filled by calls to reflashWorklist. The
 * fragment and its adapter share one list, which reflashWorklist changes in place before notifying
 * the adapter.
 */
package com.quariria.show.ui.fragment.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.adapter.search.SearchPicListAdapter;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.ushow.R;

import java.util.ArrayList;

/**
 * 搜索结果：作品
 */
public class SearchPicFragment extends BaseFragment {

	/**
	 * The same list object is given to the adapter, so it must be changed in place and never
	 * replaced.
	 */
	private ArrayList<WorkEntity> mWorks = new ArrayList<WorkEntity>();
	private SearchPicListAdapter mAdapter;
	private View.OnClickListener mOnClickListener;

	public static SearchPicFragment newInstance(String content, View.OnClickListener listener) {
		SearchPicFragment fragment = new SearchPicFragment();
		// The listener is kept on the instance and passed to the adapter in onActivityCreated.
		fragment.mOnClickListener = listener;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_picture, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		PullToRefreshGridView gridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mAdapter = new SearchPicListAdapter(getActivity(), 1, mWorks, mOnClickListener);
		gridView.getRefreshableView().setAdapter(mAdapter);
	}

	/**
	 * May run before the view exists; the list is still filled, and the adapter created later
	 * shows it.
	 */
	public void reflashWorklist(ArrayList<WorkEntity> works) {
		mWorks.clear();
		mWorks.addAll(works);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
}
