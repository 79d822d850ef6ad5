/*
 * Drives the home note list activity under Robolectric against the stub server of ServerRule.
 * Helpers create users and one-picture notes over HTTP with OkHttp. Each test then opens the page
 * and checks its rows, tips, started intents and stored flags after clicks, swipes, EventBus posts
 * and lifecycle calls. Preferences and the signed-in UserContext outlive a test, so resetFlags
 * runs both before and after each one, and the login refresh manager is torn down first. Each
 * controller made through open() is kept in mOpened and destroyed in tearDown. When the guide row
 * is shown it is position 0, so the first note sits at position 1.
 */
package com.baidu.eduai.faststore.home.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ServerRule.await;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.LoginRefreshManager;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.guide.LaunchActivity;
import com.baidu.eduai.faststore.markpreview.MarkPreviewActivity;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.preview.view.PreviewActivity;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.UserInfo;
import com.baidu.eduai.faststore.user.UserInfoActivity;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.PreferencesImpl;
import com.baidu.eduai.faststore.view.CommonTipsView;
import com.baidu.eduai.faststore.view.PermissionTipsFragment;
import com.baidu.eduai.update.BaiduUpdate;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import stubserver.ServerRule;

/**
 * The home page's jobs, against the replacement server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryNotePageActivityTest {
    /**
     * Compared with assertArrayEquals against what the page requests, so the order here has to
     * match the order in which the page asks.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO};

    /**
     * A ServerRule for each test; its base URL and the click records it has received are read
     * through ServerRule.server().
     */
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Each controller here is destroyed in tearDown, so no home page from one test keeps running
     * into the next.
     */
    private final List<ActivityController<HistoryNotePageActivity>> mOpened = new ArrayList<>();
    /**
     * Space id reported by the last mount-album call in addNote. It is null until a note has been
     * added, and it is compared with the spaceId extra that a note tap carries.
     */
    private String mSpaceId;

    @Before
    public void setUp() {
        // Runs before each test as well, since a test that stopped midway may have left flags or a
        // login behind.
        resetFlags();
        // A home page that an earlier test left open may still have it listening.
        LoginRefreshManager.getInstance().destroy();
    }

    @After
    public void tearDown() {
        // Destroys the pages in the order they were opened; the list belongs to this test
        // instance, so it needs no clearing.
        for (ActivityController<HistoryNotePageActivity> controller : mOpened) {
            controller.destroy();
        }
        resetFlags();
    }

    /**
     * The app's preferences object outlives each test's application, so the flags read here are
     * put back to their defaults.
     */
    private static void resetFlags() {
        // Written as false rather than removed; false for the guide-close key is what lets the
        // first test see the guide row.
        for (String key : new String[] {"eduai_new_guide_close", "eduai_note_guide_upload",
                "eduai_note_guide_delete", "eduai_home_permission_check_finish", "eduai_ar_resource_ready"}) {
            PreferencesImpl.getInstance().putBoolean(key, false);
        }
        // All three switches go back to true, the value the permission test expects after its tips
        // are acknowledged; that test sets the SD switch to false to make the tips appear.
        FastStorePrefUtils.saveUserSDPermSwitch(true);
        FastStorePrefUtils.saveUserCameraPermSwitch(true);
        FastStorePrefUtils.saveUserRecordPermSwitch(true);
        // Each test starts signed out; tests that need a user call logIn, which fills UserContext
        // again.
        UserContext.logOut();
    }

    /**
     * Signed out, the list holds only the guide row and the guide icon is hidden until that row is
     * closed. After closing, the icon and its text show with the text at alpha 0, and the no-note
     * tip appears. A second page opened afterwards reads the stored close flag and starts the same
     * way.
     */
    @Test
    public void closingTheGuideHidesItForGoodAndPointsAtTheGuideIcon() {
        HistoryNotePageActivity page = open().get();
        assertEquals(1, count(page));
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ea_faststore_user_guide_entrance).getVisibility());

        row(page, 0).findViewById(R.id.ea_ft_note_close).performClick();
        // Gives the main looper 1.5 s of its clock so delayed steps posted by the close can run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(0, count(page));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ea_faststore_user_guide_entrance).getVisibility());
        View guideText = page.findViewById(R.id.ea_faststore_user_guide_text);
        assertEquals(View.VISIBLE, guideText.getVisibility());
        assertEquals(0f, guideText.getAlpha(), 0f);
        assertTips(page, CommonTipsView.TipsType.NOT_NOTE_TYPE);

        HistoryNotePageActivity again = open().get();
        assertEquals(0, count(again));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ea_faststore_user_guide_entrance).getVisibility());
        assertTips(again, CommonTipsView.TipsType.NOT_NOTE_TYPE);
    }

    /**
     * Worked: 21 notes give a first page of the guide row plus 20 notes, 21 rows, with the newest,
     * ids[20], at position 1. One load-more brings the last and oldest note to position 21, and a
     * second finds nothing and shows a toast. A refresh after one more note reloads only the first
     * page, so the count falls back to 21 with the new note at position 1.
     */
    @Test
    public void loggedInListsTheServersNotesNewestFirstRefreshesAndLoadsMore() throws Exception {
        String user = logIn();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 21; i++) {
            ids.add(addNote(user));
        }
        HistoryNotePageActivity page = open().get();
        // The guide row heads the first page only, and is not counted as a loaded note.
        await(() -> count(page) == 21);
        assertEquals(ids.get(20), albumIdAt(page, 1));

        swipe(page).setLoadingMore(true);
        await(() -> count(page) == 22);
        assertEquals(ids.get(0), albumIdAt(page, 21));
        swipe(page).setLoadingMore(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses a custom view, so its text is read from that view's text field.
        assertEquals("没有更多数据", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.ea_faststore_common_toast_text)).getText().toString());

        String newest = addNote(user);
        swipe(page).setRefreshing(true);
        await(() -> !swipe(page).isRefreshing());
        assertEquals(21, count(page));
        assertEquals(newest, albumIdAt(page, 1));
    }

    @Test
    public void failureTipsRetryOnTapButTheNoNoteTipDoesNot() throws Exception {
        // With the guide row closed, an empty account shows the no-note tip instead of a one-row
        // list.
        FastStorePrefUtils.saveNewGuideClose();
        String user = logIn();
        HistoryNotePageActivity page = open().get();
        await(() -> page.findViewById(R.id.ea_error_view).getVisibility() == View.VISIBLE);
        assertTips(page, CommonTipsView.TipsType.NOT_NOTE_TYPE);
        addNote(user);
        // Tapping under the no-note tip does not reload: a note now exists at the server, yet the
        // count stays 0.
        page.findViewById(R.id.ea_error_container).performClick();
        // There is no change to wait for, so the page gets about 100 ms of real time and looper
        // runs for any request to come back.
        sleepAndIdle();
        assertEquals(0, count(page));

        // A session the server does not know gets an error answer.
        UserContext.setUserToken("stale");
        // Both the token and the BDUSS are now unusable, so the refresh gets an error from the
        // server.
        UserContext.setBDUSS("");
        swipe(page).setRefreshing(true);
        await(() -> !swipe(page).isRefreshing());
        assertTips(page, CommonTipsView.TipsType.SERVICE_ERROR_TYPE);

        // The token stays "stale"; with the BDUSS back, the retry tapped under the service-error
        // tip loads the one note and hides the tip.
        UserContext.setBDUSS(user);
        page.findViewById(R.id.ea_error_container).performClick();
        await(() -> count(page) == 1);
        assertEquals(View.GONE, page.findViewById(R.id.ea_error_view).getVisibility());
    }

    /**
     * The rows are the guide, the newer note and the older note, 3 in all. Note rows start the
     * preview with source 1 and carry album, space id and space name. The guide row and the guide
     * icon start it with source 2, isGuide set and space id "0".
     */
    @Test
    public void tappingANoteOpensItsAlbumAndTheGuideOpensTheGuideNote() throws Exception {
        String user = logIn();
        String older = addNote(user);
        String newer = addNote(user);
        HistoryNotePageActivity page = open().get();
        await(() -> count(page) == 3);

        Intent note = tap(page, 1);
        assertEquals(MarkPreviewActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(1, note.getIntExtra(MarkPreviewActivity.KEY_FROM_SOURCE, 0));
        assertEquals(newer, note.getStringExtra("albumId"));
        assertEquals(mSpaceId, note.getStringExtra("spaceId"));
        assertEquals("体验空间", note.getStringExtra("spaceName"));

        Intent guide = tap(page, 0);
        assertEquals(2, guide.getIntExtra(MarkPreviewActivity.KEY_FROM_SOURCE, 0));
        assertTrue(guide.getBooleanExtra("isGuide", false));
        assertEquals("0", guide.getStringExtra("spaceId"));
        page.findViewById(R.id.ea_faststore_user_guide_entrance).performClick();
        assertEquals(2, shadowOf(page).getNextStartedActivity().getIntExtra(MarkPreviewActivity.KEY_FROM_SOURCE, 0));

        // Once the guide row is closed the rows move up; a tap, and the album id that the preview
        // reports back for it, go to the row tapped.
        row(page, 0).findViewById(R.id.ea_ft_note_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(older, tap(page, 1).getStringExtra("albumId"));
        // The tap just made stored the tapped row's index in clickNoteIndex, so the event names
        // row 1. Its album id replaces that row's, and the next tap reads it back.
        Event.SinglePictureAutoMountEvent mounted = new Event.SinglePictureAutoMountEvent();
        mounted.index = MarkPreviewEditManager.getEditManager().clickNoteIndex;
        mounted.albumId = "remounted";
        EventBus.getDefault().post(mounted);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("remounted", tap(page, 1).getStringExtra("albumId"));
        assertEquals(newer, tap(page, 0).getStringExtra("albumId"));
    }

    /**
     * An update event posted while paused changes nothing at once; the list reloads on the next
     * resume.
     */
    @Test
    public void anUpdateElsewhereRebuildsTheListOnTheNextResume() throws Exception {
        FastStorePrefUtils.saveNewGuideClose();
        String user = logIn();
        addNote(user);
        ActivityController<HistoryNotePageActivity> controller = open();
        HistoryNotePageActivity page = controller.get();
        await(() -> count(page) == 1);

        addNote(user);
        controller.pause();
        // Posted while paused; the wait after it shows the page does not reload until it is
        // resumed.
        EventBus.getDefault().post(new Event.UpdateNoteSuccessEvent());
        sleepAndIdle();
        assertEquals(1, count(page));
        controller.resume();
        await(() -> count(page) == 2);

        controller.pause();
        // Signed out, the resume empties the list and shows the no-note tip; both are checked
        // straight after resume without waiting.
        UserContext.logOut();
        EventBus.getDefault().post(new Event.UpdateNoteSuccessEvent());
        controller.resume();
        assertEquals(0, count(page));
        assertTips(page, CommonTipsView.TipsType.NOT_NOTE_TYPE);
    }

    /**
     * The user-centre icon starts UserInfoActivity, and the camera icon starts PreviewActivity
     * with source 1.
     */
    @Test
    public void theIconsOpenTheUserCentreAndTheCamera() {
        HistoryNotePageActivity page = open().get();
        page.findViewById(R.id.ea_faststore_user_center_entrance).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.ea_faststore_take_picture_entrance).performClick();
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(1, camera.getIntExtra(PreviewActivity.KEY_FROM_SOURCE, 0));
    }

    @Test
    public void permissionTipsAskForPermissionsThenArIsPreparedAndUpdateCheckedOnce() throws Exception {
        // With the SD switch off, opening the page adds a PermissionTipsFragment.
        FastStorePrefUtils.saveUserSDPermSwitch(false);
        ActivityController<HistoryNotePageActivity> controller = open();
        HistoryNotePageActivity page = controller.get();
        PermissionTipsFragment tips = null;
        // Keeps the last PermissionTipsFragment found; if none was added, tips stays null and the
        // click below throws.
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            tips = fragment instanceof PermissionTipsFragment ? (PermissionTipsFragment) fragment : tips;
        }
        // Acknowledging the tips turns the SD switch back on, removes the fragment and requests
        // PERMISSIONS in that order.
        tips.getRootView().findViewById(R.id.ea_ft_perm_ikonw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FastStorePrefUtils.getUserSDPermSwitchState());
        assertFalse(tips.isAdded());
        assertArrayEquals(PERMISSIONS, shadowOf(page).getLastRequestedPermission().requestedPermissions);

        // Granted before the result call, so permission checks the page makes while handling it
        // see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Read before the result so that only checks started from here are counted.
        int checks = BaiduUpdate.getInstance(page).getCheckCount();
        // Request code 1 with all four permissions granted leads the page to prepare the AR
        // resource, whose ready flag the next line waits for.
        page.onRequestPermissionsResult(1, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        await(FastStorePrefUtils::getArResourceReadyState);
        // Two resume cycles add only one check between them, so a further resume does not repeat
        // it.
        controller.pause().resume();
        controller.pause().resume();
        assertEquals(checks + 1, BaiduUpdate.getInstance(page).getCheckCount());
    }

    @Test
    public void backMovesTheAppBackAndReturningToTheForegroundTracesAppStart() throws Exception {
        // Granted up front so no permission tips or requests get in the way.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<HistoryNotePageActivity> controller = open();
        HistoryNotePageActivity page = controller.get();
        // Back is consumed and moves the task to the back instead of finishing the page.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(page).isTaskMovedToBack());
        controller.pause().stop();
        // Lets clicks reported while the page went to the background reach the server before the
        // baseline is counted.
        sleepAndIdle();
        List<Map<String, String>> clicks = ServerRule.server().clicks();
        int before = appStarts(clicks);

        controller.restart().resume();
        // The await re-reads the same list, so the test relies on it growing as the server
        // receives new clicks.
        await(() -> appStarts(clicks) > before);
    }

    @Test
    public void startRefreshesATokenDueForRefreshElseSyncsTheUserWithTheStoredBduss() throws Exception {
        String user = logIn();
        String token = UserContext.getUserToken();
        // Epoch seconds, an hour from now; the start is still expected to refresh the token, as
        // the wait below shows.
        UserContext.setTokenExpireTime(System.currentTimeMillis() / 1000 + 3600);
        // Starts the splash from the launcher intent, the way the app opens from the home screen.
        LaunchActivity splash = Robolectric.buildActivity(LaunchActivity.class, RuntimeEnvironment.getApplication()
                .getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())).setup().get();
        // Two seconds of looper time for the splash to start its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // The home page is built from the intent the splash sent, so it gets the same extras, and
        // it is kept for tearDown.
        mOpened.add(Robolectric.buildActivity(HistoryNotePageActivity.class, shadowOf(splash).getNextStartedActivity()).setup());
        // Waits for both a new token and the user's nickname from the server, which for these
        // users equals the BDUSS.
        await(() -> !token.equals(UserContext.getUserToken()) && user.equals(UserContext.getUserInfo().nickName));

        String refreshed = UserContext.getUserToken();
        // A signed-in UserInfo with no nickname, so the next start has to fetch the user again
        // with the stored BDUSS.
        UserInfo stale = new UserInfo();
        stale.isLogin = true;
        UserContext.setUserInfo(stale);
        open();
        await(() -> user.equals(UserContext.getUserInfo().nickName));
        // The second start syncs the user without refreshing the token again.
        assertEquals(refreshed, UserContext.getUserToken());
    }

    /**
     * setup() runs create through resume; the idle then runs what those steps posted to the main
     * looper.
     */
    private ActivityController<HistoryNotePageActivity> open() {
        ActivityController<HistoryNotePageActivity> controller =
                Robolectric.buildActivity(HistoryNotePageActivity.class).setup();
        mOpened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static RecyclerView list(HistoryNotePageActivity page) {
        return (RecyclerView) page.findViewById(R.id.swipe_target);
    }

    private static SwipeToLoadLayout swipe(HistoryNotePageActivity page) {
        return (SwipeToLoadLayout) page.findViewById(R.id.ea_pull_2_refresh_root);
    }

    private static int count(HistoryNotePageActivity page) {
        return list(page).getAdapter().getItemCount();
    }

    /**
     * Scrolls first because the RecyclerView has view holders only for laid-out positions, and the
     * 100 ms idle lets that layout happen. An unbound position gives null and a
     * NullPointerException.
     */
    private static View row(HistoryNotePageActivity page, int position) {
        list(page).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list(page).findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent tap(HistoryNotePageActivity page, int position) {
        row(page, position).performClick();
        // Takes the next started intent off the shadow's queue, so each tap sees only its own
        // start; the result is null if the click started nothing.
        return shadowOf(page).getNextStartedActivity();
    }

    /**
     * A row's album id is read only by tapping it, so this also starts the preview.
     */
    private static String albumIdAt(HistoryNotePageActivity page, int position) {
        return tap(page, position).getStringExtra("albumId");
    }

    private static void assertTips(HistoryNotePageActivity page, CommonTipsView.TipsType type) {
        CommonTipsView tips = (CommonTipsView) page.findViewById(R.id.ea_error_view);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(type, tips.getTipsType());
        // The no-note tip shows only for NOT_NOTE_TYPE and is gone for any other tip type.
        int noNote = type == CommonTipsView.TipsType.NOT_NOTE_TYPE ? View.VISIBLE : View.GONE;
        assertEquals(noNote, page.findViewById(R.id.ea_faststore_no_note_tip).getVisibility());
    }

    /**
     * For checks that expect nothing to change. Ten rounds of a 10 ms real sleep and a main-looper
     * idle, about 100 ms, give background threads time to post and the looper time to run what
     * they post.
     */
    private static void sleepAndIdle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int appStarts(List<Map<String, String>> clicks) {
        int n = 0;
        for (Map<String, String> click : clicks) {
            // An entry with no "a" gives null, which the literal's equals counts as 0.
            n += "200076".equals(click.get("a")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Signs a new user in at the server and keeps the session as the login page does.
     */
    private static String logIn() throws IOException {
        // A random suffix makes a new user on each call; UserContext.setBDUSS and the User-Baidu
        // header both carry this value.
        String bduss = "home-" + UUID.randomUUID();
        // The login reply's data holds token, refresh_token and expires, stored below as the login
        // page stores them.
        JsonObject tokens = api("api/account/loginna", bduss, null);
        UserContext.setBDUSS(bduss);
        UserContext.setUserToken(tokens.get("token").getAsString());
        UserContext.setRefreshToken(tokens.get("refresh_token").getAsString());
        UserContext.setTokenExpireTime(tokens.get("expires").getAsLong());
        UserInfo info = new UserInfo();
        info.isLogin = true;
        UserContext.setUserInfo(info);
        return bduss;
    }

    /**
     * A one-picture note in the user's default space, made at the server; returns its album id.
     */
    private String addNote(String bduss) throws IOException {
        String albumId = api("api/n/resource/album/create?title=note", bduss, null).get("album_id").getAsString();
        // The file is the PNG signature's first four bytes, sent as a multipart upload; the
        // picture's content is never checked.
        api("api/n/resource/album/upload?album_id=" + albumId, bduss, new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        // Mounting puts the album in the user's default space and reports that space's id.
        mSpaceId = api("api/n/eduspace/resource/mount-album?album_id=" + albumId, bduss, null)
                .get("space_id").getAsString();
        return albumId;
    }

    private static JsonObject api(String path, String bduss, byte[] file) throws IOException {
        // OkHttp's post needs a body, so plain calls send an empty one; with bytes, the file goes
        // as the "file" part of a form.
        RequestBody body = file == null ? RequestBody.create(null, new byte[0])
                : new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("file", "a.png",
                        RequestBody.create(MediaType.parse("image/png"), file)).build();
        // The user is named only by the User-Baidu header; no token is sent.
        Request request = new Request.Builder().url(ServerRule.server().baseUrl() + path)
                .header("User-Baidu", bduss).post(body).build();
        // Try-with-resources closes the response. The result is the "data" object of the JSON
        // reply, and parsing fails if the reply is not a JSON object.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
