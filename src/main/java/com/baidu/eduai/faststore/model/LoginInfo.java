/*
 * Gson model of a login reply: token, expiry value and refresh token.
 */
package com.baidu.eduai.faststore.model;

import com.google.gson.annotations.SerializedName;

public class LoginInfo {
    public String token;
    public long expires;
    @SerializedName("refresh_token")
    public String refreshToken;
}
