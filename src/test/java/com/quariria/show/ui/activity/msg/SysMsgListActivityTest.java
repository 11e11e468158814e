package com.quariria.show.ui.activity.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quariria.show.core.schedule.CommonIntentService;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.msg.ConversationEntity;
import com.quariria.show.entity.msg.MsgEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class SysMsgListActivityTest extends MsgTestBase {

	@Test
	public void readSystemMessages() throws Exception {
		RegisterEntity me = register("阿甲", "13800000001");
		logIn(me);
		server.systemMessage(me.retData.uid, "欢迎使用");
		server.systemMessage(me.retData.uid, "今晚维护");
		ActivityController<MainActivity> mainControl = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = mainControl.get();

		// the repeating alarm set at start reaches CommonIntentService, which fetches
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		alarm.operation.send();
		shadowOf(main.getMainLooper()).idle();
		Intent handOn = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (i.getComponent().getClassName().equals(CommonIntentService.class.getName())) {
				handOn = i;
			}
		}
		Robolectric.buildService(CommonIntentService.class, handOn).create().startCommand(0, 1);
		main.findViewById(R.id.btn_main_msg).performClick();
		final ListView convs = (ListView) main.findViewById(R.id.lv_msg_list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return convs.getChildCount() == 1
						&& "2".equals(((TextView) main.findViewById(R.id.tv_main_msg_count)).getText().toString());
			}
		});
		assertEquals("系统消息", ((TextView) convs.getChildAt(0).findViewById(R.id.tv_cons_name)).getText().toString());
		assertEquals("今晚维护", ((ConversationEntity) convs.getAdapter().getItem(0)).latestMsgStr);

		convs.performItemClick(convs.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(SysMsgListActivity.class.getName(), open.getComponent().getClassName());
		mainControl.pause().stop();
		ActivityController<SysMsgListActivity> control = Robolectric.buildActivity(SysMsgListActivity.class, open).setup();
		final ListView list = ((PullToRefreshListView) control.get().findViewById(R.id.lv_msg_list)).getRefreshableView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return texts(list.getAdapter()).size() == 2;
			}
		});
		assertEquals("欢迎使用", texts(list.getAdapter()).get(0));
		// back: the list pauses, MainActivity comes back, then the list is destroyed
		control.pause();
		mainControl.restart().start().resume();
		control.stop().destroy();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !main.findViewById(R.id.tv_main_msg_count).isShown();
			}
		});
	}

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
