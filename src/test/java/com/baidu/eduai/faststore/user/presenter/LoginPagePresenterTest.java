/*
 * Exercises LoginPagePresenter's account login and UserInfoUtil's forced user sync against the
 * replacement server that ServerRule runs, with each test starting logged out. The login test sets
 * a BDUSS, runs the presenter and waits until UserContext reports a login. The stale-session test
 * plants a logged-in UserInfo with a token the server does not know, then waits until the sync
 * logs the user out.
 */
package com.baidu.eduai.faststore.user.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static stubserver.ServerRule.await;

import com.baidu.eduai.faststore.user.LoginPageContract;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.UserInfo;
import com.baidu.eduai.faststore.user.utils.UserInfoUtil;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerRule;

/**
 * The account login (`/api/account/loginna`, then `/api/account/info`) against the replacement
 * server, and a session it no longer knows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPagePresenterTest {
    @Rule
    public ServerRule mServer = new ServerRule();

    @Before
    public void loggedOut() {
        UserContext.logOut();
    }

    @Test
    public void accountLoginStoresTokenAndSignedInUser() throws Exception {
        UserContext.setBDUSS("teacher");
        // A dynamic proxy answers every View call with null, so the presenter can call back into a
        // view without a real screen.
        LoginPageContract.View view = (LoginPageContract.View) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{LoginPageContract.View.class}, (p, m, a) -> null);
        new LoginPagePresenter(RuntimeEnvironment.getApplication(), view).onLoginEduAccount();
        await(UserContext::isUserLogin);
        // The show name comes back as the BDUSS value set above, and a non-empty token is stored.
        assertEquals("teacher", UserContext.getUserShowName());
        assertFalse(UserContext.getUserToken().isEmpty());
    }

    @Test
    public void unknownTokenLogsTheUserOut() throws Exception {
        UserInfo stale = new UserInfo();
        stale.isLogin = true;
        UserContext.setUserInfo(stale);
        UserContext.setUserToken("unknown");
        UserContext.setBDUSS("teacher");
        // Forces a user sync under the unknown token; the server's rejection is what must clear
        // the login.
        UserInfoUtil.forceSyncUserInfo(false);
        await(() -> !UserContext.isUserLogin());
    }
}
