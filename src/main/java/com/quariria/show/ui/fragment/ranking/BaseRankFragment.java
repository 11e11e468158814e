/*
 * Shared base for the ranking tabs: it builds a pull-to-refresh header grid, has the subclass
 * fetch rows through reqSortList, and lays out each reply in onCompleteLoad. Subclasses must call
 * initView before initListener, because the listeners attach to the views initView creates;
 * initData then sends the first request. On each reply the first three rows fill the header slots
 * and the remaining rows go to CharmAdapter. Tapping a grid item or a header avatar opens
 * PersonalHomePageActivity for that row's user, and each header avatar keeps its row as its view
 * tag so that onClick can find it.
 */
package com.quariria.show.ui.fragment.ranking;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.rank.RankController;
import com.quariria.show.core.cache.ImageDownloader;
import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.RankCharmEntity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.adapter.ranking.CharmAdapter;
import com.quariria.show.ui.adapter.ranking.HeaderGridView;
import com.quariria.show.ui.custom.pulllist.PullToRefreshBase;
import com.quariria.show.ui.custom.pulllist.PullToRefreshHeaderGridView;
import com.quariria.show.ui.fragment.BaseFragment;
import com.quariria.show.util.StringUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public abstract class BaseRankFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public PullToRefreshHeaderGridView mGridView;
	public View mHeaderView;
	public CharmAdapter mCharmAdapter;

	/**
	 * This is not created here; each subclass assigns it in onActivityCreated before initData, and
	 * the reqSortList implementations use it.
	 */
	public RankController mRankController;

	/** 排行榜前3布局 */
	public NetworkImageView iVLev1, iVLev2, iVLev3;
	/** 排行榜前3布局用户名称 */
	public TextView tVLev1Name, tVLev2Name, tVLev3Name;
	/** 排行榜前3布局用户值 */
	public TextView tVLev1Value, tVLev2Value, tVLev3Value;

	/**
	 * Needs initView to have run, since it reads mGridView and mHeaderView. Pulling down
	 * re-requests the list and stamps the label with the time of the pull, not of the reply;
	 * pulling up does nothing. The three header avatars use this fragment as their click listener,
	 * which is handled in onClick.
	 */
	public void initListener() {
		mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				reqSortList();
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
			}
		});
		mGridView.setOnItemClickListener(this);
		mHeaderView.findViewById(R.id.iv_charm_top_1).setOnClickListener(this);
		mHeaderView.findViewById(R.id.iv_charm_top_2).setOnClickListener(this);
		mHeaderView.findViewById(R.id.iv_charm_top_3).setOnClickListener(this);
	}

	/**
	 * The header is inflated without a parent and added to the grid's inner view before the
	 * adapter is set. The name, value and avatar views of the three slots are kept in fields so
	 * that onCompleteLoad can fill them on every reply.
	 */
	public void initView() {
		mGridView = (PullToRefreshHeaderGridView) findViewById(R.id.gv_charm);
		mHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_charm_header,
				null);
		mGridView.getRefreshableView().addHeaderView(mHeaderView);
		mCharmAdapter = new CharmAdapter(getActivity());
		mGridView.setAdapter(mCharmAdapter);

		tVLev1Name = (TextView) mHeaderView.findViewById(R.id.tv_charm_name_1);
		tVLev2Name = (TextView) mHeaderView.findViewById(R.id.tv_charm_name_2);
		tVLev3Name = (TextView) mHeaderView.findViewById(R.id.tv_charm_name_3);

		tVLev1Value = (TextView) mHeaderView.findViewById(R.id.tv_charm_value_1);
		tVLev2Value = (TextView) mHeaderView.findViewById(R.id.tv_charm_value_2);
		tVLev3Value = (TextView) mHeaderView.findViewById(R.id.tv_charm_value_3);

		iVLev1 = (NetworkImageView) mHeaderView.findViewById(R.id.iv_charm_top_1);
		iVLev2 = (NetworkImageView) mHeaderView.findViewById(R.id.iv_charm_top_2);
		iVLev3 = (NetworkImageView) mHeaderView.findViewById(R.id.iv_charm_top_3);
	}

	public void initData() {
		reqSortList();
	}

	/**
	 * Implementations start a request and pass its result, together with their own type string, to
	 * onCompleteLoad.
	 */
	public abstract void reqSortList();

	/**
	 * Null data means a network failure and only shows a toast, and a non-success status changes
	 * nothing. In every case onRefreshComplete ends the pull-to-refresh state, so the spinner
	 * stops even after an error.
	 */
	public void onCompleteLoad(Object data, String type) {
		if (data == null) {
			ToastUtil.showLongToast(getActivity(), R.string.common_neterror);
		} else {
			// Unchecked cast: the callback's data is assumed to be a CommResEntity of
			// RankCharmEntity rows.
			CommResEntity<RankCharmEntity> entity = (CommResEntity<RankCharmEntity>) data;
			if ("success".equals(entity.status)) {
				ArrayList<RankCharmEntity> cList = entity.rows;
				// Slots are hidden first, so a refresh with fewer users shows no old ones.
				mHeaderView.findViewById(R.id.layout_charm_top_1).setVisibility(View.INVISIBLE);
				mHeaderView.findViewById(R.id.layout_charm_top_2).setVisibility(View.INVISIBLE);
				mHeaderView.findViewById(R.id.layout_charm_top_3).setVisibility(View.INVISIBLE);
				if (cList != null) {
					for (RankCharmEntity charm : cList) {
						// Each row's url is replaced in place with the result of
						// BaseController.getPicAppendUrl, so the header avatars and the grid items
						// both use the rewritten value.
						charm.url = BaseController.getPicAppendUrl(charm.url);
					}
					if (!cList.isEmpty()) {
						// The first three rows fill the header slots in order, and each is removed
						// from cList, so the adapter gets only what remains. With 2 rows, slots 1
						// and 2 are shown, slot 3 stays hidden, and the adapter gets an empty list.
						RankCharmEntity charm = cList.get(0);
						tVLev1Name.setText(charm.uname);
						// The value prefix follows type: charm, rich, fans and level each get
						// their own label, and any other type leaves it empty.
						String pre = "";
						if (type.equals("charm")) {
							pre = "魅力值:";
						} else if (type.equals("rich")) {
							pre = "土豪值:";
						} else if (type.equals("fans")) {
							pre = "粉丝数:";
						} else if (type.equals("level")) {
							pre = "等级:";
						}
						tVLev1Value.setText(StringUtil.append(pre, charm.pvalue));
						iVLev1.setDefaultImageResId(R.drawable.icon_charm_lev1_def);
						iVLev1.setErrorImageResId(R.drawable.icon_charm_lev1_def);
						iVLev1.setImageUrl(charm.url, ImageDownloader.getInstance().getImageLoader());
						// The row is stored on the avatar as its tag so onClick can find the user;
						// until a slot is first filled its tag is null and clicks on it are
						// ignored.
						iVLev1.setTag(charm);
						mHeaderView.findViewById(R.id.layout_charm_top_1).setVisibility(View.VISIBLE);

						cList.remove(0);
					}
					// Slot 2 is filled only if a row remains after slot 1 took its own.
					if (cList != null && !cList.isEmpty()) {
						RankCharmEntity charm = cList.get(0);
						tVLev2Name.setText(charm.uname);
						String pre = "";
						if (type.equals("charm")) {
							pre = "魅力值:";
						} else if (type.equals("rich")) {
							pre = "土豪值:";
						} else if (type.equals("fans")) {
							pre = "粉丝数:";
						} else if (type.equals("level")) {
							pre = "等级:";
						}
						tVLev2Value.setText(StringUtil.append(pre, charm.pvalue));
						iVLev2.setDefaultImageResId(R.drawable.icon_charm_lev2_def);
						iVLev2.setErrorImageResId(R.drawable.icon_charm_lev2_def);
						iVLev2.setImageUrl(charm.url, ImageDownloader.getInstance().getImageLoader());
						iVLev2.setTag(charm);
						mHeaderView.findViewById(R.id.layout_charm_top_2).setVisibility(View.VISIBLE);

						cList.remove(0);
					}
					if (cList != null && !cList.isEmpty()) {
						RankCharmEntity charm = cList.get(0);
						tVLev3Name.setText(charm.uname);
						String pre = "";
						if (type.equals("charm")) {
							pre = "魅力值:";
						} else if (type.equals("rich")) {
							pre = "土豪值:";
						} else if (type.equals("fans")) {
							pre = "粉丝数:";
						} else if (type.equals("level")) {
							pre = "等级:";
						}
						tVLev3Value.setText(StringUtil.append(pre, charm.pvalue));
						iVLev3.setDefaultImageResId(R.drawable.icon_charm_lev3_def);
						iVLev3.setErrorImageResId(R.drawable.icon_charm_lev3_def);
						iVLev3.setImageUrl(charm.url, ImageDownloader.getInstance().getImageLoader());
						iVLev3.setTag(charm);
						mHeaderView.findViewById(R.id.layout_charm_top_3).setVisibility(View.VISIBLE);

						cList.remove(0);
					}
				}
				// The adapter receives what is left after up to three removals: with 10 rows it
				// gets rows 4 to 10. When rows is null, it gets null.
				mCharmAdapter.setType(type);
				mCharmAdapter.setListData(cList);
			}
		}
		mGridView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by 3 to index the adapter, so position 3 opens adapter item 0 and
		// position 7 opens item 4.
		if (position >= 3) {// 前3个位置属于headerview
			RankCharmEntity e = (RankCharmEntity) mCharmAdapter.getItem(position - 3);
			startActivity(new Intent(getActivity(), PersonalHomePageActivity.class)
					.putExtra("ismy", 0).putExtra("userid", e.getUser()));
		}
	}

	@Override
	public void onClick(View v) {
		// Handles the three header avatars, whose listeners are registered in initListener and
		// whose tags are set in onCompleteLoad.
		switch (v.getId()) {
		case R.id.iv_charm_top_1:
		case R.id.iv_charm_top_2:
		case R.id.iv_charm_top_3:
			RankCharmEntity e = (RankCharmEntity) v.getTag();
			if (e != null) {
				startActivity(new Intent(getActivity(), PersonalHomePageActivity.class).putExtra(
						"ismy", 0).putExtra("userid", e.getUser()));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// The memory cache of the ImageDownloader instance is cleared before super.onDestroy runs.
		ImageDownloader.getInstance().clearMemCache();
		super.onDestroy();
	}
}
