/*
 * Drives the user centre screen through its views under Robolectric, against the replacement
 * server that ServerRule runs. It covers the logged-out and logged-in states, logout, a failed
 * token refresh, and the page each row opens. Every screen is opened through open(), which records
 * its controller in sOpened so that tearDown can destroy it with closeAll(). setUp and tearDown
 * also log out and register this instance on the default EventBus, so that onUpdate counts
 * UpdateNoteSuccessEvent posts. logIn optionally lists the name as verified before
 * ServerRule.signIn runs the login screens, and openNext follows the intent that a screen started.
 */
package com.baidu.eduai.faststore.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.user.utils.UserInfoUtil;
import com.baidu.eduai.faststore.user.view.LogoutDialogFragment;
import com.baidu.eduai.faststore.utils.PermissionCheckUtil;
import com.baidu.eduai.update.BaiduUpdate;
import com.baidu.sapi2.SapiAccountCenterActivity;
import com.baidu.ufosdk.UfoFeedbackActivity;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

/**
 * The user centre and the pages it opens, driven through its views.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /**
     * This is static because the helpers that fill it are static; closeAll empties it after each
     * test, so destroyed controllers are never destroyed again.
     */
    private static final List<ActivityController<?>> sOpened = new ArrayList<>();
    /**
     * Counted by onUpdate; a test resets it to 0 just before the action under test, so only events
     * from that action count.
     */
    private int mUpdateEvents;

    @Rule
    public ServerRule mServer = new ServerRule();

    @Subscribe
    public void onUpdate(Event.UpdateNoteSuccessEvent event) {
        mUpdateEvents++;
    }

    @Before
    public void setUp() {
        // Starting logged out keeps a session left by another test from changing which views show.
        UserContext.logOut();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Without this, the default bus would keep this test instance registered, and it would go
        // on counting events after the test ends.
        EventBus.getDefault().unregister(this);
        closeAll();
        UserContext.logOut();
    }

    /** Signs in through the passport stand-in; a verified name is listed in the server's file first. */
    static void logIn(String name, boolean verified) throws Exception {
        // The name is written to the verified file before signIn, so it is already listed when the
        // sign-in reaches the server.
        if (verified) {
            ServerRule.verify(name);
        }
        ServerRule.signIn(name);
    }

    static UserInfoActivity open() {
        return open(UserInfoActivity.class, null);
    }

    /** Opens a screen; closeAll() destroys it, so no test leaves subscribers behind. */
    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // setup() runs create, start and resume and makes the activity visible, so its views are
        // laid out and can be clicked on return.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        sOpened.add(controller);
        return controller.get();
    }

    static void closeAll() {
        for (ActivityController<?> controller : sOpened) {
            controller.destroy();
        }
        sOpened.clear();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static <T extends Activity> T openNext(Activity from, Class<T> cls) {
        // Takes the intent the screen started most recently and fails at once if it names another
        // class, then opens the target with that same intent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return open(cls, intent);
    }

    @Test
    public void loggedOutShowsClickToLoginAndAccountRowAsksForLogin() {
        UserInfoActivity activity = open();
        assertEquals(View.VISIBLE, visibility(activity, R.id.ea_ft_user_unlogin));
        assertEquals(View.GONE, visibility(activity, R.id.ea_ft_user_name));
        assertEquals(View.GONE, visibility(activity, R.id.ea_ft_logout));
        assertEquals("当前版本 1.0.0", text(activity, R.id.ea_cr_my_version));

        activity.findViewById(R.id.ea_cr_user_account_item).performClick();
        // Logged out, the account row starts LoginActivity for a result rather than with a plain
        // start, so the for-result queue is read.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void loggedInShowsNameVerificationAndLogout() throws Exception {
        logIn("verified-alice", true);
        UserInfoActivity activity = open();
        assertEquals(View.GONE, visibility(activity, R.id.ea_ft_user_unlogin));
        assertEquals(View.VISIBLE, visibility(activity, R.id.ea_ft_logout));
        assertEquals("verified-alice", text(activity, R.id.ea_ft_user_name));
        assertEquals("已认证", text(activity, R.id.ea_ft_user_auth_txt));

        // Signing in again as an unverified user replaces the session, and a freshly opened screen
        // shows the new state.
        logIn("bob", false);
        assertEquals("未认证", text(open(), R.id.ea_ft_user_auth_txt));
    }

    @Test
    public void logoutDialogClearsSessionAndShowsLoggedOut() throws Exception {
        logIn("bob", false);
        UserInfoActivity activity = open();
        // Reset after open(), so events posted while the screen came up are not counted; the
        // logout must post exactly one.
        mUpdateEvents = 0;
        activity.findViewById(R.id.ea_ft_logout).performClick();
        // The dialog fragment is committed asynchronously, so the main looper must run before the
        // fragment manager holds it.
        shadowOf(Looper.getMainLooper()).idle();
        LogoutDialogFragment dialog = (LogoutDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        dialog.getDialog().findViewById(R.id.ea_ft_logout_submit).performClick();

        // Submitting clears the session, and the same open screen switches to its logged-out views
        // without being reopened.
        assertNull(UserContext.getUserInfo());
        assertEquals(View.VISIBLE, visibility(activity, R.id.ea_ft_user_unlogin));
        assertEquals(View.GONE, visibility(activity, R.id.ea_ft_logout));
        assertEquals(1, mUpdateEvents);
    }

    @Test
    public void failedTokenRefreshShowsLoggedOut() throws Exception {
        logIn("bob", false);
        UserInfoActivity activity = open();
        int port;
        // Binding port 0 and then closing the socket leaves a port that was free a moment ago, so
        // connections to it are refused and the refresh fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        String server = System.getProperty("eduai.server");
        System.setProperty("eduai.server", "http://127.0.0.1:" + port + "/");
        try {
            // This refresh is expected to fail, and that failure is expected to clear the session,
            // which the loop below waits for.
            UserInfoUtil.refreshToken("t", "r", null);
            long end = System.currentTimeMillis() + 5000;
            // Polls for up to 5 s, idling the main looper so that results posted to it are
            // delivered.
            while (UserContext.getUserInfo() != null && System.currentTimeMillis() < end) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            // ServerRule sets this before each test, so the saved value is normally present;
            // putting it back lets later calls reach the replacement server.
            if (server != null) {
                System.setProperty("eduai.server", server);
            }
        }
        assertEquals(View.VISIBLE, visibility(activity, R.id.ea_ft_user_unlogin));
        assertEquals(View.GONE, visibility(activity, R.id.ea_ft_logout));
    }

    @Test
    public void accountRowOpensAccountCentre() throws Exception {
        logIn("bob", false);
        open().findViewById(R.id.ea_cr_user_account_item).performClick();
        // Logged in, the row's start is recorded on the application, so the application's queue is
        // read rather than the activity's.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SapiAccountCenterActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void permissionSwitchesAreSavedAndReadBack() {
        UserInfoActivity activity = open();
        activity.findViewById(R.id.ea_cr_user_permission_item).performClick();
        UserPermissionSwitchActivity page = openNext(activity, UserPermissionSwitchActivity.class);
        CheckBox camera = page.findViewById(R.id.ea_ft_camera_switch);
        // Both the screen's checkbox and the stored switch state start as on.
        assertTrue(camera.isChecked() && PermissionCheckUtil.checkUserPermSwitchState());

        camera.performClick();
        // A click writes the new state at once, with no save step.
        assertFalse(PermissionCheckUtil.checkUserPermSwitchState());
        // A fresh page reads back the saved off state, and the record switch is left on by the
        // camera click.
        CheckBox again = open(UserPermissionSwitchActivity.class, null).findViewById(R.id.ea_ft_camera_switch);
        assertFalse(again.isChecked());
        assertTrue(((CheckBox) page.findViewById(R.id.ea_ft_record_switch)).isChecked());
    }

    @Test
    public void agreementAndPrivacyPagesLoadTheirUrls() {
        check(R.id.ea_cr_user_protocol_item, UserProtocolActivity.class, "用户协议",
                "https://eduai.baidu.com/wap/ProtocolPage");
        check(R.id.ea_cr_user_yinsi_item, UserYinsiActivity.class, "百度隐私权保护说明",
                "https://www.baidu.com/duty/yinsiquan-policy.html");
    }

    /**
     * Opens a row's page and checks its title, its visible error view, the URL last loaded into
     * its WebView with JavaScript on, and that the back button finishes the page.
     */
    private static void check(int item, Class<? extends Activity> cls, String title, String url) {
        UserInfoActivity activity = open();
        activity.findViewById(item).performClick();
        Activity page = openNext(activity, cls);
        assertEquals(title, text(page, com.baidu.eduai.lib.web.R.id.title_center_tv));
        assertEquals(View.VISIBLE, visibility(page, com.baidu.eduai.lib.web.R.id.ea_error_view));
        WebView webView = page.findViewById(com.baidu.eduai.lib.web.R.id.webview);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // The title bar's left button finishes the page.
        page.findViewById(com.baidu.eduai.lib.web.R.id.title_left_lv).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void feedbackRowOpensFeedbackPage() {
        UserInfoActivity activity = open();
        activity.findViewById(R.id.ea_cr_user_ufo_item).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UfoFeedbackActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void updateCheckTellsTheResult() {
        UserInfoActivity activity = open();
        activity.findViewById(R.id.ea_ft_update_container).performClick();
        // The update library's current version matches the version that the user centre shows.
        assertEquals("1.0.0", BaiduUpdate.getInstance(activity).CURRENT_VERSION_NAME);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
        assertEquals("已是最新版本", text(activity, R.id.ea_cr_version_update_tips));

        // Setting this property makes the update check report 1.0.10 as available; the finally
        // block clears it so that other tests see no update.
        System.setProperty("eduai.update.version", "1.0.10");
        try {
            activity.findViewById(R.id.ea_ft_update_container).performClick();
            assertEquals("新版本 1.0.10 已发布", ShadowToast.getTextOfLatestToast());
            // A newly opened screen also shows the found-update tip in the ea_00b377 colour, so
            // the result lasts beyond the screen that ran the check.
            TextView tips = open().findViewById(R.id.ea_cr_version_update_tips);
            assertEquals("发现新版本", tips.getText().toString());
            assertEquals(activity.getColor(R.color.ea_00b377), tips.getCurrentTextColor());
        } finally {
            System.clearProperty("eduai.update.version");
        }
    }
}
