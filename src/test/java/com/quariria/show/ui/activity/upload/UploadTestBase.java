package com.quariria.show.ui.activity.upload;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.quariria.show.ServerTestBase;
import com.quariria.show.controller.UploadController;
import com.quariria.show.controller.login.LoginController;
import com.quariria.show.core.callback.SimpleCallback;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.entity.CommResEntity;
import com.quariria.show.entity.UploadEntity;
import com.quariria.show.entity.login.RegisterEntity;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.ushow.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The upload screens' shared steps: a logged-in user, the next screen, the label screen, my works. */
abstract class UploadTestBase extends ServerTestBase {

	/** Registers a phone user and keeps them logged in, as RegisterActivity does; returns the uid. */
	static long logIn(String phone, String name) throws Exception {
		// One-element arrays let the anonymous callback hand its reply out; waitFor polls until
		// the slot is filled.
		final RegisterEntity[] reply = new RegisterEntity[1];
		new LoginController().reqRegister(name, "g", "secret", phone, "1234", "10", null, new SimpleCallback() {
			@Override
			public void onCallback(Object data) {
				reply[0] = (RegisterEntity) data;
			}
		});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		// Storing the reply and login type "10" (the same type passed to reqRegister) is what
		// makes later controller calls act as this user.
		ConfigDao.getInstance().setUserInfo(reply[0]);
		ConfigDao.getInstance().setLoginType("10");
		return reply[0].retData.uid;
	}

	/** Uploads one picture as the logged-in user through UploadController; returns the new work's pgid. */
	static String uploadWork(String summary, String pgtype, int charm) throws Exception {
		// A fresh temp file per call, so several works can be uploaded in one test without sharing
		// a file.
		File photo = File.createTempFile("work", ".jpg");
		DevicePhotos.writePicture(photo, 0xFF808000);
		final CommResEntity<?>[] reply = new CommResEntity<?>[1];
		new UploadController().uploadPhotoList(summary, pgtype, charm,
				new ArrayList<String>(Arrays.asList(photo.getAbsolutePath())), new SimpleCallback() {
					@Override
					public void onCallback(Object data) {
						reply[0] = (CommResEntity<?>) data;
					}
				});
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return reply[0] != null;
			}
		});
		// The cast assumes the reply is a successful upload whose retData is an UploadEntity.
		return ((UploadEntity) reply[0].retData).pgid;
	}

	/** Opens the upload screen with the photos as the album screen hands them over. */
	static ActivityController<UploadActivity> compose(String... paths) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class)
				.putExtra("extra_photo_path_list", new ArrayList<String>(Arrays.asList(paths)))
				.putExtra("extra_upload_album", true);
		return Robolectric.buildActivity(UploadActivity.class, intent).setup();
	}

	/** Taps the tab bar's camera button and then the popup's item. */
	static void cameraPopup(MainActivity main, int item) {
		main.findViewById(R.id.btn_main_camera).performClick();
		// The latest popup is the one the camera button has just opened; item is looked up inside
		// its content view.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(item).performClick();
	}

	/** Builds the screen the activity started last, checking it is the expected one. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// started screen.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens LabelActivity from the upload screen, taps the buttons, taps done and hands the result back. */
	static void chooseLabel(UploadActivity upload, int... buttons) {
		upload.findViewById(R.id.rl_add_label).performClick();
		// The same request intent is used to build LabelActivity and to hand the result back, so
		// the upload screen sees the request it made.
		ShadowActivity.IntentForResult request = Shadows.shadowOf(upload).getNextStartedActivityForResult();
		LabelActivity label = Robolectric.buildActivity(LabelActivity.class, request.intent).setup().get();
		for (int id : buttons) {
			label.findViewById(id).performClick();
		}
		label.findViewById(R.id.rl_title_bar_right).performClick();
		Shadows.shadowOf(upload).receiveResult(request.intent, Shadows.shadowOf(label).getResultCode(),
				Shadows.shadowOf(label).getResultIntent());
	}

	/** Taps send and hands the intent UploadActivity starts to the running MainActivity. */
	static void send(UploadActivity upload, ActivityController<MainActivity> main) {
		upload.findViewById(R.id.rl_title_bar_right).performClick();
		// newIntent delivers to the running MainActivity through onNewIntent instead of building a
		// second one.
		main.newIntent(Shadows.shadowOf(upload).getNextStartedActivity());
	}

	/** Waits until the screen's works grid (my works on tab 3) shows count works, all of them the server's. */
	static GridView works(final Activity main, final int count) throws Exception {
		final GridView[] grid = new GridView[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PullToRefreshGridView view = (PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid);
				// The count is checked first; rows whose pgid is still null are waited out, so the
				// grid is returned only once every row has one.
				if (view == null || view.getRefreshableView().getAdapter().getCount() != count) {
					return false;
				}
				grid[0] = view.getRefreshableView();
				for (int i = 0; i < count; i++) {
					if (((WorkEntity) grid[0].getAdapter().getItem(i)).pgid == null) {
						return false;
					}
				}
				return true;
			}
		});
		return grid[0];
	}
}
