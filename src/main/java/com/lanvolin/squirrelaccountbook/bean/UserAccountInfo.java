/*
 * A serializable fund account record, so a whole account can be passed between screens as one
 * extra. Every field is a plain value with no checks: ints and longs start at 0 and strings at
 * null until set. Nothing here ties fields together, so building a consistent record is up to the
 * caller.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 资金账户 (UserAccount table).
 */
public class UserAccountInfo implements Serializable {

    /**
     * A fixed id that is checked when a serialized account is read back; changing it makes copies
     * serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;
    private int _id;
    private String name;
    private int userId;
    private String image;
    /**
     * A second image string kept beside image; each is set separately and neither is derived from
     * the other.
     */
    private String image_s;
    private int type;
    /**
     * An int flag rather than a boolean, 0 until setIsReckon is called.
     */
    private int isReckon;
    private int isDel;
    private int isUpdate;
    private long updateTime;
    private long localCreateTime;
    private int updateState;
    private String uuid;
    /**
     * A plain int position; nothing here keeps it unique among accounts.
     */
    private int accountIndex;
    private String company;
    /**
     * Held as text, so leading zeros and separators survive exactly as given.
     */
    private String cardNumber;
    private String currency;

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

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage_s() {
        return image_s;
    }

    public void setImage_s(String image_s) {
        this.image_s = image_s;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsReckon() {
        return isReckon;
    }

    public void setIsReckon(int isReckon) {
        this.isReckon = isReckon;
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

    public void setLocalCreateTime(long localCreateTime) {
        this.localCreateTime = localCreateTime;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setAccountIndex(int accountIndex) {
        this.accountIndex = accountIndex;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
