/*
 * Copies the app's databases and shared_prefs folders to a backup folder on external storage, and
 * copies them back on restore. doBackup and doRestore each handle databases first and preferences
 * second, stopping at the first failed copy. Every copy attempt shows a toast saying whether it
 * worked.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

/**
 * 本地备份
 */
public class LocalBuckup {
	private Context mContext;

	private String APP_PATH = "";
	private String BACKUP_PATH = "";

	private String SHARED_PREFS, BACKUP_SHARED_PREFS = "";
	private String DATABASES, BACKUP_DATABASES = "";

	@SuppressLint("SdCardPath")
	public LocalBuckup(Context context) {
		mContext = context;

		// The app's own data folder, where its databases and shared_prefs are kept.
		APP_PATH = context.getApplicationInfo().dataDir;

		SHARED_PREFS = APP_PATH + "/shared_prefs";
		DATABASES = APP_PATH + "/databases";

		// When storage is not mounted, BACKUP_PATH stays empty, so the backup folders become
		// /database and /shared_prefs at the filesystem root.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 是否SD卡正常挂载
			BACKUP_PATH = Constants.PATH_SDCARD + Constants.BUCKUPPATH;
		} else {
			Toast.makeText(mContext, "没有检测到SD卡，可能无法备份成功", Toast.LENGTH_SHORT).show();
		}
		// The backup folder is named database, not databases, so a restore reads from that name.
		BACKUP_DATABASES = BACKUP_PATH + "/database";
		BACKUP_SHARED_PREFS = BACKUP_PATH + "/shared_prefs";

	}

	/**
	 * 备份数据
	 */
	public boolean doBackup() {
		// If the database copy fails, preferences are not copied: one failure toast is shown and
		// false is returned.
		if (backupDB()) {
			if (backupSharePrefs()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 备份数据库
	 */
	private boolean backupDB() {
		return copyDir(DATABASES, BACKUP_DATABASES, "备份数据库文件成功", "备份数据库文件失败");
	}

	/**
	 * 备份配置文件: shared_prefs信息
	 */
	private boolean backupSharePrefs() {
		return copyDir(SHARED_PREFS, BACKUP_SHARED_PREFS, "备份配置文件成功", "备份配置文件失败");
	}

	/**
	 * 恢复数据
	 */
	public boolean doRestore() {
		if (restoreDB()) {
			if (restoreSharePrefs()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 恢复数据库
	 */
	private boolean restoreDB() {
		return copyDir(BACKUP_DATABASES, DATABASES, "恢复数据库文件成功", "恢复数据库文件失败");
	}

	/**
	 * 恢复配置文件: shared_prefs信息
	 */
	private boolean restoreSharePrefs() {
		return copyDir(BACKUP_SHARED_PREFS, SHARED_PREFS, "恢复配置文件成功", "恢复配置文件失败");
	}

	private final void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	private final boolean copyDir(String fromDir, String toDir, String sSuccess, String sFault) {
		if (!FileHelper.copyDirectiory(fromDir, toDir)) {// 复制目录到指定的位置
			showToast(sFault);
			return false;
		}
		showToast(sSuccess);
		return true;
	}
}
