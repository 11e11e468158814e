/*
 * Checks the message tab's conversation list as fetches arrive: the order, the latest text and the
 * unread count of each row, and what a swipe-delete removes. Messages are put on the server as
 * system messages or through sendAs, and fireFetchAlarm makes the app fetch them. Because
 * ConfigDao holds a single logged-in user, the second test switches accounts with logIn to show
 * that two accounts on one phone keep separate conversations with the same peer.
 */
package com.quariria.show.ui.activity.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.show.controller.msg.ConversationController;
import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.msg.ConversationEntity;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ConversationListTest extends MsgTestBase {

	@Test
	public void newestConversationFirstAndSwipeDeletesTheRowSwiped() throws Exception {
		RegisterEntity me = register("阿甲", "13800000001");
		RegisterEntity other = register("阿乙", "13800000002");
		logIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_msg).performClick();
		ListView convs = (ListView) main.findViewById(R.id.lv_msg_list);
		server.systemMessage(me.retData.uid, "欢迎");
		fireFetchAlarm();
		waitFor(() -> rows(convs).size() == 1);
		sendAs(other, me.retData.uid, "在吗", me);
		fireFetchAlarm();
		waitFor(() -> rows(convs).size() == 2);
		// Each row reads as name, latest text, unread count; the peer's newer conversation is
		// listed above the system one.
		assertEquals("[阿乙 在吗 1, 系统消息 欢迎 1]", rows(convs).toString());

		// a new message moves its conversation to the top
		server.systemMessage(me.retData.uid, "维护");
		fireFetchAlarm();
		waitFor(() -> rows(convs).get(0).startsWith("系统消息"));
		// The second system message raises that conversation's unread count to 2 and moves it back
		// to the top.
		assertEquals("[系统消息 维护 2, 阿乙 在吗 1]", rows(convs).toString());

		// the swiped row goes, with its messages
		swipeDelete(convs, 1);
		waitFor(() -> rows(convs).size() == 1);
		assertEquals("[系统消息 维护 2]", rows(convs).toString());
		assertNull(ConversationController.getInstance().getConversation(other.retData.uid));

		// their next message starts the conversation afresh
		sendAs(other, me.retData.uid, "还在吗", me);
		fireFetchAlarm();
		waitFor(() -> rows(convs).size() == 2);
		assertEquals("[阿乙 还在吗 1, 系统消息 维护 2]", rows(convs).toString());
		List<String> kept = new ArrayList<String>();
		// Time bars are entries in the message list too, so they are skipped to leave only message
		// texts; the old message must be gone.
		for (MsgEntity m : MsgController.getInstance().getPrivateMsgList(other.retData.uid)) {
			if (!m.isTimeBar) {
				kept.add(m.content);
			}
		}
		assertEquals("[还在吗]", kept.toString());
	}

	@Test
	public void twoAccountsOnOnePhoneKeepTheirOwnConversationsWithTheSamePeer() throws Exception {
		RegisterEntity me = register("阿甲", "13800000001");
		RegisterEntity second = register("阿丙", "13800000003");
		RegisterEntity other = register("阿乙", "13800000002");
		logIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_msg).performClick();
		ListView convs = (ListView) main.findViewById(R.id.lv_msg_list);
		sendAs(other, me.retData.uid, "在吗", me);
		fireFetchAlarm();
		waitFor(() -> rows(convs).size() == 1);

		// a second account on this phone hears from the same peer twice, then swipes that conversation away
		logIn(second);
		sendAs(other, second.retData.uid, "你好", second);
		fireFetchAlarm();
		waitFor(() -> rows(convs).get(0).startsWith("阿乙 你好"));
		sendAs(other, second.retData.uid, "再见", second);
		fireFetchAlarm();
		waitFor(() -> rows(convs).get(0).startsWith("阿乙 再见"));
		assertMineKept(me, other);
		// assertMineKept leaves the first account logged in, so the second account is restored
		// before the swipe.
		logIn(second);
		swipeDelete(convs, 0);
		// The second account's only conversation is removed, so the list is empty, while the first
		// account's copy still holds its first message.
		waitFor(() -> convs.getAdapter().getCount() == 0);
		assertMineKept(me, other);
	}

	/** The first account's conversation with the peer is still its own, as it was. */
	private static void assertMineKept(RegisterEntity me, RegisterEntity other) {
		logIn(me);
		ConversationEntity mine = ConversationController.getInstance().getConversation(other.retData.uid);
		assertNotNull(mine);
		assertEquals("在吗", mine.latestMsgStr);
	}

	/** "name latest unread" of each row shown. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, R.id.tv_cons_name) + " " + text(row, R.id.tv_cons_des) + " " + text(row, R.id.tv_msg_unread));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

}
