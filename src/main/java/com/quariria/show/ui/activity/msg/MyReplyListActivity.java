/*
 * Shows replies to the user's comments in a pull-to-refresh list, with a reply panel that holds an
 * emotion edit box. onCreate wires the adapter and the refresh, touch, keyboard and click
 * listeners, clears the "ish" notice flag and loads through a new ReplyListLoader. A tapped row
 * opens its dynamic through CommentSender. The send button hands the edit text to sendText, which
 * answers the DynamicEntity held in target.
 */
package com.quariria.show.ui.activity.msg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.quariria.show.R;
import com.quariria.show.api.CommentSender;
import com.quariria.show.entity.msg.DynamicEntity;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.EmotionFragmentEditLayout;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.show.ui.helper.KeyboardWatcher;
import com.quariria.show.util.ToastUtil;

public class MyReplyListActivity extends BaseActivity implements OnItemClickListener, OnSendTextListener {
	PullToRefreshListView listView;

	ReplyAdapter adapter;

	View emptyView;

	EmotionFragmentEditLayout editLayout;

	View replyPanel;

	private CommentSender commentSender;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_reply);
		commentSender = new CommentSender();

		initTopBarForLeft("回复评论", "返回", null);

		listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		adapter = new ReplyAdapter(this, this);
		listView.setAdapter(adapter);

		emptyView = findViewById(R.id.view_firstload_empty);

		replyPanel = findViewById(R.id.panel_reply);
		editLayout = (EmotionFragmentEditLayout) findViewById(R.id.layout_edit);
		editLayout.init(false);

		listView.setOnRefreshListener(new ReplyRefreshListener(this));

		listView.setOnItemClickListener(this);
		listView.setOnTouchListener(new ReplyTouchListener(this));

		new KeyboardWatcher(findViewById(R.id.root_layout)).setListener(new ReplyKeyboardListener(this));
		// The activity handles clicks itself, and onClick reacts only to the send button.
		findViewById(R.id.button_text_send).setOnClickListener(this);

		com.quariria.show.api.notice.NoticeManager.getInstance().clearFlag("ish");
		loadReplies();
	}

	@Override
	public void onBackPressed() {
		// When the reply panel is showing, back hides it rather than closing the activity.
		if (replyPanel.isShown()) {
			replyPanel.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The entry being answered; sendText dereferences its pgid and uid, so it must be set before
	 * sending.
	 */
	DynamicEntity target;

	@Override
	public void onClick(View v) {
		// The base class sees the click first; then the send button sends whatever the edit box
		// holds.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.button_text_send: {
			sendText(editLayout.getEditText().getText().toString());
			break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DynamicEntity item = (DynamicEntity) adapter.getItem(position - 1);
		commentSender.openDynamic(item, mContext);
	}

	final void loadReplies() {
		new ReplyListLoader(this).load();
	}

	// The hint of the edit box holds the reply prefix, which is put before the typed text
	@Override
	public final void sendText(String text) {
		// The hint is read before the text is cleared; a hint "Re: " with text "hi" sends "Re:
		// hi".
		String prefix = editLayout.getEditText().getHint().toString();
		// Empty text shows a toast and sends nothing, and the panel stays open.
		if (TextUtils.isEmpty(text)) {
			ToastUtil.show(mContext, "请输入内容");
		} else {
			showLoading(null);
			replyPanel.setVisibility(View.GONE);
			editLayout.getEditText().setText("");
			// Sends target.pgid, "rtn", target.uid and the prefixed text; ReplySendCallback
			// receives this activity for the result.
			commentSender.sendComment(target.pgid, "rtn", target.uid, prefix + text,
					new ReplySendCallback(this));

		}
		// Called whether or not anything was sent.
		commentSender.rememberInput(text);
	}

}
