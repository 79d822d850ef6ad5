/*
 * End-to-end Robolectric tests of the mark preview page against the stub server behind ServerRule,
 * with native graphics so that drawn pixel colours can be read. Notes are seeded through
 * AlbumUploadManager. A page is opened from the home list, from a camera-style hand-over through
 * ImageDataHolder, or directly by intent. Each check reads drawn pixels, view visibility, tip
 * fragments, toasts, or the note as the server now stores it. Every activity goes through open,
 * which records its controller so that reopen, rotate and tearDown can reach it; singletons and
 * page statics outlive a test, so reset runs before and after each one, and waitFor polls for work
 * finished on other threads.
 */
package com.baidu.eduai.faststore.markpreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.data.FastStoreDataRepository;
import com.baidu.eduai.faststore.data.IDataStateCallback;
import com.baidu.eduai.faststore.data.upload.AlbumUploadInfo;
import com.baidu.eduai.faststore.data.upload.AlbumUploadManager;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumAssembleRspInfo;
import com.baidu.eduai.faststore.home.view.HistoryNotePageActivity;
import com.baidu.eduai.faststore.markpanel.PanelActivity;
import com.baidu.eduai.faststore.markpreview.view.MarkPreItemView;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.preview.ImageDataHolder;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.faststore.preview.view.PreviewActivity;
import com.baidu.eduai.faststore.user.LoginActivity;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.view.CommonTipsView;
import com.baidu.eduai.faststore.view.SubmitTipsFragment;
import com.baidu.eduai.faststore.view.pull2push.PullToRefreshView;
import com.baidu.eduai.faststore.widget.dialog.SaveNoteDialogFragment;
import com.baidu.eduai.faststore.widget.dialog.SpaceSaveSuccessDialogFragment;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

/**
 * The mark preview against the replacement server: notes are saved through the app's own upload
 * manager, opened from the home list, the guide or the camera's hand-over, and drawn for real.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarkPreviewActivityTest {
    /**
     * One red line across the middle of an image, from (0.1, 0.5) to (0.9, 0.5) as fractions of
     * its size. The pixel at (0.2, 0.5) lies on it and (0.2, 0.3) does not.
     */
    private static final String LINE = "[{\"markType\":1,\"penColor\":\"#FF0000\",\"penWidth\":3,"
            + "\"markMsg\":\"第一张图的完整批注\",\"points\":[{\"x\":0.1,\"y\":0.5},{\"x\":0.9,\"y\":0.5}]}]";
    /**
     * One blue point at (0.5, 0.3). The tests look for its drawing at y 0.283 on the green photo
     * and expect this markMsg shown in full when its label is tapped.
     */
    private static final String POINT = "[{\"markType\":2,\"penColor\":\"#4A90E2\",\"penWidth\":3,"
            + "\"markMsg\":\"第二张图上一个点的完整批注\",\"points\":[{\"x\":0.5,\"y\":0.3}]}]";
    /**
     * Suffix for user names, raised on each sign-in so that no test reuses a name an earlier one
     * registered.
     */
    private static int sUsers;

    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Controllers of every activity opened through open, in opening order. tearDown destroys them
     * in reverse, and reopen and rotate look activities up here by identity.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();
    /** A wide white photo and a tall green one. */
    private String mWide, mTall;

    @Before
    public void setUp() throws Exception {
        reset();
        // Sizes the tests tell apart later: the wide photo reads back 600 pixels wide and the tall
        // one 400.
        mWide = png(600, 400, Color.WHITE);
        mTall = png(400, 600, Color.GREEN);
    }

    @After
    public void tearDown() throws Exception {
        // Newest first, so a page is destroyed before the home list that opened it.
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            mOpened.get(i).destroy();
        }
        reset();
    }

    /** The state that outlives a page: the user, the edit manager, the page statics, the uploads. */
    private static void reset() throws Exception {
        UserContext.logOut();
        MarkPreviewEditManager.getEditManager().clearData();
        // ORIGIN_FROM and the two flags are static and survive the activity; ORIGIN_FROM is
        // checked to be 0 after a page is left.
        MarkPreviewActivity.ORIGIN_FROM = 0;
        MarkPreviewActivity.mHideIconIsOpen = false;
        MarkPreviewActivity.isByTakeMore = false;
        // Clears the upload manager singleton through reflection, so no test sees a manager or
        // uploads left by another test.
        Field manager = AlbumUploadManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void savedNoteFromTheHomeListShowsTheServerImagesWithTheirMarksInOrder() throws Exception {
        logIn();
        seedNote(LINE, POINT);
        MarkPreviewActivity page = fromHome(2);

        List<MarkPreItemView> items = items(page);
        // Item 0 is the wide photo, 600 wide, with the red line through (0.2, 0.5) and white above
        // it at (0.2, 0.3).
        assertEquals(600, items.get(0).getmBitmap().getWidth());
        assertEquals(Color.RED, pixel(items.get(0), 0.2, 0.5));
        assertEquals(Color.WHITE, pixel(items.get(0), 0.2, 0.3));
        assertEquals(400, items.get(1).getmBitmap().getWidth());
        // Item 1 is the tall green photo. Anything but green just above the point shows that the
        // point was drawn.
        assertNotEquals(Color.GREEN, pixel(items.get(1), 0.5, 0.283));
        // A saved note shows the hide and more buttons but no save button, and the loading tips
        // are gone.
        assertEquals(View.VISIBLE, visibility(page, R.id.ea_fastore_preview_hide_mark_icon));
        assertEquals(View.VISIBLE, visibility(page, R.id.ea_fastore_more_function_view));
        assertEquals(View.GONE, visibility(page, R.id.ea_fastore_preview_save_note_view));
        assertEquals(View.GONE, visibility(page, R.id.ea_markpreview_loading));
    }

    @Test
    public void guideNoteShowsItsMarkedImagesAndCameraPhotosShowWithoutMarks() throws Exception {
        // While signed out, the home list has one row, and tapping it opens a three-image note.
        HistoryNotePageActivity home = open(HistoryNotePageActivity.class, null);
        RecyclerView list = list(home);
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        MarkPreviewActivity guide = preview(shadowOf(home).getNextStartedActivity(), 3);
        assertEquals(View.VISIBLE, visibility(guide, R.id.ea_fastore_preview_hide_mark_icon));
        guide.onBackPressed();
        assertTrue(guide.isFinishing());

        // Camera photos carry no marks: the spot the red line would cover stays white.
        MarkPreviewActivity photos = preview(camera(mWide, mTall), 2);
        assertEquals(Color.WHITE, pixel(items(photos).get(0), 0.2, 0.5));
        assertEquals(View.GONE, visibility(photos, R.id.ea_fastore_preview_hide_mark_icon));
        assertEquals(View.VISIBLE, visibility(photos, R.id.ea_fastore_preview_save_note_view));
        assertEquals(View.GONE, visibility(photos, R.id.ea_fastore_more_function_view));
    }

    @Test
    public void tappingALabelShowsTheFullAnnotationAndTheHideIconHidesAllMarks() throws Exception {
        // Marks primed before the page opens are applied to the camera photos in order: the line
        // on the wide one, the point on the tall one.
        MarkPreviewEditManager.getEditManager().initJsons(new ArrayList<>(Arrays.asList(LINE, POINT)));
        MarkPreviewActivity page = preview(camera(mWide, mTall), 2);
        MarkPreItemView tall = items(page).get(1);

        // The tap at y 0.355 falls on the point's label and opens the comment view with its full
        // text.
        tap(tall, 0.5, 0.355);
        View comment = page.findViewById(R.id.ea_faststore_markpreview_comment_view);
        assertEquals(View.VISIBLE, comment.getVisibility());
        assertEquals("第二张图上一个点的完整批注", text(comment, R.id.input_result));

        View hide = page.findViewById(R.id.ea_fastore_preview_hide_mark_icon);
        // The first click hides every mark, so both probes show the bare photo colours; the second
        // click brings the marks back.
        hide.performClick();
        assertEquals(Color.GREEN, pixel(tall, 0.5, 0.283));
        assertEquals(Color.WHITE, pixel(items(page).get(0), 0.2, 0.5));
        hide.performClick();
        assertNotEquals(Color.GREEN, pixel(tall, 0.5, 0.283));
        assertEquals(Color.RED, pixel(items(page).get(0), 0.2, 0.5));
    }

    @Test
    public void tappingAnImageOpensThePanelOnItAndItsEditsComeBack() throws Exception {
        logIn();
        seedNote(LINE, POINT);
        MarkPreviewActivity page = fromHome(2);

        // At y 0.9, well away from the point at 0.3, the tap lands on the image rather than the
        // mark and opens the panel on image 1 of 2.
        tap(items(page).get(1), 0.5, 0.9);
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PanelActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("bitmap_index", -1));
        assertEquals(2, intent.getIntExtra("bitmap_size", -1));

        PanelActivity panel = open(PanelActivity.class, intent);
        // Deletes the page and confirms with the tip's second button, which closes the panel.
        panel.findViewById(R.id.ea_panel_delete_page).performClick();
        click(tips(panel), R.id.ea_ft_btn2);
        assertTrue(panel.isFinishing());
        // The pause and resume the preview sees after the panel closes make it reload. Only the
        // wide photo is left, and the changed note now offers save instead of the more menu.
        reopen(page);
        waitFor(() -> items(page).size() == 1);
        assertEquals(600, items(page).get(0).getmBitmap().getWidth());
        assertEquals(View.VISIBLE, visibility(page, R.id.ea_fastore_preview_save_note_view));
        assertEquals(View.GONE, visibility(page, R.id.ea_fastore_more_function_view));
    }

    @Test
    public void addPhotosOpensTheCameraAndTheNewImagesJoinTheNoteUpTo99() throws Exception {
        MarkPreviewActivity page = preview(camera(mWide, mTall), 2);
        page.findViewById(R.id.ea_fastore_preview_add_photo_icon).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        // The camera is told it was started from source 3 and is given the page's image list id.
        assertEquals(3, intent.getIntExtra(PreviewActivity.KEY_FROM_SOURCE, 0));

        // What the camera does when its finish button is tapped.
        String listId = intent.getStringExtra("image_list_id");
        // The camera appends its new photo to the list under the same id and posts the completion
        // event, which finishes this page.
        ImageDataHolder.getInstance().getData(listId, true).add(new ImageInfoFd(mWide));
        EventBus.getDefault().post(new Event.TakeMorePhotoCompletedEvent());
        assertTrue(page.isFinishing());
        // The camera then starts a fresh preview with the same extras, which shows 2 + 1 = 3
        // images and counts as a change.
        MarkPreviewActivity more = open(MarkPreviewActivity.class, previewIntent(intent.getExtras(), 2));
        waitFor(() -> items(more).size() == 3);
        assertTrue(MarkPreviewEditManager.getEditManager().hasModify());

        // With the edit data set to 96, the add button is refused with the 99-image tip and starts
        // nothing.
        MarkPreviewEditManager.getEditManager().initEditData(96);
        more.findViewById(R.id.ea_fastore_preview_add_photo_icon).performClick();
        assertEquals("一条笔记最多99张图片", text(tips(more), R.id.ea_ft_tips_title));
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void savingNewPhotosSignsInFirstThenUploadsAndOffersTheSpaces() throws Exception {
        MarkPreviewEditManager.getEditManager().initJsons(new ArrayList<>(Arrays.asList(LINE, POINT)));
        MarkPreviewActivity page = preview(camera(mWide, mTall), 2);
        // While signed out, saving first starts the login page for a result.
        page.findViewById(R.id.ea_fastore_preview_save_note_view).performClick();
        Intent login = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // An unverified account signs in, and the login result is then delivered as the login page
        // would return it.
        ServerRule.signIn("preview-unverified" + (++sUsers));
        shadowOf(page).receiveResult(login, LoginActivity.RESULT_CODE_CHOOSE_SPACE_LOGIN_SUCCESS, null);
        waitFor(() -> "已保存至体验空间".equals(toast()));
        waitFor(() -> visibility(page, R.id.ea_faststore_choose_space_view) == View.VISIBLE);
        // an unverified account is offered its free-trial space only, where the note was saved
        ListView spaces = page.findViewById(R.id.ea_faststore_choose_space_list);
        // The spaces load asynchronously, so this waits for an adapter that holds exactly one
        // entry.
        waitFor(() -> spaces.getAdapter() != null && spaces.getAdapter().getCount() == 1);
        UserSpaceInfo.UserSpace trial = (UserSpaceInfo.UserSpace) spaces.getAdapter().getItem(0);
        assertEquals("体验空间 （普通用户可以免费体验哦)", trial.name);
        MarkPreviewEditManager editor = MarkPreviewEditManager.getEditManager();
        // The edit manager keeps its ids as strings, so the numeric space id is compared as text.
        assertEquals("" + trial.spaceId, editor.spaceId);
        // The server copy holds both images with their marks in order, and the first image is the
        // 600-wide photo.
        NoteDetailInfo note = detail(editor.albumId, editor.spaceId);
        assertEquals(2, note.image_list.size());
        assertEquals(LINE, note.image_list.get(0).note_info.note_content);
        assertEquals(POINT, note.image_list.get(1).note_info.note_content);
        assertEquals(600, imageWidth(note.image_list.get(0)));
    }

    @Test
    public void savingAnEditedNoteCanBeCancelledAndThenUpdatesMarksAndDeletesRemovedImages() throws Exception {
        logIn();
        String[] ids = seedNote(LINE, POINT);
        MarkPreviewActivity page = fromHome(2);
        // What the panel does on an edit and on deleting a page.
        MarkPreviewEditManager editor = MarkPreviewEditManager.getEditManager();
        // Image 1 takes the line's marks and image 0 is removed, which leaves the tall photo
        // carrying the line.
        editor.updateJsonByIndex(1, LINE);
        editor.deleteData(0);
        reopen(page);
        waitFor(() -> items(page).size() == 1);

        // Going back with unsaved changes asks whether to save. The second button opens the save
        // dialog, whose cancel stops the running upload and shows the failure toast.
        page.onBackPressed();
        assertEquals("修改尚未保存，是否保存？", text(tips(page), R.id.ea_ft_tips_title));
        click(tips(page), R.id.ea_ft_btn2);
        // Commits the dialog fragment so that last can find it.
        page.getSupportFragmentManager().executePendingTransactions();
        ((SaveNoteDialogFragment) last(page, SaveNoteDialogFragment.class)).getDialog()
                .findViewById(R.id.ea_faststore_save_note_cancel).performClick();
        waitFor(() -> "保存失败".equals(toast()));
        // The stopped upload ends on its own thread.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> "AlbumUploadTask".equals(thread.getName())));

        // Saving again completes: the success toast and dialog appear, and the server note keeps
        // one image, the 400-wide tall photo, with the line's marks.
        page.findViewById(R.id.ea_fastore_preview_save_note_view).performClick();
        waitFor(() -> "已保存至掌上助教空间".equals(toast()));
        waitFor(() -> last(page, SpaceSaveSuccessDialogFragment.class) != null);
        NoteDetailInfo note = detail(ids[0], ids[1]);
        assertEquals(1, note.image_list.size());
        assertEquals(LINE, note.image_list.get(0).note_info.note_content);
        assertEquals(400, imageWidth(note.image_list.get(0)));
    }

    @Test
    public void moreMenuMovesTheNoteToAnotherSpace() throws Exception {
        logIn();
        String[] ids = seedNote(LINE);
        MarkPreviewActivity page = fromHome(1);
        // The more button opens a popup, and its change-space entry fills the space list with two
        // spaces for this verified user.
        page.findViewById(R.id.ea_fastore_more_function_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ea_faststore_more_functions_change_space).performClick();
        ListView spaces = page.findViewById(R.id.ea_faststore_choose_space_list);
        waitFor(() -> spaces.getAdapter() != null && spaces.getAdapter().getCount() == 2);

        UserSpaceInfo.UserSpace other = (UserSpaceInfo.UserSpace) spaces.getAdapter().getItem(1);
        assertEquals("班级空间", other.name);
        // Builds row 1 from the adapter and clicks it. performClick runs only that row view's own
        // click listener, so the move depends on the row handling its click.
        spaces.getAdapter().getView(1, null, spaces).performClick();
        String target = "" + other.spaceId;
        // The move is done once the edit manager holds the new space id, and the server then
        // reports the note in that space.
        waitFor(() -> target.equals(MarkPreviewEditManager.getEditManager().spaceId));
        assertEquals(target, detail(ids[0], target).space_id);
    }

    @Test
    public void deletingTheNoteRemovesItFromTheHomeListAndTheNextPreviewStartsAfresh() throws Exception {
        logIn();
        seedNote(LINE);
        MarkPreviewActivity page = fromHome(1);
        page.findViewById(R.id.ea_fastore_more_function_view).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ea_faststore_more_functions_delete_space).performClick();
        // Delete asks for confirmation. The second button deletes the note, then the page finishes
        // and shows the success toast.
        assertEquals("确定删除该文件", text(tips(page), R.id.ea_ft_tips_title));
        click(tips(page), R.id.ea_ft_btn2);
        waitFor(page::isFinishing);
        assertEquals("删除成功", toast());

        // The home list is the first entry in mOpened, because fromHome opened it.
        HistoryNotePageActivity home = (HistoryNotePageActivity) mOpened.get(0).get();
        reopen(home);
        RecyclerView list = list(home);
        // After resuming, the list holds one item, down from the guide row plus the note.
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        // A new camera preview is not tied to the deleted note: it offers save and no more menu.
        MarkPreviewActivity photos = preview(camera(mWide), 1);
        assertEquals(View.VISIBLE, visibility(photos, R.id.ea_fastore_preview_save_note_view));
        assertEquals(View.GONE, visibility(photos, R.id.ea_fastore_more_function_view));
    }

    @Test
    public void closingWithChangesAsksFirst() throws Exception {
        MarkPreviewActivity page = preview(camera(mWide, mTall), 2);
        // As after an edit in the panel.
        MarkPreviewEditManager.getEditManager().hasModify = true;
        // The close button's tip: the first button keeps the page, and the second closes it and
        // clears the change flag.
        page.findViewById(R.id.ea_fastore_markpreview_close_icon).performClick();
        assertEquals("关闭后标注内容将不会保存", text(tips(page), R.id.ea_ft_tips_title));
        click(tips(page), R.id.ea_ft_btn1);
        assertFalse(page.isFinishing());
        page.findViewById(R.id.ea_fastore_markpreview_close_icon).performClick();
        assertEquals("继续关闭", text(tips(page), R.id.ea_ft_btn2));
        click(tips(page), R.id.ea_ft_btn2);
        assertTrue(page.isFinishing());
        assertFalse(MarkPreviewEditManager.getEditManager().hasModify());

        logIn();
        seedNote(POINT);
        MarkPreviewActivity saved = fromHome(1);
        MarkPreviewEditManager.getEditManager().hasModify = true;
        // For a saved note, going back shows a tip whose first button gives up the changes,
        // finishes the page and resets ORIGIN_FROM to 0.
        saved.onBackPressed();
        assertEquals("放弃", text(tips(saved), R.id.ea_ft_btn1));
        click(tips(saved), R.id.ea_ft_btn1);
        assertTrue(saved.isFinishing());
        assertEquals(0, MarkPreviewActivity.ORIGIN_FROM);
    }

    @Test
    public void aScrollAfterARotationBeforeAnyScrollIsKeptThroughTheNextRotation() throws Exception {
        // Three tall photos make the content taller than the screen, so it can scroll.
        MarkPreviewActivity page = preview(camera(mTall, mTall, mTall), 3);
        View scroll = page.findViewById(R.id.ea_scroll_markpreview);
        // The scroll happens only after the first rotation, and the test requires it to survive
        // the return to portrait.
        rotate(page, "land");
        scroll.scrollTo(0, 500);
        rotate(page, "port");
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void aLoadFailureShowsTheErrorTipsAndTappingThemRetries() throws Exception {
        logIn();
        String[] ids = seedNote(LINE, POINT);
        String token = UserContext.getUserToken(), bduss = UserContext.getBDUSS();
        // Blank credentials make the note load fail, so the page shows its network error tips.
        UserContext.setUserToken("");
        UserContext.setBDUSS("");
        // Opened as the home list opens a note.
        Bundle note = new Bundle();
        // Only the note's ids are passed, and the page loads everything else from the server.
        note.putString("albumId", ids[0]);
        note.putString("spaceId", ids[1]);
        MarkPreviewActivity page = open(MarkPreviewActivity.class, previewIntent(note, 1));
        CommonTipsView tips = page.findViewById(R.id.ea_markpreview_loading);
        waitFor(() -> tips.getTipsType() == CommonTipsView.TipsType.NET_ERROR_TYPE);
        assertEquals(View.VISIBLE, tips.getVisibility());

        // With the credentials back, tapping the error container retries the load, which brings
        // both images and hides the tips.
        UserContext.setUserToken(token);
        UserContext.setBDUSS(bduss);
        tips.findViewById(R.id.ea_error_container).performClick();
        waitFor(() -> items(page).size() == 2 && tips.getVisibility() == View.GONE);
    }

    /** Signs a new, verified user in through the passport stand-in. */
    private static void logIn() throws Exception {
        String name = "preview" + (++sUsers);
        // Verifies the name before signing in.
        // savingNewPhotosSignsInFirstThenUploadsAndOffersTheSpaces skips this step to get an
        // unverified account.
        ServerRule.verify(name);
        ServerRule.signIn(name);
    }

    /** Saves a note through the app's upload manager (the wide photo, then the tall one); returns its ids. */
    private String[] seedNote(String... marks) throws InterruptedException {
        // One upload entry per marks string: the first gets the wide photo, every later one gets
        // the tall photo, and all ids start empty.
        ArrayList<AlbumUploadInfo> list = new ArrayList<>();
        for (int i = 0; i < marks.length; i++) {
            AlbumUploadInfo info = new AlbumUploadInfo();
            info.imageInfoFd = new ImageInfoFd(i == 0 ? mWide : mTall);
            info.ext = marks[i];
            info.albumId = info.spaceId = info.imageId = "";
            list.add(info);
        }
        // Only success is recorded, so on failure or stop waitFor times out and fails the test.
        final boolean[] saved = new boolean[1];
        AlbumUploadManager.getManager().startUpload(list, new IDataStateCallback<UploadAlbumAssembleRspInfo>() {
            @Override
            public void onLoadedSuccess(UploadAlbumAssembleRspInfo data) {
                saved[0] = true;
            }

            @Override
            public void onLoadedFailed(UploadAlbumAssembleRspInfo data) {
            }

            @Override
            public void onLoadedStop(UploadAlbumAssembleRspInfo data) {
            }
        });
        waitFor(() -> saved[0]);
        MarkPreviewEditManager editor = MarkPreviewEditManager.getEditManager();
        // The ids are read from the edit manager after the upload and before clearData, which
        // leaves the manager empty for the page under test.
        String[] ids = {editor.albumId, editor.spaceId};
        editor.clearData();
        return ids;
    }

    private static NoteDetailInfo detail(String albumId, String spaceId) throws InterruptedException {
        // Runs the repository's note-detail call with the callback that ServerRule.load supplies,
        // and returns the data of the response it yields.
        return ServerRule.<DataResponseInfo<NoteDetailInfo>>load(
                callback -> FastStoreDataRepository.getInstance().getNoteDetail(albumId, spaceId, callback)).data;
    }

    private static int imageWidth(NoteDetailInfo.ImageListBean image) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes the header only, which sets outWidth without allocating pixels. That is enough
        // to tell the 600-wide photo from the 400-wide one.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new URL(image.image_info.cdn_url).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        return bounds.outWidth;
    }

    private static String png(int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A solid colour fills every pixel, so any spot not covered by a mark reads back as this
        // colour.
        bitmap.eraseColor(color);
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the colour survives exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The photos handed over as the camera does, and the intent it opens the preview with. */
    private static Intent camera(String... paths) {
        ArrayList<ImageInfoFd> photos = new ArrayList<>();
        for (String path : paths) {
            photos.add(new ImageInfoFd(path));
        }
        // A nanoTime key is unique per call, so photos handed over by earlier calls are not mixed
        // in.
        String listId = "" + System.nanoTime();
        ImageDataHolder.getInstance().saveData(listId, photos);
        Bundle extras = new Bundle();
        extras.putString("image_list_id", listId);
        return previewIntent(extras, MarkPreviewActivity.PAGE_FROM_TAKE_PHOTO);
    }

    /** The intent MarkPreviewActivity.startMarkPreviewActivity builds. */
    private static Intent previewIntent(Bundle extras, int from) {
        // Puts the source into the given bundle itself, then copies all its extras into the
        // intent.
        extras.putInt(MarkPreviewActivity.KEY_FROM_SOURCE, from);
        return new Intent(RuntimeEnvironment.getApplication(), MarkPreviewActivity.class).putExtras(extras);
    }

    /** Opens the home list and taps the note below the guide row. */
    private MarkPreviewActivity fromHome(int images) throws InterruptedException {
        HistoryNotePageActivity home = open(HistoryNotePageActivity.class, null);
        RecyclerView list = list(home);
        // The signed-in home list shows the guide row first and the seeded note second, so this
        // waits for both rows and taps the second.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        return preview(shadowOf(home).getNextStartedActivity(), images);
    }

    private static RecyclerView list(HistoryNotePageActivity home) {
        return ((PullToRefreshView) home.findViewById(R.id.ea_ft_pulltorefreshview)).getScrollView();
    }

    private MarkPreviewActivity preview(Intent intent, int images) throws InterruptedException {
        MarkPreviewActivity page = open(MarkPreviewActivity.class, intent);
        // Then idles a second of main-looper time, so work the page posts with a delay has run
        // before the test looks at it.
        waitFor(() -> items(page).size() == images);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return page;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    /** Back on the page, as after the panel closes. */
    private void reopen(Activity activity) {
        for (ActivityController<?> controller : mOpened) {
            if (controller.get() == activity) {
                // Matches the controller by identity and runs pause then resume, so the page's
                // resume handling runs again.
                controller.pause().resume();
            }
        }
    }

    /** Turns the device, as the page that handles its own rotation sees it. */
    private void rotate(Activity activity, String orientation) {
        // The plus prefix adds the orientation to the current qualifiers instead of replacing
        // them.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        for (ActivityController<?> controller : mOpened) {
            if (controller.get() == activity) {
                controller.configurationChange();
            }
        }
        // Idles a second so that work posted by the change has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static List<MarkPreItemView> items(MarkPreviewActivity page) {
        ViewGroup box = page.findViewById(R.id.ea_ll_markpreview_container);
        List<MarkPreItemView> items = new ArrayList<>();
        for (int i = 0; i < box.getChildCount(); i++) {
            // The container may hold other views, so only item views are kept, in display order.
            if (box.getChildAt(i) instanceof MarkPreItemView) {
                items.add((MarkPreItemView) box.getChildAt(i));
            }
        }
        return items;
    }

    /** The colour shown at a point of an image, given as fractions of its width and height. */
    private static int pixel(MarkPreItemView item, double fx, double fy) {
        // The bitmap is the screen width wide and one row taller than the shown height, so a
        // fraction of 1.0 still maps to a row inside it. On a screen 480 wide, for example, the
        // wide photo shows 320 high and (0.2, 0.5) reads pixel (96, 160).
        int width = item.getResources().getDisplayMetrics().widthPixels;
        Bitmap shot = Bitmap.createBitmap(width, height(item) + 1, Bitmap.Config.ARGB_8888);
        item.getChildAt(0).draw(new Canvas(shot));
        return shot.getPixel((int) (fx * width), (int) (fy * height(item)));
    }

    private static void tap(MarkPreItemView item, double fx, double fy) {
        // Uses the same mapping as pixel, so a tap lands where a probe would read. The up event
        // follows the down 50 ms later at the same point.
        float x = (float) (fx * item.getResources().getDisplayMetrics().widthPixels);
        float y = (float) (fy * height(item));
        long now = SystemClock.uptimeMillis();
        item.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        item.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The shown height: the screen width over the image's aspect ratio. */
    private static int height(MarkPreItemView item) {
        Bitmap image = item.getmBitmap();
        // Multiplies before dividing so that integer division loses less. On a 480-wide screen the
        // tall photo shows 480 * 600 / 400 = 720 high.
        return item.getResources().getDisplayMetrics().widthPixels * image.getHeight() / image.getWidth();
    }

    /**
     * Runs pending commits first so a tip shown just now is already among the fragments, then
     * returns the newest tip's view.
     */
    private static View tips(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return last(activity, SubmitTipsFragment.class).getView();
    }

    /**
     * Keeps overwriting, so it ends with the last matching fragment in the manager's list, or null
     * if none matches.
     */
    private static Fragment last(FragmentActivity activity, Class<?> type) {
        Fragment found = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                found = fragment;
            }
        }
        return found;
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Null before any toast, so a waitFor on a toast's text keeps polling. Otherwise it returns
     * the text in the toast's custom view.
     */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : text(toast.getView(), R.id.ea_faststore_common_toast_text);
    }

    /**
     * Runs up to 1000 rounds, about ten seconds in all. Each round sleeps 10 ms of real time so
     * other threads can progress, then idles 10 ms of main-looper time so their posted results
     * run. The final assert fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(done.getAsBoolean());
    }
}
