/*
 * Drives the profile editor against the test server. A registered, logged-in user reaches
 * ChangeInfoActivity through the home and profile screens, then saves each item through its own
 * editor, the label picker or the area dialog, and the test compares both the screens and the
 * server's copy. Two more tests feed album and camera results into the avatar flow and answer the
 * crop request that follows through crop, which waits for the stored avatar URL to change. The
 * save helper and the pause-stop-restart-start-resume cycles mimic coming back from a child
 * screen, so the editor shows what was just saved.
 */
package com.quariria.show.ui.activity.userpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.volley.toolbox.NetworkImageView;
import com.quariria.show.MediaScanner;
import com.quariria.show.controller.BaseController;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.login.User;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.activity.upload.LabelActivity;
import com.quariria.show.ui.custom.wheelcity.WheelView;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ChangeInfoTest extends PeopleTestBase {

	@Test
	public void editMyProfileSavesEachItemAndShowsItAgain() throws Exception {
		// register does not touch ConfigDao, so logIn is what makes this user the current one for
		// the screens built next.
		User me = register("me");
		logIn(me);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		openMyPage(home.get()).findViewById(R.id.userInfoLayout).performClick();
		// The profile screen is built from the intent the home screen actually started, so it gets
		// the same extras the app passes.
		ActivityController<UserAllInfoActivity> profile = Robolectric.buildActivity(UserAllInfoActivity.class, nextStarted(home.get())).setup();
		profile.get().findViewById(R.id.rl_title_bar_right).performClick();
		ActivityController<ChangeInfoActivity> edit = Robolectric.buildActivity(ChangeInfoActivity.class, nextStarted(profile.get())).setup();
		ChangeInfoActivity info = edit.get();

		// Each call opens the editor behind a row, types the value and confirms, and returns to
		// the edit screen before the next call starts.
		save(edit, R.id.name_layout, ChangeUserNameActivity.class, "小明");
		save(edit, R.id.sing_layout, ChangeSignActivity.class, "今天也要开心");
		save(edit, R.id.uroAdd_button, OfenPlaceActivity.class, "网吧");

		info.findViewById(R.id.starName_button).performClick();
		ChangeBirthdayActivity birthday = next(info, ChangeBirthdayActivity.class);
		((DatePicker) birthday.findViewById(R.id.datePicker)).updateDate(2000, 7, 15);
		// updateDate above takes a zero-based month, so 7 is the eighth month; that day is what
		// the later checks expect as 狮子座 in starName_text and in constellat on the server.
		birthday.findViewById(R.id.rl_title_bar_right).performClick();
		waitFor(() -> birthday.isFinishing());
		// Cycling through restart gives the edit screen onRestart and onResume, as when a child
		// screen closes.
		edit.pause().stop().restart().start().resume();

		info.findViewById(R.id.fun_button).performClick();
		// The label screen is started for a result, so the test builds it from that request and
		// hands its result code and intent back by hand, since Robolectric does not pass results
		// between activities on its own.
		ShadowActivity.IntentForResult forLabel = Shadows.shadowOf(info).getNextStartedActivityForResult();
		LabelActivity label = Robolectric.buildActivity(LabelActivity.class, forLabel.intent).setup().get();
		label.findViewById(R.id.btn_label_2).performClick();
		label.findViewById(R.id.rl_title_bar_right).performClick();
		Shadows.shadowOf(info).receiveResult(forLabel.intent, Shadows.shadowOf(label).getResultCode(),
				Shadows.shadowOf(label).getResultIntent());
		// btn_label_2 is the label that shows as 萌妹 here and is saved as mei on the server, per
		// the checks below.
		waitFor(() -> "萌妹".equals(text(info, R.id.fun_text)));

		// The area row opens a dialog with two wheels; wheel positions 4 and 1 followed by 保存 must
		// give the province and city text awaited next, with three spaces between them.
		info.findViewById(R.id.add_layout).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelcity_country)).setCurrentItem(4);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelcity_city)).setCurrentItem(1);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存");
		waitFor(() -> "广东   深圳".equals(text(info, R.id.tv_local)));

		assertEquals("小明", text(info, R.id.rechargename));
		assertEquals("今天也要开心", text(info, R.id.sign_text));
		assertEquals("网吧", text(info, R.id.uroAdd_text));
		assertEquals("狮子座", text(info, R.id.starName_text));
		// fetch asks the server for the user's page, so these checks prove each item was saved
		// remotely and not only shown.
		User saved = fetch(me);
		assertEquals("小明", saved.uname);
		assertEquals("今天也要开心", saved.usummary);
		assertEquals("网吧", saved.local);
		assertEquals("狮子座", saved.constellat);
		assertEquals("mei", saved.game);
		assertEquals("广东   深圳", saved.area);

		// Destroying the editor and restarting the profile screen mimics going back; there the
		// address gets a 地区： prefix.
		edit.pause().stop().destroy();
		profile.pause().stop().restart().start().resume();
		assertEquals("地区：广东   深圳", text(profile.get(), R.id.user_address));
		assertEquals("今天也要开心", text(profile.get(), R.id.user_sign));
		assertEquals("萌妹", text(profile.get(), R.id.fun_text));
		profile.pause().stop().destroy();
		home.pause().stop().restart().start().resume();
		// The new name is polled rather than read at once, so an update that lands after the
		// resume still passes.
		waitFor(() -> "小明".equals(text(home.get(), R.id.user_name)));
	}

	@Test
	public void avatarFromAlbumOrCameraIsCroppedAndUploaded() throws Exception {
		MediaScanner.install();
		User me = register("me");
		logIn(me);
		ChangeInfoActivity info = Robolectric.buildActivity(ChangeInfoActivity.class).setup().get();

		info.findViewById(R.id.userimage_layout).performClick();
		// btn_0 of the chooser dialog is the album choice, as the ACTION_PICK check confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_0).performClick();
		ShadowActivity.IntentForResult album = Shadows.shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		// The album reply carries the picked file's URI as intent data, the way a gallery answers.
		Shadows.shadowOf(info).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png("picked"))));
		String fromAlbum = crop(info);

		info.findViewById(R.id.userimage_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The camera writes to the URI the activity put in EXTRA_OUTPUT, so the test copies a PNG
		// there and answers with no data intent, leaving that file as the only source of the
		// photo.
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(png("shot").toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		Shadows.shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		String fromCamera = crop(info);
		// Each upload must give the server a new avatar URL, so two uploads in a row may not end
		// with the same one.
		assertNotEquals(fromAlbum, fromCamera);
	}

	@Test
	public void cameraAvatarIsCroppedAfterTheScreenWasRecreatedMeanwhile() throws Exception {
		MediaScanner.install();
		logIn(register("me"));
		ActivityController<ChangeInfoActivity> edit = Robolectric.buildActivity(ChangeInfoActivity.class).setup();
		edit.get().findViewById(R.id.userimage_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
		ShadowActivity.IntentForResult camera = Shadows.shadowOf(edit.get()).getNextStartedActivityForResult();
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(png("shot").toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// Recreating here replaces the instance that launched the camera; the new instance must
		// still find the photo when the result arrives and ask for a crop, or crop finds no
		// request to answer.
		edit.recreate();
		Shadows.shadowOf(edit.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(edit.get());
	}

	/** Answers the crop the edit screen asked for with a cropped picture; returns the avatar the server then has. */
	private static String crop(ChangeInfoActivity info) throws Exception {
		ShadowActivity.IntentForResult crop = Shadows.shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop reply passes a 200 by 200 bitmap inline under the data extra rather than as a
		// file.
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(0xFFF06292);
		// The URL from before the reply is kept so the wait ends only once the upload has stored a
		// different one.
		final String before = ConfigDao.getInstance().getUserUrl();
		Shadows.shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		waitFor(() -> !ConfigDao.getInstance().getUserUrl().equals(before));
		// The server's own avatar URL must match both the URL kept in ConfigDao and the image
		// view's URL, which goes through getPicAppendUrl.
		String url = fetch(ConfigDao.getInstance().getUserInfo().retData).url;
		assertEquals(url, ConfigDao.getInstance().getUserUrl());
		assertEquals(BaseController.getPicAppendUrl(url), ((NetworkImageView) info.findViewById(R.id.avtar_user_image)).getImageURL());
		return url;
	}

	/** Opens the editor behind row, types value and saves it, then comes back to the edit screen. */
	private static void save(ActivityController<ChangeInfoActivity> edit, int row, Class<? extends Activity> editor, String value)
			throws Exception {
		edit.get().findViewById(row).performClick();
		// next waits for the started intent and fails if a different screen was started.
		final Activity screen = next(edit.get(), editor);
		((EditText) screen.findViewById(R.id.et_sendmessage)).setText(value);
		screen.findViewById(R.id.rl_title_bar_right).performClick();
		// The editor finishing means it took the value and closed; only then is the edit screen
		// cycled to show it.
		waitFor(() -> screen.isFinishing());
		edit.pause().stop().restart().start().resume();
	}

}
