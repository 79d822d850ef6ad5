/*
 * Profile of the signed-in user, serializable and mapped from JSON with Gson; SerializedName gives
 * the JSON keys for the annotated fields.
 */
package com.baidu.eduai.faststore.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * UserContext treats isVerifyOrg above zero plus an expire time later than now, in seconds, as
 * verified, and isLogin as the logged-in flag.
 */
public class UserInfo implements Serializable {

    /**
     * 是否在线登录的标记
     */
    public boolean isLogin;

    /**
     * 用户ID
     */
    public String userId;

    /**
     * 用户设置的昵称
     */
    @SerializedName("nick_name")
    public String nickName;

    /**
     * 用户默认的昵称
     */
    @SerializedName("displayname")
    public String displayName;

    /**
     * 头像
     */
    public String avatar;

    /**
     * 组织ID
     */
    @SerializedName("org_id")
    public long orgID;

    /**
     * 学段
     */
    public String phase;

    /**
     * 组织分类
     */
    public int orgClassification;

    /**
     * 账号过期时间
     */
    public long expire;

    /**
     * 是否已验证资质
     */
    @SerializedName("is_verify_org")
    public long isVerifyOrg;
}
