/*
 * List adapter for received gifts. setData replaces the rows and addData appends a further page,
 * and each triggers a redraw. getView inflates or recycles a row through a ViewHolder stored in
 * the tag. It then fills in the sender's avatar and name, the gift count and name, the formatted
 * send time, and the gift picture and charm reward looked up by the gift's pid.
 */
package com.quariria.show.ui.activity.msg;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.R;
import com.quariria.show.controller.BaseController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.entity.msg.MyGiftEntity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.entity.GiftItemEntity;
import com.quariria.show.util.DateUtils;

import java.util.List;

/**
 * Received gifts, one giftlist_item row each; the avatar opens the sender's page.
 */
class GiftAdapter extends BaseAdapter {

	private final Context mContext;
	private List<MyGiftEntity> mListData;

	/**
	 * Only the context is kept; the activity argument is not stored.
	 */
	GiftAdapter(Context context, MyGiftListActivity activity) {
		mContext = context;
	}

	final void setData(List<MyGiftEntity> list) {
		mListData = list;
		notifyDataSetChanged();
	}

	final void addData(List<MyGiftEntity> list) {
		// Needs setData to have run first with a non-null list, because it appends into that same
		// list object.
		mListData.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.giftlist_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final MyGiftEntity item = (MyGiftEntity) getItem(position);
		// An empty url loads null so a recycled row drops the previous sender's picture; any other
		// url goes through BaseController.getPicAppendUrl first.
		holder.userimage.setImageUrl(TextUtils.isEmpty(item.url) ? null : BaseController.getPicAppendUrl(item.url),
				ImageDownloader.getInstance().getImageLoader());
		holder.username.setText(item.uname);
		// Gives the count and the bracketed, trimmed gift name, e.g. pnum 3 and pname " Rose " end
		// in "3个[Rose]". A null name leaves empty brackets.
		holder.giftInfo.setText("赠送了" + item.pnum + "个[" + (item.pname == null ? "" : item.pname.trim()) + "]");
		holder.sendtime.setText(DateUtils.formatDisplayTime(item.createdate, null));
		// When GiftItemEntity.getGiftPicRes returns null for a pid, both the picture and the
		// reward label are cleared so a recycled row shows nothing left over from an earlier gift.
		GiftItemEntity giftinfo = GiftItemEntity.getGiftPicRes(item.pid);
		if (giftinfo != null) {
			holder.giftImage.setImageResource(giftinfo.imgUrl);
			// For example, charming 10 shows "+10" followed by the charm label.
			holder.rewardLabel.setText("+" + giftinfo.charming + "魅力");
		} else {
			holder.giftImage.setImageDrawable(null);
			holder.rewardLabel.setText("");
		}
		holder.userimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter's context starts the page, and item.getUser() goes in under the same
				// userid key that AskMoreUserCallback fills.
				Intent intent = new Intent(mContext, PersonalHomePageActivity.class);
				intent.putExtra("ismy", PersonalHomePageActivity.ISMY_OTHER);
				intent.putExtra("userid", item.getUser());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the lookups of the views in giftlist_item, once per inflated row.
	 */
	static final class ViewHolder {
		NetworkImageView userimage;
		TextView username;
		TextView giftInfo;
		TextView sendtime;
		ImageView giftImage;
		TextView rewardLabel;

		ViewHolder(View view) {
			userimage = (NetworkImageView) view.findViewById(R.id.rechargeimage);
			username = (TextView) view.findViewById(R.id.rechargename);
			giftInfo = (TextView) view.findViewById(R.id.giftInfo);
			sendtime = (TextView) view.findViewById(R.id.sendtime);
			giftImage = (ImageView) view.findViewById(R.id.gift_iamge);
			rewardLabel = (TextView) view.findViewById(R.id.reward_label);
		}
	}
}
