/*
 * Checks the notice screens for a user's works: the comments, replies, ask-mores and gifts that
 * another user leaves, and the reply panel with its emotion pages. otherCommentsOnMyWork runs
 * first in each test; it fills the shared fields me, other and pgid, uploads a work and leaves a
 * comment on it, and ends with me logged in. The other actions are sent through the app's
 * controllers while logIn switches the current user, and the server's state is read back through
 * call. Every list has a header as its first child, so rows skip it and clicks target child 1.
 */
package com.quariria.show.ui.activity.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quariria.show.R;
import com.quariria.show.api.CommentSender;
import com.quariria.show.controller.UploadController;
import com.quariria.show.controller.WorksContrller;
import com.quariria.show.controller.user.GiftController;
import com.quariria.show.controller.user.UserController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.UploadEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.userpage.DiscussListResultEntity;
import com.quariria.show.ui.activity.theme.WorksDetailActivity;
import com.quariria.show.ui.activity.userpage.PersonalHomePageActivity;
import com.quariria.show.ui.activity.vip.ReChargeActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NoticeListsTest extends MsgTestBase {

	/**
	 * Set by otherCommentsOnMyWork at the start of each test and read by the helpers, such as
	 * replies, which uses pgid.
	 */
	private RegisterEntity me;
	private RegisterEntity other;
	private String pgid;

	@Test
	public void noticesOnMyWorks() throws Exception {
		otherCommentsOnMyWork();
		logIn(other);
		// The ask-more, the reply of type rtn and the gift are all sent as the other user, so each
		// shows up in one of my notice lists.
		call(cb -> new WorksContrller().reqAskMore(pgid, cb));
		call(cb -> new CommentSender().sendComment(pgid, "rtn", me.retData.uid, "谢谢", cb));
		giveGift(me.retData.uid);
		logIn(me);

		// my comments: reply to one through the emotion panel
		MyCommentListActivity comments = Robolectric.buildActivity(MyCommentListActivity.class).setup().get();
		ListView list = listOf(comments);
		waitFor(() -> rows(list).size() == 1);
		assertEquals("好看", rows(list).get(0));
		// Child 0 is the list header, so the only comment row is child 1.
		list.getChildAt(1).findViewById(R.id.iv_dyn_comment).performClick();
		assertTrue(comments.findViewById(R.id.panel_reply).isShown());
		EditText edit = (EditText) comments.findViewById(R.id.et_edittext);
		// The reply is addressed to the commenter, so the hint carries their name.
		assertEquals("@阿乙：", edit.getHint().toString());
		comments.findViewById(R.id.keyboardbutton).performClick();
		assertTrue(comments.findViewById(R.id.fl_emotionpanel).isShown());
		GridView emotions = shownPage(comments);
		// Item 0 of the page shown first is the 👍 entered here.
		emotions.performItemClick(emotions.getChildAt(0), 0, 0);
		assertEquals("👍", edit.getText().toString());
		comments.findViewById(R.id.button_text_send).performClick();
		// The server stores the hint's prefix as part of the reply text, keyed by my uid.
		waitFor(() -> replies().contains(me.retData.uid + " @阿乙：👍"));
		assertFalse(comments.findViewById(R.id.panel_reply).isShown());

		// replies others left under my works
		MyReplyListActivity replies = Robolectric.buildActivity(MyReplyListActivity.class).setup().get();
		waitFor(() -> rows(listOf(replies)).size() == 1);
		assertEquals("谢谢", rows(listOf(replies)).get(0));

		// ask-mores: the avatar opens the asker's page
		MyAskMoreListActivity askMores = Robolectric.buildActivity(MyAskMoreListActivity.class).setup().get();
		ListView askList = listOf(askMores);
		waitFor(() -> rows(askList).size() == 1);
		assertEquals("向你求更多", rows(askList).get(0));
		askList.getChildAt(1).findViewById(R.id.civ_dyna_avatar).performClick();
		waitFor(() -> shadowOf(askMores).peekNextStartedActivity() != null);
		Intent page = shadowOf(askMores).getNextStartedActivity();
		assertEquals(PersonalHomePageActivity.class.getName(), page.getComponent().getClassName());

		// gifts I received
		Intent mine = new Intent().putExtra("uid", me.retData.uid).putExtra("uname", "阿甲");
		MyGiftListActivity gifts = Robolectric.buildActivity(MyGiftListActivity.class, mine).setup().get();
		ListView giftList = listOf(gifts);
		// Two children here means the header plus one gift row.
		waitFor(() -> giftList.getChildCount() == 2);
		assertEquals("阿乙", ((TextView) giftList.getChildAt(1).findViewById(R.id.rechargename)).getText().toString());
		assertEquals("赠送了1个[小白]", ((TextView) giftList.getChildAt(1).findViewById(R.id.giftInfo)).getText().toString());
	}

	@Test
	public void replyPanelRules() throws Exception {
		otherCommentsOnMyWork();
		MyCommentListActivity comments = Robolectric.buildActivity(MyCommentListActivity.class).setup().get();
		ListView list = listOf(comments);
		waitFor(() -> rows(list).size() == 1);
		View panel = comments.findViewById(R.id.panel_reply);
		EditText edit = (EditText) comments.findViewById(R.id.et_edittext);

		// back closes an open panel before it leaves the screen
		list.getChildAt(1).findViewById(R.id.iv_dyn_comment).performClick();
		// The first back only hides the open panel; the activity must not finish.
		comments.onBackPressed();
		assertFalse(panel.isShown());
		assertFalse(comments.isFinishing());

		// nothing typed: nothing sent
		list.getChildAt(1).findViewById(R.id.iv_dyn_comment).performClick();
		comments.findViewById(R.id.button_text_send).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertTrue(panel.isShown());

		// the pages of the panel type at the cursor; the face button goes back to the keyboard
		comments.findViewById(R.id.keyboardbutton).performClick();
		// Text typed from the emotion pages goes in at the cursor. The text emoji page's item 0
		// adds (^_^), the face page's item 2 then adds 😂 after it, and with the cursor moved to 0
		// the image page's item 0 puts 👍 in front, giving 👍(^_^)😂.
		comments.findViewById(R.id.emotionpaneltextemoji).performClick();
		// The view argument is null, so the item is picked by its position alone.
		shownPage(comments).performItemClick(null, 0, 0);
		comments.findViewById(R.id.emotionpanelface).performClick();
		shownPage(comments).performItemClick(null, 2, 0);
		edit.setSelection(0);
		comments.findViewById(R.id.emotionpanelimage).performClick();
		shownPage(comments).performItemClick(null, 0, 0);
		assertEquals("👍(^_^)😂", edit.getText().toString());
		comments.findViewById(R.id.emotionpanelbutton).performClick();
		assertFalse(comments.findViewById(R.id.fl_emotionpanel).isShown());
		assertTrue(comments.findViewById(R.id.keyboardbutton).isShown());

		// a reply the server refuses shows its answer
		call(cb -> UserController.getInstance().deleteWorks(me.retData.uid, pgid, cb));
		comments.findViewById(R.id.button_text_send).performClick();
		waitFor(() -> "作品不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tappingANoticeOpensItsWork() throws Exception {
		otherCommentsOnMyWork();
		MyCommentListActivity comments = Robolectric.buildActivity(MyCommentListActivity.class).setup().get();
		ListView list = listOf(comments);
		waitFor(() -> rows(list).size() == 1);
		// Position 1 skips the header, as with the child indexes.
		list.performItemClick(list.getChildAt(1), 1, 0);
		waitFor(() -> shadowOf(comments).peekNextStartedActivity() != null);
		Intent open = shadowOf(comments).getNextStartedActivity();
		assertEquals(WorksDetailActivity.class.getName(), open.getComponent().getClassName());
		WorksDetailActivity detail = Robolectric.buildActivity(WorksDetailActivity.class, open).setup().get();
		// The detail screen opened from the notice shows the work's owner.
		assertEquals("阿甲", ((TextView) detail.findViewById(com.quariria.ushow.R.id.rechargename)).getText().toString());
	}

	/** Me with one work, on which other has commented 好看; me is logged in. */
	private void otherCommentsOnMyWork() throws Exception {
		me = register("阿甲", "13800000001");
		other = register("阿乙", "13800000002");
		logIn(me);
		pgid = upload();
		logIn(other);
		call(cb -> new WorksContrller().reqComment(pgid, "好看", cb));
		logIn(me);
	}

	/** Uploads one picture as a work of the logged-in user and returns its pgid. */
	private static String upload() throws Exception {
		// An 8×8 PNG in the cache dir is enough for the upload request, and its pgid identifies
		// the work.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "work.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ArrayList<String> files = new ArrayList<String>();
		files.add(picture.getPath());
		@SuppressWarnings("unchecked")
		CommResEntity<UploadEntity> sent = (CommResEntity<UploadEntity>) call(cb -> new UploadController().uploadPhotoList("作品", "gam", 0, files, cb));
		return sent.retData.pgid;
	}

	/** The logged-in user buys gold in the wallet (Alipay answering paid) and gives uidto a 小白. */
	private static void giveGift(long uidto) throws Exception {
		PayTask.setPaidForTest(true);
		try {
			ReChargeActivity wallet = Robolectric.buildActivity(ReChargeActivity.class).setup().get();
			ListView golds = (ListView) wallet.findViewById(com.quariria.ushow.R.id.discuss_signlist);
			golds.getChildAt(0).findViewById(com.quariria.ushow.R.id.recharge_button).performClick();
			// Row 0 is the 600 gold pack, which pays for the single gold gift sent next.
			waitFor(() -> ConfigDao.getInstance().getUserGold() >= 600);
		} finally {
			PayTask.setPaidForTest(false);
		}
		call(cb -> GiftController.getInstance().sendGaveGift(String.valueOf(ConfigDao.getInstance().getUserId()), uidto,
				"GNO01505010808080002", "gold", "1", cb));
	}

	private static ListView listOf(android.app.Activity activity) {
		// The pull-to-refresh view wraps the real ListView, which holds the header and the rows.
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** The texts of the list's rows, its header left out. */
	private static List<String> rows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_dyna_des);
			// Rows without this text view, the header among them, are left out.
			if (text != null) {
				texts.add(text.getText().toString());
			}
		}
		return texts;
	}

	/** "uid message" of the replies under the work, as the server holds them. */
	private List<String> replies() throws Exception {
		@SuppressWarnings("unchecked")
		CommResEntity<DiscussListResultEntity> all = (CommResEntity<DiscussListResultEntity>) call(
				cb -> new WorksContrller().reqCommentList(pgid, "rtn", cb));
		List<String> texts = new ArrayList<String>();
		for (DiscussListResultEntity c : all.rows) {
			texts.add(c.uid + " " + c.message);
		}
		return texts;
	}

	/** The grid of the emotion page shown; the fragment manager puts each page's view in a frame. */
	private static GridView shownPage(android.app.Activity activity) {
		// The pager's pages are added by fragment transactions on the main looper, so it is idled
		// before its children are read.
		shadowOf(activity.getMainLooper()).idle();
		ViewGroup pager = (ViewGroup) activity.findViewById(R.id.emotion_view_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager child is a frame, and its first child is the page's grid.
			View page = ((ViewGroup) pager.getChildAt(i)).getChildAt(0);
			if (page.isShown()) {
				return (GridView) page;
			}
		}
		throw new AssertionError("no emotion page shown");
	}
}
