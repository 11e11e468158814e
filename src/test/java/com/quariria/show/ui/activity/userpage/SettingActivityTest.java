/*
 * Drives the settings screen and the screens it opens through Robolectric: password change,
 * blacklist, feedback, cache clearing, the comment-privacy switch and logging out. Each test
 * registers its own users and logs one in. It then acts on the views and waits for the
 * asynchronous replies. Results are checked in three places: the latest toast, the locally stored
 * config in ConfigDao, and a fresh request to the server, so a change is proven to be saved and
 * not only shown.
 */
package com.quariria.show.ui.activity.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.MainApp;
import com.quariria.show.controller.BaseController;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.controller.user.BlackController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.FeedBackActivity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.UserPostActivity;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class SettingActivityTest extends PeopleTestBase {

	@Test
	public void changePasswordFromSettings() throws Exception {
		User me = register("me");
		logIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Settings is reached the way a user reaches it, through the left title-bar button of the
		// "me" page inside MainActivity.
		openMyPage(main).findViewById(R.id.rl_title_bar_left).performClick();
		SettingActivity settings = next(main, SettingActivity.class);
		settings.findViewById(R.id.my_sec_layout).performClick();
		ChangeSecActivity sec = next(settings, ChangeSecActivity.class);
		// The type helper fills the old, new and repeated password fields and then taps the
		// title-bar right button, which submits the form.
		type(sec, PASSWORD, "newpass1", "newpass1");
		// The change is confirmed by a server reply, so the test waits for the screen to close
		// before it reads the toast.
		waitFor(() -> sec.isFinishing());
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

		// Logging in again proves the server stored the change: the old password now returns
		// status "error" and the new one "success".
		assertEquals("error", login(me, PASSWORD).status);
		assertEquals("success", login(me, "newpass1").status);
	}

	@Test
	public void newPasswordRulesAndAWrongOldPassword() throws Exception {
		logIn(register("me"));
		ChangeSecActivity sec = Robolectric.buildActivity(ChangeSecActivity.class).setup().get();
		// "12345" has five characters, below the 6-18 rule. The toast is read without waiting
		// because this check runs before any request is sent.
		type(sec, PASSWORD, "12345", "12345");
		assertEquals("用户的密码要求为为6-18位", ShadowToast.getTextOfLatestToast());
		type(sec, PASSWORD, "newpass1", "newpass2");
		assertEquals("新密码不相同", ShadowToast.getTextOfLatestToast());
		// Only the server can reject a wrong old password, so this toast needs a wait, and the
		// screen must stay open for another try.
		type(sec, "wrongpass", "newpass1", "newpass1");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sec.isFinishing());
	}

	@Test
	public void blacklistListsBlockedUsersAndUnblocks() throws Exception {
		User me = register("me");
		User pest = register("pest", png("pest"));
		logIn(me);
		// The store callback writes each reply into this single slot, and the done check waits on
		// it.
		final Object[] reply = new Object[1];
		BlackController.getInstance().setBlack(me.uid, pest.uid, store(reply));
		waitFor(done(reply));

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.my_block_layout).performClick();
		BlackListActivity blacklist = next(settings, BlackListActivity.class);
		View row = waitForRow(blacklist.getWindow().getDecorView(), "pest");
		NetworkImageView avatar = (NetworkImageView) row.findViewById(R.id.avtar_user_image);
		// The avatar URL is the user's stored picture path passed through getPicAppendUrl, not the
		// raw path.
		assertEquals(BaseController.getPicAppendUrl(pest.url), avatar.getImageURL());
		avatar.performClick();
		// Tapping the avatar opens a screen that receives the whole blocked User as the
		// serializable "userid" extra.
		assertEquals(pest.uid, ((User) nextStarted(blacklist).getSerializableExtra("userid")).uid);

		row.findViewById(R.id.unblack_button).performClick();
		waitFor(() -> row(blacklist.getWindow().getDecorView(), "pest") == null);

		// The slot is reset so the next wait cannot be satisfied by the earlier setBlack reply.
		reply[0] = null;
		BlackController.getInstance().getBlackYou(me.uid, store(reply));
		waitFor(done(reply));
		// The server must agree with the screen: after unblocking, getBlackYou returns no rows.
		assertTrue(((CommResEntity<?>) reply[0]).rows.isEmpty());
	}

	@Test
	public void blacklistRowsScrolledIntoViewKeepNoOtherUsersAvatar() throws Exception {
		User me = register("me");
		final Object[] reply = new Object[1];
		// Twelve users are blocked: eleven without a picture and, last, pest, the only one with a
		// picture.
		for (int i = 0; i < 12; i++) {
			// the newest comes first: pest, the one with a picture, heads the list
			User u = i < 11 ? register("plain" + i) : register("pest", png("pest"));
			reply[0] = null;
			BlackController.getInstance().setBlack(me.uid, u.uid, store(reply));
			waitFor(done(reply));
		}
		logIn(me);
		BlackListActivity blacklist = Robolectric.buildActivity(BlackListActivity.class).setup().get();
		ListView list = (ListView) blacklist.findViewById(R.id.black_refresh_grid);
		waitForRow(list, "pest");
		// Scrolls one row height at a time until position 11, the twelfth and last row, is on
		// screen. Pest's row, at the top, then scrolls off and its view is reused for another row.
		while (list.getLastVisiblePosition() < 11) {
			list.scrollListBy(list.getChildAt(0).getHeight());
		}
		assertNull(row(list, "pest"));
		// A reused row must not keep pest's avatar URL or its click. Every visible user has no
		// picture, so every avatar shows no URL, and tapping one starts no activity.
		for (int i = 0; i < list.getChildCount(); i++) {
			NetworkImageView avatar = (NetworkImageView) list.getChildAt(i).findViewById(R.id.avtar_user_image);
			assertNull(avatar.getImageURL());
			avatar.performClick();
			assertNull(Shadows.shadowOf(blacklist).getNextStartedActivity());
		}
	}

	@Test
	public void feedbackIsSentFromSettings() throws Exception {
		logIn(register("me"));
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.my_feedback_layou).performClick();
		FeedBackActivity feedback = next(settings, FeedBackActivity.class);
		assertEquals("意见反馈", text(feedback, R.id.tv_main_title));
		((EditText) feedback.findViewById(R.id.et_sendmessage)).setText("希望多一些主题");
		feedback.findViewById(R.id.rl_title_bar_right).performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("感谢你的建议我们会尽快处理", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myCardAndClearingTheCache() throws Exception {
		logIn(register("me"));
		// 4096 bytes are written into the app's cache directory, so the size shown must be at
		// least 4096.
		File junk = new File(MainApp.getContext().getCacheDir(), "junk.bin");
		FileOutputStream out = new FileOutputStream(junk);
		out.write(new byte[4096]);
		out.close();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		String size = text(settings, R.id.clear_text);
		// The size text is digits followed by "B". For example, "4096B" loses its last character
		// and parses to 4096.
		assertTrue(size, size.endsWith("B") && Long.parseLong(size.substring(0, size.length() - 1)) >= 4096);
		settings.findViewById(R.id.my_clear_layout).performClick();
		assertEquals("0B", text(settings, R.id.clear_text));
		assertFalse(junk.exists());

		settings.findViewById(R.id.my_post_layout).performClick();
		assertEquals("我的名片", text(next(settings, UserPostActivity.class), R.id.tv_main_title));
	}

	@Test
	public void commentPrivacyToggleIsSavedOnTheServer() throws Exception {
		User me = register("me");
		logIn(me);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The first tap turns comment visibility off. The change must reach both the stored user
		// info ("N") and the server.
		settings.findViewById(R.id.my_disccuss_btn).performClick();
		waitFor(() -> "N".equals(ConfigDao.getInstance().getUserInfo().retData.all));
		assertFalse(ConfigDao.getInstance().getAllCanSeeDiscuss());
		assertEquals("N", fetch(me).all);
		// Other fields of the stored user info stay as they were, so area is still null.
		assertNull(ConfigDao.getInstance().getUserInfo().retData.area);

		settings.findViewById(R.id.my_disccuss_btn).performClick();
		waitFor(() -> "Y".equals(ConfigDao.getInstance().getUserInfo().retData.all));
		assertTrue(ConfigDao.getInstance().getAllCanSeeDiscuss());
		assertEquals("Y", fetch(me).all);
	}

	@Test
	public void logOutGoesBackToTheFirstTabLoggedOut() throws Exception {
		logIn(register("me"));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		openMyPage(home.get()).findViewById(R.id.rl_title_bar_left).performClick();
		SettingActivity settings = next(home.get(), SettingActivity.class);
		settings.findViewById(R.id.logout_button).performClick();
		// The logout confirmation dialog opens first, and its right button confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_right).performClick();
		assertTrue(settings.isFinishing());
		assertFalse(ConfigDao.getInstance().isLogin());

		// The intent that settings started is delivered to the running MainActivity as a new
		// intent. After resuming, the first tab (subject) must be selected and the "me" tab must
		// not.
		home.newIntent(nextStarted(settings));
		home.resume();
		assertTrue(home.get().findViewById(R.id.btn_main_subject).isSelected());
		assertFalse(home.get().findViewById(R.id.btn_main_me).isSelected());
	}

	/**
	 * Submits the change-password form with the three field values, in order: old, new, repeated.
	 */
	private static void type(ChangeSecActivity sec, String old, String pass, String again) {
		((EditText) sec.findViewById(R.id.old_sec_layou)).setText(old);
		((EditText) sec.findViewById(R.id.new_sec_layou)).setText(pass);
		((EditText) sec.findViewById(R.id.re_new_sec_layou)).setText(again);
		sec.findViewById(R.id.rl_title_bar_right).performClick();
	}

	/**
	 * Logs in straight through LoginController with the user's phone number and waits for the
	 * reply. The status of the returned RegisterEntity tells success from error.
	 */
	private static RegisterEntity login(User u, String password) throws Exception {
		final Object[] reply = new Object[1];
		new LoginController().reqLogin(u.utel, password, store(reply));
		waitFor(done(reply));
		return (RegisterEntity) reply[0];
	}
}
