/*
 * Holds one scheduled bookkeeping task as a serializable bean: what to record (type, type uuid and
 * money), when to record it, and whether it has been recorded yet. Fields have unchecked getters
 * and setters, and toString prints all of them.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 定时任务
 */

public class AutoTaskInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private int _id;
	/**
	 * Type is a String here, unlike the int type fields of the other beans in this package.
	 */
	private String type;
	private String typeuuid;
	/**
	 * Both times are long values that stay 0 until a caller sets them.
	 */
	private long localCreateDate;
	private long keepaccounttime;//记账时间
	private int iskeep;//是否已经记账
	private String autoUuid;

	/**
	 * Money is kept as text, so any parsing or number formatting is left to callers.
	 */
	private String money;


	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}



	public String getType() {
		return type;
	}



	public void setType(String type) {
		this.type = type;
	}



	public String getTypeuuid() {
		return typeuuid;
	}



	public void setTypeuuid(String typeuuid) {
		this.typeuuid = typeuuid;
	}



	public long getLocalCreateDate() {
		return localCreateDate;
	}

	public void setLocalCreateDate(long localCreateDate) {
		this.localCreateDate = localCreateDate;
	}

	public long getKeepaccounttime() {
		return keepaccounttime;
	}



	public void setKeepaccounttime(long keepaccounttime) {
		this.keepaccounttime = keepaccounttime;
	}



	public int getIskeep() {
		return iskeep;
	}



	public void setIskeep(int iskeep) {
		this.iskeep = iskeep;
	}



	public String getAutoUuid() {
		return autoUuid;
	}



	public void setAutoUuid(String autoUuid) {
		this.autoUuid = autoUuid;
	}






	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	@Override
	public String toString() {
		return "AutoTaskInfo [_id=" + _id + ", type=" + type + ", typeuuid="
				+ typeuuid + ", localCreateDate=" + localCreateDate
				+ ", keepaccounttime=" + keepaccounttime + ", iskeep=" + iskeep
				+ ", autoUuid=" + autoUuid + ", money=" + money + "]";
	}




}
