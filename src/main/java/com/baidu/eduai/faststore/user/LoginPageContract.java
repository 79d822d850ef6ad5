/*
 * Defines the two sides of the login page. The presenter side logs into the education account and
 * fetches its user info. The view side has callbacks for passport success, for the success, server
 * error or network failure of each step, and for back navigation.
 */
package com.baidu.eduai.faststore.user;

import com.baidu.eduai.faststore.model.LoginInfo;
import com.baidu.eduai.faststore.user.presenter.ILoginPresenter;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

/**
 * 登录契约类，定义登录页的所有逻辑行为
 */

public class LoginPageContract {

    public interface Presenter extends ILoginPresenter {

        /**
         * 登录EDU服务端
         */
        void onLoginEduAccount();

        /**
         * 获取EDU账户信息
         */
        void onGetUserInfo();

    }

    /**
     * Typed with ILoginPresenter, so setPresenter accepts any login presenter, not only this
     * contract's Presenter.
     */
    public interface View extends ILoginView<ILoginPresenter> {

        /**
         * 忘记密码动作
         */
        void onForgetPwd();

        /**
         * Passport认证成功
         */
        void onPassportLoginSuccess();

        /**
         * 登录教育账户成功
         */
        void onLoginEduAccountSuccess();

        /**
         * 登录教育账户出错
         */
        void onLoginEduAccountError(DataResponseInfo<LoginInfo> errorRsp);

        /**
         * Edu登录服务端不可用
         */
        void onLoginEduAccountFailure();

        /**
         * 获取教育账号信息成功
         */
        void onGetUserInfoSuccess();

        /**
         * 返回上一动作
         */
        void goToPreviousActivity();

        /**
         * 无法获取账号信息
         */
        void onGetUserInfoError();

        /**
         * 无法获取账号信息
         */
        void onGetUserInfoFailure();

    }

}
