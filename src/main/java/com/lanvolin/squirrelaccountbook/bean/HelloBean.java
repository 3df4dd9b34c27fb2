/*
 * A mutable record of one greeting row. Every setter stores its value unchanged and every getter
 * returns it as stored, with no validation or defaults beyond Java's own.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * 问候 (HELLO table).
 */
public class HelloBean {

    private int id;
    private String imageUrl;
    private int userId;
    /**
     * A long that is 0 until setInsertTime is called.
     */
    private long insertTime;
    private String textInfo;
    private String link;
    /**
     * Kept apart from imageUrl; neither setter fills one from the other, so each must be set on
     * its own when a row is built.
     */
    private String localImageUrl;

    public void setId(int id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getTextInfo() {
        return textInfo;
    }

    public void setTextInfo(String textInfo) {
        this.textInfo = textInfo;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLocalImageUrl() {
        return localImageUrl;
    }

    public void setLocalImageUrl(String localImageUrl) {
        this.localImageUrl = localImageUrl;
    }
}
