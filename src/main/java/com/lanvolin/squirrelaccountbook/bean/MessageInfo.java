/*
 * A mutable message record whose setters store values unchanged. The read flag is an int and the
 * creation time a long, both 0 until they are set.
 */
package com.lanvolin.squirrelaccountbook.bean;

/**
 * 消息 (MESSAGE table); createDate is the column localCreateDate.
 */
public class MessageInfo {

    /**
     * Row id, 0 until set_id is called, so a record that was never given an id reads as 0.
     */
    private int _id;
    private String title;
    private String content;
    private int userId;
    private String imagePath;
    /**
     * An int flag rather than a boolean; it stays 0 until setIsRead is called, so callers compare
     * it against the numbers the table uses.
     */
    private int isRead;
    private long createDate;

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
