/*
 * Prompts for an app update, downloads the APK and hands it to the system installer. confNorUpdate
 * shows an optional prompt and confForUpdate a forced one. Both share mDlgClickListener, which
 * starts a download from the URL stored in ConfigDao. The download deletes any old file at the
 * target path and shows the progress dialog. On success it launches the installer, clears the
 * stored URL and finishes the activity.
 */
package com.quariria.show.ui.helper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quariria.show.core.task.DownloadTask;
import com.quariria.show.dao.ConfigDao;
import com.quariria.show.ui.activity.BaseActivity;
import com.quariria.show.ui.custom.my.CustomDialog;
import com.quariria.show.util.FileUtil;
import com.quariria.show.util.ToastUtil;

import java.io.File;

public class UpgradeHelper {

	private BaseActivity mAct;
	private Dialog mNorDialog;
	private Dialog mForDialog;
	private ProgressDialog mProgressDialog;

	/**
	 * 普通下载确认对话框事件
	 */
	protected DialogInterface.OnClickListener mDlgClickListener = new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, int which) {
			dialog.dismiss();
			// The two dialogs are told apart by identity: the optional one downloads only on its
			// right button, the forced one on any click.
			if (dialog.equals(mNorDialog)) {
				// 确定下载
				switch (which) {
				case CustomDialog.RIGHT_BUTTON_CLICK:
					download();
					break;
				default:
					break;
				}
			} else if (dialog.equals(mForDialog)) {
				// 如果是强制更新的情况下
				download();
			}
		}
	};

	public UpgradeHelper(BaseActivity act) {
		mAct = act;
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mAct);
			mProgressDialog.setMessage("正在下载安装包...");
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
		}
	}

	public void confNorUpdate(String tips) {
		if (TextUtils.isEmpty(tips)) {
			tips = "发现新版本，请更新后使用";
		}
		// 确认用户是否更新
		if (mNorDialog == null) {
			// The dialog is built once and reused, so its message keeps the first tips; only the
			// title is refreshed below, replacing the fixed title passed here.
			mNorDialog = CustomDialog.createCommonCustomDialog(mAct, "发现新版本，建议更新后使用", tips,
					"取消", "确定", mDlgClickListener);
		}
		mNorDialog.setTitle(tips);
		mNorDialog.setCancelable(false);
		if (!mAct.isFinishing())
			mNorDialog.show();
	}

	public void confForUpdate(String tips) {
		if (TextUtils.isEmpty(tips)) {
			tips = "发现新版本，请更新后使用";
		}
		// Built once, so tips only takes effect on the first call; with no left button the user
		// can only confirm.
		if (mForDialog == null) {
			mForDialog = CustomDialog.createCommonCustomDialog(mAct, "发现新版本，请更新后使用", tips,
					null, "确定", mDlgClickListener);
		}
		mForDialog.setCancelable(false);
		if (!mAct.isFinishing())
			mForDialog.show();
	}

	/**
	 * 下载新版本
	 */
	private void download() {
		String url = ConfigDao.getInstance().getNewVersionUrl();
		if (!TextUtils.isEmpty(url)) {
			String fileName = FileUtil.getFileName(url);
			File file = FileUtil.getApkFile(fileName);
			if (file != null) {
				String path = file.getAbsolutePath();
				download(url, path);
			}
		}
	}

	/**
	 * 下载新版本
	 * 
	 * @param url
	 * @param path
	 */
	private void download(final String url, final String path) {
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
			File oldFile = new File(path);
			if (oldFile.exists()) {
				oldFile.delete();
			}
			new DownloadTask(path, new DownloadTask.DownloadCallback() {
				@Override
				public void onStart() {
					mProgressDialog.show();
				}

				@Override
				public void onProgress(Integer... values) {
					// The first progress update switches the dialog from indeterminate to a 0 to
					// 100 bar set from values[0].
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.setMax(100);
					mProgressDialog.setProgress(values[0]);
				}

				@Override
				public void onFinished(String result) {
					// A non-null result carries the error text; null means the file is complete.
					if (result != null) {
						ToastUtil.showShortToast(mAct, "下载异常: " + result);
					} else {
						ToastUtil.showShortToast(mAct, "下载完成");
						installNormal(mAct, path); // 对其进行安装
						// Clearing the stored URL means a later download call finds it empty and
						// does nothing.
						ConfigDao.getInstance().setNewVersionUrl("");
						mAct.finish();
					}
					mProgressDialog.dismiss();
				}

				@Override
				public void onCancelled() {
					mProgressDialog.dismiss();
				}
			}).execute(url);
		}
	}

	/**
	 * 调用系统安装进行安装
	 * 
	 * @param context
	 * @param filePath
	 * @return 是否调用成功
	 */
	public boolean installNormal(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);

		// A missing, non-regular or empty file returns false without starting anything.
		if ((file == null) || !file.exists() || !file.isFile() || (file.length() <= 0)) {
			return false;
		}
		i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		return true;
	}

}
