/*
 * Keeps process-wide key-value data in one lazily created instance, passing every call to a single
 * StoreCache; entries may carry a duration and can be checked for expiry.
 */
package com.baidu.eduai.faststore.app.store;

public class GlobalInfoStore extends BaseStore {
    private static volatile GlobalInfoStore sInstance = null;

    private StoreCache mCache = new StoreCache();

    private GlobalInfoStore() {
    }

    /**
     * Double-checked locking; the volatile field makes other threads see the instance only after
     * it is fully built.
     */
    public static GlobalInfoStore getInstance() {
        if (sInstance == null) {
            synchronized (GlobalInfoStore.class) {
                if (sInstance == null) {
                    sInstance = new GlobalInfoStore();
                }
            }
        }
        return sInstance;
    }

    public void put(String key, Object o, long duration) {
        mCache.put(key, o, duration);
    }

    public void put(String key, Object o) {
        // Stores with duration -2, whose meaning is left to StoreCache.
        put(key, o, -2L);
    }

    public void remove(String key) {
        mCache.remove(key);
    }

    public Object get(String key) {
        return mCache.get(key);
    }

    public boolean isExpired(String key) {
        return mCache.isExpired(key);
    }
}
