/*
 * Retrofit interface for space lookups, default space creation and file upload. Every call takes a
 * header map and returns its result wrapped in DataResponseInfo.
 */
package com.baidu.eduai.faststore.net;

import com.baidu.eduai.faststore.model.UploadSuccessInfo;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public interface UserSpaceInterface {
    String BASE_ONLINE_SERVER = "https://study.example";
    String APPVER = "";

    /**
     * 拉取用户空间信息
     */
    @POST("api/n/eduspace/space/special-list")
    Call<DataResponseInfo<UserSpaceInfo>> getSpaceList(@HeaderMap Map<String, String> headerParams, @Body RequestBody requestBody);

    /**
     * 创建默认空间，也就是掌上助教空间
     */
    @POST("api/n/eduspace/space/space-note-auto-build")
    Call<DataResponseInfo<UserSpaceInfo.UserSpace>> createDefaultSpace(@HeaderMap Map<String, String> headerParams, @Body RequestBody requestBody);


    /**
     * Multipart upload: the file part carries its own form name, and each RequestBody is sent as a
     * named text part. The parameter called brief is sent as file_name, and the query map goes on
     * the URL.
     */
    @Multipart
    @POST("api/n/resource/file/upload")
    Call<DataResponseInfo<UploadSuccessInfo>> uploadFile(@HeaderMap Map<String, String> headerParams, @QueryMap Map<String, String> params, @Part MultipartBody.Part file, @Part("file_name") RequestBody brief,
                                                         @Part("type") RequestBody type,@Part("space_id") RequestBody space, @Part("fr") RequestBody fr, @Part("ext") RequestBody ext);
}
