/*
 * Keeps the images gathered on the preview page for one session: camera shots are written to a
 * per-session cache folder, album picks are kept by their path, and both feed a shared list and
 * count. start must run before any picture callback, because it creates the folders, the executor
 * and the EventBus subscription, and it queues a sweep of older session folders. Each shot is
 * copied on a worker thread while mLastImageFd tracks the newest image. replaceLastImageFd and
 * onCopyFinished, both under mLock, decide which side releases a replaced photo, so a photo is not
 * released while its copy still reads it. A finish-click event ends the session, and other
 * presenters read the state through CacheImageProxy.
 */
package com.baidu.eduai.faststore.preview.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.eduai.faststore.event.Event;
import com.baidu.eduai.faststore.preview.PreviewPageContract;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.logger.Logger;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拍照预览页拍摄+相册照片临时缓存逻辑
 */
public class CacheImagePresenter extends PreviewPageContract.PreviewOperationPresenter implements ArPreviewCameraPresenter.ICameraStateCallback {
    /**
     * 缓存目录对应时间距当前会话超过此时间就清理
     */
    private static final int CLEAR_CACHE_LIMIT = 2 * 60 * 60 * 1000;
    /**
     * The album picker must be launched with this request code, because onActivityResult handles
     * only results that carry it.
     */
    public static final int REQUEST_CODE_PREVIEW_ALBUM_SELECTED = 1000;
    private static final String CACHE_DIR_NAME = "cache_preview_image";

    /**
     * The field is static and every constructor overwrites it; ClearCacheTask reads it from a
     * worker thread.
     */
    private static String sDiskCacheDir;//缓存总目录
    private ExecutorService mExecutor;
    /**
     * Goes up by one for each accepted shot and by one for each picked album path, and is reset to
     * 0 on finish. It is counted before the copy runs, so it can be ahead of the list while copies
     * are pending or after one fails.
     */
    private volatile int mCacheCount = 0;
    private PreviewPageContract.View mViewProxy;
    private CacheImageProxy mSelfProxy;

    /**
     * A synchronized list, because worker threads add copied shots while the main thread adds
     * album paths and clears it.
     */
    private List<ImageInfoFd> mImageInfoFds;
    private volatile ImageInfoFd mLastImageFd;//上一张拍摄的本地临时图片
    /**
     * True while the photo in mLastImageFd is still being read by its copy task; while it is true,
     * replaceLastImageFd must not release that photo.
     */
    private boolean mLastImageCopying;//guarded by mLock
    private ReentrantLock mLock;

    private String mCurrentCacheDir;//每次会话拍摄缓存单独的目录
    private long mCurrentCacheDirTs;//缓存目录名字对应的缓存时间，方便清理

    /**
     * Set by the finish-click event and cleared on page resume. While it is set, new shots and
     * album picks are ignored and finished copies are not added to the list.
     */
    private volatile boolean mIsTakeFinishEndingState = false;


    public CacheImagePresenter(Context context, PreviewPageContract.View viewProxy) {
        super(context);
        mViewProxy = viewProxy;
        mImageInfoFds = Collections.synchronizedList(new ArrayList<ImageInfoFd>());
        mLock = new ReentrantLock();
        sDiskCacheDir = mContext.getExternalFilesDir("").getAbsolutePath() + File.separator + CACHE_DIR_NAME;
        mCurrentCacheDirTs = System.currentTimeMillis();
        // The folder name is the session start in decimal milliseconds, which ClearCacheTask
        // parses back with Long.valueOf to judge its age.
        mCurrentCacheDir = sDiskCacheDir + File.separator + mCurrentCacheDirTs;
    }

    @Override
    public void start() {
        File diskCacheDir = new File(sDiskCacheDir);
        if (!diskCacheDir.exists()) {
            boolean dirStatus = diskCacheDir.mkdirs();
            Logger.i("--->>>CacheImagePresenter###sDiskCacheDir:" + sDiskCacheDir + " dirStatus:" + dirStatus);
        }

        File currentCacheDir = new File(mCurrentCacheDir);
        if (!currentCacheDir.exists()) {
            boolean dirStatus = currentCacheDir.mkdirs();
            Logger.i("--->>>CacheImagePresenter###mCurrentCacheDir:" + mCurrentCacheDir + " dirStatus:" + dirStatus);
        }

        // The executor exists only from here on, so picture callbacks that arrive before start
        // have no executor to run their copy on.
        mExecutor = Executors.newCachedThreadPool();
        EventBus.getDefault().register(this);
        // The current session folder survives the sweep, because its timestamp difference is 0.
        mExecutor.execute(new ClearCacheTask());//先静默执行清理任务
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        // Only the most recent photo is still held. Earlier ones were released once they were
        // replaced and their copy had finished.
        if (mLastImageFd != null) {
            mLastImageFd.release();
        }
        if (mExecutor != null) {
            // shutdownNow drops queued copy tasks and interrupts running ones.
            mExecutor.shutdownNow();
        }
    }

    @Override
    protected void onPageResume() {
        super.onPageResume();
        // Resuming the page reopens the session after a finish click, so shots and picks are
        // accepted again.
        mIsTakeFinishEndingState = false;
    }

    @Override
    public void onFlashChanged(int flashState) {

    }

    @Override
    public void onTakePictureStarting() {

    }

    @Override
    public void onTakePictureFinished(ImageInfoFd imageInfoFd) {
        Logger.i("--->>>CacheImagePresenter###onTakePictureFinished");
        if (imageInfoFd != null && !mIsTakeFinishEndingState) {
            // Counted at once, before the background copy succeeds or fails.
            mCacheCount++;
            // The previous photo is released here if its copy has finished; otherwise its own copy
            // task releases it.
            replaceLastImageFd(imageInfoFd, true);
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ImageInfoFd imageLocalRef = convertLocalImageFd(imageInfoFd);//已复制到本地临时路径
                    // Runs whether or not the copy succeeded, so the source's release state is
                    // settled in both cases.
                    onCopyFinished(imageInfoFd);
                    // The state is checked again because a finish click during the copy clears the
                    // list; a late copy would otherwise reappear in the cleared session.
                    if (imageLocalRef != null && !mIsTakeFinishEndingState) {
                        mImageInfoFds.add(imageLocalRef);
                    }
                }
            });
        }
    }

    @Override
    public void onSwitchCamera(boolean isFrontCamera) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("--->>>CacheImagePresenter###onActivityResult###requestCode:" + requestCode);
        if (!mIsTakeFinishEndingState && requestCode == REQUEST_CODE_PREVIEW_ALBUM_SELECTED && resultCode == Activity.RESULT_OK) {
            List<String> paths = Matisse.obtainPathResult(data);
            if (paths != null && !paths.isEmpty()) {
                mCacheCount += paths.size();

                ImageInfoFd albumFd = null;
                for (String path : paths) {
                    // Album entries point at the picked file itself and are not copied into the
                    // cache folder.
                    albumFd = new ImageInfoFd(path);
                    mImageInfoFds.add(albumFd);
                }
                // Album picks count as the newest image, replacing and releasing the last photo.
                replaceLastImageFd(albumFd, false);
                if (!mIsTakeFinishEndingState) {
                    EventBus.getDefault().post(new com.baidu.eduai.faststore.event.Event.PreviewAlbumSelectedCompletedEvent());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTakeFinishClickEvent(com.baidu.eduai.faststore.event.Event.PreviewTakeFinishClickEvent event) {
        Logger.i("--->>>PreviewCameraPresenter###onTakeFinishClickEvent");
        // Drops the list and the last-image reference. Copy tasks still running see the flag and
        // skip adding their result.
        mIsTakeFinishEndingState = true;
        mCacheCount = 0;
        mLastImageFd = null;
        if (mImageInfoFds != null) {
            mImageInfoFds.clear();
        }
    }

    /**
     * Releases the outgoing image only if no copy is reading it; otherwise onCopyFinished releases
     * it once the copy is done.
     */
    private void replaceLastImageFd(ImageInfoFd newLast, boolean copying) {
        mLock.lock();
        try {
            if (mLastImageFd != null && !mLastImageCopying) {
                mLastImageFd.release();
            }
            mLastImageFd = newLast;
            mLastImageCopying = copying;
        } finally {
            mLock.unlock();
        }
    }

    /**
     * If the source is still the newest image, only the copying flag is cleared and a later
     * replace or destroy releases it. If it was replaced mid-copy, the replacer skipped the
     * release, so it happens here.
     */
    private void onCopyFinished(ImageInfoFd source) {
        mLock.lock();
        try {
            if (source == mLastImageFd) {
                mLastImageCopying = false;
            } else {
                source.release();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * 将拍摄图片数据写入当前会话的缓存目录，失败返回null
     */
    private ImageInfoFd convertLocalImageFd(ImageInfoFd source) {
        ImageInfoFd fd = null;
        if (source != null) {
            try {
                // The file is named by the current millisecond and has no extension.
                String localPath = mCurrentCacheDir + File.separator + System.currentTimeMillis();
                FileOutputStream fos = new FileOutputStream(localPath);
                try {
                    byte[] imageByte = source.getData();
                    fos.write(imageByte, 0, imageByte.length);
                    fos.flush();
                } finally {
                    // The stream is closed even when the write throws; the IOException is then
                    // caught below and null is returned.
                    fos.close();
                }
                fd = new ImageInfoFd(localPath);
                // The width and height are carried over from the source, because the new instance
                // is built from a path alone.
                fd.setWidth(source.getWidth());
                fd.setHeight(source.getHeight());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fd;
    }

    /**
     * Created lazily as a single instance, so the UI and camera presenters share the same view of
     * the cache.
     */
    public CacheImageProxy getCacheImageProxy() {
        if (mSelfProxy == null) {
            mSelfProxy = new CacheImageProxy();
        }
        return mSelfProxy;
    }

    public class ClearCacheTask implements Runnable {

        @Override
        public void run() {
            clear();
        }

        /**
         * Example: a folder named 3 h before the session differs by 10,800,000 ms, which is at
         * least 7,200,000, so its files are deleted and then the folder. Math.abs also keeps
         * folders up to 2 h newer, and names that do not parse as numbers are skipped.
         */
        private void clear() {
            File clearRootDir = new File(sDiskCacheDir);
            if (clearRootDir.exists()) {
                File[] clearFileDirs = clearRootDir.listFiles();
                if (clearFileDirs != null && clearFileDirs.length > 0) {
                    for (File fileDir : clearFileDirs) {
                        if (fileDir.isDirectory()) {
                            try {
                                if (Math.abs(mCurrentCacheDirTs - Long.valueOf(fileDir.getName())) < CLEAR_CACHE_LIMIT) {
                                    continue;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                continue;
                            }
                            File[] files = fileDir.listFiles();
                            if (files != null && files.length > 0) {
                                for (File file : files) {
                                    file.delete();
                                }
                            }
                            // The folder is deleted after its files, because a directory that
                            // still has files in it cannot be deleted.
                            fileDir.delete();
                        }
                    }

                }
            }
        }
    }

    /**
     * The getters return live state rather than snapshots, and the list is the shared synchronized
     * list itself.
     */
    public class CacheImageProxy {

        public int getCacheImageCount() {
            return mCacheCount;
        }

        public ImageInfoFd getLastImageFd() {
            return mLastImageFd;
        }

        public List<ImageInfoFd> getCacheImageFd() {
            return mImageInfoFds;
        }
    }
}
