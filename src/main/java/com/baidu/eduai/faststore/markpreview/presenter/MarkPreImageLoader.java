/*
 * Downloads a note's page images by URL through Glide on a five-thread pool. It keeps local file
 * paths, note contents and image ids in lists pre-sized to the total count, and once every index
 * has succeeded it hands them to MarkPreviewEditManager and ImageDataHolder. Callers pass the
 * Activity as context, set the listener, call loadPreImageFromNetByUrl per index and call
 * onDestory at the end. Completion is reported from a pool thread, while each failure is posted to
 * the main thread.
 */
package com.baidu.eduai.faststore.markpreview.presenter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.baidu.eduai.faststore.app.FastStoreApplication;
import com.baidu.eduai.faststore.glide.OriginalKey;
import com.baidu.eduai.faststore.glide.SafeKeyGenerator;
import com.baidu.eduai.faststore.home.model.NoteDetailInfo;
import com.baidu.eduai.faststore.markpreview.MarkPreviewEditManager;
import com.baidu.eduai.faststore.preview.ImageDataHolder;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.logger.Logger;
import com.bumptech.glide.Glide;
import com.bumptech.glide.disklrucache.DiskLruCache;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.EmptySignature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * note图片加载器：
 * 1、网络下载图片
 * 2、获取图片缓存（如果存在）
 * 3、保存数据至缓存管理器
 */

public class MarkPreImageLoader {

    /**
     * Must be an Activity: isActivityAlive casts it, and getCacheFile uses its cache directory.
     */
    private Context mContext;
    private ExecutorService mExecutor;
    private Handler mH;
    private List<NoteDetailInfo.ImageListBean> mPreImgList;
    private ArrayList<ImageInfoFd> bitmaps = new ArrayList<ImageInfoFd>();
    private ArrayList<String> jsons = new ArrayList<String>();
    public ArrayList<String> ids = new ArrayList<String>();
    /**
     * Completion is judged by this list's size, not by distinct indexes, so an index loaded twice
     * is counted twice.
     */
    private ArrayList<Integer> mImgLoadSuccessedIndexs;
    private int mPreImgTotalCount;
    private String imgId;
    private IMarkPreImageLoadListener mMarkPreImageLoadListener;//图片加载监听器

    public MarkPreImageLoader(Context context, int imgTotalCount, List<NoteDetailInfo.ImageListBean> imageList, String imgId) {
        mContext = context;
        mPreImgTotalCount = imgTotalCount;
        mPreImgList = imageList;
        this.imgId = imgId;
        mImgLoadSuccessedIndexs = new ArrayList<>();
        // Pre-filling every slot lets set(index, ...) work whatever order the downloads finish in.
        for (int i = 0; i < imgTotalCount; i++) {
            bitmaps.add(null);
            ids.add("");
            jsons.add("");
        }
        // Bound to the main looper so failure callbacks reach the listener on the UI thread.
        mH = new Handler(Looper.getMainLooper());
        mExecutor = Executors.newFixedThreadPool(5);
    }


    /**
     * 通过Url加载图片 下载到本地
     *
     * @param url
     * @param index
     */
    public void loadPreImageFromNetByUrl(final String url, final int index) {
        // If the page is finishing or destroyed, nothing is loaded and no callback fires.
        if (!isActivityAlive()) {//如页面已退出，停止加载图片
            return;
        }

        // downloadOnly starts the download and returns a future. future.get then blocks a pool
        // thread until the file is on disk or the load throws.
        final FutureTarget<File> future = Glide.with(FastStoreApplication.getApplication())
                .load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File cacheFile = future.get();
                    updatePreImgInfos(index, url, cacheFile.getAbsolutePath());
                    Logger.e("---->>>加载预览图片 成功 -- loadPreImageFromNetByUrl");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e("---->>>加载预览图片 失败 -- loadPreImageFromNetByUrl");
                    mH.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMarkPreImageLoadListener != null) {
                                mMarkPreImageLoadListener.onLoadPreImageFailed();
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * is Activity alive
     *
     * @return
     */
    private boolean isActivityAlive() {
        Activity activity = (Activity) mContext;
        return !(activity == null || activity.isFinishing() || activity.isDestroyed());
    }

    /**
     * 更新预览页初始化信息
     *
     * @param index
     * @param url
     * @param cachePath
     */
    private synchronized void updatePreImgInfos(final int index, String url, String cachePath) {
        NoteDetailInfo.ImageListBean curImgListBean = mPreImgList.get(index);
        mImgLoadSuccessedIndexs.add(index);
        jsons.set(index, curImgListBean.note_info.note_content);
        ids.set(index, curImgListBean.image_id);
        Logger.e("从网络下载的图片本地缓存地址： " + cachePath);
        // Stores the disk path, not a decoded bitmap.
        bitmaps.set(index, new ImageInfoFd(cachePath));
        loadPreImgComplete();
        Logger.e("已经加载的数量:" + mImgLoadSuccessedIndexs.size() + "\t" + mPreImgTotalCount);
    }

    /**
     * 图片加载完成
     */
    private void loadPreImgComplete() {
        // With a total of 3, the third successful index makes the size 3 and triggers the
        // hand-off. initJsons and initBitmapIds run first, and the list is saved before
        // initEditData reads it back, so initEditData finds equal sizes and keeps these lists. A
        // total of 20 or fewer reports STRATEGY_CACHE; 21 or more reports STRATEGY_PATH.
        if (mImgLoadSuccessedIndexs.size() == mPreImgTotalCount) { //图片加载完成
            MarkPreviewEditManager.getEditManager().initJsons(jsons);
            MarkPreviewEditManager.getEditManager().initBitmapIds(ids);
            ImageDataHolder.getInstance().saveData(imgId, bitmaps);
            MarkPreviewEditManager.getEditManager().initEditData(imgId, MarkPreviewEditManager.getEditManager()
                    .getJsons(), MarkPreviewEditManager.getEditManager().getBitmapIds());

            if (mMarkPreImageLoadListener != null) {
                mMarkPreImageLoadListener.onLoadPreImageComplete(mPreImgTotalCount <= 20 ? LoadStrategy.STRATEGY_CACHE : LoadStrategy.STRATEGY_PATH);
            }
        }
    }

    /**
     * 加载图片策略：
     * <p>
     * STRATEGY_CACHE 适用于图片数较少的情况
     * <p>
     * STRATEGY_PATH 适用于图片过多，建议取图片本地磁盘缓存
     */
    public enum LoadStrategy {
        STRATEGY_CACHE,
        STRATEGY_PATH
    }

    /**
     * 获取图片本地缓存路径
     *
     * @param url
     * @return
     */
    private String savePathToImgCache(final String url) {
        // Returns "" when the URL has no disk-cache entry.
        File cacheFile = getCacheFile(url);
        return cacheFile != null ? cacheFile.getAbsolutePath() : "";
    }

    /**
     * get Cache File
     *
     * @param id
     * @return
     */
    public File getCacheFile(String id) {
        OriginalKey originalKey = new OriginalKey(id, EmptySignature.obtain());
        SafeKeyGenerator safeKeyGenerator = new SafeKeyGenerator();
        String safeKey = safeKeyGenerator.getSafeKey(originalKey);
        try {
            DiskLruCache diskLruCache = DiskLruCache.open(new File(mContext.getCacheDir(), "image_manager_disk_cache"),
                    1, 1, 250 * 1024 * 1024);
            try {
                DiskLruCache.Value value = diskLruCache.get(safeKey);
                if (value != null) {
                    return value.getFile(0);
                }
            } finally {
                diskLruCache.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setmMarkPreImageLoadListener(IMarkPreImageLoadListener mMarkPreImageLoadListener) {
        this.mMarkPreImageLoadListener = mMarkPreImageLoadListener;
    }

    /**
     * shutdown lets queued downloads finish but accepts no new ones.
     */
    public void onDestory() {
        if (mExecutor != null && !mExecutor.isShutdown()) {
            mExecutor.shutdown();
        }
        Glide.clear(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

            }
        });
    }

    public class ImageLoadedCheckTask implements Runnable {

        @Override
        public void run() {

        }
    }
}
