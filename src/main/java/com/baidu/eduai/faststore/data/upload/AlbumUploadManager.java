/*
 * Keeps one shared registry of album upload tasks. It records which task runs which list of items,
 * which caller callback belongs to each task, and which tasks failed or stopped so that a later
 * start can resume them. startUpload first checks whether an item is already in a running task. If
 * not, it looks for a failed task holding the item, copies that task's server ids onto the new
 * items and restarts it; otherwise it starts a fresh task. Items match through
 * AlbumUploadInfo.equals, and every task reports back through one DefaultCallback that funnels
 * into handlerCallback.
 */
package com.baidu.eduai.faststore.data.upload;

import com.baidu.eduai.faststore.data.IDataStateCallback;
import com.baidu.eduai.faststore.home.model.UploadAlbumAssembleRspInfo;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumUploadManager {

    //开始状态
    private static final int STATE_STARTED = 0;
    //上传成功
    private static final int STATE_SUCCESS = 1;
    //上传失败
    private static final int STATE_FAILED = 2;
    //唤醒停止
    private static final int STATE_STOP = 3;
    //结束状态
    private static final int STATE_FINISHED = 4;

    /**
     * Holds the caller callback for each task. An entry leaves only on a finished report, or when
     * stopUpload finds no task for a key.
     */
    private final ConcurrentHashMap<AlbumUploadTaskInfo, IDataStateCallback<UploadAlbumAssembleRspInfo>> mUploadCallbackMap;
    private final ConcurrentHashMap<AlbumUploadTaskInfo, AlbumUploadTask> mRunningTaskMap;
    /**
     * Holds task infos whose task reported failure or stop; startUpload searches them to resume
     * uploads with their earlier ids. A task in this list stays in mRunningTaskMap until it
     * reports finished.
     */
    private final List<AlbumUploadTaskInfo> mFailedTaskInfoList;

    /**
     * volatile lets the double-checked locking in getManager publish a fully built manager.
     */
    private static volatile AlbumUploadManager sInstance;
    private DefaultCallback mDefaultCallback;

    private AlbumUploadManager() {
        mUploadCallbackMap = new ConcurrentHashMap<>();
        mRunningTaskMap = new ConcurrentHashMap<>();
        mFailedTaskInfoList = new ArrayList<>();
        mDefaultCallback = new DefaultCallback();
    }

    public static AlbumUploadManager getManager() {
        if (sInstance == null) {
            synchronized (AlbumUploadManager.class) {
                if (sInstance == null) {
                    sInstance = new AlbumUploadManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * If the item already belongs to a running task, this method returns without doing anything,
     * and the passed callback is not registered.
     */
    public void startUpload(AlbumUploadInfo uploadInfo, IDataStateCallback<UploadAlbumAssembleRspInfo> callback) {
        AlbumUploadTaskInfo runTaskInfo = findExecTaskInfo(new ArrayList<>(mRunningTaskMap.keySet()), uploadInfo);
        if (runTaskInfo == null) {
            AlbumUploadTaskInfo taskInfo;
            int hasTaskIndex = -1;
            // Only the first failed task holding an equal item is used. The earlier spaceId,
            // albumId and imageId are copied onto the new object before it replaces the old entry,
            // so the retry keeps the ids already assigned.
            for (int i = 0; i < mFailedTaskInfoList.size(); i++) {
                if (mFailedTaskInfoList.get(i).uploadList != null && !mFailedTaskInfoList.get(i).uploadList.isEmpty()) {
                    int searchIndex = mFailedTaskInfoList.get(i).uploadList.indexOf(uploadInfo);
                    if (searchIndex != -1) {
                        AlbumUploadInfo oldUploadInfo = mFailedTaskInfoList.get(i).uploadList.get(searchIndex);
                        uploadInfo.spaceId = oldUploadInfo.spaceId;
                        uploadInfo.albumId = oldUploadInfo.albumId;
                        uploadInfo.imageId = oldUploadInfo.imageId;
                        mFailedTaskInfoList.get(i).uploadList.set(searchIndex, uploadInfo);
                        hasTaskIndex = i;
                        break;
                    }
                }
            }
            // The resumed task leaves the failed list before it runs. A new failure then adds it
            // back once instead of leaving two copies.
            if (hasTaskIndex != -1) {
                taskInfo = mFailedTaskInfoList.get(hasTaskIndex);
                mFailedTaskInfoList.remove(taskInfo);
            } else {
                taskInfo = new AlbumUploadTaskInfo();
                taskInfo.uploadList = new ArrayList<>();
                taskInfo.uploadList.add(uploadInfo);
            }
            // The callback and the task are registered before execute, so any event the task
            // reports can find them in the maps.
            mUploadCallbackMap.put(taskInfo, callback);
            AlbumUploadTask task = AlbumUploadTaskFactory.makeAlbumUploadTask(taskInfo);
            task.setUploadCallback(mDefaultCallback);
            mRunningTaskMap.put(taskInfo, task);
            task.execute();
        }
    }

    /**
     * Unlike the single-item version, a list that shares any item with a running task stops that
     * task instead of starting a new one. In that case the passed callback is dropped.
     */
    public void startUpload(List<AlbumUploadInfo> uploadList, IDataStateCallback<UploadAlbumAssembleRspInfo> callback) {
        AlbumUploadTaskInfo runTaskInfo = findExecTaskInfo(new ArrayList<>(mRunningTaskMap.keySet()), uploadList);
        if (runTaskInfo == null) {
            AlbumUploadTaskInfo taskInfo;
            int hasTaskIndex = -1;
            for (int i = 0; i < mFailedTaskInfoList.size(); i++) {
                // The loop does not break. Ids are copied from every overlapping failed task, but
                // only the last match is resumed, and every match leaves the failed list.
                if (mFailedTaskInfoList.get(i).uploadList != null && hasMatchUploadList(mFailedTaskInfoList.get(i).uploadList, uploadList)) {
                    hasTaskIndex = i;
                    for (AlbumUploadInfo oldUploadInfo : mFailedTaskInfoList.get(i).uploadList) {
                        // Items in the new list that match an old item take the old ids; items
                        // found only in the new list keep theirs.
                        int searchIndex = uploadList.indexOf(oldUploadInfo);
                        if (searchIndex != -1) {
                            AlbumUploadInfo uploadInfo = uploadList.get(searchIndex);
                            uploadInfo.spaceId = oldUploadInfo.spaceId;
                            uploadInfo.albumId = oldUploadInfo.albumId;
                            uploadInfo.imageId = oldUploadInfo.imageId;
                        }
                    }
                }
            }
            // Example: with a failed list [A, B, C] where A and C overlap the new list,
            // hasTaskIndex ends at 2. C is resumed with the new list and removed, then the
            // backward loop keeps B and removes A. Walking backwards stops index removal from
            // skipping entries.
            if (hasTaskIndex != -1) {
                taskInfo = mFailedTaskInfoList.get(hasTaskIndex);
                taskInfo.uploadList = uploadList;
                mFailedTaskInfoList.remove(taskInfo);
                for (int i = mFailedTaskInfoList.size() - 1; i >= 0; i--) {
                    if (hasMatchUploadList(mFailedTaskInfoList.get(i).uploadList, uploadList)) {
                        mFailedTaskInfoList.remove(i);
                    }
                }
            } else {
                taskInfo = new AlbumUploadTaskInfo();
                taskInfo.uploadList = uploadList;
            }
            mUploadCallbackMap.put(taskInfo, callback);
            AlbumUploadTask task = AlbumUploadTaskFactory.makeAlbumUploadTask(taskInfo);
            task.setUploadCallback(mDefaultCallback);
            mRunningTaskMap.put(taskInfo, task);
            task.execute();
        } else {
            AlbumUploadTask runTask = mRunningTaskMap.get(runTaskInfo);
            if (runTask != null) {
                runTask.stop();
            }
        }
    }

    /**
     * The key set is copied into a list before the search. If the map holds no task for the key
     * found, both entries are cleared. Otherwise stop is requested from the task, and cleanup
     * waits for its finished report.
     */
    public void stopUpload(AlbumUploadInfo uploadInfo) {
        List<AlbumUploadTaskInfo> runningTaskList = new ArrayList<>(mRunningTaskMap.keySet());
        AlbumUploadTaskInfo taskInfo = findExecTaskInfo(runningTaskList, uploadInfo);
        if (taskInfo != null) {
            AlbumUploadTask task = mRunningTaskMap.get(taskInfo);
            if (task != null) {
                task.stop();
            } else {
                mUploadCallbackMap.remove(taskInfo);
                mRunningTaskMap.remove(taskInfo);
            }
        }
    }

    /**
     * Works like the single-item stop, except that the task found is the first running one sharing
     * any item with the list.
     */
    public void stopUpload(List<AlbumUploadInfo> uploadList) {
        List<AlbumUploadTaskInfo> runningTaskList = new ArrayList<>(mRunningTaskMap.keySet());
        AlbumUploadTaskInfo taskInfo = findExecTaskInfo(runningTaskList, uploadList);
        if (taskInfo != null) {
            AlbumUploadTask task = mRunningTaskMap.get(taskInfo);
            if (task != null) {
                task.stop();
            } else {
                mUploadCallbackMap.remove(taskInfo);
                mRunningTaskMap.remove(taskInfo);
            }
        }
    }

    /**
     * Returns the first task whose list contains an item equal to uploadInfo, or null. Tasks with
     * a null or empty list are skipped.
     */
    private AlbumUploadTaskInfo findExecTaskInfo(List<AlbumUploadTaskInfo> taskList, AlbumUploadInfo uploadInfo) {
        int hasTaskIndex = -1;
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).uploadList != null && !taskList.get(i).uploadList.isEmpty()) {
                int searchIndex = taskList.get(i).uploadList.indexOf(uploadInfo);
                if (searchIndex != -1) {
                    hasTaskIndex = i;
                    break;
                }
            }
        }
        return hasTaskIndex == -1 ? null : taskList.get(hasTaskIndex);
    }

    /**
     * Returns the first task sharing at least one item with uploadList. The labeled break leaves
     * both loops on the first hit.
     */
    private AlbumUploadTaskInfo findExecTaskInfo(List<AlbumUploadTaskInfo> taskList, List<AlbumUploadInfo> uploadList) {
        int hasTaskIndex = -1;
        outer:
        for (int i = 0; i < taskList.size(); i++) {
            if (taskList.get(i).uploadList != null) {
                for (AlbumUploadInfo oldUploadInfo : taskList.get(i).uploadList) {
                    int searchIndex = uploadList.indexOf(oldUploadInfo);
                    if (searchIndex != -1) {
                        hasTaskIndex = i;
                        break outer;
                    }
                }
            }
        }
        return hasTaskIndex == -1 ? null : taskList.get(hasTaskIndex);
    }

    /**
     * Returns true when any old item equals a new item. A null on either side gives false, and the
     * same list instance gives true even when empty. Otherwise an empty list gives false.
     */
    private boolean hasMatchUploadList(List<AlbumUploadInfo> oldUploadList, List<AlbumUploadInfo> newUploadList) {
        if (oldUploadList == null || newUploadList == null) {
            return false;
        }
        if (oldUploadList == newUploadList) {
            return true;
        }
        for (AlbumUploadInfo oldUploadInfo : oldUploadList) {
            int searchIndex = newUploadList.indexOf(oldUploadInfo);
            if (searchIndex != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * STARTED has no case and is only logged. Success only notifies. Failure and stop notify and
     * also queue the task for resumption. Finished drops the task from both maps, after which its
     * items no longer count as running.
     */
    private void handlerCallback(int state, AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo) {
        Logger.i("--->>>AlbumUploadManager###handlerCallback###state:" + state);
        IDataStateCallback<UploadAlbumAssembleRspInfo> callback = mUploadCallbackMap.get(taskInfo);
        switch (state) {
            case STATE_SUCCESS:
                if (callback != null) {
                    callback.onLoadedSuccess(rspInfo);
                }
                break;
            case STATE_FAILED:
                if (callback != null) {
                    callback.onLoadedFailed(rspInfo);
                }
                mFailedTaskInfoList.add(taskInfo);
                break;
            case STATE_STOP:
                if (callback != null) {
                    callback.onLoadedStop(rspInfo);
                }
                mFailedTaskInfoList.add(taskInfo);
                break;
            case STATE_FINISHED:
                mUploadCallbackMap.remove(taskInfo);
                mRunningTaskMap.remove(taskInfo);
                break;
            default:
                break;
        }
    }

    /**
     * One shared instance converts every task's events into the state codes that handlerCallback
     * switches on.
     */
    class DefaultCallback implements AlbumUploadTask.IAlbumUploadCallback {

        @Override
        public void onStarted(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo) {
            handlerCallback(STATE_STARTED, taskInfo, rspInfo);
        }

        @Override
        public void onSuccess(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo) {
            // The uploaded list is handed to the edit manager and its modified flag is cleared
            // before the caller is notified. The success handler therefore sees the updated edit
            // state.
            MarkPreviewEditManager.getEditManager().addAlbumInfos(taskInfo.uploadList);
            MarkPreviewEditManager.getEditManager().hasModify = false;
            handlerCallback(STATE_SUCCESS, taskInfo, rspInfo);
        }

        @Override
        public void onFailed(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo) {
            handlerCallback(STATE_FAILED, taskInfo, rspInfo);
        }

        @Override
        public void onStop(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo) {
            handlerCallback(STATE_STOP, taskInfo, rspInfo);
        }

        @Override
        public void onFinished(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo) {
            handlerCallback(STATE_FINISHED, taskInfo, rspInfo);
        }
    }
}
