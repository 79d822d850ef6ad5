/*
 * Hands out small integer indexes to keys and finds a key again by its index, with each key
 * holding at most one index at a time. Keys sit in a WeakHashMap, so an entry drops once its key
 * is no longer strongly reachable, and that frees its index for reuse; every method is
 * synchronized on the allocator.
 */
package com.baidu.eduai.faststore.app.component;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 索引分配器（用于Presenter分配索引的）
 */

public class IndexAllocator<K> {
    private WeakHashMap<K, Integer> mIndexes = new WeakHashMap<K, Integer>();

    public IndexAllocator() {

    }

    /**
     * 为对象分配索引
     * @param k
     * @param from  起始索引（包含）
     * @param to    结束索引（不包含），从小到大依次判断，如果该索引值没有被分配，就为其分配此索引
     * @return 已分配或新分配的索引，无法分配时返回-1
     */
    public synchronized int allocateIndex(K k, int from, int to) {
        int ret = -1;
        if (k == null) {
            return ret;
        }
        // A key already present keeps its index, so repeated calls return the same value; a key
        // mapped to null is cleared and gets a new index.
        if (mIndexes.containsKey(k)) {
            Integer value = mIndexes.get(k);
            if (value != null) {
                return value;
            }
            mIndexes.remove(k);
        }

        // Takes the lowest free index in [from, to); with from 1 and to 255, indexes 1 to 254 are
        // possible, and -1 comes back once all are taken.
        for (int index = from; index < to; index++) {
            if (!mIndexes.containsValue(index)) {
                mIndexes.put(k, index);
                return index;
            }
        }
        return ret;
    }

    /**
     * 根据索引获取key
     * @param index
     * @return
     */
    public synchronized K findByIndex(int index) {
        K ret = null;
        // containsValue and the loop below both scan every entry; the first key found with that
        // index is returned.
        if (!mIndexes.containsValue(index)) {
            return ret;
        }
        Set<Map.Entry<K, Integer>> entries = mIndexes.entrySet();
        Iterator<Map.Entry<K, Integer>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<K, Integer> entry = iterator.next();
            Integer value = entry.getValue();
            if (value != null && value == index) {
                ret = entry.getKey();
                break;
            }
        }
        return ret;
    }

    /**
     * 移除对象的索引
     * @param k
     */
    public synchronized void removeIndex(K k) {
        if (k != null) {
            mIndexes.remove(k);
        }
    }
}
