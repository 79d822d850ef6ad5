/*
 * Keeps the disk tier's bookkeeping as a thread-safe map from cache path key to CacheEntry. The
 * map lives only in memory, so clear and close both drop every record and nothing carries over
 * between runs.
 */
package com.baidu.eduai.faststore.cache.disk;

import com.im4j.kakacache.common.exception.CacheException;
import com.im4j.kakacache.core.cache.CacheEntry;
import com.im4j.kakacache.core.cache.disk.journal.IDiskJournal;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description： 磁盘日志接口
 */
public class ImageDiskJournal implements IDiskJournal {

    /**
     * ConcurrentHashMap rejects null keys and values, so put with a null key or entry throws
     * NullPointerException, and so do get and containsKey with a null key.
     */
    private ConcurrentHashMap<String, CacheEntry> mJournalMap;

    public ImageDiskJournal() {
        mJournalMap = new  ConcurrentHashMap<>();
    }

    @Override
    public CacheEntry get(String key) {
        return mJournalMap.get(key);
    }

    @Override
    public void put(String key, CacheEntry entry) {
        // A later put under the same key replaces the earlier entry.
        mJournalMap.put(key, entry);
    }

    @Override
    public boolean containsKey(String key) {
        return mJournalMap.keySet().contains(key);
    }

    @Override
    public String getLoseKey() throws CacheException {
        return null;
    }

    @Override
    public void remove(String key) {
        mJournalMap.remove(key);
    }

    @Override
    public void clear() {
        mJournalMap.clear();
    }

    @Override
    public List<CacheEntry> snapshot() {
        return null;
    }

    @Override
    public void close() throws IOException {
        mJournalMap.clear();
    }
}
