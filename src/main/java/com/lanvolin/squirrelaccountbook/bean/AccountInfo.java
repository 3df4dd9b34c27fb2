package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 一条记账 (ACCOUNT table). The fields after the v9 columns are the old-version names still used
 * by the old screens.
 */
public class AccountInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private int _id;
    private String money;
    private String textInfo;
    private String localImagePath;
    private String remoteImagePath;
    private int accountBookId;
    private long localCreateTime;
    private int categoryId;
    private int type;
    private int isAutoRecode;
    private int autoRecodeType;
    private int autoRecodeId;
    private int accountId;
    private int isDel;
    private int isUpdate;
    private long updateTime;
    private int updateState;
    private String uuid;
    private int userId;
    private String label;
    //旧版本字段
    private String textDetail;
    private String accountBookName;
    private String accountBookUuid;
    private String category;
    private String categoryUuid;
    private long localCreateDate;
    private long updateDate;
    private int personId;
    private boolean isInfo;
    private boolean isReUploadPhoto;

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

    public String getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(String textInfo) {
        this.textInfo = textInfo;
    }

    public String getLocalImagePath() {
        return localImagePath;
    }

    public void setLocalImagePath(String localImagePath) {
        this.localImagePath = localImagePath;
    }

    public String getRemoteImagePath() {
        return remoteImagePath;
    }

    public void setRemoteImagePath(String remoteImagePath) {
        this.remoteImagePath = remoteImagePath;
    }

    public int getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(int accountBookId) {
        this.accountBookId = accountBookId;
    }

    public long getLocalCreateTime() {
        return localCreateTime;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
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

    public int getAutoRecodeType() {
        return autoRecodeType;
    }

    public void setAutoRecodeType(int autoRecodeType) {
        this.autoRecodeType = autoRecodeType;
    }

    public int getAutoRecodeId() {
        return autoRecodeId;
    }

    public void setAutoRecodeId(int autoRecodeId) {
        this.autoRecodeId = autoRecodeId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getTextDetail() {
        return textDetail;
    }

    public void setTextDetail(String textDetail) {
        this.textDetail = textDetail;
    }

    public String getAccountBookName() {
        return accountBookName;
    }

    public void setAccountBookName(String accountBookName) {
        this.accountBookName = accountBookName;
    }

    public void setAccountBookUuid(String accountBookUuid) {
        this.accountBookUuid = accountBookUuid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryUuid() {
        return categoryUuid;
    }

    public void setCategoryUuid(String categoryUuid) {
        this.categoryUuid = categoryUuid;
    }

    public long getLocalCreateDate() {
        return localCreateDate;
    }

    public void setLocalCreateDate(long localCreateDate) {
        this.localCreateDate = localCreateDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public boolean isInfo() {
        return isInfo;
    }

    public void setInfo(boolean isInfo) {
        this.isInfo = isInfo;
    }

    public boolean getIsReUploadPhoto() {
        return isReUploadPhoto;
    }

    public void setIsReUploadPhoto(boolean isReUploadPhoto) {
        this.isReUploadPhoto = isReUploadPhoto;
    }

    @Override
    public String toString() {
        return "AccountInfo{" +
                "_id=" + _id +
                ", money='" + money + '\'' +
                ", textInfo='" + textInfo + '\'' +
                ", localImagePath='" + localImagePath + '\'' +
                ", remoteImagePath='" + remoteImagePath + '\'' +
                ", accountBookId=" + accountBookId +
                ", localCreateTime=" + localCreateTime +
                ", categoryId=" + categoryId +
                ", type=" + type +
                ", isAutoRecode=" + isAutoRecode +
                ", autoRecodeType=" + autoRecodeType +
                ", autoRecodeId=" + autoRecodeId +
                ", accountId=" + accountId +
                ", isDel=" + isDel +
                ", isUpdate=" + isUpdate +
                ", updateTime=" + updateTime +
                ", updateState=" + updateState +
                ", uuid='" + uuid + '\'' +
                ", userId=" + userId +
                ", label='" + label + '\'' +
                '}';
    }
}
