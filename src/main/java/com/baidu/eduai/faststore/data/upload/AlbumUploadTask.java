/*
 * Runs one album upload as a chain of steps on a private HandlerThread, where each step posts the
 * next step's message to mUploadHandler and handleMessage dispatches it. The task's images are
 * split into a delete list and an upload list. Deletions run first, then an album is created if no
 * album id is known, then uploads run in parallel on a cached thread pool. Sorting follows when
 * more than one image was uploaded, and mounting to a space follows when no space is set or no
 * album id was found at start. End paths call onPostExecute, which reports finished, shuts the
 * pool and stops the thread; the success, failure and stop paths first report their result through
 * callCallback.
 */
package com.baidu.eduai.faststore.data.upload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.eduai.faststore.data.FastStoreDataRepository;
import com.baidu.eduai.faststore.data.ILoadDataCallback;
import com.baidu.eduai.faststore.home.model.AlbumInfo;
import com.baidu.eduai.faststore.home.model.MountAlbumRspInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumAssembleRspInfo;
import com.baidu.eduai.faststore.home.model.UploadAlbumRspInfo;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.logger.Logger;
import com.baidu.eduai.sdk.http.model.DataResponseInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description: 图片上传任务
 */
class AlbumUploadTask implements Handler.Callback {

    /**
     * Result codes understood only by callCallback; they differ from AlbumUploadTaskInfo's task
     * states, where STARTED is 1 rather than 0.
     */
    private static final int STATE_STARTED = 0;
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_FAILED = 2;
    private static final int STATE_STOP = 3;
    private static final int STATE_FINISHED = 4;

    /**
     * 上传相册步骤
     */
    private static final int STEP_INIT_UPLOAD_DATA = -2;
    /**
     * Step ids are sent as Message.what values to mUploadHandler, and handleMessage maps each one
     * to its step method. A full run goes init, delete, create, upload, sort, mount, but steps are
     * skipped according to the data.
     */
    private static final int STEP_DELETE_ALBUM_PIC = -1;
    private static final int STEP_CREATE_ALBUM = 0;
    private static final int STEP_UPLOAD_ALBUM = 1;
    private static final int STEP_SORT_ALBUM = 2;
    private static final int STEP_MOUNT_ALBUM = 3;

    /**
     * Shared with the caller through getExecTaskInfo and every callback; the steps write
     * taskState, albumId, spaceId and categoryId into it.
     */
    private AlbumUploadTaskInfo mTaskInfo;
    /**
     * Created empty and handed unchanged to every callback; nothing in this class writes to it
     * after construction.
     */
    private UploadAlbumAssembleRspInfo mRspInfo;
    private IAlbumUploadCallback mUploadCallback;
    /**
     * Both lists are created lazily in stepInitUploadData and cleared there on each run, so a
     * repeated execute does not keep entries from an earlier run.
     */
    private List<AlbumUploadInfo> mDeleteList;
    private List<AlbumUploadInfo> mUploadList;
    /**
     * Runs one upload request per image; it is recreated in stepUploadAlbum when a previous
     * onPostExecute has shut it down.
     */
    private ExecutorService mExecutor;
    /**
     * Lets only the first failed upload callback report failure; it is reset at the start of each
     * upload step.
     */
    private final AtomicBoolean mUploadFailReported = new AtomicBoolean(false);

    /**
     * Set by stop and cleared by execute; it is read between steps on the upload thread and
     * between queued uploads.
     */
    private boolean mHasStop = false;
    /**
     * True once an album id is known from the task or from any image; creating a new album does
     * not set it, which later selects the mount step.
     */
    private boolean mHasAlbum = false;

    /**
     * Handler and thread are created per run by startUploadThread and nulled by stopUploadThread.
     */
    protected Handler mUploadHandler;
    protected HandlerThread mUploadThread;

    public AlbumUploadTask(AlbumUploadTaskInfo taskInfo) {
        this.mTaskInfo = taskInfo;
        this.mRspInfo = new UploadAlbumAssembleRspInfo();
    }

    /**
     * Returns at once with null and ignores its arguments; the actual work starts when the upload
     * thread handles the init message.
     */
    protected String doInBackground(String... strings) {
        Logger.i("--->>>AlbumUploadTask###doInBackground");
        startUploadThread();
        mUploadHandler.sendEmptyMessage(STEP_INIT_UPLOAD_DATA);
        return null;
    }

    /**
     * Can run on the upload thread or on a thread that delivers a network callback, which is why
     * stopUploadThread skips the join on its own thread. FINISHED is reported after any success,
     * failure or stop report made just before.
     */
    protected void onPostExecute() {
        Logger.i("--->>>AlbumUploadTask###onPostExecute");
        callCallback(STATE_FINISHED);
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdown();
        }
        stopUploadThread();
    }

    /**
     * Clearing the stop flag lets a stopped task run again; each call creates a fresh
     * HandlerThread.
     */
    public void execute() {
        mHasStop = false;
        doInBackground();
    }

    /**
     * Runs on the upload thread. If stop was requested, the step is skipped and the task reports
     * stop and tears down instead. Unknown what values are ignored, and returning true marks the
     * message as handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Logger.i("--->>>AlbumUploadTask###handleMessage###what:" + msg.what + " HasStop:" + mHasStop);
        if (mHasStop) {
            callCallback(STATE_STOP);
            onPostExecute();
        } else {
            switch (msg.what) {
                case STEP_INIT_UPLOAD_DATA:
                    stepInitUploadData();
                    break;

                case STEP_DELETE_ALBUM_PIC:
                    stepDeleteAlbumPic();
                    break;

                case STEP_CREATE_ALBUM:
                    stepCreateAlbum();
                    break;

                case STEP_UPLOAD_ALBUM:
                    stepUploadAlbum();
                    break;

                case STEP_SORT_ALBUM:
                    stepSortAlbum();
                    break;

                case STEP_MOUNT_ALBUM:
                    stepMountAlbum();
                    break;
            }
        }

        return true;
    }

    private void stepInitUploadData() {
        Logger.i("--->>>AlbumUploadTask###stepInitUploadData");
        // An empty or null list ends the run without a STARTED or result report, only FINISHED.
        if (mTaskInfo.uploadList == null || mTaskInfo.uploadList.isEmpty()) {
            onPostExecute();
            return;
        }

        // Uses the task-info constant (value 1), not this class's STATE_STARTED.
        mTaskInfo.taskState = AlbumUploadTaskInfo.STATE_STARTED;
        callCallback(STATE_STARTED);
        mHasAlbum = !TextUtils.isEmpty(mTaskInfo.albumId);

        if (mDeleteList != null) {
            mDeleteList.clear();
        }

        if (mUploadList != null) {
            mUploadList.clear();
        }

        // Items whose operation state is neither -1 nor 0 (such as -2, already deleted) join
        // neither list but can still supply the album. The first item with an album id fills in
        // albumId, spaceId and categoryId when the task had none.
        for (AlbumUploadInfo uploadInfo : mTaskInfo.uploadList) {
            Logger.i("--->>>AlbumUploadTask###uploadInfo:id" + uploadInfo.spaceId + "albumId" + uploadInfo.albumId);
            // -1: image marked for deletion, 0: image to be uploaded
            if (uploadInfo.imageOperationState == -1) {
                if (mDeleteList == null) {
                    mDeleteList = new ArrayList<>();
                }
                mDeleteList.add(uploadInfo);
            } else if (uploadInfo.imageOperationState == 0) {
                if (mUploadList == null) {
                    mUploadList = new ArrayList<>();
                }
                mUploadList.add(uploadInfo);
            }

            if (!mHasAlbum && !TextUtils.isEmpty(uploadInfo.albumId)) {
                mTaskInfo.albumId = uploadInfo.albumId;
                mTaskInfo.spaceId = uploadInfo.spaceId;
                mTaskInfo.categoryId = uploadInfo.categoryId;
                mHasAlbum = true;
            }
        }

        // Deletions always go first. For example, with 2 deletions, 3 uploads and a known album,
        // the order is DELETE then UPLOAD; with 0 deletions, 3 uploads and no album, it is CREATE.
        // When both lists are empty, the run ends without a success report.
        if (mDeleteList != null && !mDeleteList.isEmpty()) {
            mUploadHandler.sendEmptyMessage(STEP_DELETE_ALBUM_PIC);
        } else if (mUploadList != null && !mUploadList.isEmpty()) {
            if (!mHasAlbum) {
                mUploadHandler.sendEmptyMessage(STEP_CREATE_ALBUM);
            } else {
                mUploadHandler.sendEmptyMessage(STEP_UPLOAD_ALBUM);
            }
        } else {
            onPostExecute();
        }
    }

    private void stepDeleteAlbumPic() {
        Logger.i("--->>>AlbumUploadTask###stepDeleteAlbumPic");
        // Deletes every marked image in one request, passing their ids joined by commas together
        // with the task's album and space.
        FastStoreDataRepository.getInstance().deleteSpaceContent(mTaskInfo.albumId, buildParamsImageId(mDeleteList),
                mTaskInfo.spaceId, new ILoadDataCallback<DataResponseInfo<Object>>() {

            @Override
            public void onLoadedSuccess(DataResponseInfo<Object> data) {
                // Marking items as -2 keeps a later run's init from putting them into the delete
                // list again; their ids are also dropped from the edit manager's pending
                // deletions.
                for (AlbumUploadInfo deleteInfo : mDeleteList) {
                    // -2: image deleted
                    deleteInfo.imageOperationState = -2;
                    MarkPreviewEditManager.getEditManager().removeDeleteId(deleteInfo.imageId);
                }

                // Chooses the next step by the same rule as init once deletion is done; a run with
                // deletions only ends in success here.
                if (mUploadList == null || mUploadList.isEmpty()) {
                    callCallback(STATE_SUCCESS);
                    onPostExecute();
                } else if (!mHasAlbum) {
                    mUploadHandler.sendEmptyMessage(STEP_CREATE_ALBUM);
                } else {
                    mUploadHandler.sendEmptyMessage(STEP_UPLOAD_ALBUM);
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<Object> data) {
                Logger.i("--->>>AlbumUploadTask###stepDeleteAlbumPic###onLoadedFailed");
                callCallback(STATE_FAILED);
                onPostExecute();
            }
        });
    }

    /**
     * Joins the image ids with commas and no trailing separator, so "a","b","c" gives "a,b,c", an
     * empty list gives "", and a null id is appended as the text "null".
     */
    private String buildParamsImageId(List<AlbumUploadInfo> list) {
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            sb.append(list.get(i).imageId);
            if (i < size - 1) {
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * Reached only when no album id was found; the new album_id is stored in both the edit manager
     * and the task info so that every upload targets it.
     */
    private void stepCreateAlbum() {
        Logger.i("--->>>AlbumUploadTask###stepCreateAlbum");
        FastStoreDataRepository.getInstance().albumCreate(new ILoadDataCallback<DataResponseInfo<AlbumInfo>>() {

            @Override
            public void onLoadedSuccess(DataResponseInfo<AlbumInfo> data) {
                MarkPreviewEditManager.getEditManager().albumId = data.data.album_id;
                mTaskInfo.albumId = data.data.album_id;
                mUploadHandler.sendEmptyMessage(STEP_UPLOAD_ALBUM);
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<AlbumInfo> data) {
                Logger.i("--->>>AlbumUploadTask###albumCreate###onLoadedFailed");
                callCallback(STATE_FAILED);
                onPostExecute();
            }
        });
    }

    private void stepUploadAlbum() {
        Logger.i("--->>>AlbumUploadTask###stepUploadAlbum");
        // A pool shut down by an earlier onPostExecute cannot take new work, so a new one is made.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newCachedThreadPool();
        }

        mUploadFailReported.set(false);
        // All states are reset before any runnable is queued, so checkUploadAlbumState sees every
        // item as pending until its own callback arrives, even if an item reached 1 in an earlier
        // run.
        for (AlbumUploadInfo info : mUploadList) {
            info.uploadState = 0;
        }

        for (final AlbumUploadInfo uploadInfo : mUploadList) {
            // Stopping only halts further queueing; uploads already handed to the pool keep
            // running, and their callbacks still report.
            if (mHasStop) {
                callCallback(STATE_STOP);
                onPostExecute();
                break;
            }

            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // upload state: 0 uploading, 1 success, 2 failed
                    uploadInfo.uploadState = 0;
                    ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>> callback =
                            new ILoadDataCallback<DataResponseInfo<UploadAlbumRspInfo>>() {

                        @Override
                        public void onLoadedSuccess(DataResponseInfo<UploadAlbumRspInfo> data) {
                            // Storing the returned imageId makes a later run send an update for
                            // this item instead of adding it again.
                            MarkPreviewEditManager.getEditManager().albumId = data.data.albumId;
                            uploadInfo.imageId = data.data.imageId;
                            uploadInfo.albumId = data.data.albumId;
                            uploadInfo.spaceId = data.data.spaceId;
                            uploadInfo.uploadState = 1;

                            // Only a callback that finds every item at 1 moves on. With 3 images,
                            // the third success sees [1,1,1] and proceeds, while earlier ones see
                            // 0 and return.
                            if (checkUploadAlbumState() == 1) {
                                // More than one image goes to sorting. A single image goes to
                                // mounting when the task has no space id, the space id is "0", or
                                // no album was known at start; otherwise the run succeeds here.
                                if (mUploadList.size() > 1) {
                                    MarkPreviewEditManager.getEditManager().spaceName = uploadInfo.spaceName;
                                    MarkPreviewEditManager.getEditManager().spaceId = uploadInfo.spaceId;
                                    mUploadHandler.sendEmptyMessage(STEP_SORT_ALBUM);
                                } else if (TextUtils.isEmpty(mTaskInfo.spaceId) || "0".equals(mTaskInfo.spaceId)
                                        || !mHasAlbum) {
                                    mUploadHandler.sendEmptyMessage(STEP_MOUNT_ALBUM);
                                } else {
                                    MarkPreviewEditManager.getEditManager().spaceName = uploadInfo.spaceName;
                                    MarkPreviewEditManager.getEditManager().spaceId = uploadInfo.spaceId;
                                    callCallback(STATE_SUCCESS);
                                    onPostExecute();
                                }
                            }
                        }

                        @Override
                        public void onLoadedFailed(DataResponseInfo<UploadAlbumRspInfo> data) {
                            uploadInfo.uploadState = 2;
                            Logger.i("--->>>AlbumUploadTask###stepUploadAlbum###onLoadedFailed");
                            // Once any item is 2, every later check returns 2, so compareAndSet
                            // limits the report to the first failure. Successes arriving after a
                            // failure also see 2 and do nothing.
                            if (checkUploadAlbumState() == 2 && mUploadFailReported.compareAndSet(false, true)) {
                                callCallback(STATE_FAILED);
                                onPostExecute();
                            }
                        }
                    };
                    // Each runnable overwrites the task's spaceId with its own item's value, so
                    // the last one to run decides it.
                    mTaskInfo.spaceId = uploadInfo.spaceId;
                    // A new image is added from its source path, or from in-memory data when no
                    // path is set. With neither, no request is sent and the item's state stays at
                    // 0.
                    if (TextUtils.isEmpty(uploadInfo.imageId)) {
                        if (!TextUtils.isEmpty(uploadInfo.imageInfoFd.getSourcePath())) {
                            FastStoreDataRepository.getInstance().addAlbumFile(uploadInfo.imageInfoFd.getSourcePath(), uploadInfo.ext,
                                    mTaskInfo.albumId, uploadInfo.spaceId, callback);
                        } else if (uploadInfo.imageInfoFd.getData() != null) {
                            FastStoreDataRepository.getInstance().addAlbumFile(uploadInfo.imageInfoFd.getData(), uploadInfo.ext,
                                    mTaskInfo.albumId, uploadInfo.spaceId, callback);
                        }
                    } else {
                        // An image that already has a server id is updated in place rather than
                        // uploaded again.
                        FastStoreDataRepository.getInstance().updateAlbumFile(uploadInfo.ext, mTaskInfo.albumId,
                                uploadInfo.imageId, uploadInfo.spaceId, callback);
                    }
                }
            });
        }
    }

    /**
     * Returns 2 at the first failed item, otherwise 0 if any item is still pending, otherwise 1.
     * For example, [1,0,2] gives 2, [1,0,1] gives 0, and an empty list gives 1.
     */
    private int checkUploadAlbumState() {
        int state = 1;
        for (AlbumUploadInfo uploadInfo : mUploadList) {
            if (uploadInfo.uploadState == 2) {
                state = 2;
                break;
            } else if (uploadInfo.uploadState == 0) {
                state = 0;
            }
        }

        return state;
    }

    private void stepSortAlbum() {
        Logger.i("--->>>AlbumUploadTask###stepSortAlbum");
        // Sends the upload list's ids in list order as the album's order, then applies the same
        // mount-or-finish rule as the single-image path.
        FastStoreDataRepository.getInstance().albumSort(mTaskInfo.albumId, buildParamsImageId(mUploadList),
                new ILoadDataCallback<DataResponseInfo<Object>>() {

            @Override
            public void onLoadedSuccess(DataResponseInfo<Object> data) {
                if (TextUtils.isEmpty(mTaskInfo.spaceId) || "0".equals(mTaskInfo.spaceId) || !mHasAlbum) {
                    mUploadHandler.sendEmptyMessage(STEP_MOUNT_ALBUM);
                } else {
                    callCallback(STATE_SUCCESS);
                    onPostExecute();
                }
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<Object> data) {
                Logger.i("--->>>AlbumUploadTask###stepSortAlbum###onLoadedFailed");
                callCallback(STATE_FAILED);
                onPostExecute();
            }
        });
    }

    private void stepMountAlbum() {
        Logger.i("--->>>AlbumUploadTask###stepMountAlbum");
        // The task's spaceId is passed in two argument positions. On success, the returned
        // category (a number turned into text by + ""), space and album ids are written back to
        // the task and the edit manager.
        FastStoreDataRepository.getInstance().mountAlbumToSpace(mTaskInfo.albumId, mTaskInfo.spaceId,
                mTaskInfo.categoryId, buildParamsImageId(mUploadList), mTaskInfo.spaceId,
                new ILoadDataCallback<DataResponseInfo<MountAlbumRspInfo>>() {

            @Override
            public void onLoadedSuccess(DataResponseInfo<MountAlbumRspInfo> data) {
                Logger.i("--->>>AlbumUploadTask###stepMountAlbum###onLoadedSuccess");
                mTaskInfo.categoryId = data.data.categoryId + "";
                mTaskInfo.spaceId = data.data.spaceId;
                MarkPreviewEditManager.getEditManager().spaceId = data.data.spaceId;
                MarkPreviewEditManager.getEditManager().spaceName = data.data.spaceName;
                MarkPreviewEditManager.getEditManager().albumId = data.data.albumId;
                callCallback(STATE_SUCCESS);
                onPostExecute();
            }

            @Override
            public void onLoadedFailed(DataResponseInfo<MountAlbumRspInfo> data) {
                Logger.i("--->>>AlbumUploadTask###stepMountAlbum###onLoadedFailed");
                callCallback(STATE_FAILED);
                onPostExecute();
            }
        });
    }

    /**
     * The handler is bound to the new thread's looper with this object as its callback, so every
     * step message runs in handleMessage on that thread.
     */
    private void startUploadThread() {
        mUploadThread = new HandlerThread("AlbumUploadTask");
        mUploadThread.start();
        mUploadHandler = new Handler(mUploadThread.getLooper(), this);
    }

    private void stopUploadThread() {
        if (mUploadHandler != null) {
            // quitSafely lets messages already due be handled before the looper stops. If the join
            // is interrupted, the fields are left set.
            mUploadThread.quitSafely();
            try {
                // a thread cannot wait for itself to end
                if (Thread.currentThread() != mUploadThread) {
                    mUploadThread.join();
                }
                mUploadThread = null;
                mUploadHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cooperative only: the flag takes effect when the next message is handled or the next upload
     * is queued, and a failure reported after it becomes onStop.
     */
    public void stop() {
        mHasStop = true;
    }

    public AlbumUploadTaskInfo getExecTaskInfo() {
        return this.mTaskInfo;
    }

    public void setUploadCallback(IAlbumUploadCallback uploadCallback) {
        this.mUploadCallback = uploadCallback;
    }

    /**
     * Does nothing without a listener. FAILED is turned into onStop when stop was requested, so a
     * stop that cuts off a request is not shown as a failure.
     */
    private void callCallback(int state) {
        Logger.i("--->>>AlbumUploadTask###callCallback###state:" + state);
        if (mUploadCallback != null) {
            switch (state) {
                case STATE_STARTED:
                    mUploadCallback.onStarted(mTaskInfo, mRspInfo);
                    break;

                case STATE_SUCCESS:
                    mUploadCallback.onSuccess(mTaskInfo, mRspInfo);
                    break;

                case STATE_FAILED:
                    if (mHasStop) {
                        mUploadCallback.onStop(mTaskInfo, mRspInfo);
                    } else {
                        mUploadCallback.onFailed(mTaskInfo, mRspInfo);
                    }
                    break;

                case STATE_STOP:
                    mUploadCallback.onStop(mTaskInfo, mRspInfo);
                    break;

                case STATE_FINISHED:
                    mUploadCallback.onFinished(mTaskInfo, mRspInfo);
                    break;
            }
        }
    }

    interface IAlbumUploadCallback {
        void onStarted(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo);

        void onSuccess(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo);

        void onFailed(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo);

        void onStop(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo);

        void onFinished(AlbumUploadTaskInfo taskInfo, UploadAlbumAssembleRspInfo rspInfo);
    }
}
