/*
 * Drives a multi-step login. start opens the passport web login, whose callbacks store the
 * session's bduss and the auth result and tell the view. onLoginEduAccount then exchanges device
 * parameters for a token, and on success stores the tokens and chains into onGetUserInfo. That
 * call saves the profile in UserContext and broadcasts login events over EventBus. end closes the
 * passport activity through the stored auth result, so it only has an effect after a passport
 * callback has fired.
 */
package com.baidu.eduai.faststore.user.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.util.CommonParam;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.model.LoginInfo;
import com.baidu.eduai.faststore.net.CommonRequestHelper;
import com.baidu.eduai.faststore.net.LoginInterface;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.user.LoginPageContract;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.UserInfo;
import com.baidu.eduai.sdk.http.EduAiRetrofitHelper;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.baidu.eduai.sdk.http.net.DataResponseCallback;
import com.baidu.eduai.sdk.http.net.ResponseException;
import com.baidu.eduai.sdk.http.utils.ParamsUtils;
import com.baidu.eduai.sdk.http.utils.SignatureHelper;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.base.debug.Log;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;

public class LoginPagePresenter implements LoginPageContract.Presenter {

    private static final String TAG = "LoginPagePresenter";

    private LoginPageContract.View mViewController;

    private Context mContext;

    /**
     * Starts empty and is set only in saveTokeInfo, as a copy of the token also stored in
     * UserContext.
     */
    private String mUserToken = "";

    /**
     * Holds the last result from either passport callback; it stays null until one of them fires.
     */
    private WebAuthResult webAuthResult;

    /**
     * The presenter registers itself with the view here, so the view holds it before start() is
     * ever called.
     */
    public LoginPagePresenter(Context context, LoginPageContract.View view) {
        this.mContext = context;
        this.mViewController = view;
        this.mViewController.setPresenter(this);
    }

    @Override
    public void start() {
        initAuthorizationListener();
    }

    @Override
    public void onLoginEduAccount() {
        // A null or empty CUID becomes "", so the parameter map never gets a null value for the
        // device id.
        String cuid = CommonParam.getCUID(mContext);
        if (TextUtils.isEmpty(cuid)) {
            cuid = "";
        }
        Map<String, String> headerMap = CommonRequestHelper.commonRequestHeader();
        // The header is sent empty because this call is the one that obtains the token.
        headerMap.put("User-Token", "");
        Map<String, String> paramMap = new HashMap(2);
        paramMap.putAll(ParamsUtils.getEduAiV2CommonParams(mContext, cuid));
        paramMap.put("orgTag", "Baidu");

        // The signature is computed over every other parameter first, and api_sign is added
        // afterwards, so it never signs itself.
        String sign = SignatureHelper.eduaiSign(paramMap);
        paramMap.put("api_sign", sign);

        LoginInterface loginInterface = EduAiRetrofitHelper.newRetrofitService(
                "https://study.baidu.com", LoginInterface.class);
        Call<DataResponseInfo<LoginInfo>> call = loginInterface.baiduLogin(headerMap,
                ParamsUtils.getJsonRequestBody(paramMap));
        call.enqueue(new DataResponseCallback<LoginInfo>() {
            @Override
            public void onSuccess(Call<DataResponseInfo<LoginInfo>> call, DataResponseInfo<LoginInfo> dataRsp) {
                super.onSuccess(call, dataRsp);
                // The view is told first; then the tokens are stored and the profile request is
                // issued, so onGetUserInfo only runs after UserContext holds the new token.
                mViewController.onLoginEduAccountSuccess();
                //登录成功后保存用户Token信息
                saveTokeInfo(dataRsp);
                //登录后拿用户信息
                onGetUserInfo();
            }

            @Override
            public void onError(Call<DataResponseInfo<LoginInfo>> call, DataResponseInfo<LoginInfo> errorRsp) {
                super.onError(call, errorRsp);
                // onError receives a server response and passes it to the view; onFailure below
                // gets an exception that is not forwarded.
                mViewController.onLoginEduAccountError(errorRsp);
            }

            @Override
            public void onFailure(Call<DataResponseInfo<LoginInfo>> call, ResponseException ex) {
                super.onFailure(call, ex);
                mViewController.onLoginEduAccountFailure();
            }
        });

    }

    @Override
    public void onGetUserInfo() {
        // Unlike the login call, headers and body come wholly from CommonRequestHelper and go out
        // as a plain map rather than a JSON body.
        Map<String, String> headerMap = CommonRequestHelper.commonRequestHeader();
        Map<String, String> paramMap = CommonRequestHelper.commonRequestBody();

        String sign = SignatureHelper.eduaiSign(paramMap);
        // As in onLoginEduAccount, the signature covers the map before api_sign itself is added.
        paramMap.put("api_sign", sign);
        LoginInterface loginInterface = EduAiRetrofitHelper.newRetrofitService(
                "https://study.baidu.com", LoginInterface.class);
        Call<DataResponseInfo<UserInfo>> call = loginInterface.getUserInfo(headerMap, paramMap);
        call.enqueue(new DataResponseCallback<UserInfo>() {
            @Override
            public void onSuccess(Call<DataResponseInfo<UserInfo>> call, DataResponseInfo<UserInfo> dataRsp) {
                super.onSuccess(call, dataRsp);
                mViewController.onGetUserInfoSuccess();
                // dataRsp.data may be null; updateUserInfo still stores it but then posts no
                // events.
                updateUserInfo(dataRsp.data);
                //登录成功
                EventTraceLog.onLoginSuccessDisplay();
            }

            @Override
            public void onError(Call<DataResponseInfo<UserInfo>> call, DataResponseInfo<UserInfo> errorRsp) {
                super.onError(call, errorRsp);
                mViewController.onGetUserInfoError();
            }

            @Override
            public void onFailure(Call<DataResponseInfo<UserInfo>> call, ResponseException ex) {
                super.onFailure(call, ex);
                mViewController.onGetUserInfoFailure();
            }
        });
    }

    /**
     * Always overwrites UserContext, even with null. Events go out only for a real profile: first
     * the login event, then a second event with no fields for subscribers that refresh afterwards.
     */
    private void updateUserInfo(UserInfo userInfo) {
        UserContext.setUserInfo(userInfo);
        Event.UserLoginEvent loginEvent = new Event.UserLoginEvent();
        if (userInfo != null) {
            // An empty or null nickName falls back to displayName. For example, nickName "" and
            // displayName "abc" give userName "abc".
            loginEvent.userName = TextUtils.isEmpty(userInfo.nickName)? userInfo.displayName : userInfo.nickName;
            loginEvent.userPortraitUrl = userInfo.avatar;
            EventBus.getDefault().post(loginEvent);

            Event.UpdateNoteSuccessEvent updateNoteEvent = new Event.UpdateNoteSuccessEvent();
            EventBus.getDefault().post(updateNoteEvent);
        }
    }

    /**
     * Reads every field from dataRsp.data without a check, so the success response must carry a
     * non-null body.
     */
    private void saveTokeInfo(DataResponseInfo<LoginInfo> dataRsp) {
        mUserToken = dataRsp.data.token;
        UserContext.setUserToken(mUserToken);
        UserContext.setRefreshToken(dataRsp.data.refreshToken);
        UserContext.setTokenExpireTime(dataRsp.data.expires);
    }

    private void initAuthorizationListener() {

        // startLogin registers the callbacks below together with the options set in webLoginDTO.
        PassportSDK mPassportApi = PassportSDK.getInstance();
        WebLoginDTO webLoginDTO = new WebLoginDTO();
        webLoginDTO.loginType = "extra_login_with_username"; // 使用普通登录方式
        webLoginDTO.finishActivityAfterSuc = false; // 登录成功后不自动关闭WebView

        // Turns off the passport SDK's debug log, the same Log class used by the Log.i calls in
        // the callbacks.
        Log.enable(false);

        mPassportApi.startLogin(new WebAuthListener() {
            @Override
            public void onSuccess(WebAuthResult webAuthResult) {
                // Kept so that end() can later close the passport activity; because
                // finishActivityAfterSuc is false, it stays open after success.
                LoginPagePresenter.this.webAuthResult = webAuthResult;
                Log.i(TAG, new Object[]{"login onSuccess()",
                        String.format("登录成功（%d:%s）", webAuthResult.getResultCode(),
                                webAuthResult.getResultMsg()),
                        "account type", webAuthResult.accountType});
                mViewController.onPassportLoginSuccess();
            }
            @Override
            public void onFailure(WebAuthResult webAuthResult) {
                LoginPagePresenter.this.webAuthResult = webAuthResult;
                // Only result code -301 sends the view back to the previous activity; every other
                // failure code is only logged.
                if (-301 == webAuthResult.getResultCode()) {
                    //返回给登录页
                    mViewController.goToPreviousActivity();
                }

                Log.i(TAG, new Object[]{"login onFailed()",
                        String.format("登录失败（%d:%s）", webAuthResult.getResultCode(),
                                webAuthResult.getResultMsg())});
            }

            @Override
            public void beforeSuccess(SapiAccount session) {
                // Copies the session's bduss into UserContext from the account passed to this
                // callback.
                UserContext.setBDUSS(session.bduss);
            }


        }, webLoginDTO);
    }

    @Override
    public void end() {
        // Does nothing if no passport callback has run yet; otherwise it asks the stored result to
        // finish the passport login activity.
        if (webAuthResult != null) {
            webAuthResult.finishActivity();
        }
    }
}
