/*
 * Retrofit interface for trace uploads. Both methods send a GET to the same path, with fixed query
 * values already in the URL. The map overload appends every map entry as a query parameter. The
 * paths start with "/", so Retrofit resolves them against the host root of the base URL.
 */
package com.baidu.eduai.tracelog;

import com.baidu.eduai.sdk.http.model.ResponseInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface TraceApiService {

    /**
     * 上传业务log日志
     */
    @GET("/click.gif?t=1&bid=22&fr=3&pid=1&source=")
    Call<ResponseInfo> trace(@QueryMap Map<String, String> params);


    /**
     * Each argument becomes one named query parameter, and ts and the int values are written as
     * decimal strings. Unlike the map overload, this path also carries an empty url value.
     */
    @GET("/click.gif?t=1&bid=22&fr=3&pid=1&url=&source=")
    Call<ResponseInfo> trace(@Query(value = "os") String os,
                             @Query(value = "ver") String ver,
                             @Query(value = "phone_model") String phone_model,
                             @Query(value = "ts") long timeStamp,
                             @Query(value = "orgId") String orgId,
                             @Query(value = "user_category") int userCategory,
                             @Query(value = "cuid") String cuid,
                             @Query(value = "pmask") String pmask,
                             @Query(value = "resource") String resource,
                             @Query(value = "res_type") int res_type,
                             @Query(value = "a") int actionType);

}
