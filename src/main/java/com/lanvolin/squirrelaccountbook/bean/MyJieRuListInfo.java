/*
 * A mutable per-person row that the 借出 list row and both detail row types extend, directly or
 * through the 借入 detail row. Any field added here therefore reaches all of them.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * 借入 list row (one per person, from AccountDetail).
 */
public class MyJieRuListInfo {

    private int _id;
    private int userId;
    private int bindId;
    private String bindName;
    /**
     * Kept as a String, so sums need parsing first; setMoney stores whatever text it is given
     * without checking that it is a number.
     */
    private String money;
    private String textinfo;
    /**
     * A long that stays 0 until setTime is called.
     */
    private long time;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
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

    public String getTextinfo() {
        return textinfo;
    }

    public void setTextinfo(String textinfo) {
        this.textinfo = textinfo;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
