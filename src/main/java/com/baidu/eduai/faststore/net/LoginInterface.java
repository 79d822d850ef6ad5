/*
 * Retrofit interface for login calls. Each method takes caller-built headers and returns a Call
 * whose body Retrofit parses into a DataResponseInfo wrapping LoginInfo or UserInfo.
 */
package com.baidu.eduai.faststore.net;

import com.baidu.eduai.faststore.model.LoginInfo;
import com.baidu.eduai.faststore.user.UserInfo;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface LoginInterface {
    /**
     * The annotated paths have no leading slash, so they resolve relative to whatever base URL the
     * Retrofit instance is built with.
     */
    String BASE_ONLINE_SERVER = "https://study.example";
    String APPVER = "";

    /**
     * 获取用户登录的信息，token
     */
    @POST("api/account/loginna")
    Call<DataResponseInfo<LoginInfo>> baiduLogin(@HeaderMap Map<String, String> headerParams, @Body RequestBody requestBody);

    /**
     * 刷新token
     */
    @POST("api/v2/refreshtoken")
    Call<DataResponseInfo<LoginInfo>> refreshToken(@HeaderMap Map<String, String> headerParams, @Body RequestBody requestBody);

    /**
     * 获取用户个人信息
     */
    @GET("api/account/info")
    Call<DataResponseInfo<UserInfo>> getUserInfo(@HeaderMap Map<String, String> headerParams, @QueryMap Map<String, String> params);
}
