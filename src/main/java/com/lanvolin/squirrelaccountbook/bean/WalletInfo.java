/*
 * A mutable row for one wallet category, holding a display name, an image reference, a hint, money
 * as text and an int type.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * 钱包里的一类账户; image is the number of an image, kept as text.
 */
public class WalletInfo {

    private int _id;
    private int userId;
    private String name;
    /**
     * Callers must parse this text into an int before using it as a number; setImage accepts any
     * text, including text that is not a number.
     */
    private String image;
    private String hint;
    /**
     * Kept as a String, so arithmetic needs parsing first; setMoney stores the text unchanged.
     */
    private String money;
    private int type;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
