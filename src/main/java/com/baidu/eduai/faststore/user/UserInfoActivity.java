/*
 * Shows the personal page: avatar, name and verification badge when logged in, or a login prompt
 * otherwise, plus item rows, a version update entry and logout. Login state is read from
 * UserContext. init applies it once, event-bus login and logout messages switch it later, and
 * onResume refreshes the version text and avatar. Clicks lead to LoginActivity, the passport
 * account center, pages opened through JumpUtil, the update check, or a logout confirmation that
 * clears UserContext. Entering and leaving play the same push animations.
 */
package com.baidu.eduai.faststore.user;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.BaiduChannel;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.user.view.LogoutDialogFragment;
import com.baidu.eduai.faststore.user.view.UserInfoItemView;
import com.baidu.eduai.faststore.utils.AppUtil;
import com.baidu.eduai.faststore.utils.GlideCircleTransform;
import com.baidu.eduai.faststore.utils.GlideUtil;
import com.baidu.eduai.faststore.utils.JumpUtil;
import com.baidu.eduai.update.BaiduUpdate;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.base.debug.Log;
import com.baidu.sapi2.callback.AccountCenterCallback;
import com.baidu.sapi2.dto.AccountCenterDTO;
import com.baidu.sapi2.result.AccountCenterResult;
import com.makeramen.roundedimageview.RoundedImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户信息模块
 */
public class UserInfoActivity extends BizActivity {

    // 头像
    private RoundedImageView mUserIconView;
    // 用户名
    private TextView mUserNameView;
    // 已认证
    private TextView mAuthView;
    // 点击登录
    private TextView mUnLoginView;
    // 个人中心item
    private UserInfoItemView mAccountItemView;
    // 权限管理
    private UserInfoItemView mPermItemView;
    // 用户隐私
    private UserInfoItemView mYinsiItemView;
    // 用户协议
    private UserInfoItemView mProcItemView;
    private UserInfoItemView mUfoItemView;
    // 更新
    private View mUpdateContainer;
    private TextView mUpdateTipsView;
    private TextView mVersionView;
    // 退出
    private TextView mLogoutView;
    // 用户登录区分线
    private View mLine1;
    private View mLine2;

    // 关闭icon
    private View mCloseView;

    /**
     * The context must be a FragmentActivity, because it is cast to one to apply the push-in
     * animation; any other Context throws ClassCastException.
     */
    public static void startUserInfoActivity(Context context) {
        Intent starter = new Intent(context, UserInfoActivity.class);
        context.startActivity(starter);
        ((FragmentActivity) context).overridePendingTransition(R.anim.ea_faststore_push_in, R.anim.ea_faststore_push_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea_faststore_user_info_page_layout);
        init();
        // Registered after init, so the event handlers never run before the views they change are
        // bound; unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    private void init() {

        mCloseView = findViewById(R.id.ea_ft_close_container);

        mUserIconView = (RoundedImageView) findViewById(R.id.ea_ft_user_icon);

        mUserNameView = (TextView) findViewById(R.id.ea_ft_user_name);
        mAuthView = (TextView) findViewById(R.id.ea_ft_user_auth_txt);
        mUnLoginView = (TextView) findViewById(R.id.ea_ft_user_unlogin);

        mPermItemView = (UserInfoItemView) findViewById(R.id.ea_cr_user_permission_item);
        mAccountItemView = (UserInfoItemView) findViewById(R.id.ea_cr_user_account_item);

        mProcItemView = (UserInfoItemView) findViewById(R.id.ea_cr_user_protocol_item);
        mUfoItemView = (UserInfoItemView) findViewById(R.id.ea_cr_user_ufo_item);

        mYinsiItemView = (UserInfoItemView) findViewById(R.id.ea_cr_user_yinsi_item);

        mUpdateContainer = findViewById(R.id.ea_ft_update_container);
        mVersionView = (TextView) findViewById(R.id.ea_cr_my_version);
        mUpdateTipsView = (TextView) findViewById(R.id.ea_cr_version_update_tips);

        mLogoutView = (TextView) findViewById(R.id.ea_ft_logout);

        mLine1 = findViewById(R.id.ea_ft_user_split1);
        mLine2 = findViewById(R.id.ea_ft_user_split2);

        // 监听事件
        mCloseView.setOnClickListener(mCloseClickListener);

        mUnLoginView.setOnClickListener(mLoginClickListener);

        mUpdateContainer.setOnClickListener(mUpdateClickListener);
        mLogoutView.setOnClickListener(mLogoutClickListener);

        // All five items share one listener, which tells them apart by comparing the clicked view
        // with each field.
        mPermItemView.setItemClickListener(mUserItemClickListener);
        mAccountItemView.setItemClickListener(mUserItemClickListener);
        mProcItemView.setItemClickListener(mUserItemClickListener);
        mUfoItemView.setItemClickListener(mUserItemClickListener);
        mYinsiItemView.setItemClickListener(mUserItemClickListener);

        // 初始化item
        mPermItemView.setIcon(R.drawable.ea_faststore_user_permission_tips_icon);
        mPermItemView.setTitle(getString(R.string.ea_ft_permission_manager));

        mAccountItemView.setIcon(R.drawable.ea_faststore_user_acc_tips_icon);
        mAccountItemView.setTitle(getString(R.string.ea_ft_account_manager));

        mProcItemView.setIcon(R.drawable.ea_faststore_user_tips_prol);
        mProcItemView.setTitle(getString(R.string.ea_ft_user_proc));

        mUfoItemView.setIcon(R.drawable.ea_faststore_user_tips_ufo_icon);
        mUfoItemView.setTitle(getString(R.string.ea_ft_ufo));

        mYinsiItemView.setIcon(R.drawable.ea_faststore_user_yinsi_icon);
        mYinsiItemView.setTitle(getString(R.string.ea_ft_yinsi));

        // Sets the starting visibility from the stored login state; later changes come through the
        // event handlers or the logout dialog.
        transformLoginState(isLogin());
    }

    /**
     * 是否已经登录
     */
    private boolean isLogin() {
        UserInfo info = UserContext.getUserInfo();
        // Same test as UserContext.isUserLogin: a missing profile counts as logged out.
        return info == null ? false : info.isLogin;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, for example after LoginActivity finishes, so the
        // version tips and avatar stay current; it does not change the visibility of the
        // login-only views.
        updateUserInfoView();
    }

    private void updateUserInfoView() {

        // check is new version
        mVersionView.setText(String.format(getString(R.string.ea_ft_my_item_version), AppUtil.version(this)));
        // Update availability picks both the tips text and its colour: green for a new version,
        // grey otherwise.
        boolean isNewVersion = BaiduUpdate.getInstance(this).isNewVersion();
        mUpdateTipsView.setText(getString(isNewVersion ? R.string.ea_ft_my_item_has_new_version : R.string.ea_ft_my_item_new_version));
        ColorStateList colorStateList = getResources().getColorStateList(isNewVersion ? R.color.ea_00b377 : R.color.ea_999999);
        mUpdateTipsView.setTextColor(colorStateList);

        if (isLogin()) {
            mUserNameView.setText(UserContext.getUserShowName());
            UserInfo userInfo = UserContext.getUserInfo();
            // The avatar loads through Glide with a circle transform, with the default icon passed
            // for both fallback images.
            GlideUtil.displayAsTransformation(getApplicationContext(), userInfo.avatar,
                    R.drawable.ea_faststore_user_default_icon, R.drawable.ea_faststore_user_default_icon, new GlideCircleTransform(getApplicationContext()), mUserIconView);
        } else {
            mUserIconView.setImageResource(R.drawable.ea_faststore_user_default_icon);
        }
    }

    private View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Overridden so every call to finish, including the close button, plays the same push
        // animations used by startUserInfoActivity.
        overridePendingTransition(R.anim.ea_faststore_push_in, R.anim.ea_faststore_push_out);
    }

    /**
     * Delivered on the main thread because the handler changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutMessage(Event.UserLogoutEvent logoutEvent) {
        transformLoginState(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginMessage(Event.UserLoginEvent loginEvent) {
        // A login event sets the name from its payload before switching to the logged-in layout; a
        // null event only switches the layout.
        if (loginEvent != null) {
            mUserNameView.setText(loginEvent.userName);
        }
        transformLoginState(true);
    }

    /**
     * 转换登录，退出登录状态
     */
    private void transformLoginState(boolean isLogin) {
        if (isLogin) {
            mUserNameView.setVisibility(View.VISIBLE);
            mAuthView.setVisibility(View.VISIBLE);
            mUnLoginView.setVisibility(View.GONE);
            mLogoutView.setVisibility(View.VISIBLE);
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.VISIBLE);

            // 初始化认证
            boolean isAuth = UserContext.isAccountVerified();
            // The result of isAccountVerified sets the badge's text, colour and icon together.
            mAuthView.setText(isAuth ? R.string.ea_ft_auth : R.string.ea_ft_unauth);

            ColorStateList colorStateList = getResources().getColorStateList(isAuth ? R.color.ea_00b377 : R.color.ea_999999);
            if (colorStateList != null) {
                mAuthView.setTextColor(colorStateList);
            }

            // 是否验证认证
            Drawable rightDrawable = null;
            if (isAuth) {
                rightDrawable = getDrawable(R.drawable.ea_faststore_user_auth);
            } else {
                rightDrawable = getDrawable(R.drawable.ea_faststore_user_unauth_icon);
            }

            if (rightDrawable != null) {
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; with empty bounds nothing would show.
                rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(), rightDrawable.getMinimumHeight());
                mAuthView.setCompoundDrawables(null, null, rightDrawable, null);
            }
        } else {
            // 设置用户头像
            mUserIconView.setImageResource(R.drawable.ea_faststore_user_default_icon);

            mUserNameView.setVisibility(View.GONE);
            mAuthView.setVisibility(View.GONE);
            mUnLoginView.setVisibility(View.VISIBLE);
            mLogoutView.setVisibility(View.GONE);
            mLine1.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
        }
    }

    /**
     * 更新事件处理
     */
    private View.OnClickListener mUpdateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            checkUpdate();
        }
    };

    private View.OnClickListener mLogoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A new dialog is created on each click, and the listener captures it so either button
            // can dismiss it.
            final LogoutDialogFragment logoutDialogFragment = LogoutDialogFragment.createInstance();
            logoutDialogFragment.setOnLogoutClickListener(new LogoutDialogFragment.OnLogoutClickListener() {
                @Override
                public void onSubmitClick(View view) {
                    // Confirming clears stored credentials, switches this page to the logged-out
                    // layout directly, closes the dialog, then posts an UpdateNoteSuccessEvent to
                    // other subscribers.
                    UserContext.logOut();
                    // 退出登录，刷新view
                    transformLoginState(false);
                    logoutDialogFragment.dismiss();

                    Event.UpdateNoteSuccessEvent updateNoteEvent = new Event.UpdateNoteSuccessEvent();
                    EventBus.getDefault().post(updateNoteEvent);
                }

                @Override
                public void onCancelClick(View view) {
                    logoutDialogFragment.dismiss();

                }
            });

            // Skips show if the fragment is already attached.
            if (!logoutDialogFragment.isAdded()) {
                logoutDialogFragment.show(getSupportFragmentManager(), null);
            }
        }
    };

    /**
     * 检查更新
     */
    private void checkUpdate() {
        BaiduUpdate baiduUpdate = BaiduUpdate.getInstance(this);
        // Channel and current version name are set on the update instance before the manual check.
        // If the package lookup fails, the version name keeps its earlier value and the check
        // still runs.
        baiduUpdate.UPDATE_CHANNEL_CODE = BaiduChannel.getChannel(getApplicationContext());
        try {
            String packageName = getApplicationContext().getPackageName();
            String version = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0).versionName;
            baiduUpdate.CURRENT_VERSION_NAME = version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        baiduUpdate.manualCheckUpdate();
    }

    private View.OnClickListener mLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoginActivity.startSelf(UserInfoActivity.this, LoginActivity.ACTIVITY_FROM_USER_INFO);
        }
    };

    private View.OnClickListener mUserItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == mPermItemView) {
                UserPermissionSwitchActivity.startSelf(UserInfoActivity.this);
            } else if (view == mAccountItemView) {
                // The account item needs a login: logged-in users go to the passport account
                // center, and others go to LoginActivity marked as coming from this page.
                if (isLogin()) {
                    openUserCenterPage();
                } else {
                    LoginActivity.startSelf(UserInfoActivity.this, LoginActivity.ACTIVITY_FROM_USER_INFO);
                }
            } else if (view == mProcItemView) {
                JumpUtil.startUserProtocolView(UserInfoActivity.this);
            } else if (view == mUfoItemView) {
                JumpUtil.startUserFView(UserInfoActivity.this);
            } else if (view == mYinsiItemView) {
                JumpUtil.startUserYinsiPage(UserInfoActivity.this);
            }
        }
    };

    /**
     * 进入账号中心
     */
    private void openUserCenterPage() {
        AccountCenterDTO accountCenterDTO = new AccountCenterDTO();
        // The account center is opened with the BDUSS held by UserContext; the callback only logs
        // when it finishes.
        accountCenterDTO.bduss = UserContext.getBDUSS();

        PassportSDK passportSDK = PassportSDK.getInstance();
        passportSDK.loadAccountCenter(new AccountCenterCallback() {
            @Override
            public void onSocialBind(String gotoUrl) {

            }

            @Override
            public void onFinish(AccountCenterResult accountCenterResult) {
                Log.i("UserInfoActivity", "loadAccountCenter()", "onFinish()");

            }
        }, accountCenterDTO);
    }

}
