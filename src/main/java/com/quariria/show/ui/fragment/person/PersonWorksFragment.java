/*
 * Shows one user's works in a pull-to-refresh grid backed by the shared list pictureListVoData,
 * which every load path clears, refills and then reports to the adapter. getWorkListDate fetches
 * from UserController and passes the row count to mTitleChangeListner. When mUserid is the
 * signed-in user, the rows replace the local store and the grid is reread through loadLocalWorks;
 * for anyone else the rows go straight in through reflashWorklist. newInstance must set the user
 * id and listener before the fragment is attached, and onActivityCreated must run before any load,
 * since it creates the grid and adapter.
 */
package com.quariria.show.ui.fragment.person;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.WorksContrller;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.BaseEntity;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.custom.my.CustomDialog;
import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.show.ui.event.RefreshMeEvent;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.ui.fragment.user.TitleChangeListner;
import com.quariria.show.util.BitmapUtil;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.List;

public class PersonWorksFragment extends BaseFragment {

	/**
	 * Zero or less means no user, so getWorkListDate only stops the refresh spinner and loads
	 * nothing.
	 */
	private long mUserid = 0L;
	private PullToRefreshGridView mPullRefreshListView;
	private WorksListAdapter piclistAdapter;
	/**
	 * The adapter holds this same list object, so changing it and calling notifyDataSetChanged is
	 * enough to update the grid.
	 */
	private ArrayList<WorkEntity> pictureListVoData = new ArrayList<WorkEntity>();
	/**
	 * Receives the number of works after each successful fetch and after a local delete.
	 */
	public TitleChangeListner mTitleChangeListner;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout must contain the pull_refresh_grid view that onActivityCreated looks up.
		return inflater
				.inflate(R.layout.fragment_picture, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 获取PullToRefreshGridView控件
		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// 设置刷新监听
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					// A pull in either direction reloads the whole list, because there is no
					// paging. The label then shows the current abbreviated date and time.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 下拉动作.
						getWorkListDate();
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// 上拉动作 .
						getWorkListDate();
						String label = DateUtils.formatDateTime(
								getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
					}

				});

		// getView inflates its own row layout, so the resource id passed here is never used to
		// build rows.
		piclistAdapter = new WorksListAdapter(getActivity(), 1,
				pictureListVoData);
		mPullRefreshListView.setAdapter(piclistAdapter);
		piclistAdapter.notifyDataSetChanged();
		// Your own works are shown from the local store first and only fetched again on a refresh
		// or event. Other users' works are fetched straight away.
		if (mUserid > 0 && mUserid == ConfigDao.getInstance().getUserId()) {
			loadLocalWorks();
		} else {
			getWorkListDate();
		}
	}

	/**
	 * Copies whatever UserController.getAll() returns into the backing list, and a null result
	 * leaves the grid empty. For any other user it falls back to a network fetch.
	 */
	public void loadLocalWorks() {
		if (mUserid > 0 && mUserid == ConfigDao.getInstance().getUserId()) {
			ArrayList<WorkEntity> result = UserController.getInstance().getAll();
			pictureListVoData.clear();
			if (result != null) {
				for (WorkEntity work : result) {
					pictureListVoData.add(work);
				}
			}
			piclistAdapter.notifyDataSetChanged();
		} else {
			getWorkListDate();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Fields are set directly on the new instance, so this factory is the only place the user id
	 * and listener get their values.
	 */
	public static PersonWorksFragment newInstance(long pUserid,
			TitleChangeListner titleChangeListner) {
		PersonWorksFragment pf = new PersonWorksFragment();
		pf.mUserid = pUserid;
		pf.mTitleChangeListner = titleChangeListner;
		return pf;
	}

	/**
	 * Reloads the list whenever a RefreshMeEvent is posted. The handler is unregistered in
	 * onDestroy.
	 */
	public void onEventMainThread(RefreshMeEvent event) {
		getWorkListDate();
	}

	public void getWorkListDate() {
		// The grid is still null until onActivityCreated has run, so this check is needed before
		// the spinner can be stopped.
		if (mUserid <= 0) {
			if (mPullRefreshListView != null)
				mPullRefreshListView.onRefreshComplete();
			return;
		}

		UserController.getInstance().getWorksList(mUserid, new SimpleCallback() {
			@Override
			public void onCallback(Object object) {
				// The spinner stops first, whatever the response, so a failed request never leaves
				// it running.
				mPullRefreshListView.onRefreshComplete();
				if (object == null) {
					ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
				} else {
					CommResEntity<WorkEntity> entity = (CommResEntity<WorkEntity>) object;
					if (entity == null || !"success".equals(entity.status)) {
						ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
					} else {
						// A null rows field is reported as a count of 0.
						if(entity.rows != null){
							mTitleChangeListner.callback(entity.rows.size());
						}else{
							mTitleChangeListner.callback(0);
						}
						// For the signed-in user the whole local store is replaced, delete first
						// and then insert, so the grid shows exactly what the store returns
						// afterwards.
						if (mUserid > 0 && mUserid == ConfigDao.getInstance().getUserId()) {
							UserController.getInstance().delete();
							UserController.getInstance().insert(entity.rows);
							loadLocalWorks();
						} else {
							reflashWorklist(entity.rows);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Replaces the list contents with the given works, and a null argument clears the grid.
	 */
	public void reflashWorklist(ArrayList<WorkEntity> worklist){
		pictureListVoData.clear();
		if(worklist != null){
			for(WorkEntity work : worklist){
				pictureListVoData.add(work);
			}
		}
		piclistAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		unregister(this);
		super.onDestroy();
	}

	public class WorksListAdapter extends ArrayAdapter<WorkEntity> {
		private LayoutInflater inflater;

		public WorksListAdapter(Context context, int textViewResourceId,
				List<WorkEntity> objects) {
			super(context, textViewResourceId, objects);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every branch below must reset the image, tag and click
			// listener. Otherwise a reused view would keep another work's state.
			final WorkEntity sublistVo = getItem(position);
			ViewHolder itemHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_works, parent, false);
				itemHolder = new ViewHolder(convertView);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}
			// A publishStatus other than 0 loads pgurl unchanged, while 0 loads the small-picture
			// URL built from it.
			if (!TextUtils.isEmpty(sublistVo.pgurl)) {
				String pic = null;
				if (sublistVo.publishStatus != 0) {
					pic = sublistVo.pgurl;
				} else {
					pic = BaseController.getSmallPicAppendUrl(sublistVo.pgurl);
				}
				// image_tag holds the URL currently bound to this ImageView. If a recycled view
				// already shows the same URL, the reload is skipped.
				String resTag = (String) itemHolder.iv_work_pic
						.getTag(R.id.image_tag);
				if (!pic.equals(resTag)) {
					final ViewHolder holder = itemHolder;
					final String expectedTag = pic;
					// paid works of other users are shown blurred
					final boolean blurWork = sublistVo.uid != ConfigDao.getInstance().getUserId() && !StringUtil.isEmpty(sublistVo.pgje);
					// The placeholder and the new tag are set before loading starts. A late result
					// from an earlier binding then finds a different tag and is dropped.
					holder.iv_work_pic.setImageResource(R.drawable.piclist_lev);
					holder.iv_work_pic.setTag(R.id.image_tag, pic);
					// Decodes at 342 by 295. The bitmap is applied, blurred if needed, only while
					// the tag still equals the URL this request was made for.
					Glide.with(getActivity()).load(pic).asBitmap()
							.override(342, 295).into(new SimpleTarget<Bitmap>() {
								@Override
								public void onResourceReady(Bitmap resource,
										GlideAnimation<? super Bitmap> glideAnimation) {
									String tag = (String) holder.iv_work_pic
											.getTag(R.id.image_tag);
									if (expectedTag.equals(tag)) {
										if(blurWork){
											holder.iv_work_pic.setImageBitmap(BitmapUtil.setBlurBitmap(resource));
										}else{
											holder.iv_work_pic.setImageBitmap(resource);
										}
									}
								}
							});
				}
				// Works with publishStatus 1 only show a "publishing" toast; any other status
				// opens the work group.
				itemHolder.iv_work_pic.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if(sublistVo.publishStatus != 1){
									new WorksContrller().reqWorksGroup(sublistVo, getActivity());
								}else{
									ToastUtil.showLongToast(getActivity(), "正在发布中...");
								}
							}
						});
			} else {
				// With no URL the tag and click listener are cleared, so a recycled row cannot
				// open a different work.
				itemHolder.iv_work_pic.setImageResource(R.drawable.piclist_lev);
				itemHolder.iv_work_pic.setTag(R.id.image_tag, null);
				itemHolder.iv_work_pic.setOnClickListener(null);
			}
			itemHolder.tv_work_more.setText(sublistVo.reqCount + " 求更多");
			itemHolder.tv_work_time
					.setText(com.quariria.show.util.DateUtils
							.formatDisplayTime(sublistVo.createdate, null));
			itemHolder.tv_groupnum.setText(sublistVo.picCount + "");
			if(!StringUtil.isEmpty(sublistVo.pgje)){
			    itemHolder.ll_charm.setVisibility(View.VISIBLE);
			    // pgje is read as a whole number and multiplied by ten, so "5" shows 50. A
			    // non-integer string throws NumberFormatException.
			    int charm = Integer.parseInt(sublistVo.pgje)*10;
	            itemHolder.tv_charm.setText(charm + "");
			}else{
			    itemHolder.ll_charm.setVisibility(View.GONE);
			}
			// Only works whose uid matches the signed-in user show the delete icon.
			if(sublistVo.uid == ConfigDao.getInstance().getUserId()){
				itemHolder.iv_work_delet.setVisibility(View.VISIBLE);
			}else{
				itemHolder.iv_work_delet.setVisibility(View.GONE);
			}
			itemHolder.iv_work_delet.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Dialog deleteDialog = CustomDialog.createCommonCustomDialog(getContext(), "删除作品？", null, "取消", "确定", 
							new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// confirm button code passed by CustomDialog
							if (which == CustomDialog.RIGHT_BUTTON_CLICK) {
								// A work with publishStatus 1 is removed only from the list and
								// the local store by id, and the new count is reported. Any other
								// work is deleted on the server by uid and pgid.
								if(sublistVo.publishStatus == 1){
									pictureListVoData.remove(sublistVo);
									UserController.getInstance().delete(sublistVo.id);
									notifyDataSetChanged();
									mTitleChangeListner.callback(pictureListVoData.size());
								}else{
									UserController.getInstance().deleteWorks(sublistVo.uid, sublistVo.pgid,new SimpleCallback() {
										@Override
										public void onCallback(Object object) {
											if (object == null) {
												ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
											} else {
												BaseEntity item = (BaseEntity) object;
												if (item != null && "success".equals(item.status)) {
													getWorkListDate();
												} else {
													ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
												}
											}
											// The list is reloaded after every server response,
											// including errors and null.
											getWorkListDate();
										}
									});
								}
							}
						}
					});
					deleteDialog.show();
				}
			});

			return convertView;
		}

		/**
		 * Caches the row's child views so that findViewById runs only once per inflated row.
		 */
		public class ViewHolder {
			TextView tv_work_more;
			ImageView iv_work_pic;
			TextView tv_work_time;
			ImageView iv_work_delet;
			LinearLayout ll_charm;
			TextView tv_charm;
			TextView tv_groupnum;

			public ViewHolder(View itemView) {
				tv_work_more = (TextView) itemView
						.findViewById(R.id.tv_work_more);
				iv_work_pic = (ImageView) itemView
						.findViewById(R.id.iv_work_pic);
				tv_work_time = (TextView) itemView
						.findViewById(R.id.tv_work_time);
				iv_work_delet = (ImageView) itemView
						.findViewById(R.id.iv_work_delete);
				ll_charm = (LinearLayout)itemView.findViewById(R.id.ll_lookwork_charm);
				tv_charm = (TextView) itemView.findViewById(R.id.tv_lookwork_charm);
				tv_groupnum = (TextView) itemView
						.findViewById(R.id.tv_lookpic_photocound);
			}
		}
	}
}
