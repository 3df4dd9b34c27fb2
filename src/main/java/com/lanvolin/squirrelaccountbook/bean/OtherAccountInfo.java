/*
 * Holds one bookkeeping entry as a serializable bean: amount, note, image paths, book, category,
 * time and order, plus flags for deletion, auto-generation, photo re-upload and server sync.
 * Fields are plain and unchecked, and the only String with a non-null default is localImagePath,
 * which starts empty. The photo re-upload flag can be written through two setters,
 * setReUploadPhoto and setIsReUploadPhoto, which assign the same field.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 其他各种记账
 */

public class OtherAccountInfo implements Serializable{
	/**
	 * The serial version is fixed, so serialized entries keep deserializing across compatible
	 * class changes.
	 */
	private static final long serialVersionUID = 1L;
	private int _id;// 本地id
	/**
	 * The amount is kept as text, so parsing and formatting are up to callers.
	 */
	private String money;
	private String textDetail;// 记账内容
	/**
	 * Starts as an empty string rather than null, so callers can test it for emptiness without a
	 * null check.
	 */
	private String localImagePath = "";// 本地图片路径
	private String remoteImagePath;// 云端路径
	/**
	 * Read through isInfo() rather than a get-prefixed method, unlike getIsReUploadPhoto below.
	 */
	private boolean isInfo;
	private String accountBookName;//账单名字
	private long localCreateDate;//本地创建日期
	private int isUpdate;//是否更新过
	private long updateDate;//更新日期
	private String category;//自定义分类
	private int type;//分类类型
	private int isAutoRecode;//是否是定时记账生成的
	private int updateState;//是否需要和服务器同步
	private String uuid;//此条数据的独一无二码
	private int isDel;//是否删除此数据
	private int personId;//用户Id
	private boolean isReUploadPhoto;//是否要重新上传图片
	/**
	 * The category is held both as a display name in category and as this uuid, and the class does
	 * not keep the two in step.
	 */
	private String categoryUuid;//分类uuid
	/**
	 * Sort order as an int, 0 until set; nothing here enforces that values are unique.
	 */
	private int order;//排序
	/**
	 * The recording time is kept as a String, separate from the long localCreateDate and
	 * updateDate timestamps.
	 */
	private String time;//记账时间
	
	
	

	public String getCategoryUuid() {
		return categoryUuid;
	}

	public void setCategoryUuid(String categoryUuid) {
		this.categoryUuid = categoryUuid;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public void setReUploadPhoto(boolean isReUploadPhoto) {
		this.isReUploadPhoto = isReUploadPhoto;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getTextDetail() {
		return textDetail;
	}

	public void setTextDetail(String textDetail) {
		this.textDetail = textDetail;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public long getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(long updateDate) {
		this.updateDate = updateDate;
	}

	public String getRemoteImagePath() {
		return remoteImagePath;
	}

	public void setRemoteImagePath(String remoteImagePath) {
		this.remoteImagePath = remoteImagePath;
	}

	public boolean isInfo() {
		return isInfo;
	}

	public void setInfo(boolean isInfo) {
		this.isInfo = isInfo;
	}

	public String getAccountBookName() {
		return accountBookName;
	}

	public void setAccountBookName(String accountBookName) {
		this.accountBookName = accountBookName;
	}

	public long getLocalCreateDate() {
		return localCreateDate;
	}

	public void setLocalCreateDate(long localCreateDate) {
		this.localCreateDate = localCreateDate;
	}

	public int getIsUpdate() {
		return isUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsAutoRecode() {
		return isAutoRecode;
	}

	public void setIsAutoRecode(int isAutoRecode) {
		this.isAutoRecode = isAutoRecode;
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

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}
	
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * Lists the fields in a different order from their declaration, ending with time, order and
	 * isReUploadPhoto, and covers every field except categoryUuid.
	 */
	@Override
	public String toString() {
		return "OtherAccountInfo [_id=" + _id + ", money=" + money
				+ ", textDetail=" + textDetail + ", localImagePath="
				+ localImagePath + ", remoteImagePath=" + remoteImagePath
				+ ", isInfo=" + isInfo + ", accountBookName="
				+ accountBookName + ", localCreateDate=" + localCreateDate
				+ ", isUpdate=" + isUpdate + ", updateDate=" + updateDate
				+ ", category=" + category + ", type=" + type
				+ ", isAutoRecode=" + isAutoRecode + ", updateState="
				+ updateState + ", uuid=" + uuid + ", isDel=" + isDel
				+ ", personId=" + personId + ", time=" + time + ", order="
				+ order + ", isReUploadPhoto=" + isReUploadPhoto + "]";
	}
	
	/**
	 * Getter shared by both re-upload setters; it returns false until one of them is called.
	 */
	public boolean getIsReUploadPhoto() {
		return isReUploadPhoto;
	}

	public void setIsReUploadPhoto(boolean isReUploadPhoto) {
		this.isReUploadPhoto = isReUploadPhoto;
	}


	
}
