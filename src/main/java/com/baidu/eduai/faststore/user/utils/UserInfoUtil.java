/*
 * Requests the current user's profile and exchanges a refresh token for a new token, keeping the
 * session held in UserContext up to date. Each request builds the common headers and body params,
 * signs the params into api_sign and enqueues an asynchronous Retrofit call, so both public
 * methods return before any response arrives. A profile marked as not logged in, or any error or
 * failure while refreshing, logs the user out. EventBus carries the outcomes to subscribers: a
 * UserLoginEvent after a profile update when one is asked for, and a UserLogoutEvent after a
 * failed refresh.
 */
package com.baidu.eduai.faststore.user.utils;

import android.text.TextUtils;

import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.model.LoginInfo;
import com.baidu.eduai.faststore.net.CommonRequestHelper;
import com.baidu.eduai.faststore.net.LoginInterface;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.UserInfo;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.sdk.http.EduAiRetrofitHelper;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.baidu.eduai.sdk.http.net.DataResponseCallback;
import com.baidu.eduai.sdk.http.net.ResponseException;
import com.baidu.eduai.sdk.http.utils.ParamsUtils;
import com.baidu.eduai.sdk.http.utils.SignatureHelper;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

/**
 * 用户信息相关工具类
 */

public class UserInfoUtil {
    public final static String TAG = "UserInfoUtil";
    /**
     * Called only after a successful refresh has stored the new token, refresh token and expiry;
     * errors and failures never reach it.
     */
    public interface TokenRefreshListener {
        void onTokenRefreshSuccess();
    }

    public static void forceSyncUserInfo(final boolean needNotify) {
        Map<String, String> headerMap = CommonRequestHelper.commonRequestHeader();
        Map<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        // The sign is computed before api_sign is put in, so it covers only the params present at
        // this point; a param added later would not be signed.
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        LoginInterface loginInterface = EduAiRetrofitHelper.newRetrofitService("https://api.example", LoginInterface.class);
        Call<DataResponseInfo<UserInfo>> call = loginInterface.getUserInfo(headerMap, paramMap);
        call.enqueue(new DataResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(Call<DataResponseInfo<UserInfo>> call, DataResponseInfo<UserInfo> dataRsp) {
                super.onSuccess(call, dataRsp);
                onUserInfoUpdate(dataRsp, needNotify);
            }

            // Error and failure responses only run the base callback, so stored user state stays
            // as it was.
            @Override
            public void onError(Call<DataResponseInfo<UserInfo>> call, DataResponseInfo<UserInfo> errorRsp) {
                super.onError(call, errorRsp);
            }

            @Override
            public void onFailure(Call<DataResponseInfo<UserInfo>> call, ResponseException ex) {
                super.onFailure(call, ex);
            }
        });
    }

    /**
     * isLogin false clears the session through UserContext.logOut and posts no event; otherwise
     * the returned profile replaces the stored one and is announced only when needNotify is true.
     */
    private static void onUserInfoUpdate(DataResponseInfo<UserInfo> dataRsp, boolean needNotify) {
        if (!dataRsp.data.isLogin) {
            UserContext.logOut();
        } else {
            UserContext.setUserInfo(dataRsp.data);
            if (needNotify) {
                sendInfoUpdateEvent(dataRsp.data);
            }
        }
    }

    /**
     * 刷新token
     *
     * @param token
     * @param refreshToken
     */
    public static void refreshToken(String token, String refreshToken, final TokenRefreshListener tokenRefreshListener) {
        Map<String, String> headerMap = CommonRequestHelper.commonRequestHeader();
        Map<String, String> paramMap = CommonRequestHelper.commonRequestBody();
        paramMap.put("token", token);
        paramMap.put("refreshToken", refreshToken);
        // Both tokens are added before signing so that api_sign covers them.
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);
        LoginInterface loginInterface = EduAiRetrofitHelper.newRetrofitService("https://api.example", LoginInterface.class);
        // Unlike the profile request, the params are sent as a JSON request body.
        Call<DataResponseInfo<LoginInfo>> call = loginInterface.refreshToken(headerMap, ParamsUtils.getJsonRequestBody(paramMap));
        call.enqueue(new DataResponseCallback<LoginInfo>() {
            @Override
            public void onSuccess(Call<DataResponseInfo<LoginInfo>> call, DataResponseInfo<LoginInfo> dataRsp) {
                super.onSuccess(call, dataRsp);
                Logger.d(TAG, "token refresh success");
                // All three values come from the same response and are stored before the listener
                // runs, so the listener sees the new token.
                UserContext.setUserToken(dataRsp.data.token);
                UserContext.setRefreshToken(dataRsp.data.refreshToken);
                UserContext.setTokenExpireTime(dataRsp.data.expires);
                if (tokenRefreshListener != null) {
                    tokenRefreshListener.onTokenRefreshSuccess();
                }
            }

            @Override
            public void onError(Call<DataResponseInfo<LoginInfo>> call, DataResponseInfo<LoginInfo> errorRsp) {
                super.onError(call, errorRsp);
                Logger.d(TAG, "token refresh error");
                // Session state is cleared before the logout event is posted, so subscribers
                // already see the logged-out state.
                UserContext.logOut();
                sendLogoutEvent();
            }

            @Override
            public void onFailure(Call<DataResponseInfo<LoginInfo>> call, ResponseException ex) {
                super.onFailure(call, ex);
                Logger.d(TAG, "token refresh failure");
                UserContext.logOut();
                sendLogoutEvent();
            }
        });
    }

    private static void sendInfoUpdateEvent(UserInfo userInfo) {
        Event.UserLoginEvent userLoginEvent = new Event.UserLoginEvent();
        // A null profile posts nothing; the event is sent only when there is a name and avatar to
        // fill in.
        if (userInfo != null) {
            // An empty or null nickName falls back to displayName, e.g. nickName "" with
            // displayName "abc" gives userName "abc".
            userLoginEvent.userName = TextUtils.isEmpty(userInfo.nickName) ? userInfo.displayName : userInfo.nickName;
            userLoginEvent.userPortraitUrl = userInfo.avatar;
            EventBus.getDefault().post(userLoginEvent);
        }
    }

    private static void sendLogoutEvent() {
        EventBus.getDefault().post(new Event.UserLogoutEvent());
    }
}
