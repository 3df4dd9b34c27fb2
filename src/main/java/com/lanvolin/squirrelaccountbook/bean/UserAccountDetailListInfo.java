/*
 * Extends the movement record with display fields, so one list type can hold real movements, bill
 * entries and date headers together. Which kind a row is shows in userType and headIndex, set by
 * whatever builds the list. Sorting uses only the inherited localCreateTime.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * One row of an account's history list: an AccountDetail record (userType 1), an ACCOUNT entry
 * (userType 0) or a date header (headIndex -1). The natural order is newest first.
 */
public class UserAccountDetailListInfo extends UserAccountDetailInfo implements Comparable<UserAccountDetailListInfo> {

    private String categoryname;
    private String categoryImage;
    private long headTime;//毫秒值
    private int headIndex;
    /**
     * The header totals are doubles, unlike the parent's String money, so whoever fills them must
     * parse each row's money text before adding.
     */
    private double headmonryIn;
    private double headmonryOut;
    /**
     * An int that defaults to 0 until setState is called.
     */
    private int state;
    private int userType;//0 是账单, 1 是流水

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public long getHeadTime() {
        return headTime;
    }

    public void setHeadTime(long headTime) {
        this.headTime = headTime;
    }

    public int getHeadIndex() {
        return headIndex;
    }

    public void setHeadIndex(int headIndex) {
        this.headIndex = headIndex;
    }

    public double getHeadmonryIn() {
        return headmonryIn;
    }

    public void setHeadmonryIn(double headmonryIn) {
        this.headmonryIn = headmonryIn;
    }

    public double getHeadmonryOut() {
        return headmonryOut;
    }

    public void setHeadmonryOut(double headmonryOut) {
        this.headmonryOut = headmonryOut;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    @Override
    public int compareTo(UserAccountDetailListInfo another) {
        // The arguments are reversed, so newer times come first. With times 2000 and 1000,
        // Long.compare(1000, 2000) returns -1 for the 2000 row, so it sorts ahead. Long.compare
        // also avoids the overflow that subtracting two longs could hit. Header rows sort by
        // whatever localCreateTime they were given; headTime plays no part in ordering.
        return Long.compare(another.getLocalCreateTime(), getLocalCreateTime());
    }
}
