/*
 * Opens CopyOfScrollPicViewActivity with a work and its picture group passed as extras, after one
 * user uploads a two-picture work and another comments on it. It then checks the header text, the
 * picture pager, replying to that comment and the ask-more button. Each controller request is
 * given a Reply and awaited, so the setup steps finish in order.
 */
package com.quariria.show.ui.activity.theme;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.quariria.show.MainApp;
import com.quariria.show.controller.SubjectContrller;
import com.quariria.show.controller.WorksContrller;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.userpage.PicGroupEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.lookpic.CopyOfScrollPicViewActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class CopyOfScrollPicViewActivityTest extends WorksTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void showsAWorkStartedWithItsExtras() throws Exception {
		register("13800000001", "阿明", "m");
		// The work gets two pictures, which the picture pager's count checks below.
		String pgid = upload("另一版的查看", "gam", 0, 2);
		register("13800000002", "小红", "g");
		Reply reply = new Reply();
		new WorksContrller().reqComment(pgid, "好看", reply);
		reply.await();
		reply = new Reply();
		// The WorkEntity extra is the first row of the subject's new list, and the group extra
		// comes from reqWorksGroup.
		new SubjectContrller().reqSubjectList("gam", "new", null, reply);
		WorkEntity work = ((CommResEntity<WorkEntity>) reply.await()).rows.get(0);
		reply = new Reply();
		new WorksContrller().reqWorksGroup(pgid, reply);
		PicGroupEntity group = (PicGroupEntity) reply.await();

		Intent intent = new Intent(MainApp.getContext(), CopyOfScrollPicViewActivity.class)
				.putExtra(CopyOfScrollPicViewActivity.PICTURE_GROUP, work)
				.putExtra(CopyOfScrollPicViewActivity.PICTURE_GROUPEntity, group);
		final CopyOfScrollPicViewActivity view = Robolectric.buildActivity(CopyOfScrollPicViewActivity.class, intent).setup().get();
		assertEquals("阿明", text(view, R.id.rechargename));
		assertEquals("描述:另一版的查看", text(view, R.id.describe));
		assertEquals(2, ((ViewPager) view.findViewById(R.id.pager)).getAdapter().getCount());

		ViewPager tabs = (ViewPager) view.findViewById(R.id.viewpager);
		final ListView comments = (ListView) ((FragmentPagerAdapter) tabs.getAdapter()).getItem(0).getView()
				.findViewById(R.id.discuss_signlist);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return comments.getAdapter().getCount() == 1;
			}
		});
		// Tapping a comment's text shows the bottom bar, with the input prefilled to address the
		// comment's author.
		comments.getAdapter().getView(0, null, comments).findViewById(R.id.discussText).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.bar_bottom).getVisibility());
		EditText edit = (EditText) view.findViewById(R.id.et_sendmessage);
		assertEquals("@小红 :", edit.getText().toString());
		edit.append("谢谢");
		// The reply is confirmed only by its toast, so the poll waits for that text.
		view.findViewById(R.id.btn_send).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "评论发表成功!+5经验值".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		view.findViewById(R.id.btn_img_askmore).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "+1求更多".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After ask-more, the tab pager is on its second page.
		assertEquals(1, tabs.getCurrentItem());
	}
}
