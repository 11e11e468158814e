/*
 * Holds the conversations shown in the message list, each row with the peer's name, the last
 * message, the time, an unread badge and an avatar. Callers either set the whole list or push one
 * conversation at a time. addOrUpdateConv moves a new or changed conversation to the top,
 * updateConv replaces one where it stands, and remove drops one. The first two match rows by
 * userIdPk, so a list that starts with one row per peer keeps one row per peer.
 */
package com.quariria.show.ui.adapter.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.entity.msg.ConversationEntity;
import com.quariria.show.ui.custom.circleimage.CircleImageView;
import com.quariria.ushow.R;

import java.util.ArrayList;

/**
 * 消息会话Adapter
 * 
 */
public class ConversationAdapter extends BaseAdapter {

	/**
	 * Null until a list is set or a conversation is added; getCount treats null as zero rows.
	 */
	private ArrayList<ConversationEntity> mListData;
	private Context mContext;

	public ConversationAdapter(Context context) {
		mContext = context;
	}

	public void setListData(ArrayList<ConversationEntity> mList) {
		this.mListData = mList;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list and not a copy, so changes the caller makes show after the next
	 * notifyDataSetChanged.
	 */
	public ArrayList<ConversationEntity> getListData() {
		return this.mListData;
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (mListData != null && !mListData.isEmpty()) ? mListData.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Null input is ignored, and a missing list is created first. For example, [A, B, C] with an
	 * update for B becomes [B', A, C], while a peer not yet listed is just put at index 0.
	 */
	public void addOrUpdateConv(ConversationEntity conv) {
		if (conv != null) {
			if (mListData != null) {
				for (int i = 0; i < mListData.size(); i++) {
					ConversationEntity c = mListData.get(i);
					if(c.userIdPk == conv.userIdPk){
						// Only the first match is removed before the loop stops, and the new entry
						// is then added at the top.
						mListData.remove(i);
						break;
					}
				}
			} else {
				mListData = new ArrayList<ConversationEntity>();
			}
			mListData.add(0, conv);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Unlike addOrUpdateConv, a peer not yet listed is not added and the order stays the same.
	 * With no list set, it only creates an empty one and does not redraw.
	 */
	public void updateConv(ConversationEntity conv) {
		if (conv != null) {
			if (mListData != null) {
				for (int i = 0; i < mListData.size(); i++) {
					ConversationEntity c = mListData.get(i);
					if(c.userIdPk == conv.userIdPk){
						mListData.set(i, conv);
						notifyDataSetChanged();
						break;
					}
				}
			} else {
				mListData = new ArrayList<ConversationEntity>();
			}
		}
	}

	/**
	 * Removes the first element equal to chat by equals(), and redraws only when the list had
	 * entries.
	 */
	public synchronized void remove(ConversationEntity chat) {
		if (mListData != null && !mListData.isEmpty()) {
			mListData.remove(chat);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_msg_convs_list, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ConversationEntity item = (ConversationEntity) getItem(position);
		holder.name.setText(item.userName);
		holder.content.setText(item.latestMsgStr);
		holder.time.setText(item.getFormatDateTime());
		int unread = item.unreadCount;
		// For example, 5 shows "5", 120 shows "•••", and 0 or less hides the badge.
		if (unread > 0) {
			holder.unread.setVisibility(View.VISIBLE);
			if(unread > 99)
				holder.unread.setText("•••");
			else
				holder.unread.setText(String.valueOf(unread));
		} else {
			holder.unread.setVisibility(View.GONE);
		}
		
		// System conversations use a fixed avatar and clear the gender icon. Because every branch
		// sets both, and the system one drops the url a recycled row may still be loading, recycled
		// rows never keep stale icons.
		if (item.isSystem()) {
			holder.avatar.setImageUrl(null, ImageDownloader.getInstance().getImageLoader());
			holder.avatar.setImageResource(R.drawable.icon_msg_master);
			holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		else {
			// Any sex other than exactly "m", including null, gets the female icon.
			if ("m".equals(item.sex)) {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_msg_male, 0);
			} else {
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_msg_female,0);
			}
			holder.avatar.setImageUrl(item.userAvatar,ImageDownloader.getInstance().getImageLoader());
		}
		
		return convertView;
	}

	static final class ViewHolder {
		TextView name;
		TextView unread;
		TextView content;
		TextView time;
		CircleImageView avatar;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.tv_cons_name);
			unread = (TextView) view.findViewById(R.id.tv_msg_unread);
			content = (TextView) view.findViewById(R.id.tv_cons_des);
			time = (TextView) view.findViewById(R.id.tv_conv_time);
			avatar = (CircleImageView) view.findViewById(R.id.civ_msg_avatar);
		}
	}

}
