/*
 * Treats a call as a fast click when less than 200 ms have passed since the previous call.
 */
package com.baidu.eduai.faststore.utils;

public final class ClickUtil {

    private static long sLastClickTime;

    /**
     * 两次点击间隔小于200ms视为快速点击
     */
    public static boolean isFastClick() {
        long curTime = System.currentTimeMillis();
        boolean isFastClick = curTime - sLastClickTime < 200L;
        // Reset on every call, even fast ones, so taps 150 ms apart all return true.
        sLastClickTime = curTime;
        return isFastClick;
    }
}
