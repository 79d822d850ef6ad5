/*
 * Checks camera, storage and microphone permissions each time the home page resumes, and combines
 * them with the user's saved permission switches into one of four result codes. Depending on the
 * code, it shows a permission tips fragment, requests the missing runtime permissions, or runs a
 * silent app-update check at most once per start(). Resume results go to registered
 * PermissionCheckListeners. onRequestPermissionsResult re-checks, prepares AR resources when
 * nothing is missing, and reports again through onRejectPermission. mContext is cast to
 * FragmentActivity for permission requests and rationale checks.
 */
package com.baidu.eduai.faststore.home.presenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.baidu.eduai.faststore.app.BaiduChannel;
import com.baidu.eduai.faststore.app.component.BasePresenter;
import com.baidu.eduai.faststore.home.HistoryNotePageContact;
import com.baidu.eduai.faststore.permission.Permission5Checker;
import com.baidu.eduai.faststore.preview.ar.ArResourceInit;
import com.baidu.eduai.faststore.utils.FastStorePrefUtils;
import com.baidu.eduai.faststore.utils.PermissionCheckUtil;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.update.BaiduUpdate;

import java.util.ArrayList;
import java.util.List;

public class HomePermissionPresenter extends BasePresenter {

    public static final int REQUEST_CODE_PERMISSION = 1;
    /**
     * Result codes from checkPermissionState. 0 means no system permission is missing and the user
     * switches are on; 1 means some are missing with switches on; 2 means none are missing with
     * switches off; 3 means some are missing with switches off.
     */
    public static final int P_RESULT_0 = 0;
    public static final int P_RESULT_1 = 1;

    public static final int P_RESULT_2 = 2;
    public static final int P_RESULT_3 = 3;

    private HistoryNotePageContact.View mViewProxy;

    /**
     * Below API 23, caches a successful camera probe; start() resets it to false.
     */
    private boolean mBuild21CameraHasPermission = false;
    /**
     * Keeps checkUpdate to at most one run between calls to start().
     */
    private boolean mHasCheckAppUpdate = false;
    /**
     * Starts false and is set by tapping the tips fragment on the code 1 and 3 paths; start() does
     * not reset it.
     */
    private boolean mFirstCheckPermission = false;

    /**
     * Changed under its own lock by register and unregister, and cleared by destroy().
     */
    private List<PermissionCheckListener> mCheckListeners = new ArrayList<>();

    public HomePermissionPresenter(Context context, HistoryNotePageContact.View viewProxy) {
        super(context);
        mViewProxy = viewProxy;
    }

    @Override
    public void start() {
        mBuild21CameraHasPermission = false;
        mHasCheckAppUpdate = false;
    }

    @Override
    public void destroy() {
        mCheckListeners.clear();
    }

    @Override
    public void onPageStart() {

    }

    @Override
    public void onPagePause() {

    }

    @Override
    public void onPageResume() {
        PermissionCheckState checkState = checkPermissionState();
        Logger.d("---->>HomePermissionPresenter onResume checkPermissionState:" + checkState.checkState);
        // The permission UI is driven only when the view reports no fragment back handler.
        // Otherwise only the update check runs, and only for codes 0 and 2.
        if (mViewProxy.getFragmentBackHandler() == null) {
            if (checkState.checkState == P_RESULT_0) {
                if (!mHasCheckAppUpdate) {
                    mHasCheckAppUpdate = true;
                    checkUpdate();
                }
            } else if (checkState.checkState == P_RESULT_2) {

                // For code 2 nothing is missing at system level, so tapping only dismisses the
                // tips, turns all three user switches on and records that the home check finished.
                mViewProxy.showPermissionTipsFragment(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewProxy.dismissPermissionTipsFragment();
                        FastStorePrefUtils.saveUserSDPermSwitch(true);
                        FastStorePrefUtils.saveUserCameraPermSwitch(true);
                        FastStorePrefUtils.saveUserRecordPermSwitch(true);
                        FastStorePrefUtils.saveHomePermissionCheckFinish();
                    }
                });

            } else if (checkState.checkState == P_RESULT_1 || checkState.checkState == P_RESULT_3) {
                // Code 1 after the home check has finished returns here, which also skips the
                // listener notification at the end of this method. Code 3 always continues.
                if (FastStorePrefUtils.isHomePermissionCheckFinish() && checkState.checkState == P_RESULT_1) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    // On API 23+, the requesting branch below is used until a tips tap has set
                    // mFirstCheckPermission. After that, if any missing permission reports a false
                    // rationale flag, the tips only save the switches and no system dialog is
                    // requested.
                    if (needSetPermissionTips() && mFirstCheckPermission) {
                        mViewProxy.showPermissionTipsFragment(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mFirstCheckPermission = true;
                                mViewProxy.dismissPermissionTipsFragment();
                                FastStorePrefUtils.saveUserSDPermSwitch(true);
                                FastStorePrefUtils.saveUserCameraPermSwitch(true);
                                FastStorePrefUtils.saveUserRecordPermSwitch(true);
                                FastStorePrefUtils.saveHomePermissionCheckFinish();
                            }
                        });
                    } else {
                        mViewProxy.showPermissionTipsFragment(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mFirstCheckPermission = true;
                                mViewProxy.dismissPermissionTipsFragment();
                                FastStorePrefUtils.saveUserSDPermSwitch(true);
                                FastStorePrefUtils.saveUserCameraPermSwitch(true);
                                FastStorePrefUtils.saveUserRecordPermSwitch(true);
                                FastStorePrefUtils.saveHomePermissionCheckFinish();
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // Requests exactly the permissions found missing at resume
                                    // time, in the order camera, read storage, write storage,
                                    // record audio. REQUEST_CODE_PERMISSION lets
                                    // onRequestPermissionsResult recognise the answer.
                                    String[] requestPermissionList = new String[checkState.needPermissionList.size()];
                                    checkState.needPermissionList.toArray(requestPermissionList);
                                    ((FragmentActivity) mContext).requestPermissions(requestPermissionList, REQUEST_CODE_PERMISSION);
                                }
                            }
                        });
                    }
                } else {
                    // Below API 23 there is no runtime request, so the tap only records the
                    // switches and the finished check.
                    mViewProxy.showPermissionTipsFragment(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mFirstCheckPermission = true;
                            mViewProxy.dismissPermissionTipsFragment();
                            FastStorePrefUtils.saveUserSDPermSwitch(true);
                            FastStorePrefUtils.saveUserCameraPermSwitch(true);
                            FastStorePrefUtils.saveUserRecordPermSwitch(true);
                            FastStorePrefUtils.saveHomePermissionCheckFinish();
                        }
                    });
                }
            }
        } else {
            if (checkState.checkState == P_RESULT_0 || checkState.checkState == P_RESULT_2) {
                if (!mHasCheckAppUpdate) {
                    mHasCheckAppUpdate = true;
                    checkUpdate();
                }
            }
        }

        // Listeners get the code and the missing-permission list from this resume's check.
        for (PermissionCheckListener listener : mCheckListeners) {
            listener.onPermissionResult(checkState.checkState, checkState.needPermissionList);
        }
    }

    @Override
    public void onPageStop() {

    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Other request codes are ignored. The state is re-checked instead of being read from
        // grantResults, so the user switches count as well.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            PermissionCheckState checkState = checkPermissionState();
            if (checkState.checkState == P_RESULT_0 || checkState.checkState == P_RESULT_2) {
                // Local AR resources are initialised only when no system permission is missing and
                // they are not already ready.
                if (!ArResourceInit.getInstance().checkArResReady()) {
                    ArResourceInit.getInstance().initArLocalSdResource(mContext);
                }
            }
            Logger.d("---->>HomePermissionPresenter onRequestPermissionsResult checkPermissionState:" + checkState.checkState);

            // Listeners get the fresh code and whatever is still missing, which may be an empty
            // list.
            for (PermissionCheckListener listener : mCheckListeners) {
                listener.onRejectPermission(checkState.checkState, checkState.needPermissionList);
            }
        }
    }

    /**
     * Combines the missing system-permission list with the user switch state into a code. Example:
     * write storage missing with switches on gives 1; nothing missing with switches off gives 2.
     */
    private PermissionCheckState checkPermissionState() {
        boolean checkUserPermissionState = PermissionCheckUtil.checkUserPermSwitchState();
        List<String> needPermissionList = checkSysPermission();

        PermissionCheckState permissionCheckState = new PermissionCheckState();
        permissionCheckState.needPermissionList = needPermissionList;
        if (needPermissionList.isEmpty()) {
            if (!checkUserPermissionState) {
                permissionCheckState.checkState = P_RESULT_2;
            } else {
                permissionCheckState.checkState = P_RESULT_0;
            }
        } else {
            if (!checkUserPermissionState) {
                permissionCheckState.checkState = P_RESULT_3;
            } else {
                permissionCheckState.checkState = P_RESULT_1;
            }
        }

        return permissionCheckState;
    }

    private List<String> checkSysPermission() {
        List<String> requestPermissionList = new ArrayList<>();

        // API 23+ relies on runtime grants, and each missing permission is added in a fixed order.
        if (Build.VERSION.SDK_INT >= 23) {
            boolean cameraPermission = hasPermission(Manifest.permission.CAMERA);
            boolean storageReadPermission = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            boolean storageWritePermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean recordPermission = hasPermission(Manifest.permission.RECORD_AUDIO);

            if (!cameraPermission) {
                requestPermissionList.add(Manifest.permission.CAMERA);
            }

            if (!storageReadPermission) {
                requestPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (!storageWritePermission) {
                requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!recordPermission) {
                requestPermissionList.add(Manifest.permission.RECORD_AUDIO);
            }

        } else {
            // below API 23 the camera is probed directly, once until it succeeds
            if (!mBuild21CameraHasPermission) {
                // Once the probe succeeds the value stays true, so later calls skip probing and
                // return an empty list until start() resets it.
                mBuild21CameraHasPermission = Permission5Checker.isCameraCanUse();
                if (!mBuild21CameraHasPermission) {
                    requestPermissionList.add(Manifest.permission.CAMERA);
                }
            }
        }

        return requestPermissionList;
    }

    private boolean hasPermission(String permissionType){
        return ActivityCompat.checkSelfPermission(mContext, permissionType) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true if any missing permission among the four has a false rationale flag; a granted
     * permission is not counted. Android also reports false before
     * the first request and after "don't ask again". mContext must be a FragmentActivity.
     */
    public boolean needSetPermissionTips() {

        boolean cameraTips = hasPermission(Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) mContext, Manifest.permission.CAMERA);
        boolean storageReadTips = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean storageWriteTips = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean recordTips = hasPermission(Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale((FragmentActivity) mContext, Manifest.permission.RECORD_AUDIO);

        Logger.i("---->>>needSetPermissionTips camera:" + cameraTips + " readSd:" + storageReadTips +
                " writeSd:" + storageWriteTips + " record:" + recordTips);
        if (!cameraTips || !storageReadTips || !storageWriteTips || !recordTips) {
            return true;
        }
        return false;
    }

    private void checkUpdate() {
        // Sets the channel and current version name on the shared update instance before the
        // silent check. If the package lookup fails, the check still runs with whatever version
        // name was already set.
        BaiduUpdate baiduUpdate = BaiduUpdate.getInstance(mContext);
        baiduUpdate.UPDATE_CHANNEL_CODE = BaiduChannel.getChannel(mContext.getApplicationContext());
        try {
            String packageName = mContext.getApplicationContext().getPackageName();
            String versionName = mContext.getApplicationContext().getPackageManager()
                    .getPackageInfo(packageName, 0).versionName;

            baiduUpdate.CURRENT_VERSION_NAME = versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        baiduUpdate.manualSilentCheckUpdate();
    }

    public void registerPermissionCheckListener(PermissionCheckListener permissionCheckListener) {
        // Null listeners are ignored, and a listener added twice is notified twice.
        if (permissionCheckListener != null) {
            synchronized (mCheckListeners) {
                mCheckListeners.add(permissionCheckListener);
            }
        }
    }

    public void unregisterPermissionCheckListener(PermissionCheckListener permissionCheckListener) {
        if (permissionCheckListener != null) {
            synchronized (mCheckListeners) {
                mCheckListeners.remove(permissionCheckListener);
            }
        }
    }

    /**
     * Result of one permission check: the 0-3 code and the permissions still missing at system
     * level.
     */
    static class PermissionCheckState {
        int checkState;
        List<String> needPermissionList;
    }

    /**
     * onPermissionResult follows resume checks; onRejectPermission follows the answer to a
     * permission request.
     */
    public interface PermissionCheckListener {

        void onPermissionResult(int result, List<String> rejectPermissionList);

        void onRejectPermission(int result, List<String> rejectPermissionList);
    }

}
