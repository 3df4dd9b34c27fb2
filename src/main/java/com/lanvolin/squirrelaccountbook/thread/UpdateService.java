/*
 * Downloads a new app version from the "path" extra, running the Downloader on its own thread, and
 * shows an ongoing progress notification. Downloader reports back through the Callback methods.
 * update refreshes the percentage, downLoadFinish removes the notification and opens the
 * installer, and downLoadError leaves a dismissible failure notice. In every case the service then
 * stops itself. mIsDownloading turns away new start requests until the running download ends.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.manager.Downloader;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;

/**
 * 下载新版本apk（extra "path"为下载地址），在通知栏显示进度，下载完成后打开安装
 */
public class UpdateService extends Service implements Downloader.Callback {

	/**
	 * One id for progress, cancel and failure, so each notify replaces the same notification.
	 */
	private static final int NOTIFY_ID = 2;

	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	/**
	 * volatile because the download runs on a separate thread while onStartCommand reads this
	 * flag.
	 */
	private volatile boolean mIsDownloading = false;
	/**
	 * Starts at -1 so the first update, even at 0%, changes the notification.
	 */
	private int mPercent = -1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String path = intent == null ? null : intent.getStringExtra("path");
		// A second start during a download returns without stopSelf, so the running download and
		// its notification carry on and the new path is ignored.
		if (mIsDownloading) {
			// 已在下载，不重复下载
			return START_NOT_STICKY;
		}
		if (Utils.isBlank(path)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// Set before the thread starts so a repeated start request is already refused.
		mIsDownloading = true;
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(R.drawable.logo)
				.setContentTitle("松鼠记账")
				.setContentText("新版本正在下载中...")
				.setTicker("新版本正在下载中...")
				.setWhen(System.currentTimeMillis())
				.setOngoing(true)
				.setProgress(100, 0, false);
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());

		Downloader downloader = new Downloader(path, Constants.apkName, 1);
		downloader.setListener(this);
		new Thread(downloader).start();
		return START_NOT_STICKY;
	}

	@Override
	public void update(int total, int len) {
		if (total <= 0) {
			return;
		}
		// The product is taken as a long because len * 100 overflows int once len passes about 21
		// MB. For example, len 500000 of total 2000000 gives 25.
		int percent = (int) (len * 100L / total);
		// 进度变化时才刷新通知
		if (percent != mPercent) {
			mPercent = percent;
			mBuilder.setProgress(100, percent, false)
					.setContentText("新版本正在下载中..." + percent + "%");
			mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
		}
	}

	@Override
	public void updateTotalLength(int length, int index) {
	}

	@Override
	public void downLoadFinish(int index) {
		// The progress notification is removed before the installer opens; on success no
		// notification remains.
		mNotificationManager.cancel(NOTIFY_ID);
		mIsDownloading = false;
		// Builds the file path from the same Constants.apkName that was given to the Downloader.
		installApk(Utils.getSdCardRoot(this) + Constants.savePath + Constants.apkName);
		stopSelf();
	}

	@Override
	public void downLoadError(int type) {
		mIsDownloading = false;
		// Turns the progress notification into a failure notice that the user can swipe away;
		// setProgress(0, 0, false) hides the bar.
		mBuilder.setOngoing(false)
				.setAutoCancel(true)
				.setProgress(0, 0, false)
				.setContentText("新版本下载失败");
		mNotificationManager.notify(NOTIFY_ID, mBuilder.build());
		stopSelf();
	}

	/** 安装apk */
	private void installApk(String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		// NEW_TASK is needed to start an activity from a Service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
