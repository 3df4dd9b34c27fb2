/*
 * Mutable record with one getter and setter per field and no logic beyond toString. Because it is
 * Serializable, a whole entry can be passed at once, for example as an Intent extra, and every
 * field takes part in the serialized form. Int fields read 0 until set, and String fields read
 * null.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 一条记账 (ACCOUNT table).
 */
public class AccountInfo implements Serializable {

    /**
     * Pinned at 1, so serialized copies stay readable after fields change. Added fields come back
     * as 0 or null, and dropped fields are skipped. Changing this number makes older copies fail
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    private int _id;
    /**
     * The amount is kept as text. Nothing here parses or checks it, so callers must parse it
     * before doing arithmetic, and must cope with null.
     */
    private String money;
    private String textInfo;
    private String localImagePath;
    private String remoteImagePath;
    private int accountBookId;
    /**
     * A long, unlike most fields here. The setter stores any value, with no range check.
     */
    private long localCreateTime;
    private int categoryId;
    private int type;
    private int isAutoRecode;
    private int autoRecodeType;
    private int autoRecodeId;
    private int accountId;
    private int isDel;
    private int isUpdate;
    /**
     * A long like localCreateTime, and stored without any check against it.
     */
    private long updateTime;
    private int updateState;
    /**
     * Stays null until set. Nothing here creates or checks the value.
     */
    private String uuid;
    private int userId;
    private String label;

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

    @Override
    public String toString() {
        // Lists all twenty fields in declaration order, with string fields in quotes. A null
        // string prints as 'null', for example money='null', which looks the same as the text
        // null.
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
