package com.baidu.eduai.faststore.app;

import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.utils.UserInfoUtil;

/**
 * While initialised, refreshes the user's token when the app comes back to the foreground and the
 * token is due for a refresh.
 */
public class LoginRefreshManager implements ActivityLifecycleManager.AppStateListener {
    private static final LoginRefreshManager sInstance = new LoginRefreshManager();

    public static LoginRefreshManager getInstance() {
        return sInstance;
    }

    public void init() {
        ActivityLifecycleManager.getInstance().addAppStateListener(this);
    }

    public void destroy() {
        ActivityLifecycleManager.getInstance().removeAppStateListener(this);
    }

    @Override
    public void onStateChanged(int state) {
        if (state == ActivityLifecycleManager.STATE_FOREGROUND && UserContext.needRefreshToken()
                && !UserContext.isExpiresToken()) {
            UserInfoUtil.refreshToken(UserContext.getUserToken(), UserContext.getRefreshToken(), null);
        }
    }
}
