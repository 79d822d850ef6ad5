/*
 * Works out whether the preview page can use the camera and storage by combining a user-level
 * switch from PermissionCheckUtil with the system grants, and reports the result to registered
 * listeners. The check runs on each page resume and on each PermissionCheckEvent, where listeners
 * get onPermissionResult. It also runs after a permission request answered with
 * REQUEST_CODE_PERMISSION, where they get onRejectPermission. start registers with the EventBus,
 * and destroy unregisters and drops every listener.
 */
package com.baidu.eduai.faststore.preview.presenter;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.permission.Permission5Checker;
import com.baidu.eduai.faststore.preview.PreviewPageContract;
import com.baidu.eduai.faststore.utils.PermissionCheckUtil;
import com.baidu.eduai.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拍照预览页权限处理
 */
public class PermissionPresenter extends PreviewPageContract.PreviewOperationPresenter {

    /**
     * Values 2 and 3 mean the user switch is off, and the odd values mean at least one system
     * permission is missing.
     */
    public static final int P_RESULT_0 = 0;//用户打开权限开关&系统权限ok
    public static final int P_RESULT_1 = 1;//用户打开权限开关&系统权限为null
    public static final int P_RESULT_2 = 2;//用户关闭权限开关&系统权限ok
    public static final int P_RESULT_3 = 3;//用户关闭权限开关&系统权限为null

    public static final int REQUEST_CODE_PERMISSION = 1;

    private PreviewPageContract.View mViewProxy;
    /**
     * On devices before Android M, a successful camera probe is remembered so later checks skip
     * it. start resets it so each start probes again.
     */
    private boolean mBuild21CameraHasPermission = false;
    private List<PermissionCheckListener> mCheckListeners = new ArrayList<>();

    public PermissionPresenter(Context context, PreviewPageContract.View viewProxy) {
        super(context);
        mViewProxy = viewProxy;
    }

    @Override
    public void start() {
        mBuild21CameraHasPermission = false;
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        mCheckListeners.clear();
    }

    @Override
    protected void onPageStart() {

    }

    @Override
    protected void onPagePause() {

    }

    @Override
    protected void onPageResume() {
        PermissionCheckState checkPermissionState = checkPermissionState();
        Logger.d("---->>PermissionPresenter onResume checkPermissionState:" + checkPermissionState.checkState);
        for (PermissionCheckListener listener : mCheckListeners) {
            listener.onPermissionResult(checkPermissionState.checkState, checkPermissionState.needPermissionList);
        }
    }

    @Override
    protected void onPageStop() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the reply to this presenter's own request code triggers a new check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            PermissionCheckState checkPermissionState = checkPermissionState();
            Logger.d("---->>PermissionPresenter onRequestPermissionsResult checkPermissionState:" + checkPermissionState.checkState);
            for (PermissionCheckListener listener : mCheckListeners) {
                // The same state is delivered through onRejectPermission, so listeners can tell a
                // reply to the permission dialog from a routine check.
                listener.onRejectPermission(checkPermissionState.checkState, checkPermissionState.needPermissionList);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckEvent(Event.PermissionCheckEvent event) {
        PermissionCheckState checkPermissionState = checkPermissionState();
        Logger.d("---->>onCheckEvent checkPermissionState:" + checkPermissionState.checkState);
        for (PermissionCheckListener listener : mCheckListeners) {
            listener.onPermissionResult(checkPermissionState.checkState, checkPermissionState.needPermissionList);
        }
    }

    private PermissionCheckState checkPermissionState() {
        boolean userSwitch = PermissionCheckUtil.checkUserPermSwitchState();
        List<String> requestPermissionList = checkSysPermission();
        PermissionCheckState state = new PermissionCheckState();
        state.needPermissionList = requestPermissionList;
        // The state comes from two yes/no inputs: nothing missing gives 0 or 2, anything missing
        // gives 1 or 3, and the user switch chooses between each pair.
        if (requestPermissionList.isEmpty()) {
            if (!userSwitch) {
                state.checkState = P_RESULT_2;
            } else {
                state.checkState = P_RESULT_0;
            }
        } else {
            if (!userSwitch) {
                state.checkState = P_RESULT_3;
            } else {
                state.checkState = P_RESULT_1;
            }
        }
        return state;
    }

    private List<String> checkSysPermission() {
        ArrayList<String> requestPermissionList = new ArrayList<>();
        // From Android M on, missing runtime permissions are listed in the fixed order camera,
        // read, write. For example, with storage denied and the switch on, the list is [READ,
        // WRITE] and the state is 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final boolean hasCameraPermission = hasPermission(Manifest.permission.CAMERA);
            final boolean hasReadSdPermission = hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            final boolean hasWriteSdPermission = hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!hasCameraPermission) {
                requestPermissionList.add(Manifest.permission.CAMERA);
            }
            if (!hasReadSdPermission) {
                requestPermissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (!hasWriteSdPermission) {
                requestPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            // Before M only the camera is considered, judged by Permission5Checker; storage never
            // appears in the list on those devices.
            if (!mBuild21CameraHasPermission) {
                mBuild21CameraHasPermission = Permission5Checker.isCameraCanUse();
                if (!mBuild21CameraHasPermission) {
                    requestPermissionList.add(Manifest.permission.CAMERA);
                }
            }
        }
        return requestPermissionList;
    }

    private boolean hasPermission(String permission) {
        return ActivityCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void registerPermissionCheckListener(PermissionCheckListener listener) {
        // A null listener is ignored and duplicates are not filtered out, so a listener registered
        // twice is notified twice.
        if (listener != null) {
            synchronized (mCheckListeners) {
                mCheckListeners.add(listener);
            }
        }
    }

    public void unregisterPermissionCheckListener(PermissionCheckListener listener) {
        if (listener != null) {
            synchronized (mCheckListeners) {
                mCheckListeners.remove(listener);
            }
        }
    }

    public interface PermissionCheckListener {
        void onPermissionResult(int state, List<String> permissionList);
        void onRejectPermission(int state, List<String> permissionList);
    }

    /**
     * Holds one check's result code together with the permissions still missing, which is empty
     * when all are granted.
     */
    static class PermissionCheckState {
        int checkState;
        List<String> needPermissionList;
    }
}
