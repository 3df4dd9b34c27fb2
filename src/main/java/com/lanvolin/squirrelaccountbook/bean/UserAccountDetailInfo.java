/*
 * A mutable record of one account movement. UserAccountDetailListInfo extends it, so every history
 * row shares these fields. Money is text, times are longs, and the int flags are 0 until set.
 * Setters store values unchanged and perform no lookups, so keeping related fields consistent is
 * left to the code that builds the record.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * 资金账户流水 (AccountDetail table): 转账、借入、还款、借出、收款、余额调整.
 */
public class UserAccountDetailInfo {

    private int _id;
    private int accountId;
    /**
     * Selects which of the movement kinds listed above the class this row is. The int codes
     * themselves are not defined here.
     */
    private int type;
    private int userId;
    /**
     * bindId and bindName are stored independently; setting one never updates the other.
     */
    private int bindId;
    private String bindName;
    /**
     * Text rather than a number, so any total built from these rows must parse each value first.
     */
    private String money;
    /**
     * UserAccountDetailListInfo sorts on this value, newest first, so it must be set on every row
     * before a list is sorted. A row left at 0 sorts last.
     */
    private long localCreateTime;
    private String textInfo;
    /**
     * A row can carry both a local and a remote image path, and each setter fills only its own
     * field.
     */
    private String localImagePath;
    private String remoteImagePath;
    /**
     * Like isUpdate and updateState, an int flag that defaults to 0 until it is set.
     */
    private int isDel;
    private int isUpdate;
    private long updateTime;
    private int updateState;
    private String uuid;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getBindName() {
        return bindName;
    }

    public void setBindName(String bindName) {
        this.bindName = bindName;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public long getLocalCreateTime() {
        return localCreateTime;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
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

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
