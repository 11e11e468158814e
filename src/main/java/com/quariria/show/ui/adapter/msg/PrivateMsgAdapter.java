/*
 * Backs a private-chat list with three row kinds: time-bar headers, incoming messages and outgoing
 * messages. The message list is shared state. setListData replaces it. addMessage appends to it
 * and inserts a time bar when one is due. updateMsgStatus swaps in an updated entry by message id.
 * remove drops a message together with a time bar it would leave empty. getView picks a layout for
 * each row kind and passes message rows to bindView, which sets the avatar, bubble style,
 * long-press menu and send-status indicators. Long-press and retry calls go back to the hosting
 * context, which must be a PrivateMsgActivity.
 */
package com.quariria.show.ui.adapter.msg;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.msg.MsgController.MsgStatus;
import com.quariria.show.controller.msg.MsgController.MsgType;
import com.quariria.show.core.cache.ImageDownloader;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.ui.activity.msg.PrivateMsgActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.custom.circleimage.CircleImageView;
import com.quariria.ushow.R;

import java.util.ArrayList;
import java.util.List;

public class PrivateMsgAdapter extends BaseAdapter {

	/**
	 * Must equal the number of values getItemViewType returns for real rows (0, 1 and 2), so the
	 * list hands getView only recycled views inflated for the same row kind and the getTag casts
	 * hold.
	 */
	private final int TYPE_COUNT = 3;
	private static final int TYPE_HEADER = 0;
	public static final int TYPE_BODY_INCOMING = 1;
	public static final int TYPE_BODY_OUTGOING = 2;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MsgEntity> mListData;
	private String mAvatar;
	private String mMyAvatar;
	
	public PrivateMsgAdapter(Context context) {
		super();
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		RegisterEntity registEntity = ConfigDao.getInstance().getUserInfo();
		// The current user's avatar URL is built once here and reused for every outgoing row, so
		// the stored user info and its retData must be present when the adapter is created.
		mMyAvatar = BaseController.getPicAppendUrl(registEntity.retData.url);
	}

	public void setAvatar(String avatar) {
		this.mAvatar = avatar;
	}
	
	public void setListData(List<MsgEntity> msg) {
		// The list is kept by reference, so later adds and removes here also change the caller's
		// list.
		this.mListData = msg;
		notifyDataSetChanged();
	}

	public void clear() {
		if (null != mListData) {
			// Empties the list in place rather than dropping it, so the adapter and whoever passed
			// the list in still share the same object.
			mListData.clear();
		}
	}
	
	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null instead of throwing.
		return mListData == null || position < 0 || position >= mListData.size() ? null : mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
    public int getItemViewType(int position) {
		// A position past the end reports -1, which matches no case in getView, so such a call
		// returns the convertView unchanged.
		if (position >= mListData.size()) {
			return -1;
		}
		
		MsgEntity msg = mListData.get(position);
		
		return msg.isTimeBar ? TYPE_HEADER : (msg.isSend() ? TYPE_BODY_OUTGOING
				: TYPE_BODY_INCOMING);
    }

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}
	
	public void addMessage(final MsgEntity msg) {
		if (mListData == null) {
			mListData = new ArrayList<MsgEntity>();
		}

		// The gap is measured from the newest time bar, not the newest message, so a steady stream
		// of messages still gets a new bar every two minutes. Example: a bar at 1,000,000 ms and a
		// message at 1,120,001 ms give 120,001 > 120,000, so a bar is added; at exactly 1,120,000
		// none is.
		MsgEntity latestMsg = getLatestMsgTimeBar();
		if (latestMsg == null
				|| (msg.createTimestamp - latestMsg.createTimestamp) > 2 * 60 * 1000) {
			// The bar carries the message's own timestamp and sits directly before it.
			mListData.add(createTitleMsg(msg.createTimestamp));
		}

		mListData.add(msg);
		notifyDataSetChanged();
	}
	
	private MsgEntity createTitleMsg(long curTimeMillis) {
		MsgEntity title = new MsgEntity();
		title.isTimeBar = true;
		title.createTimestamp = curTimeMillis;
		return title;
	}

	/**
	 * Scans backward from the end and returns the first time bar found, or null when the list is
	 * null or holds no bar.
	 */
	private MsgEntity getLatestMsgTimeBar() {
		if (mListData != null) {
			MsgEntity msg = null;
			for (int i = mListData.size() - 1; i >= 0; i--) {
				msg = mListData.get(i);
				if (msg.isTimeBar) {
					return msg;
				}
			}
		}
		return null;
	}
	
	public void updateMsgStatus(final MsgEntity msg) {
		if (mListData == null || msg == null) {
			return;
		}

		for (int i = 0; i < mListData.size(); i++) {
			MsgEntity m = mListData.get(i);
			// Matches on msgId only and puts the passed object in place of the first match; with
			// no match the list is unchanged but observers are still notified.
			if (m.msgId == msg.msgId) {
				mListData.set(i, msg);
				break;
			}
		}

		notifyDataSetChanged();
	}
	
	public synchronized void remove(final MsgEntity msg) {
		if (mListData == null || mListData.isEmpty() || msg == null)
			return;

		// The time bar is looked up before the message is removed, because the lookup finds the
		// message by id and reads its neighbours by index.
		MsgEntity title = getNextMsgTimeBar(msg);
		mListData.remove(msg);
		if (title != null) {
			mListData.remove(title);
		}
	}
	
	/**
	 * Returns the time bar directly above the message only when removing the message would leave
	 * that bar with nothing under it. Example: in [bar1, A, bar2, B], B is last, so bar2 is
	 * returned; A is followed by bar2, so bar1 is returned; in [bar1, A, C], removing A returns
	 * null because C still sits under bar1.
	 */
	private MsgEntity getNextMsgTimeBar(final MsgEntity currMsg) {
		if (mListData == null || currMsg == null) {
			return null;
		}

		MsgEntity msg = null;
		// Searching from the end means the newest entry with a matching id is the one examined.
		for (int i = mListData.size() - 1; i >= 0; i--) {
			msg = mListData.get(i);
			if (msg.msgId == currMsg.msgId) {
				if (i - 1 < 0) {
					return null;
				}

				MsgEntity up = mListData.get(i - 1);
				if (!up.isTimeBar) {
					return null;
				}

				if (i + 1 < mListData.size() && !mListData.get(i + 1).isTimeBar) {
					// a following msg still belongs to this time bar
					up = null;
				}

				return up;
			}
		}

		return null;
	}

	public synchronized MsgEntity getLatestMsg() {
		return mListData == null || mListData.isEmpty() ? null : mListData.get(mListData.size() - 1);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each case below dereferences msg, so positions are expected to lie within getCount.
		final MsgEntity msg = (MsgEntity) getItem(position);
		
		switch (getItemViewType(position)) {
		case TYPE_HEADER: {
			TitleHolder titleHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_message_item_title, null);
				titleHolder = new TitleHolder(convertView);
				convertView.setTag(titleHolder);
			} else {
				titleHolder = (TitleHolder) convertView.getTag();
			}
			
			titleHolder.date.setText(msg.getFormatDateTime());

			break;
		}
		case TYPE_BODY_INCOMING: {
			BodyHolder bodyHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_message_item_body_incoming, null);
				bodyHolder = new BodyHolder(convertView);
				convertView.setTag(bodyHolder);
			} else {
				bodyHolder = (BodyHolder) convertView.getTag();
			}
			
			bindView(bodyHolder, msg, position);
			// The listener is set on every bind rather than only on inflation, because a recycled
			// view must open the page of its current message's sender.
			bodyHolder.mAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					User fromUser = new User();
					fromUser.uid = msg.fromUid;
					
					Intent intent = new Intent(mContext, PersonalHomePageActivity.class);
					intent.putExtra("ismy", 0);
					intent.putExtra("userid", fromUser);
					mContext.startActivity(intent);
				}
			});
			
			break;
		}
		case TYPE_BODY_OUTGOING: {
			BodyHolder bodyHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_message_item_body_outgoing, null);
				bodyHolder = new BodyHolder(convertView);
				convertView.setTag(bodyHolder);
			} else {
				bodyHolder = (BodyHolder) convertView.getTag();
			}
			
			bindView(bodyHolder, msg, position);
			bodyHolder.mAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					User fromUser = new User();
					fromUser.uid = msg.fromUid;
					
					Intent intent = new Intent(mContext, PersonalHomePageActivity.class);
					intent.putExtra("ismy", 0);
					intent.putExtra("userid", fromUser);
					mContext.startActivity(intent);
				}
			});

			break;
		}
		}
		
		return convertView;
	}
	
	private void bindView(BodyHolder holder, final MsgEntity msg, int nPos) {
		holder.content.setText(msg.content);
		
		// Outgoing rows use the current user's avatar cached at construction; incoming rows use
		// the URL carried by the message.
		if (msg.isSend()) {
			holder.mAvatar.setImageUrl(mMyAvatar, ImageDownloader.getInstance().getImageLoader());
		} else {
			holder.mAvatar.setImageUrl(msg.senderAvatar, ImageDownloader.getInstance().getImageLoader());
		}
		
		// Every branch sets both background and text color, so a recycled view keeps no styling
		// of another type.
		switch(msg.msgType) {
		case MsgType.MSG_TYPE_GIFT:
		    if (msg.isSend()) {
		    	holder.wapper.setBackgroundResource(R.drawable.bg_msg_sys_outgoing);
		    } else {
		    	holder.wapper.setBackgroundResource(R.drawable.bg_msg_sys_incoming);
		    }
		    
		    holder.content.setTextColor(mContext.getResources().getColor(R.color.white));
			break;
		case MsgType.MSG_TYPE_PIC:
		case MsgType.MSG_TYPE_SYS:
		default:
		    if (msg.isSend()) {
		    	holder.wapper.setBackgroundResource(R.drawable.sel_bg_send_msg);
		    } else {
		    	holder.wapper.setBackgroundResource(R.drawable.sel_bg_recive_msg);
		    }
		    
		    holder.content.setTextColor(mContext.getResources().getColor(R.color.black));
			break;
		}
		
		// The menu needs this row's message, so the listener is rebound on each bind; returning
		// false leaves the long press unconsumed.
		holder.wapper.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				((PrivateMsgActivity)mContext).showPopMenu(v, msg);
				return false;
			}
		});

		// Only outgoing rows touch the progress and failed indicators; a status outside the four
		// cases leaves whatever visibility the recycled view had.
		if (msg.isSend()) {
			// send status: 1 sending, 4 resending, 2 sent, 3 failed
			switch (msg.status) {
			case MsgStatus.S_SENDING:
			case MsgStatus.S_RETRY:
				holder.progress.setVisibility(View.VISIBLE);
				holder.failed.setVisibility(View.GONE);
				break;
			case MsgStatus.S_SUCCESS:
				holder.progress.setVisibility(View.GONE);
				holder.failed.setVisibility(View.GONE);
				break;

			case MsgStatus.S_FAILED:	
				holder.progress.setVisibility(View.GONE);
				holder.failed.setVisibility(View.VISIBLE);
				break;
			}

			// Tapping the failed icon hands this exact message back to the activity to resend.
			holder.failed.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((PrivateMsgActivity)mContext).retry(msg);
				}
			});
		}
	}
	
	/**
	 * Caches the date view of a time-bar row so rebinding skips findViewById.
	 */
	static final class TitleHolder {
		TextView date;
		
		public TitleHolder(View convertView) {
			date = (TextView) convertView.findViewById(R.id.tv_date);
		}
	}
	
	/**
	 * Caches the views of an incoming or outgoing message row, so both message layouts need every
	 * id looked up here.
	 */
	static final class BodyHolder {
		CircleImageView mAvatar;
		TextView content;
		LinearLayout layouMsgBody;
		LinearLayout wapper;
		ProgressBar progress;
		ImageView failed;
		
		public BodyHolder(View convertView) {
			mAvatar = (CircleImageView) convertView.findViewById(R.id.civ_msg_avatar);
			wapper = (LinearLayout) convertView.findViewById(R.id.ll_msg_body);
			content = (TextView) convertView.findViewById(R.id.tv_msg);
			progress = (ProgressBar) convertView.findViewById(R.id.progress_circular);
			failed = (ImageView) convertView.findViewById(R.id.iv_msg_failed);
		}
	}
}
