/*
 * Holds one user-defined category record as a serializable bean: its name, owning user, type and
 * budget, plus fields for deletion and server sync. Each field has a plain getter and setter with
 * no checks, and toString prints every field for logging.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 自定义分类
 */

public class AccountCategoryInfo implements Serializable{
	/**
	 * The serial version is fixed, so serialized instances keep deserializing as long as the class
	 * only changes in compatible ways.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Local row id, an int that stays 0 until it is set.
	 */
	private int _id;
	private String name;//自定义分类名称
	private int personId;//用户ID
	private int isDel;//是否删除此数据
	private int type;//分类类型
	/**
	 * Both timestamps are long values that this class never fills in, so they stay 0 until a
	 * caller sets them.
	 */
	private long createDate;//创建时间
	private double budget;//预算
	private int isUpdate;//是否更新过
	private int updateState;//是否需要和服务器同步
	
	private long updateDate;//更新时间
	/**
	 * This is a String, so it is null until set, and toString then prints "null".
	 */
	private String uuid;//此条数据的独一无二码

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPersonId() {
		return personId;
	}
	public void setPersonId(int personId) {
		this.personId = personId;
	}
	public long getCreateDate() {
		return createDate;
	}
	public void setCreateDate(long createDate) {
		this.createDate = createDate;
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
	public int getIsDel() {
		return isDel;
	}
	
	public long getUpdateDate() {
		return updateDate;
	}
	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}
	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}
	@Override
	public String toString() {
		return "AccountCategoryInfo [_id=" + _id + ", name=" + name
				+ ", personId=" + personId + ", isDel=" + isDel + ", type="
				+ type + ", createDate=" + createDate + ", budget=" + budget
				+ ", isUpdate=" + isUpdate + ", updateState=" + updateState
				+ ", updateDate=" + updateDate + ", uuid=" + uuid + "]";
	}

	

}
