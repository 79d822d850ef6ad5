/*
 * Acts as the disk tier's storage: create hands out an ImageSink bound to the requested key, which
 * ImageDiskConverter then writes image data into, and load answers every key with a new
 * ImageSource.
 */
package com.baidu.eduai.faststore.cache.disk;

import com.im4j.kakacache.common.exception.CacheException;
import com.im4j.kakacache.core.cache.disk.sink.Sink;
import com.im4j.kakacache.core.cache.disk.source.Source;
import com.im4j.kakacache.core.cache.disk.storage.IDiskStorage;

import java.util.Map;

/**
 * @description：磁盘层实现
 */
public class ImageDiskStorage implements IDiskStorage {
    @Override
    public Source load(String key) throws CacheException {
        // The key is not consulted; each call gets a separate ImageSource instance.
        return new ImageSource();
    }

    @Override
    public Sink create(String key) throws CacheException {
        // A new sink is made on every call; the key, a full path built by ImageCacheManager, is
        // passed through unchanged.
        return new ImageSink(key);
    }

    @Override
    public void remove(String key) throws CacheException {

    }

    @Override
    public void clear() throws CacheException {

    }

    @Override
    public long getTotalSize() {
        return 0;
    }

    @Override
    public long getTotalQuantity() {
        return 0;
    }

    @Override
    public Map<String, Source> snapshot() {
        return null;
    }

    @Override
    public void close() throws CacheException {

    }

    @Override
    public boolean isClosed() {
        return false;
    }
}
