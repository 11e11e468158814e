/*
 * Shows a private conversation with one user, whose id, name and avatar come from intent extras,
 * and sends text messages to that user through the shared MsgController. Stored messages are
 * loaded once by a background task into the adapter. After that, the list changes only through
 * onMsgChanged, which the controller reaches because the activity registers as its listener. A
 * popup offers delete and copy for the message passed to showPopMenu. Leaving the screen
 * unregisters the listener, marks the conversation read and posts an UnreadMsgEvent.
 */
package com.quariria.show.ui.activity.msg;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.core.umeng.StatWrapper;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.adapter.msg.PrivateMsgAdapter;
import com.quariria.show.ui.event.RefreshMsgEvent;
import com.quariria.show.ui.event.UnreadMsgEvent;
import com.quariria.show.util.PixelUtil;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class PrivateMsgActivity extends BaseActivity implements MsgController.IMsgChangeListener {
	private ListView mListView;
	private PrivateMsgAdapter mAdapter;
	private EditText mEtMsg;
	private String mFromUserName;
	private String mFromUserAvatar;
	private long mFromUserId;
	private PopupWindow mPopupWindow;
	private MsgEntity mCurrMsg;
	private MsgController mMsgController;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_private_conversation);
		mMsgController = MsgController.getInstance();
		mFromUserName = getIntent().getStringExtra("from_user_name");
		mFromUserAvatar = getIntent().getStringExtra("from_user_avatar");
		mFromUserId = getIntent().getLongExtra("from_user_id", -1);
		// initView must run before initListener, because onMsgChanged writes to mAdapter as soon
		// as the listener is registered.
		initView();
		initListener();
		initData();
	}

	private void initData() {
		loadData();
	}

	private void initView() {
		initTopBarForLeft(mFromUserName,"返回",null);
		mListView = (ListView) findViewById(R.id.lv_msg_list);
		mAdapter = new PrivateMsgAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mEtMsg = (EditText) findViewById(R.id.et_msg);
	}

	private void initListener() {
		mMsgController.registerMsgListener(this);
		findViewById(R.id.btn_msg_send).setOnClickListener(this);
	}

	private void loadData() {
		SimpleTask<ArrayList<MsgEntity>> simple = new SimpleTask<ArrayList<MsgEntity>>() {

			@Override
			protected ArrayList<MsgEntity> doInBackground() {
				return mMsgController.getPrivateMsgList(mFromUserId);
			}

			@Override
			protected void onPostExecute(ArrayList<MsgEntity> result) {
				mAdapter.setListData(result);
			}
		};
		simple.execute();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_msg_send:
			StatWrapper.onEvent(this, "mesg_num");
			sendTxtMsg();
			break;
		// The activity is also the click listener for the popup's two items, so their clicks
		// arrive here alongside the send button's.
		case R.id.tv_msg_pop_del:
			dismissPop();
			removeCurrMsg();
			break;
		case R.id.tv_msg_pop_copy:
			dismissPop();
			if (mCurrMsg != null) {
				setClipboard(mCurrMsg.content);
				ToastUtil.showLongToast(mContext, "已复制");
			}
			break;
		default:
			break;
		}
	}

	private void removeCurrMsg() {
		if (mCurrMsg != null) {
			mAdapter.remove(mCurrMsg);
			mAdapter.notifyDataSetChanged();
			mMsgController.delete(mCurrMsg);
			mCurrMsg = null;
		}
		// Runs even when no message was selected, passing the controller the adapter's newest
		// remaining message for this user.
		mMsgController.onDeleteMsg(mFromUserId, mAdapter.getLatestMsg());
	}

	@SuppressLint("NewApi")
	public void setClipboard(String text) {
		if (!TextUtils.isEmpty(text)) {
			// Before Honeycomb only the text-based android.text.ClipboardManager exists; later
			// versions store a ClipData with an empty label. Null or empty text leaves the
			// clipboard untouched.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("", text);
				clipboard.setPrimaryClip(clip);
			}
		}
	}

	private void sendTxtMsg() {
		String msg = mEtMsg.getText().toString();
		if (TextUtils.isEmpty(msg)) {
			ToastUtil.showLongToast(mContext, "请输入内容");
		} else {
			// The list is not changed here, only when the controller reports the message through
			// onMsgChanged. The input is cleared afterwards whether or not anything was sent.
			mMsgController.sendTxtMsg(msg, mFromUserId, mFromUserName, MsgController.MsgType.MSG_TYPE_TXT, mFromUserAvatar);
		}
		clearEditCache();
	}

	public void retry(MsgEntity msg) {
		// With status S_RETRY, a report of this entity in onMsgChanged goes to updateMsgStatus
		// rather than addMessage.
		msg.status = MsgController.MsgStatus.S_RETRY;
		mMsgController.sendTxtMsg(msg);
	}

	private void clearEditCache() {
		if (mEtMsg != null) {
			mEtMsg.setText("");
		}
	}

	public void showPopMenu(View view, MsgEntity msg) {
		// The target is stored before showing, so delete and copy act on the message from the most
		// recent call; the popup view is built only on first use.
		mCurrMsg = msg;
		if (mPopupWindow == null) {
			View menuLayout = getLayoutInflater().inflate(R.layout.layout_msg_pop_dialog, null);
			mPopupWindow = new PopupWindow(menuLayout, PixelUtil.dp2px(120),
					PixelUtil.dp2px(35));
			menuLayout.findViewById(R.id.tv_msg_pop_del).setOnClickListener(
					this);
			menuLayout
					.findViewById(R.id.tv_msg_pop_copy)
					.setOnClickListener(this);

			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(false);
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		}
		showAtLocation(view, mPopupWindow);
	}

	private void showAtLocation(View view, PopupWindow pop) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Centres the popup horizontally over the view and places it 10 px above it. Example: a
		// view at x 100, y 500 and 300 px wide, with a popup 240 px wide and 70 px high, gives
		// offx 30 and offy 80, so the popup shows at (130, 420).
		int offx = view.getWidth() / 2 - pop.getWidth() / 2;
		int offy = pop.getHeight() + 10;
		pop.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + offx,
				location[1] - offy);
	}

	@Override
	public void onMsgChanged(MsgEntity msg) {
		// Only messages for which isNeedShow(mFromUserId) holds are applied; statuses not listed
		// in the switch are ignored.
		if (msg != null && msg.isNeedShow(mFromUserId)) {
			switch (msg.status) {
			case MsgController.MsgStatus.S_SUCCESS:
			case MsgController.MsgStatus.S_FAILED:
			case MsgController.MsgStatus.S_RETRY:
				mAdapter.updateMsgStatus(msg);
				break;
			case MsgController.MsgStatus.S_SENDING:
			case MsgController.MsgStatus.S_UNREAD:
			case MsgController.MsgStatus.S_READED:
				mAdapter.addMessage(msg);
				break;
			}
		}
	}

	private void dismissPop() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// RefreshMsgEvent is posted only for the Back key, while the steps in onDestroy run
		// however the activity ends.
		post(new RefreshMsgEvent());
	}

	@Override
	protected void onDestroy() {
		mMsgController.unregisterMsgListener(this);
		mMsgController.markeAllMsgReaded(mFromUserId);
		post(new UnreadMsgEvent());
		super.onDestroy();
	}
}
