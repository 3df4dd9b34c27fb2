/*
 * Mutable Serializable record with no logic. Getters exist for id, name, the two image names,
 * uuid, userId, usertype and type. isDel, isUpdate, updateTime, updateState and createTime have
 * setters only, so they travel in the object and its serialized form without a reader in this
 * class. Int fields read 0 until set.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 分类 (CATEGORY table): imageRes = imagename, imageSelRes = imageclickname.
 */
public class CategoryInfo implements Serializable {

    /**
     * Pinned at 1, so adding fields keeps older serialized copies loadable. New fields come back
     * as 0 or null.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    /**
     * Holds image names as strings, not resource ids. Nothing here checks that they point to
     * existing images, and both are null until set.
     */
    private String imageRes;
    private String imageSelRes;
    private String uuid;
    private int isDel;
    private int userId;
    /**
     * usertype and type are separate ints with separate accessors. Setting one never changes the
     * other.
     */
    private int usertype;
    private int type;
    private int isUpdate;
    private long updateTime;
    private int updateState;
    /**
     * A long that is written by its setter only. It is never derived from updateTime or from any
     * other field.
     */
    private long createTime;
    //旧版本字段

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageRes() {
        return imageRes;
    }

    public void setImageRes(String imageRes) {
        this.imageRes = imageRes;
    }

    public String getImageSelRes() {
        return imageSelRes;
    }

    public void setImageSelRes(String imageSelRes) {
        this.imageSelRes = imageSelRes;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
