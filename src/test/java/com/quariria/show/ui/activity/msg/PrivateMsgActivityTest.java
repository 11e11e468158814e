/*
 * Drives the private chat screen end to end under Robolectric. Users are registered and logged in.
 * Messages are sent either through the chat UI or directly as the other user. Results are checked
 * in three places: the chat's list, MainActivity's conversation list and badge, and the lists
 * stored by MsgController and ConversationController. Incoming messages only show up once the
 * fetch service started by MainActivity is driven, either by firing its alarm or by delivering
 * restarts inside a waitFor poll. Activity controllers are moved through their lifecycle in
 * back-press order, because the unread counts checked here change only on those transitions.
 */
package com.quariria.show.ui.activity.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.msg.ConversationController;
import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.controller.user.BlackController;
import com.quariria.show.core.service.SService;
import com.quariria.show.entity.RetRowsEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.msg.ConversationEntity;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.entity.msg.ServerMsgEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.util.MsgIdCreator;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PrivateMsgActivityTest extends MsgTestBase {

	@Test
	public void chatPrivatelyWithAnotherUser() throws Exception {
		// Both users exist before the first one logs in. The second user's id is what the home
		// page and the chat are opened with.
		RegisterEntity me = register("阿甲", "13800000001");
		RegisterEntity other = register("阿乙", "13800000002");
		logIn(me);

		// write from the other user's page
		Intent page = new Intent().putExtra("ismy", 0).putExtra("userid", other.retData);
		PersonalHomePageActivity home = Robolectric.buildActivity(PersonalHomePageActivity.class, page).setup().get();
		// The chat is not built directly: the discuss button on the other user's page starts it,
		// and the Intent that button started is then built into a PrivateMsgActivity.
		home.findViewById(R.id.btn_discuss).performClick();
		ActivityController<PrivateMsgActivity> chatControl = Robolectric.buildActivity(PrivateMsgActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		PrivateMsgActivity chat = chatControl.get();
		((EditText) chat.findViewById(R.id.et_msg)).setText("你好");
		chat.findViewById(R.id.btn_msg_send).performClick();
		// Sending is asynchronous, so the poll waits for exactly one row whose status has reached
		// S_SUCCESS instead of checking right after the click.
		waitFor(() -> messages(chat).size() == 1 && messages(chat).get(0).status == MsgController.MsgStatus.S_SUCCESS);
		assertEquals("你好", messages(chat).get(0).content);
		// The chat is fully destroyed before the replies arrive, so they count as unread and raise
		// the badge.
		chatControl.pause().stop().destroy();

		// the replies come in through the fetch MainActivity's service sets going
		sendAs(other, me.retData.uid, "在吗", me);
		sendAs(other, me.retData.uid, "回我", me);
		ActivityController<MainActivity> mainControl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainControl.get();
		// The service MainActivity started is taken and set fetching. Each poll below delivers
		// restarts to it before reading the badge, so the service is run again between checks.
		SService service = startFetchService(startedService(SService.class));
		TextView badge = (TextView) main.findViewById(R.id.tv_main_msg_count);
		waitFor(() -> {
			deliverRestarts(service);
			return badge.getText().toString().equals("2");
		});
		assertTrue(badge.isShown());
		main.findViewById(R.id.btn_main_msg).performClick();
		ListView convs = (ListView) main.findViewById(R.id.lv_msg_list);
		waitFor(() -> convs.getChildCount() == 1);
		assertEquals("回我", ((TextView) convs.getChildAt(0).findViewById(R.id.tv_cons_des)).getText().toString());
		// One conversation shows the later reply as its preview and 2 unread; the message sent
		// earlier from the chat is not counted.
		assertEquals("2", ((TextView) convs.getChildAt(0).findViewById(R.id.tv_msg_unread)).getText().toString());

		// the conversation holds each message once; copy one, delete another
		convs.performItemClick(convs.getChildAt(0), 0, 0);
		// MainActivity is paused and stopped as it would be under the opened chat, and is kept so
		// it can be restarted later.
		mainControl.pause().stop();
		chatControl = Robolectric.buildActivity(PrivateMsgActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		PrivateMsgActivity chat2 = chatControl.get();
		// Exactly three rows: the first message and the two fetched replies appear once each, in
		// send order.
		waitFor(() -> messages(chat2).size() == 3);
		assertEquals("[你好, 在吗, 回我]", contents(messages(chat2)).toString());
		rowOf(chat2, "在吗").findViewById(R.id.ll_msg_body).performLongClick();
		// Long-pressing a message body opens a popup with copy and delete, taken here as the
		// application's latest popup window.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_msg_pop_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat2.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the row's text on the clipboard as the first item of the primary clip.
		assertEquals("在吗", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		rowOf(chat2, "回我").findViewById(R.id.ll_msg_body).performLongClick();
		// The window captured after the first long press is clicked again here rather than fetched
		// anew.
		pop.getContentView().findViewById(R.id.tv_msg_pop_del).performClick();
		assertEquals("[你好, 在吗]", contents(messages(chat2)).toString());
		// The delete reaches MsgController's stored list for this user, not only the adapter.
		assertEquals("[你好, 在吗]", contents(MsgController.getInstance().getPrivateMsgList(other.retData.uid)).toString());
		chatControl.pause();
		// Lifecycle calls follow a back press: the chat pauses, MainActivity restarts and resumes,
		// and only then is the chat stopped and destroyed.
		mainControl.restart().start().resume();
		chatControl.stop().destroy();
		// With everything read the badge hides. The preview falls back to the latest remaining
		// message, because the last one was deleted.
		waitFor(() -> !badge.isShown());
		assertEquals("在吗", ((TextView) convs.getChildAt(0).findViewById(R.id.tv_cons_des)).getText().toString());

		// swipe the row left and tap its delete button
		swipeDelete(convs, 0);
		// Removing the only conversation empties the adapter and shows the empty view. It also
		// leaves getConvsList null rather than empty, and clears that user's stored messages.
		waitFor(() -> convs.getAdapter().getCount() == 0);
		assertTrue(main.findViewById(R.id.ll_empty_msg_list).isShown());
		assertNull(ConversationController.getInstance().getConvsList());
		assertEquals("[]", contents(MsgController.getInstance().getPrivateMsgList(other.retData.uid)).toString());
	}

	@Test
	public void refusedMessageFailsAndIsResentOnce() throws Exception {
		RegisterEntity me = register("阿甲", "13800000001");
		RegisterEntity other = register("阿乙", "13800000002");
		logIn(me);
		// The other user blocks this one, so the send below is refused. call hands the lambda a
		// callback and returns what it delivers, as the offline fetch below relies on.
		call(cb -> BlackController.getInstance().setBlack(other.retData.uid, me.retData.uid, cb));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PrivateMsgActivity.class).putExtra("from_user_name", "阿乙")
				.putExtra("from_user_id", other.retData.uid).putExtra("from_user_avatar", BaseController.getPicAppendUrl(""));
		PrivateMsgActivity chat = Robolectric.buildActivity(PrivateMsgActivity.class, open).setup().get();

		// nothing typed: nothing sent
		chat.findViewById(R.id.btn_msg_send).performClick();
		// An empty field only shows a toast, and no row is added.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, messages(chat).size());

		((EditText) chat.findViewById(R.id.et_msg)).setText("在吗");
		chat.findViewById(R.id.btn_msg_send).performClick();
		// A refused send keeps its row and marks it S_FAILED; once the row is laid out it shows
		// the failed icon.
		waitFor(() -> messages(chat).size() == 1 && messages(chat).get(0).status == MsgController.MsgStatus.S_FAILED);
		waitFor(() -> rowOf(chat, "在吗").findViewById(R.id.iv_msg_failed).isShown());
		assertEquals(MsgController.MsgStatus.S_FAILED, MsgController.getInstance().getPrivateMsgList(other.retData.uid).get(1).status);

		// unblocked, the failed mark resends the same message
		call(cb -> BlackController.getInstance().unBlack(other.retData.uid, me.retData.uid, cb));
		// Tapping the failed icon resends the same message instead of adding a new one, so the
		// chat still holds one entry after it succeeds.
		rowOf(chat, "在吗").findViewById(R.id.iv_msg_failed).performClick();
		waitFor(() -> messages(chat).get(0).status == MsgController.MsgStatus.S_SUCCESS);
		waitFor(() -> !rowOf(chat, "在吗").findViewById(R.id.iv_msg_failed).isShown());
		assertEquals(1, messages(chat).size());
		assertEquals("[在吗]", contents(MsgController.getInstance().getPrivateMsgList(other.retData.uid)).toString());
		// Logged in as the recipient, the offline fetch returns exactly one message, so only the
		// resend was delivered.
		logIn(other);
		@SuppressWarnings("unchecked")
		RetRowsEntity<ServerMsgEntity> delivered = (RetRowsEntity<ServerMsgEntity>) call(cb -> MsgController.getInstance().reqOfflineMsg(cb));
		assertEquals(1, delivered.rows.size());
		assertEquals("在吗", delivered.rows.get(0).message);
	}

	@Test
	public void offlineFetchStoresEachMessageOnce() throws Exception {
		RegisterEntity me = register("阿甲", "13800000001");
		RegisterEntity other = register("阿乙", "13800000002");
		logIn(me);
		// One message waits before MainActivity starts, and firing the fetch alarm brings it in as
		// a single unread.
		sendAs(other, me.retData.uid, "一", me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SService service = startFetchService(startedService(SService.class));
		fireFetchAlarm();
		waitFor(() -> ConversationController.getInstance().getAllUnreadMsgNum() == 1);

		// a chat left open shows what arrives while it is open, once, whichever way it was fetched
		Intent open = new Intent(main, PrivateMsgActivity.class).putExtra("from_user_name", "阿乙")
				.putExtra("from_user_id", other.retData.uid);
		ActivityController<PrivateMsgActivity> chatControl = Robolectric.buildActivity(PrivateMsgActivity.class, open).setup();
		PrivateMsgActivity chat = chatControl.get();
		// The open chat first shows the message already stored.
		waitFor(() -> messages(chat).size() == 1);
		sendAs(other, me.retData.uid, "二", me);
		sendAs(other, me.retData.uid, "三", me);
		// Two more messages arrive while the chat stays open, fetched by the alarm and the service
		// restarts together. Each must appear once in the chat and once in the stored list.
		fireFetchAlarm();
		waitFor(() -> {
			deliverRestarts(service);
			return messages(chat).size() == 3;
		});
		assertEquals("[一, 二, 三]", contents(messages(chat)).toString());
		assertEquals("[一, 二, 三]", contents(MsgController.getInstance().getPrivateMsgList(other.retData.uid)).toString());
		ConversationEntity conv = ConversationController.getInstance().getConversation(other.retData.uid);
		assertEquals("三", conv.latestMsgStr);
		// While the chat is open, the conversation still counts all three as unread; only closing
		// the chat brings the total to 0.
		assertEquals(3, conv.unreadCount);
		chatControl.pause().stop().destroy();
		assertEquals(0, ConversationController.getInstance().getAllUnreadMsgNum());
	}


	@Test
	public void aMessageShownWhereAGiftNoticeWasKeepsThePlainStyle() throws Exception {
		RegisterEntity me = register("阿甲", "13800000001");
		RegisterEntity other = register("阿乙", "13800000002");
		logIn(me);
		sendAs(other, me, "我会告诉你我送了1个 小白 给你吗", MsgController.MsgType.MSG_TYPE_GIFT); // the gift shop's notice
		// A second message, sent with the picture type, follows the gift notice.
		sendAs(other, me, "收到了吗", MsgController.MsgType.MSG_TYPE_PIC);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		startFetchService(startedService(SService.class));
		fireFetchAlarm();
		// Both fetched messages are unread before the chat is opened.
		waitFor(() -> ConversationController.getInstance().getAllUnreadMsgNum() == 2);

		Intent open = new Intent(main, PrivateMsgActivity.class).putExtra("from_user_name", "阿乙")
				.putExtra("from_user_id", other.retData.uid);
		PrivateMsgActivity chat = Robolectric.buildActivity(PrivateMsgActivity.class, open).setup().get();
		waitFor(() -> messages(chat).size() == 2);
		// The gift notice is deleted through the long-press popup, so the next message's row takes
		// its place.
		rowOf(chat, "我会告诉你我送了1个 小白 给你吗").findViewById(R.id.ll_msg_body).performLongClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.tv_msg_pop_del).performClick();
		// Runs the main looper's pending work so the list is laid out again before the colour is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// The remaining row's text must be black: it must not keep the styling of the gift row it
		// replaced.
		assertEquals(chat.getResources().getColor(R.color.black),
				((TextView) rowOf(chat, "收到了吗").findViewById(R.id.tv_msg)).getCurrentTextColor());
	}

	/** from sends text of the given message type to me, then the logged-in user is me again. */
	private static void sendAs(RegisterEntity from, RegisterEntity me, String text, int type) throws Exception {
		// Sends as from, with a fresh id made from the sender's uid.
		logIn(from);
		String id = String.valueOf(MsgIdCreator.createMsgId(from.retData.uid));
		// The finally block logs me back in even when the send throws, so later steps never run as
		// the sender.
		try {
			call(cb -> MsgController.getInstance().reqSendMsg(String.valueOf(me.retData.uid), text, id, type, cb));
		} finally {
			logIn(me);
		}
	}


	/** The messages the chat shows, time bars left out. */
	private static List<MsgEntity> messages(PrivateMsgActivity chat) {
		// Reads the adapter's items rather than laid-out children, so rows off screen are counted
		// too; time bars are removed afterwards.
		ListView list = (ListView) chat.findViewById(R.id.lv_msg_list);
		List<MsgEntity> shown = new ArrayList<MsgEntity>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add((MsgEntity) list.getAdapter().getItem(i));
		}
		return withoutTimeBars(shown);
	}

	private static List<MsgEntity> withoutTimeBars(List<MsgEntity> msgs) {
		// Keeps the order and drops only entries flagged as time bars.
		List<MsgEntity> kept = new ArrayList<MsgEntity>();
		for (MsgEntity m : msgs) {
			if (!m.isTimeBar) {
				kept.add(m);
			}
		}
		return kept;
	}

	private static List<String> contents(List<MsgEntity> msgs) {
		List<String> texts = new ArrayList<String>();
		// Time bars are filtered again because callers also pass raw lists from MsgController, not
		// only the output of messages().
		for (MsgEntity m : withoutTimeBars(msgs)) {
			texts.add(m.content);
		}
		return texts;
	}

	private static View rowOf(PrivateMsgActivity chat, String content) {
		ListView list = (ListView) chat.findViewById(R.id.lv_msg_list);
		// Only laid-out children are searched, so the row must be on screen. Children without a
		// tv_msg view are skipped, and the first matching row is returned.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_msg);
			if (text != null && content.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		// A missing row fails the test with its text in the message.
		throw new AssertionError("no row " + content);
	}
}
