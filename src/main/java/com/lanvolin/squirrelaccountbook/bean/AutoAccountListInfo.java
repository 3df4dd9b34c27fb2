/*
 * Serializable record for one automatic-account entry: its own id, a user id, a bindId, and money,
 * category image, time type and category name. The last four are held as strings, so money is not
 * parsed or checked here. There is no logic; values pass only through the getters and setters.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

public class AutoAccountListInfo implements Serializable {

	private int _id;
	private int userId;
	private int bindId;
	private String money;
	private String categotyImage;
	private String timeType;
	private String categoryName;
	
	
	
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getBindId() {
		return bindId;
	}
	public void setBindId(int bindId) {
		this.bindId = bindId;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public String getCategotyImage() {
		return categotyImage;
	}
	public void setCategotyImage(String categotyImage) {
		this.categotyImage = categotyImage;
	}
	public String getTimeType() {
		return timeType;
	}
	public void setTimeType(String timeType) {
		this.timeType = timeType;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	@Override
	public String toString() {
		// Unlike the other string fields, categoryName is printed without surrounding quotes, so a
		// null prints as null and an empty name as nothing.
		return "AutoAccountListInfo{" +
				"_id=" + _id +
				", userId=" + userId +
				", bindId=" + bindId +
				", money='" + money + '\'' +
				", categotyImage='" + categotyImage + '\'' +
				", timeType='" + timeType + '\'' +
				", categoryName=" + categoryName +
				'}';
	}
	
	
	
}
