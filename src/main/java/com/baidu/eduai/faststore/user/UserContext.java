/*
 * Keeps the signed-in user's profile, access and refresh tokens, token expiry and BDUSS in static
 * fields, mirrored to preferences through FastStorePrefUtils. Each setter writes the field and the
 * preference together. Getters read preferences only while the field is still unset. Expiry checks
 * compare stored seconds with the current time, and logOut resets both layers.
 */
package com.baidu.eduai.faststore.user;

import android.text.TextUtils;

import com.baidu.eduai.faststore.utils.FastStorePrefUtils;

/**
 * 登录用户资源管理类
 */

public class UserContext {

    /**
     * 用户信息
     */
    private static UserInfo mUserInfo;

    /**
     * 用户Token
     */
    private static String mUserToken;

    private static String mRefreshToken;

    /**
     * -1 marks an expiry that is not loaded or not known; real values are epoch seconds, compared
     * with currentTimeMillis()/1000.
     */
    private static long mExpires = -1;

    /**
     * 用户Token
     */
    private static String mBDUSS;


    public static UserInfo getUserInfo() {
        if (mUserInfo == null) {
            mUserInfo = FastStorePrefUtils.getUserLoginInfo();
        }
        return mUserInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
        FastStorePrefUtils.setUserLoginInfo(userInfo);
    }

    public static String getUserShowName() {
        String showName = "";
        // Reads the field rather than getUserInfo, so before the profile is loaded or set this
        // returns an empty string; otherwise a non-empty nickname wins over the display name.
        if (mUserInfo == null) {
            return showName;
        }

        if (TextUtils.isEmpty(mUserInfo.nickName)) {
            showName = mUserInfo.displayName;
        } else {
            showName = mUserInfo.nickName;
        }

        return showName;
    }

    public static void setUserToken(String token) {
        mUserToken = token;
        FastStorePrefUtils.setUserToken(token);
    }

    public static String getUserToken() {
        if (mUserToken == null) {
            mUserToken = FastStorePrefUtils.getUserToken();
        }
        return mUserToken;
    }

    public static void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
        FastStorePrefUtils.setRefreshToken(refreshToken);
    }

    public static String getRefreshToken() {
        if (mRefreshToken == null) {
            mRefreshToken = FastStorePrefUtils.getRefreshToken();
        }
        return mRefreshToken;
    }

    public static void setTokenExpireTime(long expire) {
        mExpires = expire;
        FastStorePrefUtils.setTokenExpireTime(expire);
    }

    /**
     * Loaded lazily from preferences, where 0 means nothing stored.
     */
    private static long getTokenExpireTime() {
        if (mExpires == -1) {
            long expires = FastStorePrefUtils.getTokenExpireTime();
            // A stored 0 is turned into -1 so callers see a single sentinel.
            mExpires = expires == 0 ? -1 : expires;
        }
        return mExpires;
    }

    public static boolean needRefreshToken() {
        // token还有一天过期就刷新token
        long expires = getTokenExpireTime();
        // True both when expiry is under a day away and when it has already passed. For example,
        // expires = now + 3600 gives 3600 < 86400, so the token is refreshed. An unknown expiry of
        // -1 never asks for a refresh.
        if (expires != -1 && expires - (System.currentTimeMillis() / 1000) < 86400) {
            return true;
        }
        return false;
    }

    public static boolean isExpiresToken() {
        // token过期
        long expires = getTokenExpireTime();
        // Unlike needRefreshToken, an unknown expiry (-1) counts as expired.
        if (expires == -1 || expires - (System.currentTimeMillis() / 1000) < 0) {
            return true;
        }
        return false;
    }

    public static void setBDUSS(String bduss) {
        mBDUSS = bduss;
        FastStorePrefUtils.setBDUSS(mBDUSS);
    }

    public static String getBDUSS() {
        if (mBDUSS == null) {
            mBDUSS = FastStorePrefUtils.getBDUSS();
        }
        return mBDUSS;
    }

    /**
     * 账号是否已认证且未过期
     */
    public static boolean isAccountVerified() {
        if (mUserInfo == null) {
            return false;
        }

        // Needs a positive isVerifyOrg and an account expire time, in seconds, still in the
        // future; uses only the in-memory profile.
        if (mUserInfo.isVerifyOrg > 0 && mUserInfo.expire > System.currentTimeMillis() / 1000) {
            return true;
        }

        return false;
    }

    /**
     * Clears the in-memory fields as well as preferences.
     */
    public static void logOut() {
        mUserInfo = null;
        mUserToken = null;
        mRefreshToken = null;
        mExpires = -1;
        mBDUSS = null;

        // The setters persist null and -1 so that the lazy getters, which reload when a field is
        // null, do not bring back the old values.
        setUserInfo(null);
        setUserToken(null);
        setRefreshToken(null);
        setTokenExpireTime(-1);
        setBDUSS(null);
    }

    public static boolean isUserLogin() {
        UserInfo userInfo = getUserInfo();
        // Goes through getUserInfo, so a profile stored in preferences counts when its isLogin
        // flag is set.
        return userInfo != null && userInfo.isLogin;
    }

}
