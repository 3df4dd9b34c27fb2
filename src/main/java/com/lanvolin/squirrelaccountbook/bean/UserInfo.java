/*
 * Holds one user's profile and backup settings, and caches the logged-in user for the whole
 * process in a static field. setCurUserInfo saves a user through PersonDbManger and records its id
 * under the preference key "curUserAccout". getCurUserInfo loads that id from the database on
 * first use, and updateCurUserInfo reloads it after the stored row changes. All three go through
 * the same key, so the id written at login decides which row later calls return.
 */
package com.lanvolin.squirrelaccountbook.bean;

import android.content.Context;

import com.lanvolin.squirrelaccountbook.db.PersonDbManger;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;

import java.io.Serializable;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String mobile;
	private String password;
	private String name;
	private String romoteImagePath;
	private String localImagePath;
	private String userToken;
	private String email;
	private int autoSend;
	private long backupTime;
	/**
	 * Starts as an empty string rather than null, so a new instance has a value here before any
	 * setter runs.
	 */
	private String GRPAssword="";
	
	/**
	 * New instances start with autoBackup 0 and wifiBackup 1 unless a setter or a loader replaces
	 * them.
	 */
	private int autoBackup=0;
	private int wifiBackup=1;
	
	private int isChecked;
	private int isUpdate;
	private int isUpdateImage;
	private int isDownLoad;	
	
	

	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public int getIsUpdateImage() {
		return isUpdateImage;
	}

	public void setIsUpdateImage(int isUpdateImage) {
		this.isUpdateImage = isUpdateImage;
	}

	public int getIsDownLoad() {
		return isDownLoad;
	}

	public void setIsDownLoad(int isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	public int getAutoBackup() {
		return autoBackup;
	}

	public void setAutoBackup(int autoBackup) {
		this.autoBackup = autoBackup;
	}

	public int getWifiBackup() {
		return wifiBackup;
	}

	public void setWifiBackup(int wifiBackup) {
		this.wifiBackup = wifiBackup;
	}

	public long getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(long backupTime) {
		this.backupTime = backupTime;
	}

	public String getGRPAssword() {
		return GRPAssword;
	}

	public void setGRPAssword(String gRPAssword) {
		GRPAssword = gRPAssword;
	}

	@Override
	public String toString() {
		return "UserInfo{" +
				"id=" + id +
				", mobile='" + mobile + '\'' +
				", password='" + password + '\'' +
				", name='" + name + '\'' +
				", romoteImagePath='" + romoteImagePath + '\'' +
				", localImagePath='" + localImagePath + '\'' +
				", userToken='" + userToken + '\'' +
				", email='" + email + '\'' +
				", autoSend=" + autoSend +
				", backupTime=" + backupTime +
				", GRPAssword='" + GRPAssword + '\'' +
				", autoBackup=" + autoBackup +
				", wifiBackup=" + wifiBackup +
				", isChecked=" + isChecked +
				", isUpdate=" + isUpdate +
				", isUpdateImage=" + isUpdateImage +
				", isDownLoad=" + isDownLoad +
				'}';
	}

	public String getRomoteImagePath() {
		return romoteImagePath;
	}

	public void setRomoteImagePath(String romoteImagePath) {
		this.romoteImagePath = romoteImagePath;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public int getAutoSend() {
		return autoSend;
	}

	public void setAutoSend(int autoSend) {
		this.autoSend = autoSend;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	/*保存了当前登录用户的信息*/
	private static UserInfo curUserInfo;

	public static UserInfo getCurUserInfo(Context context) {
	     // Queries the database only while the cache is null. Once a user is cached, later changes
	     // to the stored row stay unseen until updateCurUserInfo or setCurUserInfo runs. With no
	     // stored id the lookup uses -1; if the lookup returns null the cache stays null, so the
	     // next call queries again.
	     if(curUserInfo==null){
			 int accout= SharePreferenceHelp.getInstance(context).getIntValue("curUserAccout",-1);
	         PersonDbManger dbManger=PersonDbManger.getInstence();
			 curUserInfo=dbManger.getUserInfoById(accout);
		 }
		return curUserInfo;
	}

	public static UserInfo updateCurUserInfo(Context context) {
		// Returns null without touching the database when nothing is cached yet, so it cannot log
		// a user in; getCurUserInfo or setCurUserInfo must run first.
		if(curUserInfo==null){
			return null;
		}else{
			int accout= SharePreferenceHelp.getInstance(context).getIntValue("curUserAccout",-1);
			PersonDbManger dbManger=PersonDbManger.getInstence();
			curUserInfo=dbManger.getUserInfoById(accout);

		}
		return curUserInfo;
	}

	public static void setCurUserInfo(Context context, UserInfo curUserInfo) {
		UserInfo.curUserInfo = curUserInfo;
	 	PersonDbManger dbManger=PersonDbManger.getInstence();
	     // The cache is assigned before this check, so passing null clears the in-memory user. For
	     // a non-null user the row is inserted and its id becomes what later getCurUserInfo calls
	     // load.
	     if(curUserInfo!=null) {
			 dbManger.insertData(curUserInfo);
			 SharePreferenceHelp.getInstance(context).setIntValue("curUserAccout",curUserInfo.getId());
		 }else{
			 SharePreferenceHelp.getInstance(context).setStringValue("curUserAccout",null);
		 }
	}
}
