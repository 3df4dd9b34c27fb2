/*
 * Downloads an APK on a background thread through Downloader and shows a horizontal progress
 * dialog that cannot be cancelled. The progress callbacks move the bar. The finish callback posts
 * to handler, which closes the dialog, starts the package installer on the saved file, and
 * finishes the activity. An error closes the dialog and shows a toast on the UI thread. context
 * must be an Activity, because installApk and downLoadError cast it.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;

public class DownLoadMannager implements Downloader.Callback {

	private ProgressDialog mProgressDialog;

	private Downloader downLoader;

	private boolean flag = true;

	private Context context;

	private int progressVaue;

	public DownLoadMannager(Context context) {
		this.context = context;
	}

	public void downApk(String url) {

		initProgressDialog();
		

		// The file name must match the one installApk is given in handler, under the SD card root
		// in "/Songshu/".
		downLoader = new Downloader(url, "songshu.apk", 1);
		new Thread(downLoader).start();
		downLoader.setListener(this);
	}

	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMessage("新版本正在下载中...");
		mProgressDialog.show();

	}

	/** 安装apk */
	public void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(path);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		// The activity is finished right after the installer intent is sent.
		context.startActivity(intent);
		((Activity) context).finish();
	}

	/** 下载完成后关闭进度框并安装 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Handler() with no arguments binds to the looper of the thread that built this
			// object, so this runs on that thread.
			mProgressDialog.dismiss();
			installApk(Utils.getSdCardRoot(context) + "/Songshu/" + "songshu.apk");
		}
	};

	@Override
	public void update(int total, int len) {
		// flag makes sure only the first callback sets the bar's maximum from total; later calls
		// only move the progress.
		if (flag) {
			mProgressDialog.setMax(total);
			flag = false;
		}
		progressVaue = len;
		mProgressDialog.setProgress(progressVaue);
	}

	@Override
	public void downLoadFinish(int index) {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void updateTotalLength(int length, int index) {

	}

	@Override
	public void downLoadError(int type) {

		// Unlike the finish path, this dismiss is called directly on the callback's thread; only
		// the toast is posted to the UI thread.
		mProgressDialog.dismiss();
		
		((Activity) context).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, "下载错误",
						Toast.LENGTH_SHORT).show();

			}
		});
	}
}
