/*
 * Shows a pull-to-refresh grid of works for one subject type and new-or-hot ordering, both taken
 * from the arguments set by newInstance. onActivityCreated reads the arguments and builds the
 * adapter and refresh listener. It then creates the controller and makes the first request; a
 * pull-down or any WorksEvent repeats it with the current filterName. Tapping a work's cover
 * records a browse statistic for the type and passes the work to WorksContrller.reqWorksGroup.
 * onDestroy unregisters and clears the image memory cache.
 */
package com.quariria.show.ui.fragment.works;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.SubjectContrller;
import com.quariria.show.controller.WorksContrller;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.adapter.common.CommonAdapter;
import com.quariria.show.ui.adapter.common.ViewHolder;
import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.show.ui.event.WorksEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.StringUtil;
import com.quariria.ushow.R;

/**
 * <p>
 * Description:专区列表<br>
 * </p>
 */
public class WorksListFragment extends BaseFragment {
	private PullToRefreshGridView mPullRefreshListView;
	private SubjectContrller mContrller;
	private String filterName;
	private String mType, mNewOrHot;
	private Adapter mAdapter;

	/**
	 * Stores type under "ttype" and newOrHot under "newOrHot", the keys onActivityCreated reads
	 * back, so both values survive fragment recreation.
	 */
	public static WorksListFragment newInstance(String type, String newOrHot) {
		WorksListFragment fragment = new WorksListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ttype", type);
		bundle.putString("newOrHot", newOrHot);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_subject_tab, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mType = getArguments().getString("ttype");
		mNewOrHot = getArguments().getString("newOrHot");
		register(this);
		initUI();
		initListener();
		initData();
	}

	private void initUI() {
		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mAdapter = new Adapter(getActivity());
		mPullRefreshListView.setAdapter(mAdapter);
	}

	private void initListener() {
		// OnRefreshListener2 gives separate pull-down and pull-up callbacks.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Stamps the header with the current date and time in abbreviated form, then
				// refetches.
				String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				reqSubjectList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}
		});

	}

	private void initData() {
		// reqSubjectList depends on this controller, so it exists only after initData has run.
		mContrller = new SubjectContrller();
		reqSubjectList();

	}

	public void onEvent(WorksEvent event) {
		reqSubjectList();
	}

	/**
	 * Takes effect on the next reqSubjectList; setting it does not start a request by itself.
	 */
	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public void reqSubjectList() {
		// filterName stays null until setFilterName is called, and is passed as it stands.
		mContrller.reqSubjectList(mType, mNewOrHot, filterName,new SimpleCallback() {
					@Override
					public void onCallback(Object data) {
						if (data != null) {
							CommResEntity<WorkEntity> entity = (CommResEntity<WorkEntity>) data;
							if ("success".equals(entity.status)) {
								mAdapter.setListData(entity.rows);
							}
						}
						// Called whether or not data arrived, so a pull-down that gets no data
						// still ends the refresh state.
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}


	class Adapter extends CommonAdapter<WorkEntity> {
		public Adapter(Context context) {
			super(context, R.layout.item_lookpic);
		}

		@Override
		public void convert(ViewHolder holder, final WorkEntity t) {
			// Shows reqCount followed by 求更多, so 12 becomes "12求更多".
			holder.setText(R.id.tv_lookpic_value, t.reqCount + "求更多");
			holder.setText(R.id.civ_lookpic_name, t.uname);
			holder.setText(R.id.tv_lookpic_photocound, String.valueOf(t.picCount));
			// The avatar uses getPicAppendUrl, while the cover below uses getSmallPicAppendUrl.
			holder.setImageUrl(R.id.avtar_user_image,BaseController.getPicAppendUrl(t.uurl), R.drawable.icon_female_def);

			holder.setImageUrl(R.id.iv_lookpic_top, BaseController.getSmallPicAppendUrl(t.pgurl), R.drawable.piclist_lev);
			holder.setOnClickListener(R.id.iv_lookpic_top,new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The statistic is recorded before the work-group request, and each tap
						// creates a fresh WorksContrller.
						repostSubject(getActivity(), mType);
                        new WorksContrller().reqWorksGroup(t, getActivity());
					}
				});
		}

	}
	
	/**
	 * Maps the subject type code to a statistics event name, so "gam" sends "browse_game". An
	 * empty or unrecognized type sends nothing.
	 */
	private void repostSubject(Context context,String type){
		if(!StringUtil.isEmpty(type)){
			if("gam".equals(type)){
				StatWrapper.onEvent(context, "browse_game");
			}else if("mei".equals(type)){
				StatWrapper.onEvent(context, "browse_kawai");
			}else if("man".equals(type)){
				StatWrapper.onEvent(context, "browse_anime");
			}else if("dou".equals(type)){
				StatWrapper.onEvent(context, "browse_funny");
			}else if("fuv".equals(type)){
				StatWrapper.onEvent(context, "browse_fujoshi");
			}else if("wjc".equals(type)){
				StatWrapper.onEvent(context, "browse_benefit");
			}else if("zhi".equals(type)){
				StatWrapper.onEvent(context, "browse_uniform");
			}
		}
	}

	@Override
	public void onDestroy() {
		unregister(WorksListFragment.this);
		// Drops cached images from memory when this grid is destroyed, after unregistering and
		// before super.onDestroy().
		ImageDownloader.getInstance().clearMemCache();
		super.onDestroy();
	}

}
