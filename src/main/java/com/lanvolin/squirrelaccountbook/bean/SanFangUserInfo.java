/*
 * A serializable holder of four String fields, so a whole profile can travel between screens as
 * one extra. Nothing is checked, so any field may be null.
 */
package com.lanvolin.squirrelaccountbook.bean;

import java.io.Serializable;

/**
 * 第三方登录 (QQ/微信) 返回的用户信息.
 */
public class SanFangUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    private String type;
    private String opinId;
    private String nickName;
    private String photoUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOpinId() {
        return opinId;
    }

    public void setOpinId(String opinId) {
        this.opinId = opinId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }
}
