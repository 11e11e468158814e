/*
 * Builds one notification list from per-work requests. load fetches the current user's works, then
 * loadWork requests the entries of type mUctype for each work. Entries from other users are
 * converted by toDynamic into mResult, and finished requests are counted down in mPending. When
 * the last request returns, mResult is sorted newest first and passed to onLoaded. With no works,
 * mResult is passed as it is, and a failed works request passes null.
 */
package com.quariria.show.ui.activity.msg;

import android.content.Context;

import com.quariria.show.controller.WorksContrller;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.msg.DynamicEntity;
import com.quariria.show.entity.userpage.DiscussListResultEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.util.DateUtils;
import com.quariria.show.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Collects the entries of one uctype (com, rtn, may) that others left under my works, newest
 * first: my works first, then the entries of each work.
 */
abstract class WorksCommentLoader {

	private final Context mContext;
	private final String mUctype;
	private final WorksContrller mWorksContrller = new WorksContrller();
	/**
	 * Gathers entries from all the works' callbacks and is handed to onLoaded as this same list
	 * object.
	 */
	private final ArrayList<DynamicEntity> mResult = new ArrayList<DynamicEntity>();
	/**
	 * Number of per-work requests still outstanding; it is set to the works count before any
	 * request starts.
	 */
	private int mPending;

	WorksCommentLoader(Context context, String uctype) {
		mContext = context;
		mUctype = uctype;
	}

	/**
	 * list is null when my works could not be fetched.
	 */
	abstract void onLoaded(ArrayList<DynamicEntity> list);

	final void load() {
		final long myUid = ConfigDao.getInstance().getUserId();
		UserController.getInstance().getWorksList(myUid, new SimpleCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onCallback(Object data) {
				CommResEntity<WorkEntity> entity = (CommResEntity<WorkEntity>) data;
				if (entity == null || !"success".equals(entity.status)) {
					ToastUtil.showShortToast(mContext, entity == null ? "网络或服务器异常" : entity.getMsg());
					// Null tells the subclass that nothing was fetched, and the loaders shown then
					// keep their current rows.
					onLoaded(null);
				} else if (entity.rows == null || entity.rows.isEmpty()) {
					onLoaded(mResult);
				} else {
					// The counter is set before the loop so that a callback returning early cannot
					// reach zero while requests are still being issued.
					mPending = entity.rows.size();
					for (WorkEntity w : entity.rows) {
						loadWork(w, myUid);
					}
				}
			}
		});
	}

	private void loadWork(final WorkEntity w, final long myUid) {
		mWorksContrller.reqCommentList(w.pgid, mUctype, new SimpleCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onCallback(Object data) {
				CommResEntity<DiscussListResultEntity> entity = (CommResEntity<DiscussListResultEntity>) data;
				// A null or empty response for one work still counts down below, so one bad work
				// does not hold back the whole list.
				if (entity != null && entity.rows != null) {
					for (DiscussListResultEntity c : entity.rows) {
						// my own entries under my works are no news to me
						if (c.uid != myUid) {
							mResult.add(toDynamic(w, c, myUid));
						}
					}
				}
				mPending--;
				if (mPending == 0) {
					Collections.sort(mResult, new Comparator<DynamicEntity>() {

						@Override
						public int compare(DynamicEntity lhs, DynamicEntity rhs) {
							// Comparing rhs to lhs sorts in descending order. For example,
							// timestamps 100, 300, 200 end as 300, 200, 100, and entries whose
							// date failed to parse (0) sink to the end.
							return Long.valueOf(rhs.updateTimestamp).compareTo(lhs.updateTimestamp);
						}
					});
					onLoaded(mResult);
				}
			}
		});
	}

	private DynamicEntity toDynamic(WorkEntity w, DiscussListResultEntity c, long myUid) {
		DynamicEntity d = new DynamicEntity();
		d.pgid = w.pgid;
		d.work = w;
		d.uid = c.uid;
		d.fromUid = c.uid;
		d.myUid = myUid;
		d.nickName = c.uname;
		d.avatar = c.url;
		// Only "m" maps to 1, which DynamicRowAdapter draws as male; any other value, or null,
		// becomes 2.
		d.sex = "m".equals(c.usex) ? 1 : 2;
		d.type = DynamicEntity.DynType.DYN_NOR;
		// Only the rtn type marks entries as replies.
		d.isReply = "rtn".equals(mUctype);
		d.content = c.message;
		d.commentImgUrl1 = w.pgurl;
		d.createTimestamp = parseTime(c.createdate);
		// The update time copies the creation time because each entry carries only one date, and
		// the sort reads the update time.
		d.updateTimestamp = d.createTimestamp;
		return d;
	}

	private static long parseTime(String date) {
		try {
			return DateUtils.DEFAULT_DATE_FORMAT.parse(date).getTime();
		} catch (Exception e) {
			// Any parse failure, including a null date, yields 0.
			return 0;
		}
	}
}
