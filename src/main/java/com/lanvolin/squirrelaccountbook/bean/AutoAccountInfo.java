/*
 * Mutable Serializable record, with no logic beyond storing values. Most fields have a getter and
 * a setter. localCreateTime, totalAccountCount, isDel, isUpdate, updateTime and updateState have
 * only a setter, so their values are carried in the object and its serialized form but cannot be
 * read through this class. Int fields read 0 until set, and strings read null.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 定时记账 (AUTOACCOUNT table).
 */
public class AutoAccountInfo implements Serializable {

    /**
     * Fixed at 1, so older serialized copies still load after fields are added. New fields come
     * back as 0 or null.
     */
    private static final long serialVersionUID = 1L;
    private int _id;
    private int userId;
    private int bindId;
    /**
     * The amount is text, and the setter does not validate it. Parsing is left to callers, and
     * null is possible.
     */
    private String money;
    private int timeType;
    private int type;
    private int categoryId;
    private int bookId;
    private int accountId;
    private long localCreateTime;
    /**
     * startTime and endTime are independent longs. No setter checks that the start comes before
     * the end.
     */
    private long startTime;
    private long endTime;
    private int totalAccountCount;
    /**
     * Readable and writable. Nothing here ties it to totalAccountCount or limits it to that value.
     */
    private int alreadyAccountCount;
    private int isDel;
    private int isUpdate;
    private long updateTime;
    private int updateState;
    /**
     * Null until set. Nothing here generates or checks it.
     */
    private String uuid;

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

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTotalAccountCount(int totalAccountCount) {
        this.totalAccountCount = totalAccountCount;
    }

    public int getAlreadyAccountCount() {
        return alreadyAccountCount;
    }

    public void setAlreadyAccountCount(int alreadyAccountCount) {
        this.alreadyAccountCount = alreadyAccountCount;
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

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
