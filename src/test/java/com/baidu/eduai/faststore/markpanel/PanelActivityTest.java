/*
 * Drives the mark panel activity under Robolectric with native graphics the way a user would, with
 * saves going to the stub server. Each test opens a panel through a plain FragmentActivity calling
 * startPanelActivity. It opens either from the camera with one photo, or from the preview with a
 * two-photo note whose second page holds SAVED. The photos are handed over through ImageDataHolder
 * under LIST. Touches are built in the drag group's own pixels and dispatched to the activity, and
 * each click, tap or back idles the main looper 400 ms so animations and posted work finish.
 * Shared singletons are reset in setUp, and all opened activities are destroyed newest first in
 * tearDown.
 */
package com.baidu.eduai.faststore.markpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.data.FastStoreDataRepository;
import com.baidu.eduai.faststore.data.upload.AlbumUploadManager;
import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.markpanel.mark.AnnotationView;
import com.baidu.eduai.faststore.markpanel.mark.DragViewGroup;
import com.baidu.eduai.faststore.markpanel.mark.MarkParentView;
import com.baidu.eduai.faststore.markpanel.mark.MarkView;
import com.baidu.eduai.faststore.markpanel.mark.PointView;
import com.baidu.eduai.faststore.markpanel.mark.constant.MarkConfig;
import com.baidu.eduai.faststore.markpanel.mark.viewbean.MarkHelper;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.model.UserSpaceInfo;
import com.baidu.eduai.faststore.preview.ImageDataHolder;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.faststore.preview.view.PreviewActivity;
import com.baidu.eduai.faststore.user.LoginActivity;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.PreferencesImpl;
import com.baidu.eduai.faststore.view.SubmitTipsFragment;
import com.baidu.eduai.faststore.widget.dialog.SpaceSaveSuccessDialogFragment;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;
import com.baidu.sapi2.SapiLoginActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerRule;

/**
 * The mark panel driven like a user: touches on the drawing layers, taps on its buttons, the comment
 * input and its dialogs, with the replacement server behind the saves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelActivityTest {
    /**
     * Key of the photo list in ImageDataHolder and value of the "image_list_id" extra; the
     * add-photo test expects the camera to receive it back.
     */
    private static final String LIST = "panel-photos";
    /**
     * Two marks on a 600 by 400 photo, matching mPhoto. The first is a type 1 line from (0.2, 0.2)
     * to (0.5, 0.6) carrying the comment "旧批注", and the second is a type 2 point at (0.8, 0.5).
     * Coordinates are fractions of the panel, so with a 320 px panel the line starts at x = 64.
     */
    private static final String SAVED = "[{\"markType\":1,\"materialWidth\":600,\"materialHeight\":400,\"penColor\":\"#4A90E2\",\"penWidth\":3,\"markMsg\":\"旧批注\","
            + "\"points\":[{\"x\":0.2,\"y\":0.2},{\"x\":0.5,\"y\":0.6}]},"
            + "{\"markType\":2,\"materialWidth\":600,\"materialHeight\":400,\"penColor\":\"#000000\",\"penWidth\":3,\"points\":[{\"x\":0.8,\"y\":0.5}]}]";

    @Rule
    public ServerRule server = new ServerRule();
    /**
     * Holds the text file that the voice-input test reads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Both the caller FragmentActivities and the activities they start go here; tearDown destroys
     * them newest first.
     */
    private final List<ActivityController<?>> mOpened = new ArrayList<>();
    /**
     * Same 600 by 400 size as SAVED's material. Each page shown wraps this one bitmap, so
     * assertSame can tell that the panel shows it.
     */
    private final Bitmap mPhoto = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
    /**
     * The panel opened last; every helper acts on mPanel.
     */
    private ActivityController<PanelActivity> mController;
    private PanelActivity mPanel;
    /**
     * All events of one gesture share this down time, set by the ACTION_DOWN that starts it.
     */
    private long mDownTime;
    /**
     * Counts page-edit events, only while this test object is registered on the EventBus.
     */
    private int mEdits;

    @Before
    public void setUp() throws Exception {
        UserContext.logOut();
        // The edit manager is a process-wide singleton holding the note's pages and marks;
        // clearing it keeps one test's pages out of the next.
        MarkPreviewEditManager.getEditManager().clearData();
        // Sets the upload manager's static instance to null by reflection, so upload state from an
        // earlier test is dropped.
        Field manager = AlbumUploadManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        // Pen colour and width are static and can be left changed by a test, so they go back to
        // red and 6; the save tests expect red.
        MarkConfig.PAINT_COLOR = MarkConfig.RED;
        MarkConfig.PAINT_WIDTH = 6;
        // Both first-use panel guides count as already seen.
        FastStorePrefUtils.saveFirstPanelGuideLineFinish();
        FastStorePrefUtils.saveFirstPanelGuidePointFinish();
        // The comment input starts on the keyboard; the voice test switches it to voice.
        FastStorePrefUtils.saveLastCommentVoiceInput(false);
        // the preferences object outlives the test's application
        PreferencesImpl.getInstance().putBoolean("eduai_save_space_success_guide_show", false);
        // A new ARGB_8888 bitmap is transparent; white gives the page an opaque photo.
        mPhoto.eraseColor(Color.WHITE);
    }

    @Subscribe
    public void onPageEdited(Event.PanelPageEditCompletedEvent event) {
        mEdits++;
    }

    @After
    public void tearDown() {
        // greenrobot's unregister only logs, and does not throw, for a subscriber that was never
        // registered, which covers the tests that do not register.
        EventBus.getDefault().unregister(this);
        // Newest first, so a panel is destroyed before the caller that started it.
        for (int i = mOpened.size() - 1; i >= 0; i--) {
            mOpened.get(i).destroy();
        }
        UserContext.logOut();
        // Without this, the voice-input file path would carry into later tests.
        System.clearProperty("eduai.voice.input");
    }

    @Test
    public void opensWithThePhotoAndFromThePreviewRestoresThePagesMarks() {
        PanelActivity camera = fromCamera();
        assertSame(mPhoto, ((BitmapDrawable) ((ImageView) camera.findViewById(R.id.iv_bg)).getDrawable()).getBitmap());
        assertEquals(View.GONE, camera.findViewById(R.id.ea_markimg_loading).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ea_panel_add_photo).getVisibility());
        assertEquals(0, group().getChildCount());

        fromPreview(SAVED);
        MarkView line = only(MarkView.class);
        assertEquals("#4A90E2", line.getNoteUploadInfo().penColor);
        // 0.2 of the panel width, within one pixel: 64 px when PANEL_WIDTH is 320.
        assertEquals(0.2 * MarkConfig.PANEL_WIDTH, line.getLineBean().getLinePoints().get(0).getX(), 1);
        assertEquals("旧批注", only(AnnotationView.class).getText());
        assertEquals("#000000", only(PointView.class).getNoteUploadInfo().penColor);
        assertEquals(View.VISIBLE, mPanel.findViewById(R.id.ea_panel_delete_page).getVisibility());
    }

    @Test
    public void drawsAStrokeAndAPointThenSelectsDragsAndDeletesThem() {
        fromCamera();
        stroke(40, 40, 140, 90);
        MarkView line = only(MarkView.class);
        // Wider than the 100 px the stroke spans across.
        assertTrue(line.getWidth() > 100);
        // After a stroke, the comment input shows and the note counts as modified; back() leaves
        // the input before the next gesture.
        assertEquals(View.VISIBLE, commentView().getVisibility());
        assertTrue(MarkPreviewEditManager.getEditManager().hasModify());
        back();

        // (250, 180) is off the stroke, so nothing gets selected and the editor bar stays hidden.
        // (90, 65) lies on the stroke's middle and selects it.
        tap(250, 180);
        assertFalse(line.isSelected());
        assertEquals(View.GONE, mPanel.findViewById(R.id.rel_mark_editor).getVisibility());
        tap(90, 65);
        assertTrue(line.isSelected());
        assertEquals(View.VISIBLE, mPanel.findViewById(R.id.rel_mark_editor).getVisibility());
        int left = line.getLeft();
        float firstX = line.getLineBean().getLinePoints().get(0).getX();
        // Dragging the selected line by (40, 20) moves both its view and its stored points by 40
        // in x.
        drag(90, 65, 130, 85);
        assertEquals(left + 40, line.getLeft());
        assertEquals(firstX + 40, line.getLineBean().getLinePoints().get(0).getX(), 0.5);
        // A mark without a comment is deleted at once, with no dialog.
        click(R.id.delete_mark_icon);
        assertEquals(0, group().getChildCount());

        click(R.id.rb_mark_point);
        tap(200, 150);
        PointView point = only(PointView.class);
        // The point view's horizontal centre and its bottom sit at the tapped spot, within a
        // pixel.
        assertEquals(200, point.getLeft() + point.getWidth() / 2, 1);
        assertEquals(150, point.getBottom(), 1);
        comment("这里");
        // With a comment attached, deleting asks first; confirming removes both the point and its
        // annotation.
        click(R.id.delete_mark_icon);
        assertEquals("确定删除该标注及注释吗？", text(dialog(), R.id.ea_ft_dialog_title));
        dialog().findViewById(R.id.ea_ft_dialog_positive).performClick();
        idle(400);
        assertEquals(0, group().getChildCount());
    }

    @Test
    public void aStrokeStartedBesideASelectedMarkIsDrawnLeftAndUpToo() {
        fromCamera();
        stroke(40, 40, 140, 90);
        back();
        tap(90, 65);
        // With the line still selected, a stroke that starts at (250, 180), outside it, and runs
        // left and up to (150, 120) draws a second mark instead of moving the first.
        stroke(250, 180, 150, 120);
        assertEquals(2, group().getChildCount());
    }

    @Test
    public void penColourAndSizeFromTheMenuGoToTheSelectedStrokeAndTheNextOnes() {
        fromCamera();
        stroke(40, 40, 140, 90);
        back();
        MarkView line = only(MarkView.class);
        ImageView menu = mPanel.findViewById(R.id.menuBtn);

        click(R.id.menuBtn);
        // The open menu hides the mark-type group until a choice is made.
        assertEquals(View.GONE, mPanel.findViewById(R.id.rg_mark).getVisibility());
        // 1009 and 1007 are ids of the menu's items. The choice goes to the selected line and to
        // the menu icon's drawable.
        click(1009);
        assertEquals(MarkConfig.BLUE, line.getNoteUploadInfo().penColor);
        assertEquals(R.drawable.ea_faststore_marker_menu_contro_blue_6, shadowOf(menu.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, mPanel.findViewById(R.id.rg_mark).getVisibility());
        click(R.id.menuBtn);
        click(1007);
        assertEquals(6f, line.getNoteUploadInfo().penWidth, 0f);
        assertEquals(R.drawable.ea_faststore_marker_menu_contro_blue_12, shadowOf(menu.getDrawable()).getCreatedFromResId());

        // Deselects first, so the next stroke is a new mark and also picks up the blue colour and
        // width 6.
        tap(250, 180);
        stroke(150, 120, 250, 180);
        for (int i = 0; i < group().getChildCount(); i++) {
            assertEquals(MarkConfig.BLUE, ((MarkParentView) group().getChildAt(i)).getNoteUploadInfo().penColor);
            assertEquals(6f, ((MarkParentView) group().getChildAt(i)).getNoteUploadInfo().penWidth, 0f);
        }
        assertEquals(2, group().getChildCount());
    }

    @Test
    public void pinchZoomsThePhotoAndItsMarksAndTwoFingersPan() {
        fromCamera();
        View photo = mPanel.findViewById(R.id.iv_bg);
        View zoom = mPanel.findViewById(R.id.zoomlayout);

        // The fingers spread from 100 to 300 px apart, yet the scale ends at 1.1. The photo, the
        // mark group and the board share that scale, and the zoom layout does not scroll.
        twoFingers(new float[][]{{110, 100, 210, 100}, {60, 100, 260, 100}, {10, 100, 310, 100}});
        assertEquals(1.1f, photo.getScaleX(), 0.001f);
        assertEquals(photo.getScaleX(), group().getScaleX(), 0f);
        assertEquals(photo.getScaleX(), mPanel.findViewById(R.id.boardview).getScaleX(), 0f);
        assertEquals(0, zoom.getScrollX());

        // a pan stops where the zoomed photo's edge meets the screen's: (1.1 - 1) * 320 / 2
        twoFingers(new float[][]{{100, 100, 200, 100}, {110, 100, 210, 100}, {130, 100, 230, 100}});
        // Worked: (1.1 - 1) * 320 / 2 = 16, so moving both fingers 30 px to the right scrolls only
        // to -16.
        assertEquals(-16, zoom.getScrollX());
        assertEquals(1.1f, photo.getScaleX(), 0.001f);
        // Two-finger gestures draw no marks.
        assertEquals(0, group().getChildCount());
    }

    @Test
    public void keyboardCommentBecomesTheAnnotationAndCanBeEditedAndDeleted() {
        fromCamera();
        stroke(40, 40, 140, 90);
        comment("第一步");
        MarkView line = only(MarkView.class);
        assertEquals("第一步", only(AnnotationView.class).getText());
        assertSame(line, only(AnnotationView.class).getMasterView());
        assertEquals("第一步", line.getNoteUploadInfo().markMsg);
        // Finishing the comment hides the input, ties the annotation to the line and stores the
        // text as the line's markMsg.
        assertEquals(View.GONE, commentView().getVisibility());

        // Tapping the annotation reopens the input with its text and shows the comment's delete
        // icon.
        tapOn(only(AnnotationView.class));
        assertEquals("第一步", input().getText().toString());
        assertEquals(View.VISIBLE, mPanel.findViewById(R.id.delete_note_icon).getVisibility());
        // The new text replaces the old one on the same line and annotation.
        click(R.id.input_result);
        comment("第二步");
        assertEquals("第二步", only(AnnotationView.class).getText());
        assertEquals("第二步", line.getNoteUploadInfo().markMsg);

        tapOn(only(AnnotationView.class));
        // Confirming the comment-delete dialog removes only the annotation and clears markMsg; the
        // line stays.
        click(R.id.delete_note_icon);
        assertEquals("确定删除该注释吗？", text(dialog(), R.id.ea_ft_dialog_title));
        dialog().findViewById(R.id.ea_ft_dialog_positive).performClick();
        idle(400);
        assertNull(only(AnnotationView.class));
        assertNull(line.getNoteUploadInfo().markMsg);
        assertSame(line, only(MarkView.class));
        assertEquals(View.GONE, commentView().getVisibility());
    }

    @Test
    public void emptyingACommentRemovesItFromTheSavedMark() {
        fromCamera();
        stroke(40, 40, 140, 90);
        comment("第一步");
        MarkView line = only(MarkView.class);
        tapOn(only(AnnotationView.class));
        click(R.id.input_result);
        // Finishing with empty text deletes the comment, and the add-mark button shows again.
        comment("");
        assertNull(only(AnnotationView.class));
        assertNull(line.getNoteUploadInfo().markMsg);
        assertEquals(View.VISIBLE, mPanel.findViewById(R.id.ea_btn_addmark).getVisibility());
    }

    @Test
    public void voiceCommentAsksForTheMicrophoneAndWritesWhatItHears() throws Exception {
        File heard = folder.newFile("voice.txt");
        Files.write(heard.toPath(), "重点是第二段".getBytes(StandardCharsets.UTF_8));
        // The property points at a file holding the text the voice input is to produce.
        System.setProperty("eduai.voice.input", heard.getPath());
        FastStorePrefUtils.saveVoiceInputGuideShown();
        // With voice as the last input and its guide already seen, the stroke's comment input
        // starts in voice mode and asks for RECORD_AUDIO.
        FastStorePrefUtils.saveLastCommentVoiceInput(true);
        fromCamera();
        stroke(40, 40, 140, 90);

        ShadowActivity.PermissionsRequest asked = shadowOf(mPanel).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        // Denied: the dialog's positive button opens this app's details page in the system
        // settings, and the input stays empty.
        mPanel.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("百度智慧课堂需要获取录音权限", text(dialog(), R.id.ea_ft_dialog_title));
        dialog().findViewById(R.id.ea_ft_dialog_positive).performClick();
        Intent settings = shadowOf(mPanel).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + mPanel.getPackageName(), settings.getDataString());
        assertEquals("", input().getText().toString());

        // Switching to text and back to voice asks for the microphone again, as a new request.
        click(R.id.text_input);
        click(R.id.audio_input);
        assertNotSame(asked, shadowOf(mPanel).getLastRequestedPermission());
        shadowOf(mPanel.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        asked = shadowOf(mPanel).getLastRequestedPermission();
        mPanel.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Three seconds of looper time for the heard text to reach the input.
        idle(3000);
        assertEquals("重点是第二段", input().getText().toString());
        click(R.id.finish_tv);
        assertEquals("重点是第二段", only(AnnotationView.class).getText());
    }

    @Test
    public void savingSignsInFirstThenUploadsThePhotoWithItsMarksAndOffersTheOtherSpace() throws Exception {
        String name = "panel" + System.nanoTime();
        ServerRule.verify(name);
        // The BDUSS is set only long enough to create the user's default space at the server; the
        // panel then opens signed out.
        UserContext.setBDUSS(name);
        ServerRule.load(FastStoreDataRepository.getInstance()::createDefaultSpace);
        UserContext.logOut();
        fromCamera();
        stroke(40, 40, 140, 90);
        comment("第一步");

        // Saving while signed out starts the login page for a result.
        click(R.id.ea_fastore_save_note_view);
        ShadowActivity.IntentForResult toLogin = shadowOf(mPanel).getNextStartedActivityForResult();
        LoginActivity login = open(LoginActivity.class, toLogin.intent);
        // The login page starts the passport activity, where the name is typed; the login page
        // finishes once sign-in succeeds.
        Activity passport = open(SapiLoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ServerRule.type(passport, name);
        waitFor(login::isFinishing);
        assertEquals("登录成功", toast());
        // Robolectric does not pass results between activities, so the login's result code is
        // handed to the panel here.
        shadowOf(mPanel).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);

        waitFor(() -> "已保存至班级空间".equals(toast()));
        MarkPreviewEditManager editor = MarkPreviewEditManager.getEditManager();
        List<NoteDetailInfo.NoteInfo> saved = savedMarks();
        assertEquals(1, saved.size());
        assertEquals("第一步", saved.get(0).markMsg);
        assertEquals(MarkConfig.RED, saved.get(0).penColor);
        // Saved points are fractions of the panel: 40 / 320 = 0.125 when PANEL_WIDTH is 320.
        assertEquals(40f / MarkConfig.PANEL_WIDTH, saved.get(0).points.get(0).x, 0.01f);

        ListView spaces = mPanel.findViewById(R.id.ea_faststore_choose_space_list);
        // After the save the panel offers a space chooser with two spaces; item 1 is the other
        // space.
        waitFor(() -> mPanel.findViewById(R.id.ea_choose_space_view).getVisibility() == View.VISIBLE
                && spaces.getAdapter() != null && spaces.getAdapter().getCount() == 2);
        UserSpaceInfo.UserSpace other = (UserSpaceInfo.UserSpace) spaces.getAdapter().getItem(1);
        assertEquals("掌上助教", other.name);
        // After the choice, the edit manager's space id and name change, the chooser hides and the
        // success dialog is on top.
        spaces.getAdapter().getView(1, null, spaces).performClick();
        waitFor(() -> ("" + other.spaceId).equals(editor.spaceId));
        assertEquals("掌上助教", editor.spaceName);
        waitFor(() -> mPanel.findViewById(R.id.ea_choose_space_view).getVisibility() == View.GONE);
        assertTrue(topFragment() instanceof SpaceSaveSuccessDialogFragment);
        // savedMarks reads with the edit manager's current space id, so this finds the one mark
        // under the chosen space.
        assertEquals(1, savedMarks().size());
    }

    @Test
    public void fromThePreviewEditsGoBackAPageCanBeDeletedAndAddPhotoOpensTheCamera() throws Exception {
        // Registered so that mEdits counts page-edit events; tearDown unregisters.
        EventBus.getDefault().register(this);
        fromPreview(SAVED);
        stroke(20, 150, 120, 190);
        back();
        // Opened from the preview, saving finishes the panel and writes the page's marks to the
        // edit manager at index 1.
        click(R.id.ea_fastore_save_note_view);
        waitFor(mPanel::isFinishing);
        List<NoteDetailInfo.NoteInfo> page = MarkHelper.jsonToInfos(MarkPreviewEditManager.getEditManager().getJsonByIndex(1));
        assertEquals(3, page.size());
        // The new stroke is the second of the three entries, at 20 / PANEL_WIDTH.
        assertEquals(20f / MarkConfig.PANEL_WIDTH, page.get(1).points.get(0).x, 0.01f);
        assertEquals("", MarkPreviewEditManager.getEditManager().getJsonByIndex(0));
        assertEquals(1, mEdits);

        fromPreview(SAVED);
        // Deleting the page asks first. btn2 confirms: the panel finishes, one of the two photos
        // is left and a second edit event is posted.
        click(R.id.ea_panel_delete_page);
        assertEquals(mPanel.getString(R.string.ea_ft_panel_delete_tips), text(tips(), R.id.ea_ft_tips_title));
        tips().findViewById(R.id.ea_ft_btn2).performClick();
        assertTrue(mPanel.isFinishing());
        assertEquals(1, MarkPreviewEditManager.getEditManager().getBitmapSize());
        assertEquals(2, mEdits);

        fromCamera();
        stroke(40, 40, 140, 90);
        back();
        // Opened from the camera, add-photo opens the camera with source 2 and the same list id.
        // The page's marks reach index 0 in the background, and the panel stays open until
        // TakeMorePhotoCompletedEvent.
        click(R.id.ea_panel_add_photo);
        Intent camera = shadowOf(mPanel).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(2, camera.getIntExtra(PreviewActivity.KEY_FROM_SOURCE, 0));
        assertEquals(LIST, camera.getStringExtra("image_list_id"));
        waitFor(() -> !MarkPreviewEditManager.getEditManager().getJsonByIndex(0).isEmpty());
        assertEquals(1, MarkHelper.jsonToInfos(MarkPreviewEditManager.getEditManager().getJsonByIndex(0)).size());
        assertFalse(mPanel.isFinishing());
        EventBus.getDefault().post(new Event.TakeMorePhotoCompletedEvent());
        assertTrue(mPanel.isFinishing());
    }

    @Test
    public void closingWithUnsavedMarksOutsideASpaceAsksBeforeDroppingThem() {
        fromCamera();
        // With no marks, close finishes at once.
        click(R.id.close_icon);
        assertTrue(mPanel.isFinishing());

        fromCamera();
        stroke(40, 40, 140, 90);
        back();
        click(R.id.close_icon);
        assertEquals(mPanel.getString(R.string.ea_ft_panel_close_tips), text(tips(), R.id.ea_ft_tips_title));
        assertEquals(mPanel.getString(R.string.ea_ft_continue_close), text(tips(), R.id.ea_ft_btn2));
        // btn1 keeps the panel; btn2 then closes it and drops its photo from the edit manager.
        tips().findViewById(R.id.ea_ft_btn1).performClick();
        assertFalse(mPanel.isFinishing());
        click(R.id.close_icon);
        tips().findViewById(R.id.ea_ft_btn2).performClick();
        assertTrue(mPanel.isFinishing());
        assertEquals(0, MarkPreviewEditManager.getEditManager().getBitmapSize());
    }

    @Test
    public void saveNowWhenClosingANoteInASpaceUploadsTheMarksAsTheyAreNow() throws Exception {
        ServerRule.signIn("panel" + System.nanoTime());
        // Marks the save-success guide as seen, so no guide dialog follows the save.
        FastStorePrefUtils.setSaveSpaceSuccessGuideShown();
        fromCamera();
        stroke(40, 40, 140, 90);
        back();
        // Signed in, saving uploads to the default space.
        click(R.id.ea_fastore_save_note_view);
        waitFor(() -> "已保存至体验空间".equals(toast()));
        assertEquals(1, savedMarks().size());

        tap(250, 180);
        stroke(150, 120, 250, 180);
        back();
        // Cleared so the wait below sees the second save's toast, which has the same text as the
        // first.
        ShadowToast.reset();
        click(R.id.close_icon);
        // The note is now in a space, so closing with unsaved marks offers to save now; btn2
        // uploads the page as it is, with both strokes.
        assertEquals(mPanel.getString(R.string.ea_ft_panel_close_not_save_tips), text(tips(), R.id.ea_ft_tips_title));
        assertEquals(mPanel.getString(R.string.ea_ft_save_now), text(tips(), R.id.ea_ft_btn2));
        tips().findViewById(R.id.ea_ft_btn2).performClick();
        waitFor(() -> "已保存至体验空间".equals(toast()));
        assertEquals(2, savedMarks().size());
        assertEquals(150f / MarkConfig.PANEL_WIDTH, savedMarks().get(1).points.get(0).x, 0.01f);
    }

    @Test
    public void turningTheDeviceUnlocksRotationAndResizesThePanelAndItsMarks() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Adds an accelerometer for the panel to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        fromPreview(SAVED);
        MarkView line = only(MarkView.class);
        // The line's second point as fractions of the panel, to compare after resizing.
        float x = line.getLineBean().getLinePoints().get(1).getX() / MarkConfig.PANEL_WIDTH;
        float y = line.getLineBean().getLinePoints().get(1).getY() / MarkConfig.PANEL_HEIGHT;
        assertEquals(320, MarkConfig.PANEL_WIDTH);

        // Gravity first along y, then along x, as when the device is turned on its side; after
        // that the panel requests SCREEN_ORIENTATION_SENSOR.
        tilt(sensors, 0, 9.8f);
        tilt(sensors, 9.8f, 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, mPanel.getRequestedOrientation());
        // Switching the qualifiers to landscape and passing on the new configuration lets the
        // panel relayout; its width becomes 470.
        RuntimeEnvironment.setQualifiers("+land");
        mController.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle(400);

        assertEquals(470, MarkConfig.PANEL_WIDTH);
        assertEquals(MarkConfig.PANEL_WIDTH, group().getLayoutParams().width);
        assertEquals(MarkConfig.PANEL_HEIGHT, mPanel.findViewById(R.id.boardview).getLayoutParams().height);
        // Marks keep their place as fractions of the panel, within 0.01.
        assertEquals(x, line.getLineBean().getLinePoints().get(1).getX() / MarkConfig.PANEL_WIDTH, 0.01f);
        assertEquals(y, line.getLineBean().getLinePoints().get(1).getY() / MarkConfig.PANEL_HEIGHT, 0.01f);
        // the stroke spans 0.2 to 0.5 of the panel, plus its 30 px touch margin
        assertEquals(0.3 * MarkConfig.PANEL_WIDTH + 30, line.getWidth(), 10);
    }

    // ---------------------------------------------------------------- helpers

    /** The marks the server holds for the note's one photo. */
    private static List<NoteDetailInfo.NoteInfo> savedMarks() throws InterruptedException {
        // Reads the note through the repository by the edit manager's album and space ids, with
        // ServerRule.load handing back the response. The note must have one image, whose
        // note_content JSON is parsed into marks.
        MarkPreviewEditManager editor = MarkPreviewEditManager.getEditManager();
        NoteDetailInfo note = ServerRule.<DataResponseInfo<NoteDetailInfo>>load(
                callback -> FastStoreDataRepository.getInstance().getNoteDetail(editor.albumId, editor.spaceId, callback)).data;
        assertEquals(1, note.image_list.size());
        return MarkHelper.jsonToInfos(note.image_list.get(0).note_info.note_content);
    }

    /** The accelerometer reading of a device held with gravity along (x, y). */
    private static void tilt(SensorManager sensors, float x, float y) {
        // Timestamped now and sent to every listener registered on the shadow sensor manager.
        SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{x, y, 0}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    private PanelActivity fromCamera() {
        photos(1);
        // One photo and no extras beyond the list id that open() adds.
        return open(PanelActivity.PAGE_FROM_TAKE_PHOTO, new Bundle());
    }

    /** A page of a two-photo note opened from the mark preview, its second page holding marksJson. */
    private PanelActivity fromPreview(String marksJson) {
        // Cleared first, since earlier opens leave pages in the edit manager; index 0 gets no
        // marks JSON.
        MarkPreviewEditManager.getEditManager().clearData();
        photos(2);
        MarkPreviewEditManager.getEditManager().initEditData(LIST, new ArrayList<>(), new ArrayList<>());
        MarkPreviewEditManager.getEditManager().updateJsonByIndex(1, marksJson);
        Bundle extras = new Bundle();
        extras.putInt(PanelActivity.BITMAP_SIZE, 2);
        extras.putInt(PanelActivity.BITMAP_INDEX, 1);
        extras.putString(PanelActivity.BITMAP_ID, "");
        return open(PanelActivity.PAGE_FROM_PREVIEW, extras);
    }

    private void photos(int count) {
        ArrayList<ImageInfoFd> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each entry wraps the same mPhoto with its 600 by 400 size.
            photos.add(new ImageInfoFd(mPhoto, mPhoto.getWidth(), mPhoto.getHeight()));
        }
        ImageDataHolder.getInstance().saveData(LIST, photos);
    }

    private PanelActivity open(int from, Bundle extras) {
        // startPanelActivity needs an activity to start from. A plain FragmentActivity serves, and
        // its next started intent is what the panel is built from.
        ActivityController<FragmentActivity> caller = Robolectric.buildActivity(FragmentActivity.class).setup();
        mOpened.add(caller);
        // Adds the list id to the bundle passed in, so the caller's bundle is changed.
        extras.putString("image_list_id", LIST);
        PanelActivity.startPanelActivity(caller.get(), from, extras);
        mController = Robolectric.buildActivity(PanelActivity.class, shadowOf(caller.get()).getNextStartedActivity()).setup();
        mOpened.add(mController);
        // 100 ms of looper time for the panel's first layout and posted work.
        idle(100);
        return mPanel = mController.get();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        mOpened.add(controller);
        return controller.get();
    }

    private View tips() {
        // Runs pending commits so a tips fragment just shown is in the list. Returns the first
        // SubmitTipsFragment's view, or null if there is none.
        mPanel.getSupportFragmentManager().executePendingTransactions();
        for (Fragment fragment : mPanel.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SubmitTipsFragment) {
                return fragment.getView();
            }
        }
        return null;
    }

    private DragViewGroup group() {
        return mPanel.findViewById(R.id.dragviewGroup);
    }

    /**
     * Returns the one child of the mark group with that type, or null if there is none; a second
     * match fails the assertNull.
     */
    private <T extends View> T only(Class<T> type) {
        T found = null;
        for (int i = 0; i < group().getChildCount(); i++) {
            if (type.isInstance(group().getChildAt(i))) {
                assertNull(found);
                found = type.cast(group().getChildAt(i));
            }
        }
        return found;
    }

    private EditText input() {
        return mPanel.findViewById(R.id.input_result);
    }

    private View commentView() {
        return mPanel.findViewById(R.id.ea_faststore_comment_view);
    }

    /** One finger at (x, y) on the panel's layers, in their pixels. */
    private void touch(int action, float x, float y) {
        // Coordinates given here are in the group's pixels, while dispatchTouchEvent takes window
        // pixels, so the group's window position is added.
        int[] at = new int[2];
        group().getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Only a DOWN starts a gesture; its time is reused as the down time of the events that
        // follow.
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        MotionEvent event = MotionEvent.obtain(mDownTime, now, action, at[0] + x, at[1] + y, 0);
        mPanel.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool.
        event.recycle();
    }

    /** Two fingers put down at the first pair of points, moved through all pairs, then lifted. */
    private void twoFingers(float[][] steps) {
        int[] at = new int[2];
        group().getLocationInWindow(at);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[0].id = 0;
        ids[1].id = 1;
        touch(MotionEvent.ACTION_DOWN, steps[0][0], steps[0][1]);
        // Runs from -1 to steps.length. At -1 the second finger goes down at the first pair, from
        // 0 to steps.length - 1 it moves through each pair, and at steps.length it lifts at the
        // last pair; the clamp on the index picks those pairs.
        for (int i = -1; i <= steps.length; i++) {
            float[] xy = steps[Math.max(0, Math.min(i, steps.length - 1))];
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            for (int p = 0; p < 2; p++) {
                coords[p].x = at[0] + xy[2 * p];
                coords[p].y = at[1] + xy[2 * p + 1];
            }
            // Puts the second pointer's index into the action bits, so POINTER_DOWN and POINTER_UP
            // name pointer 1.
            int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int action = i < 0 ? MotionEvent.ACTION_POINTER_DOWN | second
                    : i == steps.length ? MotionEvent.ACTION_POINTER_UP | second : MotionEvent.ACTION_MOVE;
            // Worked for three steps: event times are the down time plus 20, 40, 60, 80 and 100
            // ms, rising with i.
            MotionEvent event = MotionEvent.obtain(mDownTime, mDownTime + 20 * i + 40, action, 2, ids, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            mPanel.dispatchTouchEvent(event);
            event.recycle();
        }
        // The first finger lifts last, with a plain ACTION_UP.
        touch(MotionEvent.ACTION_UP, steps[steps.length - 1][0], steps[steps.length - 1][1]);
        idle(400);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        // Ten evenly spaced moves; drag(90, 65, 130, 85) steps 4 px in x and 2 px in y each time.
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
        idle(400);
    }

    /** A pencil stroke; the comment input slides in after it. */
    private void stroke(float x0, float y0, float x1, float y1) {
        drag(x0, y0, x1, y1);
    }

    private void tapOn(View view) {
        // getLeft and getTop are relative to the group, the parent of the marks, so the centre is
        // in the same pixels that touch() takes.
        tap(view.getLeft() + view.getWidth() / 2f, view.getTop() + view.getHeight() / 2f);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        idle(400);
    }

    /**
     * The 400 ms idle after each click lets animations and posted work settle before the next
     * check.
     */
    private void click(int id) {
        mPanel.findViewById(id).performClick();
        idle(400);
    }

    private void back() {
        // Used after a stroke to leave the comment input before the next gesture.
        mPanel.onBackPressed();
        idle(400);
    }

    /** Types the comment on the keyboard and finishes it. */
    private void comment(String text) {
        // Sets the text directly, without key events, then taps finish.
        input().setText(text);
        mPanel.findViewById(R.id.finish_tv).performClick();
        idle(400);
    }

    private Fragment topFragment() {
        mPanel.getSupportFragmentManager().executePendingTransactions();
        List<Fragment> fragments = mPanel.getSupportFragmentManager().getFragments();
        // The last fragment in the manager, or null if there is none; dialog() uses its view.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    private View dialog() {
        return topFragment().getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The text sits in the custom toast view; the result is null if no toast has been shown
        // since the last reset.
        return toast == null ? null : text(toast.getView(), R.id.ea_faststore_common_toast_text);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis, running what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of a 10 ms real sleep and a 10 ms looper step, about 10 s of each. The
        // final assertTrue fails the test if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
