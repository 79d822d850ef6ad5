/*
 * Runs the camera preview screen and gates the camera behind both Android runtime permissions and
 * stored per-user permission switches. `init` wires the user, flash, help and shutter buttons and
 * builds a `CameraImageSource` bound to the `TexturePreviewView`. `checkAndInitPermissionState`
 * returns a code from 0 to 3, showing a tip dialog whenever the code is not 0. `onResume` and the
 * shutter use that code to decide whether to start preview or take a picture. A captured picture,
 * whether it arrives through the shutter callback or through an EventBus image event saved on a
 * worker thread, is written to `mFile`; its path is then put into `GlobalInfoStore` and
 * `PanelActivity` is started. `mCurrentFragmentBackHandler` tracks the pending tip dialog, and
 * both `onResume` and the back key defer to it.
 */
package com.baidu.eduai.faststore;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.eduai.educloud_faststore.R;
import com.baidu.eduai.faststore.app.ActivityLifecycleManager;
import com.baidu.eduai.faststore.app.BaiduChannel;
import com.baidu.eduai.faststore.app.BizActivity;
import com.baidu.eduai.faststore.app.IFragmentBackHandler;
import com.baidu.eduai.faststore.app.store.GlobalInfoStore;
import com.baidu.eduai.faststore.guide.GuideVideoActivity;
import com.baidu.eduai.faststore.permission.Permission5Checker;
import com.baidu.eduai.faststore.preview.plan1.CameraImageSource;
import com.baidu.eduai.faststore.preview.plan1.TexturePreviewView;
import com.baidu.eduai.faststore.preview.plan1.camera.ICameraControl;
import com.baidu.eduai.faststore.preview.plan1.camera.PermissionCallback;
import com.baidu.eduai.faststore.preview.plan2.config.CameraConfigure;
import com.baidu.eduai.faststore.preview.plan2.event.ImageAvailableEvent;
import com.baidu.eduai.faststore.preview.plan2.event.TextureViewTouchEvent;
import com.baidu.eduai.faststore.trace.EventTraceLog;
import com.baidu.eduai.faststore.user.UserContext;
import com.baidu.eduai.faststore.user.UserInfoActivity;
import com.baidu.eduai.faststore.user.utils.UserInfoUtil;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.PermissionCheckUtil;
import com.baidu.eduai.faststore.utils.ShowTipsUtil;
import com.baidu.eduai.faststore.utils.ShowToastUtil;
import com.baidu.eduai.faststore.utils.SysSettingJumpUtil;
import com.baidu.eduai.faststore.view.PermissionTipsFragment;
import com.baidu.eduai.faststore.view.SettingPermissionTipsFragment;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.update.BaiduUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PreviewMainActivity extends BizActivity implements ActivityLifecycleManager.AppStateListener {

    /**
     * Key in `GlobalInfoStore` that holds the absolute path of the latest captured picture; it is
     * written just before `PanelActivity` starts, and it is public so other classes can read it by
     * the same key.
     */
    public static final String KEY_PREIVIEW_IMG = "key_preiview_img";

    /**
     * The only request code passed to `requestPermissions`; `onRequestPermissionsResult` ignores
     * any other code.
     */
    private static final int REQUEST_CODE_PERMISSION = 1;

    /**
     * Set to true when the user accepts the in-app tip that triggers a system request; after that,
     * a later check with missing permissions may show the settings tip instead of requesting
     * again.
     */
    private boolean mFirstCheckPermission = false;

    /**
     * Before API 23 this caches a successful camera probe, so `checkSysPermission` stops probing
     * once the probe has passed; `onCreate` resets it for each new instance.
     */
    private boolean mBuild21CameraHasPermission = false;

    private TexturePreviewView mCameraPreview;
    private View mUserClickView;
    private View mFlashClickView;
    private ImageView mFlashView;
    private View mHelpClickView;
    private Button mTakePicView;

    private CameraImageSource mImageSource;

    private ICameraControl mCameraControl;
    /**
     * The tip fragment that was created most recently and not yet dismissed; while it is non-null,
     * `onResume` takes the lighter re-check branch and the back key offers the press to it first.
     */
    private IFragmentBackHandler mCurrentFragmentBackHandler;

    /**
     * Created lazily and reused until dismissed, so the listener from the first show call stays in
     * effect until then.
     */
    private PermissionTipsFragment mPermissionTipsFragment;
    private SettingPermissionTipsFragment mSettingPermissionTipsFragment;

    /**
     * Cached thread pool that runs `ImageSaver` tasks off the main thread; `onDestroy` shuts it
     * down.
     */
    private ExecutorService mExecutor;
    /**
     * Single fixed target file for captures, so each new picture overwrites the previous one.
     */
    private File mFile;
    /**
     * Permissions still missing when the last permission result arrived, as recomputed by
     * `checkSysPermission`.
     */
    private List<String> mRejectPermResultList;

    /**
     * Guards `checkUpdate` so it runs at most once per activity instance, on whichever `onResume`
     * first finds the permissions satisfied.
     */
    private boolean mHasCheckAppUpdate = false;

    /**
     * Opens this screen with a plain intent that carries no extras.
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, PreviewMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ea_faststore_preview_layout);
        EventBus.getDefault().register(this);
        mExecutor = Executors.newCachedThreadPool();
        // `init` must run before `initData`, because `initData` reads the flash mode from
        // `mCameraControl` and tags `mFlashClickView`, and `init` assigns both.
        init();
        initData();
        tryRefreshToken();
        EventTraceLog.onAppStart();
        // Registers for app state changes; `onStateChanged` logs an app start again whenever the
        // reported state is 1.
        ActivityLifecycleManager.getInstance().addAppStateListener(this);
        mBuild21CameraHasPermission = false;
        mHasCheckAppUpdate = false;
    }

    /**
     * Sets the channel and the current version name on the shared update instance, then starts a
     * silent check; if the package lookup fails, the version name is left as it was and the check
     * still runs.
     */
    private void checkUpdate() {
        BaiduUpdate update = BaiduUpdate.getInstance(this);
        update.UPDATE_CHANNEL_CODE = BaiduChannel.getChannel(getApplicationContext());
        try {
            String pkName = getApplicationContext().getPackageName();
            String versionName = getApplicationContext().getPackageManager()
                    .getPackageInfo(pkName, 0).versionName;
            update.CURRENT_VERSION_NAME = versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        update.manualSilentCheckUpdate();
    }

    /**
     * Binds views and click listeners, then calls `initCamera` last; the flash and shutter
     * listeners use `mCameraControl` and `mImageSource`, which `initCamera` assigns.
     */
    private void init() {
        mCameraPreview = findViewById(R.id.ea_ft_preview);
        mUserClickView = findViewById(R.id.ea_ft_preview_user_container);
        mFlashClickView = findViewById(R.id.ea_ft_preview_flash_container);
        mHelpClickView = findViewById(R.id.ea_ft_preview_help_container);
        mFlashView = findViewById(R.id.ea_ft_preview_flash);
        mTakePicView = findViewById(R.id.ea_ft_take_picture);
        mUserClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(PreviewMainActivity.this, UserInfoActivity.class));
                overridePendingTransition(R.anim.ea_faststore_push_in, R.anim.ea_faststore_push_out);
            }
        });
        mFlashClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the current flash state as an `Integer` (first set by `initData`).
                // `transformFlashState` toggles it, and the new value updates the tag, the icon
                // and the camera control. For example, a tag of 0 becomes 4, which shows the open
                // icon and passes 4 to `setFlashMode`.
                Integer flashState = (Integer) view.getTag();
                flashState = transformFlashState(flashState);
                view.setTag(flashState);
                setFlashViewState(flashState);
                mCameraControl.setFlashMode(flashState);
            }
        });
        mHelpClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GuideVideoActivity.startSelf(PreviewMainActivity.this, 0);
            }
        });
        mTakePicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A picture is taken only for code 0, meaning every system permission is granted
                // and the user switches are on; for any other code, `checkAndInitPermissionState`
                // has already shown a tip.
                int checkPermissionResult = checkAndInitPermissionState();
                if (checkPermissionResult == 0) {
                    mImageSource.takePicture(new ICameraControl.OnTakePictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, int width, int height) {
                            // Writes the raw bytes to `mFile`, replacing its contents. If the
                            // write fails, the method returns before the panel opens; a failure
                            // while closing is only printed and the flow continues.
                            FileOutputStream output = null;
                            try {
                                output = new FileOutputStream(mFile);
                                output.write(data);
                            } catch (IOException e) {
                                e.printStackTrace();
                                return;
                            } finally {
                                if (null != output) {
                                    try {
                                        output.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The path is stored before `PanelActivity` starts so that screen can
                            // look it up under `KEY_PREIVIEW_IMG`.
                            GlobalInfoStore.getInstance().put(KEY_PREIVIEW_IMG, mFile.getAbsolutePath());
                            startActivity(new Intent(PreviewMainActivity.this, PanelActivity.class));
                        }
                    });
                    // Logged as soon as the capture is requested, before the picture callback
                    // runs.
                    EventTraceLog.onTakePicClick();
                }
            }
        });
        initCamera();
    }

    /**
     * Creates the image source, binds it to the preview view and takes its camera control. The
     * permission callback installed here shows the in-app tip; on OK, it saves all three user
     * switches and, on API 23 and above, requests the camera permission alone.
     */
    private void initCamera() {
        mImageSource = new CameraImageSource(this);
        mImageSource.setPreviewView(mCameraPreview);
        mCameraControl = mImageSource.getCameraControl();
        mCameraControl.setPermissionCallback(new PermissionCallback() {
            @Override
            public boolean onRequestPermission() {
                showPermissionTipsFragment(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissPermissionTipsFragment();
                        FastStorePrefUtils.saveUserSDPermSwitch(true);
                        FastStorePrefUtils.saveUserCameraPermSwitch(true);
                        FastStorePrefUtils.saveUserRecordPermSwitch(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CODE_PERMISSION);
                        }
                    }
                });
                return true;
            }
        });
    }


    /**
     * Returns 0 when system permissions are complete and the user switch is on; 2 when system
     * permissions are complete but the switch is off; 1 when a system permission is missing and
     * the switch is on; 3 when a permission is missing and the switch is off. Every code except 0
     * shows a dialog as a side effect. For example, a missing camera grant with the switch on
     * shows a tip and returns 1.
     */
    private int checkAndInitPermissionState() {
        int checkCameraState;
        boolean userPermSwitch = PermissionCheckUtil.checkUserPermSwitchState();
        List<String> requiredPermissions = checkSysPermission();
        if (requiredPermissions.isEmpty()) {
            if (!userPermSwitch) {   //系统有权限，SD卡，录音，则自己添加
                // Nothing is missing at system level, so OK only saves the three switches and
                // makes no system request.
                showPermissionTipsFragment(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissPermissionTipsFragment();
                        FastStorePrefUtils.saveUserSDPermSwitch(true);
                        FastStorePrefUtils.saveUserCameraPermSwitch(true);
                        FastStorePrefUtils.saveUserRecordPermSwitch(true);
                    }
                });
                checkCameraState = 2;
            } else {
                checkCameraState = 0;
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The settings tip is chosen only after the in-app tip was accepted in this
                // instance and `needSetPermissionTips` reports a permission without a rationale.
                // Otherwise, the in-app tip requests exactly the missing list.
                if (needSetPermissionTips() && mFirstCheckPermission) {
                    showSettingPermissionTipsFragment(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismissSettingPermissionTipsFragment();
                            SysSettingJumpUtil.jumpSettingAppDetailPage(PreviewMainActivity.this);
                        }
                    });
                } else {
                    showPermissionTipsFragment(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mFirstCheckPermission = true;
                            dismissPermissionTipsFragment();
                            FastStorePrefUtils.saveUserSDPermSwitch(true);
                            FastStorePrefUtils.saveUserCameraPermSwitch(true);
                            FastStorePrefUtils.saveUserRecordPermSwitch(true);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // Copies the captured missing list into an array of the same size,
                                // so only those permissions are requested.
                                String[] requestPermissions = new String[requiredPermissions.size()];
                                requiredPermissions.toArray(requestPermissions);
                                requestPermissions(requestPermissions, REQUEST_CODE_PERMISSION);
                            }
                        }
                    });
                }
            } else {
                // Below API 23 there is no runtime request, so the only tip offered leads to the
                // app's system settings page.
                showSettingPermissionTipsFragment(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissSettingPermissionTipsFragment();
                        SysSettingJumpUtil.jumpSettingAppDetailPage(PreviewMainActivity.this);
                    }
                });
            }
            // Reached for any missing permission on any API level; the user switch alone decides
            // between 1 and 3.
            checkCameraState = userPermSwitch ? 1 : 3;
        }
        return checkCameraState;
    }

    /**
     * Builds the list of permissions still needed. On API 23 and above it checks camera, read
     * storage, write storage and record audio, adding the missing ones in that order. Below API 23
     * only the camera is probed, and an empty list means the probe passed now or earlier.
     */
    private List<String> checkSysPermission() {
        List<String> requiredPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean cameraHasPermission = hasPermission(Manifest.permission.CAMERA);
            boolean readSDHasPermission = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean writeSDHasPermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean recordHasPermission = hasPermission(Manifest.permission.RECORD_AUDIO);
            if (!cameraHasPermission) {
                requiredPermissions.add(Manifest.permission.CAMERA);
            }
            if (!readSDHasPermission) {
                requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!writeSDHasPermission) {
                requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!recordHasPermission) {
                requiredPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
        } else {
            // Once the cached probe is true, later calls return an empty list without probing
            // again.
            if (!mBuild21CameraHasPermission) {
                mBuild21CameraHasPermission = Permission5Checker.isCameraCanUse();
                if (!mBuild21CameraHasPermission) {
                    requiredPermissions.add(Manifest.permission.CAMERA);
                }
            }
        }
        return requiredPermissions;
    }

    /**
     * Returns false only when each of the four permissions is granted or has a true rationale. A
     * permission that was never requested also reports false, so any such permission makes this
     * return true.
     */
    private boolean needSetPermissionTips() {
        // Each flag checks the grant first, so a granted permission counts as satisfied without
        // consulting the rationale.
        boolean cameraRationale = hasPermission(Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.CAMERA);
        boolean readSDRationale = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean writeSDRationale = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean recordRationale = hasPermission(Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.RECORD_AUDIO);
        Logger.i("---->>>needSetPermissionTips camera:" + cameraRationale + " readSd:" + readSDRationale
                + " writeSd:" + writeSDRationale + " record:" + recordRationale);
        if (cameraRationale && readSDRationale && writeSDRationale && recordRationale) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates the fragment only when none exists, so a second call before dismissal keeps the
     * first listener. The fragment becomes the back handler even when the activity is finishing
     * and the dialog is not shown.
     */
    private void showPermissionTipsFragment(View.OnClickListener listener) {
        if (null == mPermissionTipsFragment) {
            mPermissionTipsFragment = PermissionTipsFragment.newInstance();
            mCurrentFragmentBackHandler = mPermissionTipsFragment;
            mPermissionTipsFragment.setOkListener(listener);
        }
        if (!isActivityDead()) {
            ShowTipsUtil.showDialogFragment(getSupportFragmentManager(), mPermissionTipsFragment);
        }
    }

    /**
     * Clearing the field lets the next show call build a fresh fragment with a new listener.
     * `dismissAllowingStateLoss` allows this to run after the state has been saved.
     */
    private void dismissPermissionTipsFragment() {
        if (null != mPermissionTipsFragment) {
            mPermissionTipsFragment.dismissAllowingStateLoss();
            if (mPermissionTipsFragment == mCurrentFragmentBackHandler) {
                mCurrentFragmentBackHandler = null;
            }
            mPermissionTipsFragment = null;
        }
    }

    /**
     * Same lazy create-and-show pattern as the permission tip, for the tip that leads to the
     * system settings page.
     */
    private void showSettingPermissionTipsFragment(View.OnClickListener listener) {
        if (null == mSettingPermissionTipsFragment) {
            mSettingPermissionTipsFragment = SettingPermissionTipsFragment.newInstance();
            mCurrentFragmentBackHandler = mSettingPermissionTipsFragment;
            mSettingPermissionTipsFragment.setOkListener(listener);
        }
        if (!isActivityDead()) {
            ShowTipsUtil.showDialogFragment(getSupportFragmentManager(), mSettingPermissionTipsFragment);
        }
    }

    /**
     * Same clean-up as for the permission tip: back-handler ownership is cleared only when this
     * fragment holds it.
     */
    private void dismissSettingPermissionTipsFragment() {
        if (null != mSettingPermissionTipsFragment) {
            mSettingPermissionTipsFragment.dismissAllowingStateLoss();
            if (mSettingPermissionTipsFragment == mCurrentFragmentBackHandler) {
                mCurrentFragmentBackHandler = null;
            }
            mSettingPermissionTipsFragment = null;
        }
    }

    private boolean isActivityDead() {
        return (isFinishing() || isDestroyed());
    }

    /**
     * Uses the support-library check so the call works the same below API 23.
     */
    private boolean hasPermission(String perm) {
        return ActivityCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
    }

    private void initData() {
        mFlashClickView.setTag(mCameraControl.getFlashMode());
        // Uses the app-specific external files directory, with a fixed name that each capture
        // overwrites.
        mFile = new File(getExternalFilesDir(null), "faststore-pic.jpeg");
    }

    /**
     * Refreshes only when a refresh is due and the token has not yet expired. On success, user
     * info is force-synced; no failure callback is registered.
     */
    private void tryRefreshToken() {
        if (UserContext.needRefreshToken() && !UserContext.isExpiresToken()) { //进行token的无误刷新
            UserInfoUtil.refreshToken(UserContext.getUserToken(), UserContext.getRefreshToken(), new UserInfoUtil.TokenRefreshListener() {
                @Override
                public void onTokenRefreshSuccess() {
                    UserInfoUtil.forceSyncUserInfo();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("---->>PreviewMainActivity onResume");
        if (mCurrentFragmentBackHandler == null) {
            int checkCameraState = checkAndInitPermissionState();
            Logger.d("---->>PreviewMainActivity onResume checkCameraState:" + checkCameraState);
            // Code 2 still starts preview, because the system grants are in place and only the
            // user switches are off.
            if (checkCameraState == 0 || checkCameraState == 2) {
                mImageSource.start();
            }
            if (checkCameraState == 0) {
                // The guide toast appears once: only after the first guide video has finished and
                // before the take-picture guide is marked finished, which happens right after
                // showing it.
                if (!FastStorePrefUtils.takePicGuideFinish()) {
                    if (FastStorePrefUtils.firstGuideVideoPlayFinish()) {
                        ShowToastUtil.showTakePicGuideToast(this);
                        FastStorePrefUtils.saveTakePicGuideFinish();
                    }
                }
                if (!mHasCheckAppUpdate) {
                    mHasCheckAppUpdate = true;
                    checkUpdate();
                }
            }
        } else {
            List<String> requiredPermissions = checkSysPermission();
            if (requiredPermissions.isEmpty()) {
                mImageSource.start();
                if (!mHasCheckAppUpdate) {
                    mHasCheckAppUpdate = true;
                    checkUpdate();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d("---->>PreviewMainActivity onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with `mImageSource.start()` in `onResume`, so preview runs only while the activity
        // is visible.
        mImageSource.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in `onCreate`. `shutdownNow` interrupts running
        // `ImageSaver` tasks and drops queued ones.
        EventBus.getDefault().unregister(this);
        if (mExecutor != null) {
            mExecutor.shutdownNow();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
            do {
                if (mCurrentFragmentBackHandler != null && mCurrentFragmentBackHandler.onBackPressed()) {
                    break;
                }
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    moveTaskToBack(true);
                    break;
                }
                return super.onKeyDown(keyCode, event);
            } while (true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i("--->>>PreviewMainActivity onRequestPermissionsResult requestCode:" + requestCode);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            mRejectPermResultList = checkSysPermission();
            if (!mRejectPermResultList.isEmpty()) {
                showSettingPermissionTipsFragment(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissSettingPermissionTipsFragment();
                        SysSettingJumpUtil.jumpSettingAppDetailPage(PreviewMainActivity.this);
                    }
                });
            }
        }
    }

    @Override
    public void onStateChanged(int appState) {
        if (appState == 1) {
            Logger.i("--->>>onStateChanged:" + appState);
            EventTraceLog.onAppStart();
        }
    }


    /**
     * Toggles between 4 and 0, and maps any other value to 0. For example, 4 gives 0 and 7 gives
     * 0.
     */
    private int transformFlashState(int flashState) {
        switch (flashState) {
            case 4:
                flashState = 0;
                break;
            case 0:
                flashState = 4;
                break;
            default:
                flashState = 0;
                break;
        }
        return flashState;
    }

    /**
     * Only state 4 shows the open icon; 0 and every other value show the off icon.
     */
    private void setFlashViewState(int flashState) {
        switch (flashState) {
            case 4:
                mFlashView.setImageResource(R.drawable.ea_faststore_preview_flash_open);
                break;
            case 0:
                mFlashView.setImageResource(R.drawable.ea_faststore_preview_flash_off);
                break;
            default:
                mFlashView.setImageResource(R.drawable.ea_faststore_preview_flash_off);
                break;
        }
    }


    //--------------------------以下为事件方法---------------------------------

    /**
     * TextureView的短暂点击
     *
     * @param textureClick click event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextureClick(TextureViewTouchEvent.TextureClick textureClick) throws CameraAccessException {
        // Only logs; the event is not read.
        Logger.i("ft preview onTextureClick...");
    }

    /**
     * TextureView的长按
     *
     * @param textureLongClick long click event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextureLongClick(TextureViewTouchEvent.TextureLongClick textureLongClick) {
        Logger.i("ft preview onTextureClick...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTextureOneDrag(TextureViewTouchEvent.TextureOneDrag textureOneDrag) {
        // Drag and focus events are received on the main thread but only logged.
        Logger.i("ft preview onTextureLongClick...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFocus(TextureViewTouchEvent.FocusState focusState) {
        Logger.i("ft preview onShowFocus...");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlashSelect(CameraConfigure.Flash flash) throws CameraAccessException {
        Logger.i("ft preview onFlashSelect...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSceneSelect(CameraConfigure.Scene scene) throws CameraAccessException {
        Logger.i("ft preview onSceneSelect...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEffectSelect(CameraConfigure.Effect effect) throws CameraAccessException {
        Logger.i("ft preview onEffectSelect...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRatioSelect(CameraConfigure.Ratio ratio) {
        Logger.i("ft preview onRatioSelect...");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelayTime(CameraConfigure.DelayTime delayTime) {
        Logger.i("ft preview onDelayTime...");
    }

    /**
     * Runs on the main thread, taking the next image from the reader and handing it to the
     * executor with `mFile`. It is skipped once the activity is finishing, and the saver tolerates
     * a null image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageReaderAvailable(ImageAvailableEvent.ImageReaderAvailable imageReaderAvailable) {
        Logger.i("ft preview onImageReaderAvailable...");
        if (!isFinishing() && imageReaderAvailable != null) {
            ImageReader imageReader = imageReaderAvailable.getImageReader();
            mExecutor.execute(new ImageSaver(imageReader.acquireNextImage(), mFile));
        }
    }

    /**
     * Receives the path posted by `ImageSaver` on the main thread, stores it under
     * `KEY_PREIVIEW_IMG` and opens `PanelActivity`, unless the activity is finishing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImagePathAvailable(ImageAvailableEvent.ImagePathAvailable imagePathAvailable) {
        Logger.i("ft preview onImagePathAvailable ...");
        if (!isFinishing() && imagePathAvailable != null) {
            GlobalInfoStore.getInstance().put(KEY_PREIVIEW_IMG, imagePathAvailable.getImagePath());
            startActivity(new Intent(PreviewMainActivity.this, PanelActivity.class));
        }
    }

    /**
     * Static nested class, so it holds no reference to the activity. It copies the image's first
     * plane into the file and, after a successful write, posts the path as an event. If the write
     * fails, no event is posted.
     */
    private static class ImageSaver implements Runnable {
        private final Image mImage;
        private final File mFile;

        ImageSaver(Image image, File file) {
            mImage = image;
            mFile = file;
        }

        @Override
        public void run() {
            if (mImage == null) {
                return;
            }
            // Only plane 0 is copied; `remaining()` sizes the array to exactly the bytes left in
            // that buffer.
            ByteBuffer buffer = mImage.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(mFile);
                output.write(bytes);
                ImageAvailableEvent.ImagePathAvailable imagePathAvailable = new ImageAvailableEvent.ImagePathAvailable();
                imagePathAvailable.setImagePath(mFile.getAbsolutePath());
                // Posted from the worker thread; `onImagePathAvailable` receives it on the main
                // thread.
                EventBus.getDefault().post(imagePathAvailable);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The image is closed whether or not the write succeeded, which returns its buffer
                // to the reader before the stream is closed.
                mImage.close();
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
