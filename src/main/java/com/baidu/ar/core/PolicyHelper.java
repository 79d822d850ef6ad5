/*
 * Works out how many frames to cache from how long detection takes and how fast frames arrive.
 * setDetectStart records a start time per frame timestamp and logs arrival times to update the
 * frame rate, and setDetectEnd turns the matching start into a duration. After 30 durations their
 * average and the frame rate give a cache size, reported once to the listener. Both calls do
 * nothing without a listener, so setupCacheSizeListener must run first.
 */
package com.baidu.ar.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 算法策略模块
 *
 * @note 根据检测算法的检测时间，推算需要的缓存数
 */
class PolicyHelper {

    private static final String TAG = PolicyHelper.class.getSimpleName();

    private static final int DETECT_TIME_CACHE_SIZE = 30;

    public static final int DEFAULT_FRAME_CACHE_COUNT = 2; //默认缓存个数

    public static final int DEFAULT_FRAME_CACHE_DELAY = 1; //默认缓存延时

    private CacheSizeListener mCacheSizeListener;

    private int mCacheSize = DEFAULT_FRAME_CACHE_COUNT;

    private ArrayList<Long> mDetectTimeCaches;

    private HashMap<Long, Long> mDetectStartTimes;

    private ArrayList<Long> mInputFrameTimes;

    private int mFrameRate;

    private boolean mOneMoreCache = false; //是否对推算的缓存多增加一缓存


    public PolicyHelper() {
        mInputFrameTimes = new ArrayList<>();
        mDetectTimeCaches = new ArrayList<>();
        mDetectStartTimes = new HashMap<>();
    }

    private void addDetectTime(long detectTime) {
        if (mDetectTimeCaches == null) {
            return;
        }
        mDetectTimeCaches.add(detectTime);
        if (mDetectTimeCaches.size() == DETECT_TIME_CACHE_SIZE) {
            long totalTime = 0;
            for (long time : mDetectTimeCaches) {
                totalTime += time;
            }

            // Average time in ms, integer-divided, times frames per second over 1000, plus one;
            // e.g. averaging 100 ms at 30 fps gives 100*30/1000+1 = 4, or 5 with mOneMoreCache.
            int cacheSize = (int) (totalTime / mDetectTimeCaches.size() * mFrameRate / 1000) + 1;
            if (mOneMoreCache) {
                cacheSize += 1;
            }
            if (mCacheSize != cacheSize) {
                Log.d(TAG, "addDetectTime onCacheSizeChange() cacheSize = " + cacheSize);
                mCacheSizeListener.onCacheSizeChange(cacheSize);
                mCacheSize = cacheSize;
            }

            // Dropping the listener stops measuring: setDetectStart and setDetectEnd return early
            // until setupCacheSizeListener is called again.
            mDetectStartTimes.clear();
            mDetectTimeCaches.clear();
            mCacheSizeListener = null;
        }
    }

    private void onInputFrameUpdate() {
        if (mInputFrameTimes == null) {
            return;
        }
        mInputFrameTimes.add(System.currentTimeMillis());

        if (mInputFrameTimes.size() == DETECT_TIME_CACHE_SIZE) {
            // Frames per second over the 29 gaps between 30 arrival times, plus one; e.g. 30 times
            // spanning 1000 ms give 29*1000/1000+1 = 30.
            mFrameRate = (int) ((mInputFrameTimes.size() - 1) * 1000l /
                    (mInputFrameTimes.get(mInputFrameTimes.size() - 1) - mInputFrameTimes.get(0))) + 1;
            mInputFrameTimes.clear();
        }
    }

    /**
     * Once the collections are null, the null checks make every other method return early.
     */
    public void release() {
        if (mInputFrameTimes != null) {
            mInputFrameTimes.clear();
            mInputFrameTimes = null;
        }

        if (mDetectTimeCaches != null) {
            mDetectTimeCaches.clear();
            mDetectTimeCaches = null;
        }

        if (mDetectStartTimes != null) {
            mDetectStartTimes.clear();
            mDetectStartTimes = null;
        }

        mCacheSizeListener = null;
    }

    /***
     * 设置检测结束
     * @param frameTimestamp 帧时间戳
     */
    public void setDetectEnd(long frameTimestamp) {
        if (mCacheSizeListener == null) {
            return;
        }
        long detectTime = 0;
        if (mDetectStartTimes != null) {
            // remove pairs each start with a single end; an end with no recorded start, or one in
            // the same millisecond, gives 0 and is not counted.
            Long startTime = mDetectStartTimes.remove(frameTimestamp);
            if (startTime != null) {
                detectTime = System.currentTimeMillis() - startTime;
            }
        }
        if (detectTime != 0) {
            addDetectTime(detectTime);
        }
    }

    /***
     * 设置检测开始
     * @param frameTimestamp 输入的帧时间戳
     */
    public void setDetectStart(long frameTimestamp) {
        if (mDetectStartTimes == null || mCacheSizeListener == null) {
            return;
        }
        mDetectStartTimes.put(frameTimestamp, System.currentTimeMillis());

        onInputFrameUpdate();
    }

    public void setupCacheSizeListener(CacheSizeListener listener, boolean oneMoreCache) {
        mCacheSizeListener = listener;
        mOneMoreCache = oneMoreCache;
    }

    public interface CacheSizeListener {
        void onCacheSizeChange(int cacheSize);
    }

}
