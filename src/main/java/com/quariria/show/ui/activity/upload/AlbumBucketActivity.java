/*
 * Lists the device's photo albums (buckets) and opens the chosen one in AlbumListActivity. The
 * bucket list is read on a background task and then handed to a list adapter. Each row shows a
 * local thumbnail and the album's name with its photo count. The adapter owns a thumbnail loader
 * that is released when the activity is destroyed.
 */
package com.quariria.show.ui.activity.upload;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.quariria.show.controller.AlbumController;
import com.quariria.show.core.lib.async.async.SimpleTask;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.adapter.common.CommonAdapter;
import com.quariria.show.ui.adapter.common.ViewHolder;
import com.quariria.show.ui.entity.AlbumBucketEntity;
import com.quariria.show.ui.helper.AsyncImageLoader;
import com.quariria.show.ui.helper.LocalThbumLoader;
import com.quariria.show.util.ToastUtil;
import com.quariria.ushow.R;

import java.util.ArrayList;

public class AlbumBucketActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private AlbumController mLocPhotoController;

	private Adapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loc_bucket);
		// initView must come before initData because the background task's result is given to
		// mAdapter.
		initView();
		initListener();
		initData();
	}

	private void initListener() {
		mListView.setOnItemClickListener(this);
	}

	private void initData() {
		mLocPhotoController = AlbumController.getInstance();
		SimpleTask<ArrayList<AlbumBucketEntity>> task = new SimpleTask<ArrayList<AlbumBucketEntity>>() {

			@Override
			protected ArrayList<AlbumBucketEntity> doInBackground() {
				// Runs off the main thread, so the album query does not block the UI.
				return mLocPhotoController.getBucketList();
			}

			@Override
			protected void onPostExecute(ArrayList<AlbumBucketEntity> result) {
				// An empty or missing result only shows a toast; it is still passed on, so the
				// list is cleared either way.
				if (result == null || result.isEmpty()) {
					ToastUtil.showLongToast(mContext, "相册中没有相片");
				}
				mAdapter.setListData(result);
			}

		};
		task.execute();
	}

	private void initView() {
		initTopBarForLeft("相册", "返回", null);
		mAdapter = new Adapter(mContext);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		AlbumBucketEntity bucket = mAdapter.getItem(position);
		// The whole bucket entity goes along as an extra, so the next screen needs no further
		// lookup to know which album to show.
		startAnimActivity(new Intent(mContext, AlbumListActivity.class)
				.putExtra("extra_album_entity", bucket));
	}

	/**
	 * Binds bucket rows. Thumbnails come either straight from loadImage or later through the
	 * registered listener.
	 */
	class Adapter extends CommonAdapter<AlbumBucketEntity> {

		private LocalThbumLoader mLocalImageLoader;

		public Adapter(Context context) {
			super(context, R.layout.layout_loc_bucket_item);
			mLocalImageLoader = new LocalThbumLoader(context, 30);
			mLocalImageLoader
					.registerListener(new AsyncImageLoader.IMsgImageListener() {

						@Override
						public void onFinishedLoad(View view, Bitmap bitmap) {
							((ImageView) view).setImageBitmap(bitmap);
						}

					});
		}

		@Override
		public void convert(ViewHolder holder, AlbumBucketEntity item) {
			// May return a bitmap straight away; otherwise the listener fills the image view when
			// loading finishes.
			Bitmap bmp = mLocalImageLoader.loadImage(
					holder.getView(R.id.iv_loc_photo), item.imgId);
			holder.setImageBitmap(R.id.iv_loc_photo, bmp);
			// Gives text like "Camera(12)": display name, then the photo count in parentheses.
			holder.setText(R.id.tv_loc_name, String.format("%1$s(%2$s)",
					item.bucketDisplayName, item.count));
		}

		public void release() {
			if (mLocalImageLoader != null) {
				mLocalImageLoader.release();
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the thumbnail loader before the base class finishes destroying the activity.
		mAdapter.release();
		super.onDestroy();
	}

}
