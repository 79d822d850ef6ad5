/*
 * Opens PreviewActivity the way the app does and checks its camera, shot cache, limits, flash,
 * filters, beauty, stickers, album, finish and close flows end to end. Each test grants
 * permissions to the shadow application and opens the screen through startPreviewActivity from a
 * host activity. It then feeds frames through the shadow camera and clicks the screen's views.
 * Inner state is read by reflection along page, presenter, camera presenter and wrapper, then the
 * camera thread or the AR engine. Background work is awaited by polling the main looper, and every
 * built controller is recorded so tearDown can close it.
 */
package com.baidu.eduai.faststore.preview.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.ar.face.FaceAr;
import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.ActivityLifecycleManager;
import com.baidu.eduai.faststore.app.LoginRefreshManager;
import com.baidu.eduai.faststore.markpanel.PanelActivity;
import com.baidu.eduai.faststore.markpreview.MarkPreviewActivity;
import com.baidu.eduai.faststore.preview.ImageDataHolder;
import com.baidu.eduai.faststore.preview.adapter.ArFaceStickerAdapter;
import com.baidu.eduai.faststore.preview.ar.ArConfig;
import com.baidu.eduai.faststore.preview.ar.ArResourceInit;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.faststore.preview.presenter.CacheImagePresenter;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.view.SubmitTipsFragment;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ServerRule;

/**
 * The camera screen's jobs, driven like a user: permissions through the shadow application,
 * frames through Robolectric's camera, clicks on the screen's views.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    /**
     * The camera plus both storage permissions. Index 0 is the camera, which the permission test
     * leaves ungranted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * Every activity controller a test builds, in opening order, so that tearDown can close them
     * all.
     */
    private final List<ActivityController<? extends Activity>> mOpened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        // The preferences object and these singletons outlive each test's application.
        FastStorePrefUtils.saveArResourceReadyState(false);
        FastStorePrefUtils.saveArLastFilterIdValue(0);
        FastStorePrefUtils.saveUserSDPermSwitch(true);
        FastStorePrefUtils.saveUserCameraPermSwitch(true);
        FastStorePrefUtils.saveUserRecordPermSwitch(true);
        // Clears the cached singleton so each test gets a fresh ArResourceInit, then initialises
        // it against this test's application.
        setStatic(ArResourceInit.class, "sInstance", null);
        ArResourceInit.getInstance().arInit(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Closes the newest screen first, so a screen opened on top goes away before the one below
        // it.
        Collections.reverse(mOpened);
        for (ActivityController<? extends Activity> controller : mOpened) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void firstRunCopiesTheArResourcesThenTheCameraPreviews() throws Exception {
        // setUp marked the resources not ready, so this open shows the init toast and copies the
        // case config before the camera previews.
        PreviewActivity page = openWithCamera(1, null);
        assertEquals("资源初始化中...", toastText());
        assertTrue(new File(ArConfig.AR_SOURCE_ROOT_PATH, "ar_case_local_res_conf").isFile());
        assertTrue(shadowOf(camera(page)).isPreviewing());

        // Later opens find the resources ready and start the camera at once.
        int toasts = ShadowToast.shownToastCount();
        PreviewActivity again = open(1, null);
        assertTrue(shadowOf(camera(again)).isPreviewing());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void missingPermissionsAreAskedForThenTheSettingsTipsLeadToTheAppsSettings() throws Exception {
        // Storage is granted but the camera is not, so the screen asks for the camera alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS[1], PERMISSIONS[2]);
        ActivityController<PreviewActivity> controller = controller(1, null);
        PreviewActivity page = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(tips(page));

        // The test answers the pending request itself, with a denial.
        page.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(page.getString(R.string.ea_ft_need_perm_tips), tipsText(page, R.id.ea_ft_tips_title));
        tips(page).getRootView().findViewById(R.id.ea_ft_btn2).performClick();
        idle();
        // The second tips button opens this app's detail page in the system settings and dismisses
        // the tips.
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + page.getPackageName()), settings.getData());
        assertNull(tips(page));

        // Back from the settings with the camera still denied: the tips again, no second request.
        controller.pause().resume();
        idle();
        assertNotNull(tips(page));
        // The same request object as before means no second request was made.
        assertEquals(request, shadowOf(page).getLastRequestedPermission());
        assertNull(camera(page));
    }

    @Test
    public void aShotIsCachedAsJpegAndCountedWithItsThumbnail() throws Exception {
        PreviewActivity page = openWithCamera(1, null);
        shoot(page);

        ImageInfoFd shot = cached(page).get(0);
        // Shots are stored one folder below cache_preview_image in the external files dir, so the
        // file's grandparent is that root.
        File cacheRoot = new File(page.getExternalFilesDir(""), "cache_preview_image");
        assertEquals(cacheRoot, new File(shot.getSourcePath()).getParentFile().getParentFile());
        // inJustDecodeBounds fills only outWidth and outHeight, without decoding the pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(shot.getSourcePath(), bounds);
        byte[] jpeg = Files.readAllBytes(new File(shot.getSourcePath()).toPath());
        // The first two bytes must form the JPEG start-of-image marker, 0xFFD8.
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
        assertEquals(1920, bounds.outWidth);
        assertEquals(1080, bounds.outHeight);
        assertEquals("1", ((TextView) page.findViewById(R.id.ea_ft_take_pic_count)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ea_ft_preview_finish_container).getVisibility());
        Bitmap thumbnail = ((RoundedDrawable) ((ImageView) page.findViewById(R.id.ea_ft_last_take_thumbnai))
                .getDrawable()).getSourceBitmap();
        // The thumbnail is a 35 dp square. At density 1.5 that is Math.round(52.5) = 53 pixels per
        // side.
        int edge = Math.round(35 * page.getResources().getDisplayMetrics().density);
        assertEquals(edge, thumbnail.getWidth());
        assertEquals(edge, thumbnail.getHeight());
    }

    @Test
    public void atNinetyNineImagesTheLimitTipsShowInsteadOfAShotOrTheAlbum() throws Exception {
        Bundle extras = new Bundle();
        extras.putString("image_list_id", "limit");
        ArrayList<ImageInfoFd> stored = new ArrayList<>();
        // Puts 98 images in the session under list id "limit", so one shot brings the total to 99.
        for (int i = 0; i < 98; i++) {
            stored.add(new ImageInfoFd("/stored/" + i));
        }
        ImageDataHolder.getInstance().saveData("limit", stored);
        PreviewActivity page = openWithCamera(3, extras);
        shoot(page);

        // At 99 the shutter shows the limit tips instead of taking another shot.
        page.findViewById(R.id.ea_ft_take_picture).performClick();
        idle();
        assertEquals(page.getString(R.string.ea_ft_preview_take_tips4), tipsText(page, R.id.ea_ft_tips_title));
        tips(page).getRootView().findViewById(R.id.ea_ft_btn2).performClick();
        idle();
        assertNull(tips(page));
        // The album is blocked the same way: the tips show again and no picker starts.
        page.findViewById(R.id.ea_ft_preview_album_icon).performClick();
        idle();
        assertNotNull(tips(page));
        assertNull(shadowOf(page).getNextStartedActivity());
        // The cache holds only the shot taken here, not the 98 stored entries.
        assertEquals(1, cached(page).size());
    }

    @Test
    public void flashLightsTheTorchForARearShotAndTheCamerasSwitch() throws Exception {
        PreviewActivity page = openWithCamera(1, null);
        View flash = page.findViewById(R.id.ea_ft_preview_flash);
        Camera rear = camera(page);
        // The rear camera is told it supports off and torch, so the flash button has a mode to
        // switch to.
        shadowOf(rear.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF,
                Camera.Parameters.FLASH_MODE_TORCH);
        flash.performClick();
        assertEquals(4, flash.getTag());

        // Without a frame the engine's shot fails: the torch goes off all the same and the
        // shutter is free again at once.
        page.findViewById(R.id.ea_ft_take_picture).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, rear.getParameters().getFlashMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, rear.getParameters().getFlashMode());
        assertEquals(View.GONE, page.findViewById(R.id.ea_ft_preview_finish_container).getVisibility());
        // Now a frame exists, so the same press produces a real shot. The torch again goes on,
        // then off after 600 ms, and the shot reaches the cache.
        shadowOf(rear).invokePreviewCallback(new byte[1920 * 1080 * 3 / 2]);
        page.findViewById(R.id.ea_ft_take_picture).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, rear.getParameters().getFlashMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, rear.getParameters().getFlashMode());
        waitFor(() -> cached(page).size() == 1);

        page.findViewById(R.id.ea_ft_preview_camera_convert).performClick();
        // The switch opens camera id 1, the front camera added in setUp, which then previews.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(page)).isPreviewing());
        // On the front camera the tag reads 0, and a click leaves it at 0.
        assertEquals(0, flash.getTag());
        flash.performClick();
        assertEquals(0, flash.getTag());
        page.findViewById(R.id.ea_ft_preview_camera_convert).performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Back on the rear camera the tag returns to 4, the value it had before the switch.
        assertEquals(4, flash.getTag());
    }

    @Test
    public void aChosenFilterIsAppliedAndRemembered() throws Exception {
        PreviewActivity page = openWithCamera(1, null);
        page.findViewById(R.id.ea_ft_preview_camera_ar_filter).performClick();
        layout();
        // With the filter panel open, the shutter is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.ea_ft_take_picture).getVisibility());
        // Row n selects filter id 500001 + n. Row 1 gives 500002 with strength 0.5; row 0 gives
        // 500001 with strength 0.
        filterRow(page, 1).performClick();
        assertEquals(500002, field(engine(page), "mFilterId"));
        assertEquals(0.5f, field(engine(page), "mFilterValue"));
        filterRow(page, 0).performClick();
        assertEquals(500001, field(engine(page), "mFilterId"));
        assertEquals(0f, field(engine(page), "mFilterValue"));
        // Row 3, filter 500004, is left chosen so the next open has something to restore.
        filterRow(page, 3).performClick();

        PreviewActivity again = open(1, null);
        // Gives the new screen 800 ms of looper time to apply the remembered filter to its engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(500004, field(engine(again), "mFilterId"));
        again.findViewById(R.id.ea_ft_preview_camera_ar_filter).performClick();
        layout();
        // Only the restored row shows the selected marker.
        assertEquals(View.VISIBLE, filterRow(again, 3).findViewById(R.id.ea_ft_ar_filter_item_selected).getVisibility());
        assertEquals(View.GONE, filterRow(again, 0).findViewById(R.id.ea_ft_ar_filter_item_selected).getVisibility());
    }

    @Test
    public void theFourBeautySlidersSetTheirValuesRememberedAcrossOpens() throws Exception {
        // Tabs and beauty types are paired by index.
        int[] tabs = {R.id.ea_ft_ar_meifu, R.id.ea_ft_ar_mopi, R.id.ea_ft_ar_bigeye, R.id.ea_ft_ar_shoulian};
        FaceAr.FaceBeautyType[] types = {FaceAr.FaceBeautyType.whiten, FaceAr.FaceBeautyType.smooth,
                FaceAr.FaceBeautyType.eye, FaceAr.FaceBeautyType.thinFace};
        int[] progress = new int[4];
        // Stores 0.1 to 0.4 in tab order. The opened engine must start with these, checked as 0.1
        // * (i + 1) within 0.001.
        FastStorePrefUtils.saveArBeautyMeifuValue(0.1f);
        FastStorePrefUtils.saveArBeautyMopiValue(0.2f);
        FastStorePrefUtils.saveArBeautyBigeyeValue(0.3f);
        FastStorePrefUtils.saveArBeautyShoulianValue(0.4f);
        PreviewActivity page = openWithCamera(1, null);
        for (int i = 0; i < 4; i++) {
            assertEquals(0.1f * (i + 1), beauty(page).get(types[i]), 0.001f);
        }
        page.findViewById(R.id.ea_ft_preview_camera_ar_beauty).performClick();
        layout();
        SeekBar bar = page.findViewById(R.id.ea_ft_beauty_seekbar);
        for (int i = 0; i < 4; i++) {
            page.findViewById(tabs[i]).performClick();
            // Drags to 20, 40, 60 and 80 percent of the track. The engine value must equal the
            // bar's progress divided by 100, exactly.
            drag(bar, 0.2f * (i + 1));
            progress[i] = bar.getProgress();
            assertEquals(progress[i] / 100f, beauty(page).get(types[i]), 0f);
        }
        // Rising drag points must give rising progress, which shows each drag landed where it was
        // aimed.
        assertTrue(progress[0] < progress[1] && progress[1] < progress[2] && progress[2] < progress[3]);

        // A new screen must restore each stored value in its engine and show it on the bar when
        // that tab is chosen.
        PreviewActivity again = open(1, null);
        for (int i = 0; i < 4; i++) {
            assertEquals(progress[i] / 100f, beauty(again).get(types[i]), 0f);
        }
        again.findViewById(R.id.ea_ft_preview_camera_ar_beauty).performClick();
        layout();
        for (int i = 0; i < 4; i++) {
            again.findViewById(tabs[i]).performClick();
            assertEquals(progress[i], ((SeekBar) again.findViewById(R.id.ea_ft_beauty_seekbar)).getProgress());
        }
    }

    @Test
    public void aStickerIsDownloadedFromTheServerAppliedAndClearedByNoSticker() throws Exception {
        PreviewActivity page = openWithCamera(1, null);
        ArFaceStickerAdapter stickers = openStickers(page);
        // Position 1 is the first real case; position 0 is the no-sticker entry.
        String id = stickers.getItem(1).id;
        // Deleting the local copy forces a download from the stub server.
        deleteDir(new File(ArConfig.AR_SOURCE_FULL_PATH + id));

        clickSticker(page, 1);
        // The engine's case key becomes the sticker id only after the download and unzip finish.
        waitFor(() -> id.equals(field(engine(page), "mCaseKey")));
        assertEquals(ArConfig.AR_SOURCE_ROOT_PATH + "case/" + id, field(engine(page), "mCasePath"));
        assertTrue(new File(ArConfig.AR_SOURCE_FULL_PATH + id, "ar/case.json").isFile());
        layout();
        assertEquals(R.drawable.ea_faststore_ar_case_bg_selected, background(stickerRow(page, 1)));

        clickSticker(page, 0);
        // Position 0 clears the engine's case key and removes the first row's background.
        assertNull(field(engine(page), "mCaseKey"));
        assertEquals(0, background(stickerRow(page, 1)));
    }

    @Test
    public void aStickerFailingItsMd5ShowsTheFailedState() throws Exception {
        PreviewActivity page = openWithCamera(1, null);
        ArFaceStickerAdapter stickers = openStickers(page);
        // Changes the expected digest on the adapter's own item, which the click then uses. With
        // the local copy gone, the download must fail its check.
        stickers.getItem(2).resMD5 = "00000000000000000000000000000000";
        deleteDir(new File(ArConfig.AR_SOURCE_FULL_PATH + stickers.getItem(2).id));

        clickSticker(page, 2);
        // On failure the row's status image shows the retry drawable, and no case reaches the
        // engine.
        waitFor(() -> background(stickerRow(page, 2).findViewById(R.id.iv_img_status))
                == R.drawable.ea_faststore_drawable_facemenu_retry);
        assertNull(field(engine(page), "mCaseKey"));
    }

    @Test
    public void albumPicksJoinTheSessionAndSeveralImagesOpenTheMarkPreview() throws Exception {
        // Two 40 by 30 PNGs in the public pictures folder, for the album picker to list.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        String[] picked = {writePng(new File(pictures, "a.png")), writePng(new File(pictures, "b.png"))};
        PreviewActivity page = openWithCamera(1, null);
        page.findViewById(R.id.ea_ft_preview_album_icon).performClick();
        ShadowActivity.IntentForResult album = shadowOf(page).getNextStartedActivityForResult();
        // With nothing taken yet, the picker allows up to 99 selections.
        assertEquals(99, album.intent.getIntExtra(MatisseActivity.EXTRA_MAX_SELECTABLE, 0));

        // Runs the picker on the intent the screen started, and records it for tearDown.
        ActivityController<MatisseActivity> picker = Robolectric.buildActivity(MatisseActivity.class, album.intent).setup();
        mOpened.add(picker);
        // The list is the first child of the content view's first child. Positions 0 and 1 are
        // picked.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) picker.get().findViewById(android.R.id.content))
                .getChildAt(0)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // The bar is the second child of the list's parent; clicking the bar's second child
        // returns the picks.
        ViewGroup bar = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(1);
        bar.getChildAt(1).performClick();
        // Hands the picker's result code and intent back to the screen as an activity result.
        shadowOf(page).receiveResult(album.intent, shadowOf(picker.get()).getResultCode(),
                shadowOf(picker.get()).getResultIntent());
        idle();
        assertEquals("2", ((TextView) page.findViewById(R.id.ea_ft_take_pic_count)).getText().toString());
        List<String> paths = new ArrayList<>();
        for (ImageInfoFd image : cached(page)) {
            paths.add(image.getSourcePath());
        }
        assertEquals(2, paths.size());
        assertTrue(paths.contains(picked[0]) && paths.contains(picked[1]));

        // With several images, finish goes to MarkPreviewActivity with source 2 and the whole list
        // under its list id.
        tapFinish(page);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(MarkPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra(MarkPreviewActivity.KEY_FROM_SOURCE, 0));
        assertEquals(2, ImageDataHolder.getInstance().getData(next.getStringExtra("image_list_id"), true).size());
    }

    @Test
    public void finishHandsTheImagesOnAndTakingMoreFromThePanelClosesIt() throws Exception {
        PreviewActivity home = openWithCamera(1, null);
        // With nothing taken, finish shows a toast and starts nothing.
        tapFinish(home);
        assertEquals("无拍照内容，请重试...", toastText());
        assertNull(shadowOf(home).getNextStartedActivity());

        shoot(home);
        String first = cached(home).get(0).getSourcePath();
        // After one shot, finish goes to PanelActivity with source 2 and the session under a list
        // id. The camera screen stays open beneath it.
        tapFinish(home);
        Intent toPanel = shadowOf(home).getNextStartedActivity();
        assertEquals(PanelActivity.class.getName(), toPanel.getComponent().getClassName());
        assertEquals(2, toPanel.getIntExtra(PanelActivity.KEY_FROM_SOURCE, 0));
        String listId = toPanel.getStringExtra("image_list_id");
        assertEquals(first, ImageDataHolder.getInstance().getData(listId, true).get(0).getSourcePath());
        assertFalse(home.isFinishing());

        ActivityController<PanelActivity> panelController = Robolectric.buildActivity(PanelActivity.class, toPanel).setup();
        mOpened.add(panelController);
        PanelActivity panel = panelController.get();
        // Adding a photo from the panel starts a new camera screen, opened here with that intent.
        panel.findViewById(R.id.ea_panel_add_photo).performClick();
        Intent toCamera = shadowOf(panel).getNextStartedActivity();
        PreviewActivity more = openWithCamera(toCamera);
        shoot(more);
        String second = cached(more).get(0).getSourcePath();
        // The second camera appends to the same list, goes to MarkPreviewActivity, and closes both
        // itself and the panel.
        tapFinish(more);
        idle();
        Intent toMarkPreview = shadowOf(more).getNextStartedActivity();
        assertEquals(MarkPreviewActivity.class.getName(), toMarkPreview.getComponent().getClassName());
        assertEquals(listId, toMarkPreview.getStringExtra("image_list_id"));
        ArrayList<ImageInfoFd> handedOn = ImageDataHolder.getInstance().getData(listId, true);
        assertEquals(2, handedOn.size());
        assertEquals(first, handedOn.get(0).getSourcePath());
        assertEquals(second, handedOn.get(1).getSourcePath());
        assertTrue(more.isFinishing());
        assertTrue(panel.isFinishing());
    }

    @Test
    public void closeAsksFirstOnlyWhenSomethingWasTaken() throws Exception {
        // The home page below the camera keeps its token refresh after the camera closes.
        LoginRefreshManager.getInstance().init();
        PreviewActivity empty = openWithCamera(1, null);
        empty.findViewById(R.id.ea_ft_preview_close).performClick();
        assertTrue(empty.isFinishing());
        // The first recorded controller is this empty screen. It is destroyed here so the listener
        // check runs after its destroy.
        mOpened.remove(0).pause().stop().destroy();
        // The refresh manager must still be among the lifecycle listeners after the camera is
        // gone.
        assertTrue(((List<?>) field(ActivityLifecycleManager.getInstance(), "mListeners"))
                .contains(LoginRefreshManager.getInstance()));
        // Undone here so the registration does not carry into the rest of this test.
        LoginRefreshManager.getInstance().destroy();

        PreviewActivity page = open(1, null);
        shoot(page);
        // With a shot taken, close asks for confirmation first.
        page.findViewById(R.id.ea_ft_preview_close).performClick();
        idle();
        assertEquals(page.getString(R.string.ea_ft_preview_close_tips), tipsText(page, R.id.ea_ft_tips_title));
        // The first button dismisses the tips and keeps the screen open.
        tips(page).getRootView().findViewById(R.id.ea_ft_btn1).performClick();
        idle();
        assertNull(tips(page));
        assertFalse(page.isFinishing());
        page.findViewById(R.id.ea_ft_preview_close).performClick();
        idle();
        assertEquals(page.getString(R.string.ea_ft_continue_close), tipsText(page, R.id.ea_ft_btn2));
        // The second button, labelled with the continue-close text, finishes the screen.
        tips(page).getRootView().findViewById(R.id.ea_ft_btn2).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void turningTheDeviceRotatesTheControlsAndATapOnThePreviewClosesAPanel() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(
                android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        PreviewActivity page = openWithCamera(1, null);
        // Gravity along the device's x axis: turned a quarter to the left, 90 degrees.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {-9.8f, 0f, 0f}).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int id : new int[] {R.id.ea_ft_preview_flash, R.id.ea_ft_preview_album_icon,
                R.id.ea_ft_preview_camera_convert, R.id.ea_ft_preview_camera_ar_beauty}) {
            // All four controls turn to 270 degrees, while the engine's orientation reads 90.
            assertEquals(270f, page.findViewById(id).getRotation(), 0f);
        }
        assertEquals(90, field(engine(page), "mOrientation"));

        page.findViewById(R.id.ea_ft_preview_camera_ar_beauty).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ea_ft_preview_ar_container).getVisibility());
        // A tap on the preview closes the open panel and brings back the shutter.
        page.findViewById(R.id.ea_ft_preview).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ea_ft_preview_ar_container).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ea_ft_take_picture).getVisibility());
    }

    /**
     * The host activity calls the app's own startPreviewActivity, so the intent and its extras are
     * built as in the app. The captured intent then builds the screen.
     */
    private ActivityController<PreviewActivity> controller(int from, Bundle extras) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreviewActivity.startPreviewActivity(host, from, extras);
        return controller(shadowOf(host).getNextStartedActivity());
    }

    private ActivityController<PreviewActivity> controller(Intent intent) {
        // setup runs create, start and resume; idle then delivers anything posted during them.
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        mOpened.add(controller);
        idle();
        return controller;
    }

    private PreviewActivity open(int from, Bundle extras) {
        return controller(from, extras).get();
    }

    /**
     * Opens the camera screen with every permission granted and waits until the camera previews.
     */
    private PreviewActivity openWithCamera(int from, Bundle extras) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        PreviewActivity page = open(from, extras);
        waitFor(() -> camera(page) != null);
        return page;
    }

    /**
     * Same as the overload above, but for an intent started by another screen, such as the panel.
     */
    private PreviewActivity openWithCamera(Intent intent) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        PreviewActivity page = controller(intent).get();
        waitFor(() -> camera(page) != null);
        return page;
    }

    /**
     * Gives the camera a frame of the size the engine is told, presses the shutter and waits
     * until the shot is in the session's cache.
     */
    private static void shoot(PreviewActivity page) throws Exception {
        // Counts first, so the wait is for exactly one new entry.
        int before = cached(page).size();
        shadowOf(camera(page)).invokePreviewCallback(new byte[1920 * 1080 * 3 / 2]);
        page.findViewById(R.id.ea_ft_take_picture).performClick();
        waitFor(() -> cached(page).size() == before + 1);
    }

    /**
     * Taps the finish button as a user does, further apart than the app's 200 ms fast-tap guard.
     */
    private static void tapFinish(PreviewActivity page) throws InterruptedException {
        Thread.sleep(250);
        page.findViewById(R.id.ea_ft_preview_finish_container).performClick();
    }

    private static List<ImageInfoFd> cached(PreviewActivity page) {
        // Path: the page's presenter, then its cache presenter, then the proxy's list of cached
        // images.
        return ((CacheImagePresenter) field(field(page, "mPresenter"), "mCacheImagePresenter"))
                .getCacheImageProxy().getCacheImageFd();
    }

    private static Camera camera(PreviewActivity page) {
        // Null until the camera thread exists, which openWithCamera waits for.
        Object thread = field(wrapper(page), "mCameraHandlerThread");
        return thread == null ? null : (Camera) field(thread, "mCamera");
    }

    private static Object wrapper(PreviewActivity page) {
        // Path to the AR camera wrapper: page, presenter, camera presenter, wrapper.
        return field(field(field(page, "mPresenter"), "mCameraPresenter"), "mArCtrWrapper");
    }

    private static Object engine(PreviewActivity page) {
        // The AR engine whose filter, beauty, case and orientation fields the tests read.
        return field(wrapper(page), "mARController");
    }

    @SuppressWarnings("unchecked")
    private static Map<FaceAr.FaceBeautyType, Float> beauty(PreviewActivity page) {
        return (Map<FaceAr.FaceBeautyType, Float>) field(engine(page), "mBeautyValues");
    }

    private static View filterRow(PreviewActivity page, int position) {
        RecyclerView list = page.findViewById(R.id.ea_ft_ar_filter_list);
        // Lays out before asking, since a view holder exists only for a row that has been laid
        // out.
        layout();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ArFaceStickerAdapter openStickers(PreviewActivity page) throws Exception {
        page.findViewById(R.id.ea_ft_preview_camera_ar_case).performClick();
        GridView grid = page.findViewById(R.id.ea_ft_face_case_stickter_list);
        // The grid gets its adapter only after the case list loads.
        waitFor(() -> grid.getAdapter() != null);
        layout();
        return (ArFaceStickerAdapter) grid.getAdapter();
    }

    private static void clickSticker(PreviewActivity page, int position) {
        GridView grid = page.findViewById(R.id.ea_ft_face_case_stickter_list);
        // Clicks through the grid's item listener with the row's own view, as a tap on that row
        // would.
        grid.performItemClick(stickerRow(page, position), position, position);
        layout();
    }

    private static View stickerRow(PreviewActivity page, int position) {
        GridView grid = page.findViewById(R.id.ea_ft_face_case_stickter_list);
        // GridView children exist only for visible rows, so the position is offset by the first
        // visible one.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static int background(View view) {
        // The drawable resource id the background was created from, or 0 when there is no
        // background.
        return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static SubmitTipsFragment tips(PreviewActivity page) {
        for (Fragment fragment : page.getSupportFragmentManager().getFragments()) {
            // Only an added fragment counts, so a dismissed tips dialog gives null.
            if (fragment instanceof SubmitTipsFragment && fragment.isAdded()) {
                return (SubmitTipsFragment) fragment;
            }
        }
        return null;
    }

    private static String tipsText(PreviewActivity page, int id) {
        return ((TextView) tips(page).getRootView().findViewById(id)).getText().toString();
    }

    private static String toastText() {
        // The app's toasts use their own layout, so the text is read from that layout's text view.
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.ea_faststore_common_toast_text)).getText().toString();
    }

    /**
     * A finger pressed and lifted at this fraction of the bar's track.
     */
    private static void drag(SeekBar bar, float fraction) {
        // The track starts after the left padding. For example, with width 400 and 20 px padding
        // on each side, fraction 0.5 gives x = 20 + 0.5 * 360 = 200.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static String writePng(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A blank ARGB bitmap written as PNG at quality 100. The absolute path returned is what
        // the session must list afterwards.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    private static void deleteDir(File dir) {
        // listFiles gives null for a plain file or a missing path, which is then only deleted.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteDir(file);
            }
        }
        dir.delete();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Object field(Object owner, String name) {
        // Walks up the class chain, because getDeclaredField sees only a class's own fields.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // declared further up
            } catch (IllegalAccessException e) {
                // Turned into a test failure instead of a checked exception.
                throw new AssertionError(e);
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new AssertionError("no field " + name);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        // A null owner sets the static field.
        f.set(null, value);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout() {
        // Runs main-looper work due within the next 100 ms, including delayed posts that idle
        // alone would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 10 ms, about five seconds, idling the main looper each round so
        // results posted from background threads run. The final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
