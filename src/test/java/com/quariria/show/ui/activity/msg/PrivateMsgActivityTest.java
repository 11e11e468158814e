package com.quariria.show.ui.activity.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quariria.show.controller.msg.ConversationController;
import com.quariria.show.controller.msg.MsgController;
import com.quariria.show.core.service.SService;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.msg.ConversationEntity;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class PrivateMsgActivityTest extends MsgTestBase {

	@Test
	public void chatPrivatelyWithAnotherUser() throws Exception {
		final RegisterEntity me = register("阿甲", "13800000001");
		final RegisterEntity other = register("阿乙", "13800000002");
		logIn(me);

		// send from the other user's page
		Intent page = new Intent().putExtra("ismy", 0).putExtra("userid", other.retData);
		PersonalHomePageActivity home = Robolectric.buildActivity(PersonalHomePageActivity.class, page).setup().get();
		home.findViewById(R.id.btn_discuss).performClick();
		ActivityController<PrivateMsgActivity> chatControl = Robolectric.buildActivity(PrivateMsgActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		final PrivateMsgActivity chat = chatControl.get();
		((EditText) chat.findViewById(R.id.et_msg)).setText("你好");
		chat.findViewById(R.id.btn_msg_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				List<MsgEntity> shown = messages(chat);
				return shown.size() == 1 && shown.get(0).status == MsgController.MsgStatus.S_SUCCESS;
			}
		});
		assertEquals("你好", messages(chat).get(0).content);
		chatControl.pause().stop().destroy();

		// their replies come in through the fetch MainActivity's service sets going
		sendAs(other, me.retData.uid, "在吗", me);
		sendAs(other, me.retData.uid, "回我", me);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(SService.class.getName(), start.getComponent().getClassName());
		final SService service = Robolectric.buildService(SService.class, start).create().startCommand(0, 1).get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent tick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
				if (tick != null) {
					service.onStartCommand(tick, 0, 2);
				}
				return ((TextView) main.findViewById(R.id.tv_main_msg_count)).getText().toString().equals("2");
			}
		});
		assertTrue(main.findViewById(R.id.tv_main_msg_count).isShown());
		main.findViewById(R.id.btn_main_msg).performClick();
		final ListView convs = (ListView) main.findViewById(R.id.lv_msg_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return convs.getAdapter().getCount() == 1 && convs.getChildCount() == 1;
			}
		});
		ConversationEntity conv = (ConversationEntity) convs.getAdapter().getItem(0);
		assertEquals("回我", conv.latestMsgStr);
		assertEquals("2", ((TextView) convs.getChildAt(0).findViewById(R.id.tv_msg_unread)).getText().toString());

		// the conversation shows each message once; copy one and delete another
		convs.performItemClick(convs.getChildAt(0), 0, 0);
		chatControl = Robolectric.buildActivity(PrivateMsgActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		final PrivateMsgActivity chat2 = chatControl.get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return messages(chat2).size() == 3;
			}
		});
		assertEquals("在吗", messages(chat2).get(1).content);
		rowOf(chat2, "在吗").findViewById(R.id.ll_msg_body).performLongClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.tv_msg_pop_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) chat2.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("在吗", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		rowOf(chat2, "回我").findViewById(R.id.ll_msg_body).performLongClick();
		pop.getContentView().findViewById(R.id.tv_msg_pop_del).performClick();
		assertEquals(2, messages(chat2).size());
		assertEquals(2, contents(MsgController.getInstance().getPrivateMsgList(other.retData.uid)).size());
		chatControl.pause().stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !main.findViewById(R.id.tv_main_msg_count).isShown();
			}
		});
		assertEquals("在吗", ConversationController.getInstance().getConversation(other.retData.uid).latestMsgStr);

		// swipe the row left and tap its delete button
		View row = convs.getChildAt(0);
		swipeLeft(convs, row);
		View delete = ((ViewGroup) ((ViewGroup) row).getChildAt(0)).getChildAt(0);
		delete.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return convs.getAdapter().getCount() == 0 && main.findViewById(R.id.ll_empty_msg_list).isShown();
			}
		});
		assertEquals(null, ConversationController.getInstance().getConvsList());
	}

	private static void swipeLeft(ListView list, View row) {
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
	}

	private static List<MsgEntity> messages(PrivateMsgActivity chat) {
		ListView list = (ListView) chat.findViewById(R.id.lv_msg_list);
		List<MsgEntity> shown = new ArrayList<MsgEntity>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			MsgEntity m = (MsgEntity) list.getAdapter().getItem(i);
			if (!m.isTimeBar) {
				shown.add(m);
			}
		}
		return shown;
	}

	private static List<String> contents(List<MsgEntity> msgs) {
		List<String> texts = new ArrayList<String>();
		for (MsgEntity m : msgs) {
			if (!m.isTimeBar) {
				texts.add(m.content);
			}
		}
		return texts;
	}

	private static View rowOf(PrivateMsgActivity chat, String content) {
		ListView list = (ListView) chat.findViewById(R.id.lv_msg_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_msg);
			if (text != null && content.equals(text.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + content);
	}
}
