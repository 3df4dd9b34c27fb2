/*
 * Runs one synchronisation job chosen by an int type: a tourist or user backup, a full download,
 * or an incremental download. run() builds the database managers, then dispatches to uploadData(),
 * downloadAll() or downloadUpdate(). Those three read the manager fields, so run() must come
 * first. A user backup first pulls the server's incremental changes and merges them into the local
 * tables, then uploads local pending changes. Only the type survives parcelling, and results reach
 * a single static OnBackupComplete listener shared by every instance.
 */
package com.lanvolin.squirrelaccountbook.synchronous;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.AutoAccountDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable only so the job's type can be passed inside a Parcel; the managers and context are
 * rebuilt on every run().
 */
public class MyRunnable implements Parcelable {

	/**
	 * Set from MeApplication in run(), so the job does not keep a caller's Context.
	 */
	private Context mContext;
	/**
	 * The default -1 matches no case in run(), so an untyped instance does nothing.
	 */
	private int type = -1;// 0(游客备份)1(用户备份)3(用户下载全部)4(用户下载更新)
	public static final int TYPE_TOURIST_BACKUP = 0;
	public static final int TYPE_USER_BACKUP = 1;
	/**
	 * run() has no case for this value, so it reaches the default branch and does nothing.
	 */
	public static final int TYPE_SIGN_PASS = 2;
	public static final int TYPE_DOWNLOAD_ALL = 3;
	public static final int TYPE_DOWNLOAD_UPDATE = 4;
	/**
	 * These five stay null until run() assigns them; uploadData, downloadAll and downloadUpdate
	 * dereference them directly.
	 */
	private AccountBookDbManger bookDB;
	private AccountCategoryDbManger categoryDB;
	private AccountDbManger accountDB;
	private AutoAccountDbManger autoAccountDB;
	private DbManger dbManger;
	/**
	 * Static, so setting a listener replaces the one used by every instance, including instances
	 * restored from a Parcel.
	 */
	private static OnBackupComplete onBackupComplete;

	/**
	 * Receives the message to show the user. Only the backup path of run() and uploadData() call
	 * it; the two download methods never do.
	 */
	public interface OnBackupComplete {
		public void complete(String msg);
	}

	/**
	 * Used by CREATOR, which then fills in type from the Parcel.
	 */
	public MyRunnable() {
	}

	public MyRunnable(int type) {
		this.type = type;
	}

	/**
	 * Restores only type, read with readInt in the same order writeToParcel wrote it.
	 */
	public static final Creator<MyRunnable> CREATOR = new Creator<MyRunnable>() {

		@Override
		public MyRunnable[] newArray(int size) {
			return new MyRunnable[size];
		}

		@Override
		public MyRunnable createFromParcel(Parcel source) {
			MyRunnable myRunnable = new MyRunnable();
			myRunnable.type = source.readInt();
			return myRunnable;
		}
	};

	@Override
	public int describeContents() {
		// 0 because the Parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The only value written; adding fields means reading them back in the same order in
		// createFromParcel.
		dest.writeInt(type);
	}

	/**
	 * Creates fresh managers on each call, then switches on type. Tourist and user backup share
	 * one case and are told apart inside it.
	 */
	public void run() {
		mContext = MeApplication.getApplication();
		bookDB = new AccountBookDbManger(mContext);
		categoryDB = new AccountCategoryDbManger(mContext);
		accountDB = new AccountDbManger(mContext);
		autoAccountDB = new AutoAccountDbManger(mContext);
		dbManger = DbManger.getInstence();
		switch (type) {
		case TYPE_TOURIST_BACKUP:
		case TYPE_USER_BACKUP:
			try {
				// A user backup asks for the same incremental update as downloadUpdate(), so
				// server-side changes are merged locally before local changes are uploaded.
				if (type == TYPE_USER_BACKUP) {
					RequestData request = new RequestData(
							RequestData.TYPE_USER_DOWNLOAD_UPDATE);
					JSONObject object = request.uploadFiles(request.toString(),
							null);
					// Result 0 merges and then uploads, 100 reports an invalid-user failure that
					// asks for a new login, and any other code reports a generic failure. Only
					// result 0 reaches uploadData().
					if (object.getInt("result") == 0) {
						// Without a data object, nothing is merged and control goes straight to
						// the upload.
						if (object.has("data")) {
							JSONObject dataObject = object
									.getJSONObject("data");
							// getJSONArray throws JSONException when a key is missing. That ends
							// the whole job, including the upload, with a failure callback.
							JSONArray array = dataObject
									.getJSONArray("addBook");
							if (array != null && array.length() > 0) {
								bookDB.addDatas(array);
							}
							array = dataObject.getJSONArray("deleteBook");
							if (array != null && array.length() > 0) {
								// Each deleted book removes its ACCOUNTBOOK row by uuid and then,
								// through deleteByBookUuid, the categories belonging to that book.
								for (int j = 0; j < array.length(); j++) {
									JSONObject obj = array.getJSONObject(j);
									dbManger.deleteDateByUuid("ACCOUNTBOOK",
											obj.getString("uuid"));
									categoryDB.deleteByBookUuid(obj
											.getString("uuid"));
								}
							}
							array = dataObject.getJSONArray("bookCategory");
							if (array != null && array.length() > 0) {
								categoryDB.addDatas(array);
							}
							array = dataObject.getJSONArray("updateCategory");
							if (array != null && array.length() > 0) {
								categoryDB.update(array);
							}
							array = dataObject.getJSONArray("deleteCategory");
							if (array != null && array.length() > 0) {
								for (int j = 0; j < array.length(); j++) {
									JSONObject obj = array.getJSONObject(j);
									// optString gives "" for a missing categoryUuid instead of
									// throwing, unlike the getString calls in the other delete
									// loops.
									dbManger.deleteDateByUuid("BOOKCATEGORY",
											obj.optString("categoryUuid"));
								}
							}
							array = dataObject.getJSONArray("addGeneralCount");
							if (array != null && array.length() > 0) {
								accountDB.addDatas(array);
							}
							array = dataObject
									.getJSONArray("updateGeneralCount");
							if (array != null && array.length() > 0) {
								accountDB.update(array);
							}
							array = dataObject
									.getJSONArray("deleteGeneralCount");
							if (array != null && array.length() > 0) {
								for (int j = 0; j < array.length(); j++) {
									JSONObject obj = array.getJSONObject(j);
									dbManger.deleteDateByUuid("ACCOUNT",
											obj.getString("uuid"));
								}
							}
							array = dataObject.getJSONArray("saveAutoConfig");
							if (array != null && array.length() > 0) {
								autoAccountDB.addDatas(array);
							}
							array = dataObject
									.getJSONArray("updateAutoConfig");
							if (array != null && array.length() > 0) {
								autoAccountDB.update(array);
							}
							array = dataObject
									.getJSONArray("deleteAutoConfig");
							if (array != null && array.length() > 0) {
								for (int j = 0; j < array.length(); j++) {
									JSONObject obj = array.getJSONObject(j);
									dbManger.deleteDateByUuid("AUTOACCOUNT",
											obj.getString("uuid"));
								}
							}
							array = dataObject.getJSONArray("addBudget");
							if (array != null && array.length() > 0) {
								bookDB.addBudget(array);
							}
							array = dataObject.getJSONArray("updateBudget");
							if (array != null && array.length() > 0) {
								bookDB.updateBudget(array);
							}
							// The server's settings overwrite the stored user info. backUpType is
							// applied only if present, and optInt turns a missing wifi into 0.
							UserInfo info = UserInfo
									.getCurUserInfo(MeApplication
											.getApplication());
							info.setAutoSend(dataObject.getInt("autoCount"));
							info.setPhotoUrl(dataObject.getString("userPhoto"));
							info.setGRPAssword(dataObject.getString("imgPwd"));
							info.setAutoSend(dataObject.getInt("autoCount"));
							info.setWifiBackup(dataObject.optInt("wifi"));
							if (dataObject.has("backUpType")) {
								info.setAutoBackup(dataObject
										.getInt("backUpType"));
							}
							// Records now as the last backup time before the user info is saved.
							info.setBackupTime(System.currentTimeMillis());
							UserInfo.setCurUserInfo(
									MeApplication.getApplication(), info);
							// After the merge, the budget is refreshed from the user's budget
							// records held by BugsetDbManger.
							bookDB.updateBudget(new BugsetDbManger(
									MeApplication.getApplication())
									.getBugsetByUserId());
							
							MainActivity.refresh = true;
						}
						// Runs whether or not data was present, as long as the result was 0.
						uploadData();
					} else if (object.getInt("result") == 100) {
						if (onBackupComplete != null) {
							onBackupComplete.complete("非法用户，备份失败，请重新登录");
						}
					} else {
						if (onBackupComplete != null) {
							onBackupComplete.complete("备份失败，请稍后再试");
						}
					}
				} else {
					// A tourist backup skips the pull and uploads immediately.
					uploadData();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (onBackupComplete != null) {
					onBackupComplete.complete("备份失败，请稍后再试");
				}
			}
			break;
		case TYPE_DOWNLOAD_ALL:
			downloadAll();
			break;
		case TYPE_DOWNLOAD_UPDATE:
			downloadUpdate();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends all locally pending changes in one request. A JSONException prints the stack trace and
	 * reports a failure to the listener.
	 */
	public void uploadData() {
		// This initial request is replaced in both branches below.
		RequestData data = new RequestData(RequestData.TYPE_TOURIST_BACKUP);
		// Users send their stored settings with autoBackup fixed at 0. Tourists send an empty
		// imgpwd, autoBackup 1 and zeros.
		if (type == TYPE_USER_BACKUP) {
			data = new RequestData(RequestData.TYPE_USER_BACKUP);
			UserInfo info = UserInfo.getCurUserInfo(mContext);
			data.addNVP("imgpwd", info.getGRPAssword());
			data.addNVP("backUpType", info.getAutoBackup());
			data.addNVP("autoBackup", 0);
			data.addNVP("wifi", info.getWifiBackup());
			data.addNVP("autoCount", info.getAutoSend());
		} else {
			data = new RequestData(RequestData.TYPE_TOURIST_BACKUP);
			data.addNVP("imgpwd", "");
			data.addNVP("autoBackup", 1);
			data.addNVP("wifi", 0);
			data.addNVP("autoCount", 0);
		}

		// The chain stops at the first non-empty pending set. For example, if only auto-account
		// deletions exist, all thirteen queries run before the flag turns true.
		boolean ifNeedCommit = false;

		if (bookDB.getAddCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (bookDB.getDeleteCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (categoryDB.getAddCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (categoryDB.getModifyCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (categoryDB.getDeleteCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (accountDB.getAddCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (accountDB.getDeleteCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (accountDB.getModifyCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (bookDB.getAddCommitBugset().length() != 0) {
			ifNeedCommit = true;
		} else if (bookDB.getModifyCommitBugset().length() != 0) {
			ifNeedCommit = true;
		} else if (autoAccountDB.getAddCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (autoAccountDB.getModifyCommitData().length() != 0) {
			ifNeedCommit = true;
		} else if (autoAccountDB.getDeleteCommitData().length() != 0) {
			ifNeedCommit = true;
		}
		// Once anything is pending, all thirteen arrays are sent, empty ones included. The key
		// spellings are sent exactly as written.
		if (ifNeedCommit) {
			data.addNVP("saveBook", bookDB.getAddCommitData());
			data.addNVP("deleteBook", bookDB.getDeleteCommitData());
			data.addNVP("saveCategory", categoryDB.getAddCommitData());
			data.addNVP("updateCategory", categoryDB.getModifyCommitData());
			data.addNVP("deleteCategory", categoryDB.getDeleteCommitData());
			data.addNVP("saveCount", accountDB.getAddCommitData());
			data.addNVP("deleteCount", accountDB.getDeleteCommitData());
			data.addNVP("updataCount", accountDB.getModifyCommitData());
			data.addNVP("saveBudget", bookDB.getAddCommitBugset());
			data.addNVP("updataBudget", bookDB.getModifyCommitBugset());
			data.addNVP("saveAutoConfig", autoAccountDB.getAddCommitData());
			data.addNVP("updataAutoConfig", autoAccountDB.getModifyCommitData());
			data.addNVP("deleteAutoConfig", autoAccountDB.getDeleteCommitData());
			try {
				// Attaches the image file of every pending new account entry whose imgPath is
				// present and non-empty, so the images travel in the same request.
				List<File> files = new ArrayList<File>();
				for (int i = 0; i < accountDB.getAddCommitData().length(); i++) {
					JSONObject object = accountDB.getAddCommitData()
							.getJSONObject(i);
					if (!object.isNull("imgPath")
							&& object.getString("imgPath").length() > 0) {
						File f = new File(object.getString("imgPath"));
						files.add(f);
					}
				}
				JSONObject object = data.uploadFiles(data.toString(), files);
				// Local pending state is marked and cleared only after the server returns 0, so a
				// failed send keeps the changes for the next attempt. Any other result neither
				// clears them nor calls the listener.
				if (object.getInt("result") == 0) {
					bookDB.modifyState();
					bookDB.deleteData();
					categoryDB.modifyState();
					categoryDB.deleteData();
					accountDB.modifyState();
					accountDB.deleteData();
					autoAccountDB.modifyState();
					autoAccountDB.deleteData();
					if (onBackupComplete != null) {
						onBackupComplete.complete("备份成功！");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (onBackupComplete != null) {
					onBackupComplete.complete("备份失败，请稍后再试");
				}
			}
		} else {
			// With nothing pending, success is reported without sending any request.
			if (onBackupComplete != null) {
				onBackupComplete.complete("备份成功！");
			}
		}
	}

	/**
	 * Loads a full server snapshot by only adding rows; nothing local is deleted. A JSONException
	 * is printed and swallowed, and no listener is called.
	 */
	public void downloadAll() {
		try {
			RequestData request = new RequestData(
					RequestData.TYPE_USER_DOWNLOAD_ALL);
			JSONObject object = request.uploadFiles(request.toString(), null);
			// the response carries the user's image password, so only the result code is logged
			Utils.debug("===MyRunnable下载全部数据===="+object.optInt("result"));
			// A missing key among the six arrays or autoCount, userPhoto or imgPwd throws midway.
			// Arrays already written stay written, but the user info is not saved.
			if (object.getInt("result") == 0) {
				JSONObject obj = object.getJSONObject("data");
				JSONArray array = obj.getJSONArray("accountBook");
				if (array != null && array.length() > 0) {
					bookDB.addDatas(array);
				}
				array = obj.getJSONArray("bookCategory");
				if (array != null && array.length() > 0) {
					categoryDB.addDatas(array);
				}
				array = obj.getJSONArray("generalCount");
				if (array != null && array.length() > 0) {
					accountDB.addDatas(array);
				}
				array = obj.getJSONArray("autoConfig");
				if (array != null && array.length() > 0) {
					autoAccountDB.addDatas(array);
				}
				array = obj.getJSONArray("budget");
				if (array != null && array.length() > 0) {
					bookDB.addBudget(array);
				}
				// Historical budgets go to BugsetDbManger, while the current budget goes through
				// bookDB.addBudget.
				array = obj.getJSONArray("historyBudget");
				if (array != null && array.length() > 0) {
					BugsetDbManger bugsetDb = new BugsetDbManger(
							MeApplication.getApplication());
					bugsetDb.addDatas(array);
				}

				UserInfo info = UserInfo.getCurUserInfo(MeApplication
						.getApplication());
				info.setAutoSend(obj.getInt("autoCount"));
				info.setPhotoUrl(obj.getString("userPhoto"));
				info.setGRPAssword(obj.getString("imgPwd"));
				info.setAutoSend(obj.getInt("autoCount"));
				info.setWifiBackup(obj.optInt("wifi"));
				if (obj.has("backUpType")) {
					info.setAutoBackup(obj.getInt("backUpType"));
				}
				info.setBackupTime(System.currentTimeMillis());
				UserInfo.setCurUserInfo(MeApplication.getApplication(), info);
				// This runs after the history has been inserted, so the budget is refreshed from
				// the records just added.
				bookDB.updateBudget(new BugsetDbManger(MeApplication
						.getApplication()).getBugsetByUserId());
				MainActivity.refresh = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the same incremental merge as the user-backup pull in run(), but uploads nothing and
	 * never notifies the listener.
	 */
	public void downloadUpdate() {
		try {
			RequestData data = new RequestData(
					RequestData.TYPE_USER_DOWNLOAD_UPDATE);
			JSONObject object = data.uploadFiles(data.toString(), null);
			// the response carries the user's image password, so only the result code is logged
			Utils.debug("===MyRunnable下载更新数据===="+object.optInt("result"));
			if (object.getInt("result") == 0) {
				// optJSONObject returns null for a missing data object, and the method then
				// returns without touching local tables or user info.
				JSONObject dataObject = object.optJSONObject("data");
				if (dataObject == null) {
					return;
				}
				JSONArray array = dataObject.getJSONArray("addBook");
				if (array != null && array.length() > 0) {
					bookDB.addDatas(array);
				}
				array = dataObject.getJSONArray("deleteBook");
				if (array != null && array.length() > 0) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						dbManger.deleteDateByUuid("ACCOUNTBOOK",
								obj.getString("uuid"));
						categoryDB.deleteByBookUuid(obj.getString("uuid"));
					}
				}
				array = dataObject.getJSONArray("bookCategory");
				if (array != null && array.length() > 0) {
					categoryDB.addDatas(array);
				}
				array = dataObject.getJSONArray("updateCategory");
				if (array != null && array.length() > 0) {
					categoryDB.update(array);
				}
				array = dataObject.getJSONArray("deleteCategory");
				if (array != null && array.length() > 0) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						dbManger.deleteDateByUuid("BOOKCATEGORY",
								obj.optString("categoryUuid"));
					}
				}
				array = dataObject.getJSONArray("addGeneralCount");
				if (array != null && array.length() > 0) {
					accountDB.addDatas(array);
				}
				array = dataObject.getJSONArray("updateGeneralCount");
				if (array != null && array.length() > 0) {
					accountDB.update(array);
				}
				array = dataObject.getJSONArray("deleteGeneralCount");
				if (array != null && array.length() > 0) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						dbManger.deleteDateByUuid("ACCOUNT",
								obj.getString("uuid"));
					}
				}
				array = dataObject.getJSONArray("saveAutoConfig");
				if (array != null && array.length() > 0) {
					autoAccountDB.addDatas(array);
				}
				array = dataObject.getJSONArray("updateAutoConfig");
				if (array != null && array.length() > 0) {
					autoAccountDB.update(array);
				}
				array = dataObject.getJSONArray("deleteAutoConfig");
				if (array != null && array.length() > 0) {
					for (int j = 0; j < array.length(); j++) {
						JSONObject obj = array.getJSONObject(j);
						dbManger.deleteDateByUuid("AUTOACCOUNT",
								obj.getString("uuid"));
					}
				}
				array = dataObject.getJSONArray("addBudget");
				if (array != null && array.length() > 0) {
					bookDB.addBudget(array);
				}
				array = dataObject.getJSONArray("updateBudget");
				if (array != null && array.length() > 0) {
				}
				// The settings are applied the same way as in run(): a missing backUpType is
				// skipped, and a missing wifi becomes 0.
				UserInfo info = UserInfo.getCurUserInfo(MeApplication
						.getApplication());
				info.setAutoSend(dataObject.getInt("autoCount"));
				info.setPhotoUrl(dataObject.getString("userPhoto"));
				info.setGRPAssword(dataObject.getString("imgPwd"));
				info.setAutoSend(dataObject.getInt("autoCount"));
				info.setWifiBackup(dataObject.optInt("wifi"));
				if (dataObject.has("backUpType")) {
					info.setAutoBackup(dataObject.getInt("backUpType"));
				}
				info.setBackupTime(System.currentTimeMillis());
				UserInfo.setCurUserInfo(MeApplication.getApplication(), info);
				bookDB.updateBudget(new BugsetDbManger(MeApplication
						.getApplication()).getBugsetByUserId());
				MainActivity.refresh = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the shared static listener. Passing null silences every callback, because each call
	 * site checks for null first.
	 */
	public static void setonBackupCompleteListener(
			OnBackupComplete onBackupComplete1) {
		onBackupComplete = onBackupComplete1;
	}
}
