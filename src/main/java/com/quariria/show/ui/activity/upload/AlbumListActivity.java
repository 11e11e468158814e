/*
 * Shows the photos of one album in a grid for multiple selection and passes the chosen paths to
 * UploadActivity. The album comes in as the serializable "extra_album_entity" extra and must be
 * present, since its name and bucket id are read without a null check. Photos load on a background
 * task, and 完成 (done) collects the selected paths from the adapter.
 */
package com.quariria.show.ui.activity.upload;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.quariria.show.controller.AlbumController;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.adapter.AlbumAdapter;
import com.quariria.show.ui.entity.AlbumBucketEntity;
import com.quariria.show.ui.entity.AlbumPhotoEntity;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class AlbumListActivity extends BaseActivity {

	private GridView mGvLocPhoto;

	private AlbumController mLocPhotoController;
	private AlbumAdapter mAdapter;
	private AlbumBucketEntity album;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loc_photo);
		album = (AlbumBucketEntity) getIntent().getSerializableExtra(
				"extra_album_entity");
		initView();
		// initView must run first so that mAdapter exists when the task posts its result.
		initData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void initData() {
		mLocPhotoController = AlbumController.getInstance();
		SimpleTask<ArrayList<AlbumPhotoEntity>> task = new SimpleTask<ArrayList<AlbumPhotoEntity>>() {

			@Override
			protected ArrayList<AlbumPhotoEntity> doInBackground() {
				return mLocPhotoController.getLocPhotoList(album.bucketId);
			}

			@Override
			protected void onPostExecute(ArrayList<AlbumPhotoEntity> result) {
				// An empty album shows a toast, but the result is still set, so the grid ends up
				// empty rather than stale.
				if (result == null || result.isEmpty()) {
					ToastUtil.showLongToast(mContext, "相册中没有相片");
				}
				mAdapter.setListData(result);
			}

		};
		task.execute();
	}

	private void initView() {
		initTopBarForBoth(album.bucketDisplayName, "取消", null, "完成", null);
		mAdapter = new AlbumAdapter(mContext);
		mGvLocPhoto = (GridView) findViewById(R.id.gv_loc_photo);
		mGvLocPhoto.setAdapter(mAdapter);
	}

	private void sendMediaStoreBroadcast() {
		// Asks the media scanner to rescan the external storage root; the completion callback does
		// nothing.
		MediaScannerConnection.scanFile(this,
				new String[] { Environment.getExternalStorageDirectory()
						.toString() }, null,
				new MediaScannerConnection.OnScanCompletedListener() {
					public void onScanCompleted(String path, Uri uri) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_title_bar_right:
			ArrayList<String> paths = mAdapter.getSelectPathList();
			// Stays on this screen with a prompt when nothing is selected.
			if (paths == null || paths.isEmpty()) {
				ToastUtil.showLongToast(mContext, "请选择相片");
				return;
			} else {
				// CLEAR_TOP with SINGLE_TOP brings back an existing UploadActivity, which gets the
				// paths in onNewIntent, and closes the screens above it; finish then removes this
				// grid too.
				startAnimActivity(new Intent(mContext, UploadActivity.class)
						.putExtra("extra_photo_path_list", paths)
						.putExtra("extra_upload_album", true)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP));
				finish();
				return;
			}
		}
	}

	@Override
	protected void onDestroy() {
		mAdapter.release();
		super.onDestroy();
	}

}
