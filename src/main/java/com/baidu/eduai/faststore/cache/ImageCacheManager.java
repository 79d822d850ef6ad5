/*
 * Wraps a callback-based cache for image records (ImageInfoFd) with a memory tier and a disk tier,
 * each given its own storage and journal object. The constructor makes sure the cache directory
 * exists, builds the core through getImageCacheCore, and wraps it in a manager that runs work on a
 * cached thread pool. save, load, remove and clear each forward to that manager and only log or
 * print what comes back. save, load and remove first turn the caller's key into a path under the
 * cache directory, so the same key reaches the same entry in each of them.
 */
package com.baidu.eduai.faststore.cache;

import com.baidu.eduai.faststore.app.FastStoreApplication;
import com.baidu.eduai.faststore.cache.disk.ImageDiskConverter;
import com.baidu.eduai.faststore.cache.disk.ImageDiskJournal;
import com.baidu.eduai.faststore.cache.disk.ImageDiskStorage;
import com.baidu.eduai.faststore.cache.memory.ImageMemoryJournal;
import com.baidu.eduai.faststore.cache.memory.ImageMemoryStorage;
import com.baidu.eduai.faststore.preview.model.ImageInfoFd;
import com.baidu.eduai.logger.Logger;
import com.im4j.kakacache.core.cache.CacheCore;
import com.im4j.kakacache.core.cache.CacheTarget;
import com.im4j.kakacache.manager.CallbackCacheManager;
import com.im4j.kakacache.manager.callback.OnCallbackListener;
import com.im4j.kakacache.manager.callback.OnFailure;

import java.io.File;
import java.util.concurrent.Executors;

/**
 * @description： 图片缓存逻辑逻辑
 * @className: com.baidu.eduai.faststore.cache.ImageCacheManager
 */
public class ImageCacheManager {
    // 磁盘存储目录
    private static final String DISK_CACHE_DIR = FastStoreApplication.getApplication().getCacheDir().getAbsolutePath() + File.separator + "cacheImage";
    // 磁盘缓存最大数
    private static final int DISK_MAX_COUNT = 99;
    // 磁盘缓存大小为200Mb
    private static final int DISK_MAX_SIZE = 200 * 1024 * 1024;
    // 内存缓存最大数
    private static final int MEMORY_MAX_COUNT = 99;
    // 内存缓存大小为100Mb
    private static final int MEMORY_MAX_SIZE = 100 * 1024 * 1024;
    // 一天超时时间
    private static final int ONE_DAY = 24 * 60 * 60;

    // 缓存管理类
    private CallbackCacheManager mCacheManager;
    // 内存层
    private ImageMemoryStorage mImageMemoryStorage;

    /**
     * Must finish before any save, load, remove or clear call, because mCacheManager is only
     * assigned at its end; the directory is created first so the disk tier's paths have a parent.
     */
    public ImageCacheManager() {
        File file = new File(DISK_CACHE_DIR);
        // 初始化目录是否存在
        if (!file.exists()) {
            // mkdirs also creates missing parent directories; its boolean result is ignored, so a
            // failed creation goes unreported here.
            file.mkdirs();
        }
        // 构造 CacheManager
        CallbackCacheManager.Builder builder = new CallbackCacheManager.Builder(getImageCacheCore());
        // 注意线程执行器
        builder.executor(Executors.newCachedThreadPool());
        mCacheManager = builder.create();
    }

    /**
     * Builds the two-tier core and, as a side effect, stores the memory storage it uses in
     * mImageMemoryStorage; the constructor calls it, so the field is set before the manager is
     * created.
     */
    private CacheCore getImageCacheCore() {
        // 下面是核心设置
        mImageMemoryStorage = new ImageMemoryStorage();
        CacheCore.Builder builder = new CacheCore.Builder();
        // The disk limits work out to 200 * 1024 * 1024 = 209,715,200 bytes and 99 entries, and
        // the memory limits to 104,857,600 bytes and 99 entries; all of these fit in an int.
        builder.disk(new ImageDiskStorage())
                .diskJournal(new ImageDiskJournal())
                .diskConverter(new ImageDiskConverter())
                .diskMax(DISK_MAX_SIZE, DISK_MAX_COUNT)
                .memory(mImageMemoryStorage)
                .memoryJournal(new ImageMemoryJournal())
                .memoryMax(MEMORY_MAX_SIZE, MEMORY_MAX_COUNT);
        return builder.create();
    }

    /**
     * 图片缓存 save
     *
     * @param key       唯一 key
     * @param model     图片路径类
     * @param cacheTarget 缓存目标：Memory/Disk/Both
     */
    public <T> void save(String key, ImageInfoFd model, CacheTarget cacheTarget) {
        // The key becomes a full path; for example, img1 becomes <cache dir>/cacheImage/img1, the
        // same path that load and remove compute.
        String cachePathKey = cachePathKey(key);
        // ONE_DAY is 86,400, the number of seconds in a day, and is passed as the entry lifetime;
        // cacheTarget chooses memory, disk or both. The result flag is only logged and a failure
        // only prints its stack trace, so the caller hears of neither.
        mCacheManager.save(cachePathKey, model, ONE_DAY, cacheTarget, new OnCallbackListener<Boolean>() {
            @Override
            public void onCallback(Boolean b) {
                Logger.i("--->>>ImageCacheManager###save###" + b);
            }
        }, new OnFailure() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 图片缓存 load
     *
     * @param key 唯一 key
     */
    public <T> void load(String key) {
        String cachePathKey = cachePathKey(key);
        // The loaded object is written to the log and is not handed back to the caller.
        mCacheManager.load(cachePathKey, new OnCallbackListener<Object>() {
            @Override
            public void onCallback(Object model) {
                Logger.i("--->>>ImageCacheManager###load###" + model);
            }
        }, new OnFailure() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * 图片缓存 remove
     *
     * @param key 唯一 key
     */
    public void remove(String key) {
        String cachePathKey = cachePathKey(key);
        mCacheManager.remove(cachePathKey, new OnCallbackListener<Boolean>() {
            @Override
            public void onCallback(Boolean b) {
                Logger.i("--->>>ImageCacheManager###remove###" + b);
            }
        });
    }

    /**
     * 图片缓存 clear
     */
    public void clear() {
        // Empties the whole cache without using a key; the outcome flag is only logged.
        mCacheManager.clear(new OnCallbackListener<Boolean>() {
            @Override
            public void onCallback(Boolean b) {
                Logger.i("--->>>ImageCacheManager###clear###" + b);
            }
        });
    }

    /**
     * 生成唯一路径 key
     *
     * @param key 唯一 key
     * @return 磁盘缓存目录下的路径
     */
    private String cachePathKey(String key) {
        // Changing this format means keys saved earlier no longer resolve to the same path.
        return DISK_CACHE_DIR + File.separator + key;
    }
}
