/*
 * Hosts the passport sign-in screen and reports the outcome of the education-account login that
 * follows it. Callers launch it through startSelf, which records where the request came from.
 * onCreate builds a LoginPagePresenter bound to this activity and starts it, then configures the
 * passport title bar. A passport success is handed to the presenter, whose results come back
 * through the contract's View callbacks, with toasts for errors. Once user info arrives, or the
 * user backs out, the presenter is ended and the activity finishes.
 */
package com.baidu.eduai.faststore.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.model.LoginInfo;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.user.presenter.ILoginPresenter;
import com.baidu.eduai.faststore.user.presenter.LoginPagePresenter;
import com.baidu.eduai.sdk.http.constant.ResponseCodeEnum;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.baidu.sapi2.PassportViewManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.callback.TitleBtnCallback;

/**
 * 百度passport登录界面
 */

public class LoginActivity extends Activity implements LoginPageContract.View {

    // Source of LoginActivity
    public static final String ACTIVITY_FROM_PANEL = "activity_from_panel";
    /**
     * Value the user info page passes as the from extra; unlike ACTIVITY_FROM_PANEL, it leads to
     * no result code on success.
     */
    public static final String ACTIVITY_FROM_USER_INFO = "activity_from_user_info";


    /**
     * Request code used by startSelf. A panel caller gets RESULT_CODE_CHOOSE_SPACE_LOGIN_SUCCESS
     * once user info has loaded; any other caller gets the default result.
     */
    public static final int REQUEST_CODE_CHOOSE_SPACE_LOGIN = 16;
    public static final int RESULT_CODE_CHOOSE_SPACE_LOGIN_SUCCESS = 17;

    private SapiWebView sapiWebView;

    private TextView mTitle;
    /**
     * 返回View
     */
    private View mBackTv;
    private RelativeLayout mAccountTv;

    private LoginPageContract.Presenter mPresenter;

    /**
     * 服务启动入口
     */
    public static void startSelf(Activity context, String from) {
        // Needs an Activity rather than any Context because the login is started for a result; the
        // from extra set in actionView is read back in onGetUserInfoSuccess.
        Intent intent = actionView(context, from);
        context.startActivityForResult(intent, REQUEST_CODE_CHOOSE_SPACE_LOGIN);
    }

    public static Intent actionView(Context context, String from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("from", from);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
        setupViews();
        EventTraceLog.onLoginClick();
    }

    private void initPresenter() {
        // The activity is passed twice, once as a Context and once as the contract View that
        // receives the presenter's callbacks; start runs before the title bar is configured.
        mPresenter = new LoginPagePresenter(this, this);
        mPresenter.start();
    }

    protected void setupViews() {
        PassportViewManager passportViewManager = PassportViewManager.getInstance();

        // The title module and button callback are set on the instance from getInstance; the left
        // title button closes this activity directly.
        passportViewManager.configTitle(new PassportViewManager.TitleViewModule());

        passportViewManager.setTitleBtnCallback(new TitleBtnCallback() {

            @Override
            public boolean onLeftBtnClick() {
                finish();
                return false;
            }

            @Override
            public boolean onRightClick() {

                return false;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        switch (keyCode) {
            // Back is consumed by returning true and routed through goToPreviousActivity, so the
            // presenter is ended before finishing; other keys keep default handling.
            case KeyEvent.KEYCODE_BACK:
                goToPreviousActivity();
                flag = true;
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setPresenter(ILoginPresenter presenter) {

    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onForgetPwd() {

    }

    @Override
    public void onPassportLoginSuccess() {
        // After passport authentication the presenter logs into the education account; its outcome
        // comes back through the onLoginEduAccount callbacks.
        mPresenter.onLoginEduAccount();
    }

    @Override
    public void onLoginEduAccountSuccess() {

    }

    @Override
    public void onLoginEduAccountError(DataResponseInfo<LoginInfo> errorRsp) {
        // A user-not-exist code shows the enum's fixed message, a password error shows the
        // server's errmsg, and any other code falls back to a generic server-error string.
        if (ResponseCodeEnum.USER_NOT_EXIST.code() == errorRsp.error) {
            Toast.makeText(LoginActivity.this, ResponseCodeEnum.USER_NOT_EXIST.message(), Toast.LENGTH_SHORT).show();
        } else if (ResponseCodeEnum.PASSWORD_ERROR.code() == errorRsp.error) {
            Toast.makeText(LoginActivity.this, errorRsp.errmsg, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(LoginActivity.this, getString(R.string.login_server_error), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginEduAccountFailure() {
        Toast.makeText(LoginActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetUserInfoSuccess() {
        mPresenter.end();
        // Only a launch from the panel sets the success result code; a null or other from value
        // finishes with the default result.
        if (ACTIVITY_FROM_PANEL.equals(getIntent().getStringExtra("from"))) {
            setResult(RESULT_CODE_CHOOSE_SPACE_LOGIN_SUCCESS);
        }
        finish();
    }

    @Override
    public void goToPreviousActivity() {
        mPresenter.end();
        finish();
    }

    @Override
    public void onGetUserInfoError() {
        Toast.makeText(LoginActivity.this, getString(R.string.login_server_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onGetUserInfoFailure() {
        Toast.makeText(LoginActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
    }

}
