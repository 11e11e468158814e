/*
 * Shared list adapter for the comment, reply and ask-more rows. setData swaps in a whole list.
 * getView inflates or recycles a row through a ViewHolder kept in the view's tag, fills the common
 * fields, then hands the row to the subclass's bindRow. Because rows are recycled, bindRow has to
 * set every view it changes on each call.
 */
package com.quariria.show.ui.activity.msg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.R;
import com.quariria.show.controller.BaseController;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.entity.msg.DynamicEntity;
import com.quariria.show.ui.custom.circleimage.CircleImageView;

import java.util.ArrayList;

/**
 * Rows of item_dynamics_list for the entries left under my works; subclasses add what a row
 * does when tapped.
 */
abstract class DynamicRowAdapter extends BaseAdapter {

	final Context mContext;
	private ArrayList<DynamicEntity> mListData;

	DynamicRowAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the given list object itself; a null list is allowed and makes getCount report 0.
	 */
	final void setData(ArrayList<DynamicEntity> list) {
		mListData = list;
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
		// The position doubles as the id, so ids are not stable across setData.
		return position;
	}

	abstract void bindRow(ViewHolder holder, DynamicEntity item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dynamics_list, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DynamicEntity item = (DynamicEntity) getItem(position);
		holder.name.setText(item.nickName);
		// The gender icon sits on the right of the name: sex 1 gets the male icon, and any other
		// value gets the female one.
		holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				item.sex == 1 ? R.drawable.icon_msg_male : R.drawable.icon_msg_female, 0);
		holder.content.setText(item.content);
		holder.time.setText(item.getFormatDateTime());
		// An empty avatar passes a null URL so the recycled view drops the previous user's
		// picture.
		if (TextUtils.isEmpty(item.avatar)) {
			holder.avatar.setImageUrl(null, ImageDownloader.getInstance().getImageLoader());
		} else {
			holder.avatar.setImageUrl(BaseController.getPicAppendUrl(item.avatar),
					ImageDownloader.getInstance().getImageLoader());
		}
		// The subclass hook runs last so it can override what the base class wrote, as
		// AskMoreAdapter does with empty content.
		bindRow(holder, item);
		return convertView;
	}

	/**
	 * Caches the row's view lookups so findViewById runs once per inflated row.
	 */
	static final class ViewHolder {
		TextView name;
		TextView content;
		TextView time;
		CircleImageView avatar;
		ImageView comment;

		ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tv_dyna_name);
			content = (TextView) view.findViewById(R.id.tv_dyna_des);
			time = (TextView) view.findViewById(R.id.tv_dyna_time);
			avatar = (CircleImageView) view.findViewById(R.id.civ_dyna_avatar);
			comment = (ImageView) view.findViewById(R.id.iv_dyn_comment);
		}
	}
}
