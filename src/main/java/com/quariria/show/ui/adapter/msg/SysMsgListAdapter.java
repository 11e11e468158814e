/*
 * Turns a list of system messages into list rows. setListData builds a new list that places a
 * made-up time-bar entry before each group of messages. getItemViewType and getView read each
 * entry's isTimeBar flag to choose the title layout or the incoming-message layout. Each layout
 * keeps its child views in a holder stored as the row's tag.
 */
package com.quariria.show.ui.adapter.msg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.controller.msg.MsgController.MsgType;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * System messages as incoming chat rows, each group of messages less than 2 minutes apart under a
 * time bar.
 */
public class SysMsgListAdapter extends BaseAdapter {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_BODY = 1;

	private Context mContext;
	private LayoutInflater mInflater;
	private List<MsgEntity> mListData = new ArrayList<MsgEntity>();

	public SysMsgListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * A null list empties the adapter.
	 */
	public void setListData(ArrayList<MsgEntity> msgs) {
		// A new list is built rather than the old one cleared, and the caller's list is only read.
		mListData = new ArrayList<MsgEntity>();
		if (msgs != null) {
			MsgEntity prev = null;
			for (MsgEntity msg : msgs) {
				// The gap is measured from the previous message, not from the first message of the
				// group, and must exceed 2 * 60 * 1000. With timestamps 0, 60000 and 200000, bars
				// go before the first message (no predecessor) and before the third (gap 140000).
				// A gap of exactly 120000 adds no bar.
				if (prev == null || msg.createTimestamp - prev.createTimestamp > 2 * 60 * 1000) {
					// The bar is a blank entity carrying only the flag and the time of the message
					// it heads.
					MsgEntity title = new MsgEntity();
					title.isTimeBar = true;
					title.createTimestamp = msg.createTimestamp;
					mListData.add(title);
				}
				mListData.add(msg);
				prev = msg;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions give null here, whereas getItemViewType and getView index the
		// list directly.
		return position < 0 || position >= mListData.size() ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return mListData.get(position).isTimeBar ? TYPE_TITLE : TYPE_BODY;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two types above, so the list only recycles a row into a position of the
		// same type and the tag casts in getView hold.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgEntity msg = mListData.get(position);
		if (msg.isTimeBar) {
			TitleHolder titleHolder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_message_item_title, null);
				titleHolder = new TitleHolder(convertView);
				convertView.setTag(titleHolder);
			} else {
				titleHolder = (TitleHolder) convertView.getTag();
			}
			titleHolder.date.setText(msg.getFormatDateTime());
			return convertView;
		}

		BodyHolder bodyHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.layout_message_item_body_incoming, null);
			bodyHolder = new BodyHolder(convertView);
			convertView.setTag(bodyHolder);
		} else {
			bodyHolder = (BodyHolder) convertView.getTag();
		}
		bodyHolder.content.setText(msg.content);
		bodyHolder.avatar.setDefaultImageResId(R.drawable.icon_msg_master);
		// A null url leaves the view on its default image, which is the system avatar set just
		// above.
		bodyHolder.avatar.setImageUrl(null, ImageDownloader.getInstance().getImageLoader());
		// The sending progress and failure marks are hidden on every bind, because rows are
		// reused.
		bodyHolder.progress.setVisibility(View.GONE);
		bodyHolder.failed.setVisibility(View.GONE);
		// Gift messages get a different bubble and white text. Both branches set the background
		// and the colour, so a reused row keeps nothing from its last item.
		if (msg.msgType == MsgType.MSG_TYPE_GIFT) {
			bodyHolder.wapper.setBackgroundResource(R.drawable.bg_msg_sys_incoming);
			bodyHolder.content.setTextColor(mContext.getResources().getColor(R.color.white));
		} else {
			bodyHolder.wapper.setBackgroundResource(R.drawable.sel_bg_recive_msg);
			bodyHolder.content.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		return convertView;
	}

	static final class TitleHolder {
		TextView date;

		public TitleHolder(View convertView) {
			date = (TextView) convertView.findViewById(R.id.tv_date);
		}
	}

	static final class BodyHolder {
		NetworkImageView avatar;
		TextView content;
		LinearLayout wapper;
		ProgressBar progress;
		ImageView failed;

		public BodyHolder(View convertView) {
			avatar = (NetworkImageView) convertView.findViewById(R.id.civ_msg_avatar);
			wapper = (LinearLayout) convertView.findViewById(R.id.ll_msg_body);
			content = (TextView) convertView.findViewById(R.id.tv_msg);
			progress = (ProgressBar) convertView.findViewById(R.id.progress_circular);
			failed = (ImageView) convertView.findViewById(R.id.iv_msg_failed);
		}
	}
}
