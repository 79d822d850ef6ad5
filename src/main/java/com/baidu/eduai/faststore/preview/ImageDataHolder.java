/*
 * Process-wide singleton that passes lists of ImageInfoFd between screens under a string id. An
 * entry stays until it is read with needCache false or until release() clears everything.
 */
package com.baidu.eduai.faststore.preview;

import com.baidu.eduai.faststore.preview.model.ImageInfoFd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 持有类，用于数据的保存，实现内存共享
 * 注意 需要保证数据的及时销毁
 */
public class ImageDataHolder {

    /**
     * Volatile together with the double check in getInstance, so another thread never sees a
     * half-built instance.
     */
    private static volatile ImageDataHolder sInstance;

    private Map<String, ArrayList<ImageInfoFd>> mDataCache = new HashMap<>();

    /**
     * 必须调用这个获取实例
     */
    public static ImageDataHolder getInstance() {
        if (sInstance == null) {
            synchronized (ImageDataHolder.class) {
                if (sInstance == null) {
                    sInstance = new ImageDataHolder();
                }
            }
        }
        return sInstance;
    }

    private ImageDataHolder() {

    }

    public void saveData(String id, ArrayList<ImageInfoFd> imageInfoFds) {
        mDataCache.put(id, imageInfoFds);
    }

    public ArrayList<ImageInfoFd> getData(String id, boolean needCache) {
        // With needCache false the entry is removed as it is read, so a second call with the same
        // id returns null.
        return needCache ? mDataCache.get(id) : mDataCache.remove(id);
    }

    public void release() {
        mDataCache.clear();
    }
}
