/*
 * Lists activity updates in the message area, each row with a nickname, content text, time and an
 * unread badge. Rows of type DYN_GIFT swap the avatar for a gift image and drop the gender and
 * reply icons. Other rows show the avatar, a gender icon chosen by the numeric sex field, and a
 * reply icon when isReply is set. The list is set whole through setListData and read back live
 * through getListData.
 */
package com.quariria.show.ui.adapter.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quariria.show.entity.msg.DynamicEntity;
import com.quariria.show.ui.custom.circleimage.CircleImageView;
import com.quariria.ushow.R;

import java.util.ArrayList;

/**
 * 会话动态Adapter
 * 
 */
public class DynamicListAdapter extends BaseAdapter {

	/**
	 * Null until setListData is called; getCount then reports zero rows.
	 */
	private ArrayList<DynamicEntity> mListData;
	private Context mContext;

	public DynamicListAdapter(Context context) {
		mContext = context;
	}

	public void setListData(ArrayList<DynamicEntity> mList) {
		this.mListData = mList;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so changes the caller makes show after the next redraw.
	 */
	public ArrayList<DynamicEntity> getListData() {
		return this.mListData;
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Gives null only when no list is set or the list is empty; otherwise it indexes the list
		// directly.
		return (mListData != null && !mListData.isEmpty()) ? mListData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_dynamics_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DynamicEntity item = (DynamicEntity) getItem(position);
		holder.name.setText(item.nickName);
		holder.content.setText(item.content);
		holder.time.setText(item.getFormatDateTime());
		int unread = item.unreadCount;
		if (unread > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			// Counts from 1 to 99 show as numbers, and anything above, such as 150, shows "•••".
			if(unread > 99)
				holder.unread.setText("•••");
			else
				holder.unread.setText(String.valueOf(unread));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		
		// Both branches set the visibility of the avatar and the gift image and both compound
		// drawables, so a recycled row never keeps the icons of the other row type.
		if (item.type == DynamicEntity.DynType.DYN_GIFT) {
			holder.avatar.setVisibility(View.GONE);
			holder.gift.setVisibility(View.VISIBLE);
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.content.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		else {
			holder.avatar.setVisibility(View.VISIBLE);
			holder.gift.setVisibility(View.GONE);
			// Only sex 1 gets the male icon; any other value, such as 0 or 2, gets the female
			// icon.
			if (item.sex == 1) {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_msg_male, 0);
			} else {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_msg_female,0);
			}
			// The reply icon sits left of the content only for replies; 0 clears a recycled row's
			// icon.
			holder.content.setCompoundDrawablesWithIntrinsicBounds(item.isReply ? R.drawable.icon_msg_reply : 0, 0, 0, 0);
		}
		
		holder.content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the row's child views, found once when the row is inflated.
	 */
	static final class ViewHolder {
		TextView name;
		TextView unread;
		TextView content;
		TextView time;
		CircleImageView avatar;
		ImageView gift;
		ImageView comment;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tv_dyna_name);
			unread = (TextView) view.findViewById(R.id.tv_msg_unread);
			content = (TextView) view.findViewById(R.id.tv_dyna_des);
			time = (TextView) view.findViewById(R.id.tv_dyna_time);
			avatar = (CircleImageView) view.findViewById(R.id.civ_dyna_avatar);
			gift = (ImageView) view.findViewById(R.id.iv_dyna_gift);
			comment = (ImageView) view.findViewById(R.id.iv_dyn_comment);
		}
	}

}
