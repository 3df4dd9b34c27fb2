/*
 * Holds the budget set for one account book as a serializable bean, linked to the book through
 * bookUuid and to a user through personId. It carries the same deletion, update and sync fields as
 * the category bean, each behind a plain getter and setter, and toString prints every field.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 每本账的预算
 */
public class BugSetInfo implements Serializable{
	
	/**
	 * The serial version is fixed, so serialized copies keep deserializing as long as the class
	 * only changes in compatible ways.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Local row id, 0 until set.
	 */
	private int _id;
	private int personId;
	private String bookUuid;//账单的uuid码
	private long createDate;//创建时间
	/**
	 * The deletion flag is kept as an int and defaults to 0.
	 */
	private int isDel;
	/**
	 * A double, so budget sums may carry binary rounding error.
	 */
	private double budget;//预算
	private int isUpdate;//是否更新过
	private long updateDate;//更新时间
	private int updateState;//是否需要和服务器同步
	private String uuid;//此条数据的独一无二码
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getPersonId() {
		return personId;
	}
	public void setPersonId(int personId) {
		this.personId = personId;
	}
	public String getBookUuid() {
		return bookUuid;
	}
	public void setBookUuid(String bookUuid) {
		this.bookUuid = bookUuid;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}
	public int getIsDel() {
		return isDel;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
	public double getBudget() {
		return budget;
	}
	public void setBudget(double budget) {
		this.budget = budget;
	}
	public int getIsUpdate() {
		return isUpdate;
	}
	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}
	public long getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	public int getUpdateState() {
		return updateState;
	}
	public void setUpdateState(int updateState) {
		this.updateState = updateState;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	@Override
	public String toString() {
		return "BugSetInfo [_id=" + _id + ", personId=" + personId
				+ ", bookUuid=" + bookUuid + ", createDate=" + createDate
				+ ", isDel=" + isDel + ", budget=" + budget + ", isUpdate="
				+ isUpdate + ", updateDate=" + updateDate + ", updateState="
				+ updateState + ", uuid=" + uuid + "]";
	}
	
	
}
