/*
 * Sends user-space requests over Retrofit: it lists spaces, creates a default space, and uploads
 * one image with note details into a space. A single lazily created instance holds the service,
 * which the constructor builds once. Each public method builds the common headers and body, signs
 * the body, sends the call asynchronously and passes the outcome to an ILoadDataCallback. All
 * three methods report both a server error response and a transport failure through
 * onLoadedFailed, so callers handle a single failure path.
 */
package com.baidu.eduai.faststore.data;

import com.baidu.eduai.faststore.model.UploadSuccessInfo;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.net.CommonRequestHelper;
import com.baidu.eduai.faststore.net.UserSpaceInterface;
import com.baidu.eduai.sdk.http.EduAiRetrofitHelper;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.baidu.eduai.sdk.http.net.DataResponseCallback;
import com.baidu.eduai.sdk.http.net.ResponseException;
import com.baidu.eduai.sdk.http.utils.ParamsUtils;
import com.baidu.eduai.sdk.http.utils.SignatureHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;

public class UserSpaceOperatorNetDataSource {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile UserSpaceOperatorNetDataSource sInstance;

    public static UserSpaceOperatorNetDataSource getInstance() {
        if (sInstance == null) {
            synchronized (UserSpaceOperatorNetDataSource.class) {
                if (sInstance == null) {
                    sInstance = new UserSpaceOperatorNetDataSource();
                }
            }
        }
        return sInstance;
    }

    private UserSpaceInterface mApiService;

    private UserSpaceOperatorNetDataSource() {
        // The Retrofit service is created once here, and every request made through the singleton
        // reuses it.
        mApiService = EduAiRetrofitHelper.newRetrofitService("https://study.baidu.com",
                UserSpaceInterface.class);
    }

    public void getUserSpaceList(final ILoadDataCallback<DataResponseInfo<UserSpaceInfo>> callback) {
        HashMap<String, String> headerMap = CommonRequestHelper.commonRequestHeader();
        HashMap<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // The signature covers only the common body. style and api_sign are put in after signing,
        // so neither is part of the signed input.
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("style", "1");
        paramMap.put("api_sign", sign);

        Call<DataResponseInfo<UserSpaceInfo>> call = mApiService.getSpaceList(headerMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        // Results arrive asynchronously. If callback is null, the request is still sent and its
        // result is dropped.
        call.enqueue(new DataResponseCallback<UserSpaceInfo>() {
            @Override
            public void onSuccess(Call<DataResponseInfo<UserSpaceInfo>> call,
                                  DataResponseInfo<UserSpaceInfo> dataRsp) {
                if (callback != null) {
                    callback.onLoadedSuccess(dataRsp);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<UserSpaceInfo>> call,
                                DataResponseInfo<UserSpaceInfo> errorRsp) {
                if (callback != null) {
                    callback.onLoadedFailed(errorRsp);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<UserSpaceInfo>> call,
                                  ResponseException ex) {
                // A transport failure carries no response body, so a DataResponseInfo is built
                // from the exception's code and message. This gives callers the same shape as a
                // server error.
                if (callback != null) {
                    DataResponseInfo<UserSpaceInfo> netErr = new DataResponseInfo<UserSpaceInfo>();
                    netErr.error = ex.getCode();
                    netErr.errmsg = ex.getMessage();
                    callback.onLoadedFailed(netErr);
                }
            }
        });
    }

    public void createDefaultSpace(final ILoadDataCallback<DataResponseInfo<UserSpaceInfo.UserSpace>> callback) {
        Map<String, String> headerMap = CommonRequestHelper.commonRequestHeader();
        Map<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // The signing order matches getUserSpaceList without the style field: sign the common
        // body, then add api_sign.
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        Call<DataResponseInfo<UserSpaceInfo.UserSpace>> call = mApiService.createDefaultSpace(headerMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        call.enqueue(new DataResponseCallback<UserSpaceInfo.UserSpace>() {
            @Override
            public void onSuccess(Call<DataResponseInfo<UserSpaceInfo.UserSpace>> call,
                                  DataResponseInfo<UserSpaceInfo.UserSpace> dataRsp) {
                if (callback != null) {
                    callback.onLoadedSuccess(dataRsp);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<UserSpaceInfo.UserSpace>> call,
                                DataResponseInfo<UserSpaceInfo.UserSpace> errorRsp) {
                if (callback != null) {
                    callback.onLoadedFailed(errorRsp);
                }
            }

            @Override
            public void onFailure(Call<DataResponseInfo<UserSpaceInfo.UserSpace>> call,
                                  ResponseException ex) {
                if (callback != null) {
                    DataResponseInfo<UserSpaceInfo.UserSpace> netErr = new DataResponseInfo<UserSpaceInfo.UserSpace>();
                    netErr.error = ex.getCode();
                    netErr.errmsg = ex.getMessage();
                    callback.onLoadedFailed(netErr);
                }
            }
        });
    }

    /**
     * Sends the image as a multipart upload. The signed common params travel as a query map; the
     * file, its name, type, space id, ext and note JSON travel as parts. space must not be null,
     * because its spaceId is read before the call is made.
     */
    public void uploadFile(UserSpaceInfo.UserSpace space, byte[] image, String noteJsonInfo, final ILoadDataCallback<DataResponseInfo<UploadSuccessInfo>> callback) {

        // The same name is used as the file part's filename and as the separate file-name part, so
        // the two always agree.
        String fileName = makeSpecUploadFileName();

        HashMap<String, String> paramsMap = CommonRequestHelper.commonRequestBody();
        String sign = SignatureHelper.eduaiSign(paramsMap);
        paramsMap.put("api_sign", sign);

        //参数
        RequestBody requestFile =  RequestBody.create(MediaType.parse("image/png"), image);
        // The bytes are wrapped whole in a request body tagged image/png and sent under the form
        // field file.
        MultipartBody.Part fileBody = MultipartBody.Part.createFormData("file", fileName, requestFile);
        RequestBody rFileName = RequestBody.create(null, fileName);
        RequestBody type = RequestBody.create(null, "image");
        RequestBody spaceId = RequestBody.create(null, space.spaceId + "");
        RequestBody ext = RequestBody.create(null, "3");
        RequestBody mDetailInfo = RequestBody.create(null, noteJsonInfo);

        // Arguments follow the order in which UserSpaceInterface.uploadFile declares its parts.
        // Swapping two RequestBody arguments would still compile but would send values under the
        // wrong part names.
        Call<DataResponseInfo<UploadSuccessInfo>> call = mApiService.uploadFile(
                CommonRequestHelper.commonRequestHeader(), paramsMap,
                fileBody, rFileName, type, spaceId, ext, mDetailInfo);
        call.enqueue(new DataResponseCallback<UploadSuccessInfo>() {
            @Override
            public void onSuccess(Call<DataResponseInfo<UploadSuccessInfo>> call, DataResponseInfo<UploadSuccessInfo> dataRsp) {
                if (callback != null) {
                    callback.onLoadedSuccess(dataRsp);
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<UploadSuccessInfo>> call, DataResponseInfo<UploadSuccessInfo> errorRsp) {
                if (callback != null) {
                    callback.onLoadedFailed(errorRsp);
                }
            }

            // As in the other methods, a transport failure becomes an error response carrying the
            // exception's code and message.
            @Override
            public void onFailure(Call<DataResponseInfo<UploadSuccessInfo>> call, ResponseException ex) {
                if (callback != null) {
                    DataResponseInfo<UploadSuccessInfo> netErr = new DataResponseInfo<UploadSuccessInfo>();
                    netErr.error = ex.getCode();
                    netErr.errmsg = ex.getMessage();
                    callback.onLoadedFailed(netErr);
                }
            }
        });
    }

    /**
     * Builds BZ, then the current local time as fourteen digits from year down to second, then
     * .jpeg. A new SimpleDateFormat is made on each call because that class is not thread-safe.
     * Two uploads in the same second get the same name.
     */
    private String makeSpecUploadFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String formatTime = sdf.format(new Date());
        return "BZ" + formatTime + ".jpeg";
    }
}
