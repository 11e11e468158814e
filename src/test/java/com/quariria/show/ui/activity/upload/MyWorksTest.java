/*
 * Covers the logged-in account's own works on MainActivity's Me tab: deleting a work once its
 * dialog is confirmed, and resending a work whose upload failed. The delete test uploads two works
 * and expects the newer one first. The resend test points the network base URL at an address it
 * cannot reach, so the send fails. It waits for the failed entry, restores the server's URL and
 * taps the entry's error area to send it again.
 */
package com.quariria.show.ui.activity.upload;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.quariria.show.core.net.Config;
import com.quariria.show.entity.userpage.WorkEntity;
import com.quariria.show.ui.activity.MainActivity;
import com.quariria.show.ui.custom.pulllist.PullToRefreshGridView;
import com.quariria.ushow.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

public class MyWorksTest extends UploadTestBase {

	@Test
	public void deleteAWorkAfterTheDialog() throws Exception {
		logIn("13800000001", "alice");
		String kept = uploadWork("留下", "gam", 0);
		String deleted = uploadWork("删掉", "mei", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_main_me).performClick();

		// The second upload sits at position 0, so the list is newest first.
		GridView grid = works(main, 2);
		assertEquals(deleted, ((WorkEntity) grid.getAdapter().getItem(0)).pgid);
		// A fresh cell view is built from the adapter to reach its delete icon. The delete happens
		// only after the dialog's right-hand button is clicked.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_work_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_common_right).performClick();

		grid = works(main, 1);
		assertEquals(kept, ((WorkEntity) grid.getAdapter().getItem(0)).pgid);
	}

	@Test
	public void reuploadAWorkWhoseUploadFailed() throws Exception {
		logIn("13800000001", "alice");
		ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = mainCtl.get();
		File photo = File.createTempFile("photo", ".jpg");
		DevicePhotos.writePicture(photo, 0xFF00A0A0);
		UploadActivity upload = compose(photo.getAbsolutePath()).get();
		chooseLabel(upload, R.id.btn_charm_1);

		// Port 1 on the local host takes no upload, so send leaves the work in the list with
		// publishStatus FAILED.
		Config.setBaseUrl("http://127.0.0.1:1/");
		send(upload, mainCtl);
		final GridView[] grid = new GridView[1];
		// The grid is looked up inside the wait because the Me tab's list may not exist yet. The
		// one-element array carries it out of the anonymous class.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PullToRefreshGridView view = (PullToRefreshGridView) main.findViewById(R.id.pull_refresh_grid);
				grid[0] = view == null ? null : view.getRefreshableView();
				return grid[0] != null && grid[0].getAdapter().getCount() == 1
						&& ((WorkEntity) grid[0].getAdapter().getItem(0)).publishStatus == WorkEntity.PublishStatus.FAILED;
			}
		});
		View failed = grid[0].getAdapter().getView(0, null, grid[0]);
		// The error area is shown only for a failed work, and it is also what the resend click
		// targets.
		assertEquals(View.VISIBLE, failed.findViewById(R.id.ll_send_error).getVisibility());

		// The real URL must be back before the click, or the resend fails again.
		Config.setBaseUrl(server.baseUrl());
		failed.findViewById(R.id.ll_send_error).performClick();
		GridView sent = works(main, 1);
		// pgje "1" and a charm text of "10" show that the price chosen with btn_charm_1 survived
		// the failed attempt.
		assertEquals("1", ((WorkEntity) sent.getAdapter().getItem(0)).pgje);
		assertEquals("10", ((TextView) sent.getAdapter().getView(0, null, sent).findViewById(R.id.tv_lookwork_charm)).getText().toString());
	}
}
