/*
 * Drives sign-in end to end under Robolectric: the user centre opens LoginActivity, which opens
 * the passport page, and a name typed there is sent to the app's account server. submit and
 * waitFor poll the main looper until the login screen finishes or a toast appears. The tests then
 * check UserContext, the user centre views and the events received. The EventBus subscribers
 * record events into fields that setUp and tearDown reset by logging out and by registering and
 * unregistering this instance.
 */
package com.baidu.eduai.faststore.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.home.view.HistoryNotePageActivity;
import com.baidu.sapi2.SapiLoginActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

/**
 * Sign-in from the user centre (the passport stand-in's page, then the app's account login against
 * the replacement server), its error paths, and keeping the session current at start.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    UserInfoActivity mUserCentre;
    LoginActivity mLogin;
    SapiLoginActivity mPassport;
    /**
     * Counts UpdateNoteSuccessEvent posts; a single sign-in is expected to produce exactly 1.
     */
    int mUpdateEvents;
    String mLoginName;

    @Rule
    public ServerRule mServer = new ServerRule();

    @Subscribe
    public void onUpdate(Event.UpdateNoteSuccessEvent event) {
        mUpdateEvents++;
    }

    @Subscribe
    public void onLogin(Event.UserLoginEvent event) {
        mLoginName = event.userName;
    }

    @Before
    public void setUp() {
        // Logging out first means a session left by an earlier test cannot make a test start
        // signed in.
        UserContext.logOut();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus outlives each test instance, so an instance left registered would
        // keep counting events fired by later tests.
        EventBus.getDefault().unregister(this);
        UserInfoActivityTest.closeAll();
        UserContext.logOut();
    }

    /** Opens the user centre, taps "click to log in" and opens the passport page it starts. */
    void startLogin() {
        mUserCentre = UserInfoActivityTest.open();
        mUserCentre.findViewById(R.id.ea_ft_user_unlogin).performClick();
        // The user centre starts LoginActivity for a result, but LoginActivity starts the passport
        // page as a plain activity, so that intent is read from the application shadow instead.
        Intent login = shadowOf(mUserCentre).getNextStartedActivityForResult().intent;
        mLogin = UserInfoActivityTest.open(LoginActivity.class, login);
        Intent passport = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        mPassport = UserInfoActivityTest.open(SapiLoginActivity.class, passport);
    }

    /** Types the name on the passport page, submits, and waits for the answer. */
    void submit(String name) throws InterruptedException {
        // Clearing toasts matters when this is called in a loop: an earlier attempt's toast would
        // otherwise satisfy the wait at once.
        ShadowToast.reset();
        ServerRule.type(mPassport, name);
        waitFor(() -> mLogin.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /**
     * Polls for up to 5000 ms, sleeping 10 ms and then idling the main looper so that callbacks
     * posted from the network thread run. It returns quietly on timeout and leaves the failure to
     * the caller's assertions.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void signInStoresTheSessionAndShowsTheUser() throws Exception {
        startLogin();
        submit("张老师");
        assertTrue(mLogin.isFinishing() && mPassport.isFinishing());
        // The name is stored percent-encoded, so an ASCII name such as "alice" stays unchanged, as
        // the error test relies on.
        assertEquals("%E5%BC%A0%E8%80%81%E5%B8%88", UserContext.getBDUSS());
        assertFalse(UserContext.getUserToken().isEmpty());
        assertTrue(UserContext.isUserLogin());
        assertEquals("张老师", ((TextView) mUserCentre.findViewById(R.id.ea_ft_user_name)).getText().toString());
        assertEquals("张老师", mLoginName);
        assertEquals(View.VISIBLE, mUserCentre.findViewById(R.id.ea_ft_logout).getVisibility());
        assertEquals(1, mUpdateEvents);
    }

    @Test
    public void sessionIsKeptCurrentAtStart() throws Exception {
        startLogin();
        submit("alice");
        final String token = UserContext.getUserToken();
        // Sets expiry one hour ahead, so opening the history page sends the stored token for a
        // refresh.
        UserContext.setTokenExpireTime(System.currentTimeMillis() / 1000 + 3600);
        UserInfoActivityTest.open(HistoryNotePageActivity.class, null);
        final UserInfo signedIn = UserContext.getUserInfo();
        waitFor(() -> !token.equals(UserContext.getUserToken()));
        assertNotEquals(token, UserContext.getUserToken());
        // then the user is synced with the new token
        waitFor(() -> UserContext.getUserInfo() != signedIn);
        assertFalse(UserContext.needRefreshToken());
        assertTrue(UserContext.isUserLogin());
    }

    @Test
    public void unknownTokenAtStartLogsOut() throws Exception {
        startLogin();
        submit("alice");
        // Not due for a refresh, so the stored BDUSS syncs the user; the server does not know the
        // token and answers isLogin false, which logs out.
        UserContext.setUserToken("unknown");
        UserInfoActivityTest.open(HistoryNotePageActivity.class, null);
        waitFor(() -> !UserContext.isUserLogin());
        assertFalse(UserContext.isUserLogin());
    }

    @Test
    public void loginErrorsToastAndKeepThePassportPageOpen() throws Exception {
        // Held in an array so the server lambda reads whichever code the loop has set for the
        // current attempt.
        final int[] error = new int[1];
        // Port 0 lets the OS pick a free port, which the next statements read back to build the
        // server URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"error\":" + error[0] + ",\"errmsg\":\"密码错误\",\"data\":{}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // The eduai.server property redirects the app's account requests to this local server
            // in place of the rule's server.
            System.setProperty("eduai.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            int[] codes = {8, 1506, 5};
            String[] toasts = {"用户不存在", "密码错误", "登录失败，请稍后重试"};
            for (int i = 0; i < codes.length; i++) {
                error[0] = codes[i];
                startLogin();
                submit("alice");
                assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
                // The passport step has already stored the BDUSS before the account server rejects
                // the login, so it remains even though sign-in failed.
                assertEquals("alice", UserContext.getBDUSS());
                assertFalse(mLogin.isFinishing() || mPassport.isFinishing());
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void transportFailureToastsNetworkError() throws Exception {
        // Binding and at once closing a socket yields a local port with nothing listening, so the
        // request fails at connect and takes the network-error path.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("eduai.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        startLogin();
        submit("alice");
        assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
        assertFalse(mLogin.isFinishing());
    }

    @Test
    public void cancelGoesBack() {
        startLogin();
        mPassport.onBackPressed();
        assertTrue(mLogin.isFinishing() && mPassport.isFinishing());
        assertFalse(UserContext.isUserLogin());
    }
}
