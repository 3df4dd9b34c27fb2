/*
 * Six-field Serializable record whose fields are all text except the int _id. Because time, money
 * and the two type fields are strings, callers must parse and format them. It has plain getters
 * and setters only, and any unset string reads null.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 定时记账 (old version).
 */
public class AutoKeepAccountInfo implements Serializable {

    /**
     * Fixed at 1, so older serialized copies stay readable after the fields change.
     */
    private static final long serialVersionUID = 1L;
    private int _id;
    private String time;
    private String type_text;
    private String type_uuid;
    private String money;
    private String uuid;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType_text() {
        return type_text;
    }

    public void setType_text(String type_text) {
        this.type_text = type_text;
    }

    public String getType_uuid() {
        return type_uuid;
    }

    public void setType_uuid(String type_uuid) {
        this.type_uuid = type_uuid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
