package com.lanvolin.squirrelaccountbook.bean;

/**
 * 借入 detail row (from AccountDetail): a list row with its kind.
 */
public class MyJieRuDetailListInfo extends MyJieRuListInfo {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
