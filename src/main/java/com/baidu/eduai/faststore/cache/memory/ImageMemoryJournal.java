/*
 * Tracks the memory tier's CacheEntry records in a thread-safe map keyed by cache path. It mirrors
 * ImageDiskJournal, except that put skips keys that Utils.isEmpty rejects. Everything lives in
 * memory, and clear and close both empty the map.
 */
package com.baidu.eduai.faststore.cache.memory;

import com.im4j.kakacache.common.exception.CacheException;
import com.im4j.kakacache.common.utils.Utils;
import com.im4j.kakacache.core.cache.CacheEntry;
import com.im4j.kakacache.core.cache.memory.journal.IMemoryJournal;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description： 内存日志接口
 */
public class ImageMemoryJournal implements IMemoryJournal {

    private ConcurrentHashMap<String, CacheEntry> mJournalMap;

    public ImageMemoryJournal() {
        mJournalMap = new ConcurrentHashMap<>();
    }

    @Override
    public CacheEntry get(String key) {
        return mJournalMap.get(key);
    }

    @Override
    public void put(String key, CacheEntry entry) {
        // An empty key is dropped silently, so later get and containsKey calls find nothing for
        // it; a non-empty key with a null entry still reaches the map and throws
        // NullPointerException.
        if (!Utils.isEmpty(key)) {
            mJournalMap.put(key, entry);
        }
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
