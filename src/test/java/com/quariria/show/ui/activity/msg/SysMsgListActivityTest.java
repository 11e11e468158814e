/*
 * Checks that system messages seeded on the test server reach MainActivity as one conversation
 * after the fetch alarm fires. It then opens SysMsgListActivity from that row, checks the messages
 * are listed in send order, and checks the badge clears once they are read and the list is closed.
 */
package com.quariria.show.ui.activity.msg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class SysMsgListActivityTest extends MsgTestBase {

	@Test
	public void readSystemMessages() throws Exception {
		RegisterEntity me = register("阿甲", "13800000001");
		logIn(me);
		// Two system messages are stored before MainActivity starts.
		server.systemMessage(me.retData.uid, "欢迎使用");
		server.systemMessage(me.retData.uid, "今晚维护");
		ActivityController<MainActivity> mainControl = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mainControl.get();

		// the repeating alarm set at start has the messages fetched
		fireFetchAlarm();
		main.findViewById(R.id.btn_main_msg).performClick();
		ListView convs = (ListView) main.findViewById(R.id.lv_msg_list);
		TextView badge = (TextView) main.findViewById(R.id.tv_main_msg_count);
		// Both arrive as one conversation with a badge of 2, and its preview is the later message.
		waitFor(() -> convs.getChildCount() == 1 && "2".equals(badge.getText().toString()));
		assertEquals("系统消息", ((TextView) convs.getChildAt(0).findViewById(R.id.tv_cons_name)).getText().toString());
		assertEquals("今晚维护", ((TextView) convs.getChildAt(0).findViewById(R.id.tv_cons_des)).getText().toString());

		convs.performItemClick(convs.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// Clicking the row starts SysMsgListActivity, which is then built from that Intent.
		assertEquals(SysMsgListActivity.class.getName(), open.getComponent().getClassName());
		mainControl.pause().stop();
		ActivityController<SysMsgListActivity> control = Robolectric.buildActivity(SysMsgListActivity.class, open).setup();
		// The pull-to-refresh wrapper holds the real ListView.
		ListView list = ((PullToRefreshListView) control.get().findViewById(R.id.lv_msg_list)).getRefreshableView();
		waitFor(() -> texts(list.getAdapter()).size() == 2);
		assertEquals("[欢迎使用, 今晚维护]", texts(list.getAdapter()).toString());

		// back: the list pauses, MainActivity comes back, then the list is destroyed
		control.pause();
		mainControl.restart().start().resume();
		control.stop().destroy();
		// Once the list has been seen and closed, the badge hides.
		waitFor(() -> !badge.isShown());
	}

	/**
	 * Collects only MsgEntity items that are not time bars, in adapter order.
	 */
	private static List<String> texts(ListAdapter adapter) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof MsgEntity && !((MsgEntity) item).isTimeBar) {
				texts.add(((MsgEntity) item).content);
			}
		}
		return texts;
	}
}
