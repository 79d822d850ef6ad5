/*
 * Holds the memory tier's cached objects in a thread-safe map from cache path to value;
 * ImageCacheManager keeps a reference to the instance it passes into the core. Saving under an
 * existing key overwrites its value, and clear and close both empty the map.
 */
package com.baidu.eduai.faststore.cache.memory;

import com.im4j.kakacache.common.exception.CacheException;
import com.im4j.kakacache.core.cache.memory.storage.IMemoryStorage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description：内存层实现
 */
public class ImageMemoryStorage implements IMemoryStorage {
    private ConcurrentHashMap<String, Object> mStorageMap;

    public ImageMemoryStorage() {
        mStorageMap = new ConcurrentHashMap<>();
    }

    @Override
    public Object load(String key) throws CacheException {
        return mStorageMap.get(key);
    }

    @Override
    public void save(String key, Object value) throws CacheException {
        // ConcurrentHashMap refuses null, so saving a null key or value throws
        // NullPointerException rather than CacheException.
        mStorageMap.put(key, value);
    }

    @Override
    public void remove(String key) throws CacheException {
        mStorageMap.remove(key);
    }

    @Override
    public void clear() throws CacheException {
        mStorageMap.clear();
    }

    @Override
    public long getTotalSize() {
        return 0;
    }

    @Override
    public long getTotalQuantity() {
        // Counts the keys currently stored; for example, after saving a and b and then removing a,
        // it reports 1.
        return mStorageMap.size();
    }

    @Override
    public Map<String, Object> snapshot() {
        return null;
    }

    @Override
    public void close() throws CacheException {
        mStorageMap.clear();
    }

    @Override
    public boolean isClosed() {
        return false;
    }
}
